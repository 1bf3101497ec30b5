package org.esa.beam.visat;

import javax.swing.SwingUtilities;

import com.bc.ceres.core.ProgressMonitor;

import org.esa.beam.framework.ui.application.ApplicationDescriptor;

/**
 * Stand-in for the host's launcher: creates the application and starts it up on the event thread.
 */
public class VisatMain {

    /**
     * The application to launch; subclasses give their own.
     */
    protected VisatApp createApplication(ApplicationDescriptor applicationDescriptor) {
        return new VisatApp(applicationDescriptor);
    }

    /**
     * Creates the application and runs its start-up; a failed start-up ends the program.
     */
    public void run(String[] args) throws Exception {
        final VisatApp app = createApplication(new ApplicationDescriptor("leoworks", "LEOWorks", "4.0"));
        SwingUtilities.invokeAndWait(() -> {
            try {
                app.startUp(ProgressMonitor.NULL);
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
        });
    }
}
