package org.esa.beam.framework.ui.crs;

import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.ui.AppContext;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the host's form of a custom system: here geographic longitude and latitude on
 * WGS84.
 */
public class CustomCrsForm extends CrsForm {

    public CustomCrsForm(AppContext appContext) {
    }

    protected String getLabel() {
        return "Geographic Lat/Lon (WGS 84)";
    }

    public CoordinateReferenceSystem getCrs(GeoPos referencePos) {
        return DefaultGeographicCRS.WGS84;
    }
}
