/*
 * Decodes the typed code with GeoTools, longitude first; the app context is ignored here.
 */
package org.esa.beam.framework.ui.crs;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.ui.AppContext;
import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the host's form of a predefined system, given by its EPSG code.
 */
public class PredefinedCrsForm extends CrsForm {

    private final JTextField code = new JTextField("EPSG:4326", 12);

    public PredefinedCrsForm(AppContext appContext) {
    }

    protected String getLabel() {
        return "Predefined CRS (EPSG code)";
    }

    @Override
    protected JComponent getEditor() {
        return code;
    }

    public CoordinateReferenceSystem getCrs(GeoPos referencePos) throws FactoryException {
        return CRS.decode(code.getText().trim(), true);
    }
}
