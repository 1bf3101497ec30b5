package org.esa.beam.visat.toolviews.placemark;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.TiePointGrid;

/**
 * Stand-in for the host's factory of a placemark manager's table model.
 */
public interface TableModelFactory {

    AbstractPlacemarkTableModel createTableModel(PlacemarkDescriptor placemarkDescriptor, Product product,
                                                 Band[] selectedBands, TiePointGrid[] selectedGrids);
}
