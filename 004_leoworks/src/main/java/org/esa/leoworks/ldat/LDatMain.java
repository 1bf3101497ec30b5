package org.esa.leoworks.ldat;

import org.esa.beam.framework.ui.application.ApplicationDescriptor;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.VisatMain;

/**
 * Main class for the LEOWorks application. This class extends
 * BEAM's VisatMain, which is the main class for the VISAT
 * application.
 */
public final class LDatMain extends VisatMain {

    public static void main(String[] args) throws Exception {
        new LDatMain().run(args);
    }

    /**
     * Overrides the factory so the launched application is an LDatApp instead of a plain VisatApp.
     */
    protected VisatApp createApplication(ApplicationDescriptor applicationDescriptor) {
        return new LDatApp(applicationDescriptor);
    }

}
