/*
 * Placemark manager tool view for annotation text placemarks. The base view is given the
 * annotation text descriptor and a factory whose table models are AnnotationTableModel instances,
 * so rows show type, lon, lat and label.
 */
package org.esa.leoworks.toolviews.placemark.annotation;

import org.esa.beam.framework.datamodel.AnnotationTextDescriptor;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.TiePointGrid;
import org.esa.beam.visat.toolviews.placemark.PlacemarkManagerToolView;
import org.esa.beam.visat.toolviews.placemark.TableModelFactory;

/**
 * Annotation ToolView (upper part), uses a {@link AnnotationTableModel}
 */
public class AnnotationManagerToolView extends PlacemarkManagerToolView {

    /**
     * The fully qualified class name serves as the tool view identifier.
     */
    public static final String ID = AnnotationManagerToolView.class.getName();

    public AnnotationManagerToolView() {

        super(AnnotationTextDescriptor.INSTANCE, new TableModelFactory() {
            @Override
            public AnnotationTableModel createTableModel(PlacemarkDescriptor placemarkDescriptor, Product product, Band[] selectedBands, TiePointGrid[] selectedGrids) {
                return new AnnotationTableModel(placemarkDescriptor, product, selectedBands, selectedGrids);
            }
        });

    }
}
