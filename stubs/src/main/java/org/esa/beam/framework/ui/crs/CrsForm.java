package org.esa.beam.framework.ui.crs;

import javax.swing.JComponent;

import org.esa.beam.framework.datamodel.GeoPos;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the host's form that defines a reference system in one way.
 */
public abstract class CrsForm {

    /** The name of the way, shown beside the form's choice. */
    protected abstract String getLabel();

    /** The editor of the form's settings, or null when it has none. */
    protected JComponent getEditor() {
        return null;
    }

    /** The reference system the form defines, near the reference position. */
    public abstract CoordinateReferenceSystem getCrs(GeoPos referencePos) throws FactoryException;
}
