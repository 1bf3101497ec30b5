/*
 * Gives the product's map CRS, or fails without geo-coding; the app context goes unused.
 */
package org.esa.beam.framework.ui.crs;

import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.AppContext;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the host's form that takes the map system of a product.
 */
public class ProductCrsForm extends CrsForm {

    private final Product product;

    public ProductCrsForm(AppContext appContext, Product product) {
        this.product = product;
    }

    protected String getLabel() {
        return "Use CRS of " + product.getName();
    }

    public CoordinateReferenceSystem getCrs(GeoPos referencePos) throws FactoryException {
        if (product.getGeoCoding() == null) {
            throw new FactoryException(product.getName() + " has no geo-coding");
        }
        return product.getGeoCoding().getMapCRS();
    }
}
