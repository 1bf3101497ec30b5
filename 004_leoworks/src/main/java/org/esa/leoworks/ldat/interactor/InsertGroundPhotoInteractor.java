/*
 * Specialises placemark insertion for ground photo placemarks. The descriptor given to the base
 * constructor selects the placemark kind, and editPlacemark opens the ground photo dialog for each
 * new placemark.
 */
package org.esa.leoworks.ldat.interactor;

import java.awt.Window;

import org.esa.beam.framework.datamodel.AnnotationGroundPhotoDescriptor;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.visat.toolviews.placemark.InsertPlacemarkInteractor;
import org.esa.leoworks.toolviews.placemark.GroundPhotoPlacemarkDialog;

public class InsertGroundPhotoInteractor extends InsertPlacemarkInteractor {
    public InsertGroundPhotoInteractor() {
        super(AnnotationGroundPhotoDescriptor.INSTANCE);
    }

    @Override
    protected boolean editPlacemark(Window parent, Product product, Placemark placemark) {
        // The same descriptor instance is passed on, and the dialog's boolean result is returned
        // unchanged to the base class.
        return GroundPhotoPlacemarkDialog.showEditPlacemarkDialog(parent, product, placemark, AnnotationGroundPhotoDescriptor.INSTANCE);
    }
}
