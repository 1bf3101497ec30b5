/*
 * A VISAT plug-in whose start only calls getApplicationWorkingDataTestDir and ignores the returned
 * directory; updateComponentTreeUI does nothing.
 */
package org.esa.leoworks.ldat.plugins;

import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.AbstractVisatPlugIn;
import org.esa.beam.visat.VisatApp;

public class DataTestCopyVPI extends AbstractVisatPlugIn {

    /**
     * Called by VISAT to activate a VISAT plugin.
     */
    public void start(VisatApp visatApp) {
        SystemUtils.getApplicationWorkingDataTestDir();
    }

    public void updateComponentTreeUI() {

    }


}
