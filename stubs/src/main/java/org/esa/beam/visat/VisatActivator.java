package org.esa.beam.visat;

import org.esa.beam.BeamUiActivator;
import org.esa.beam.framework.ui.command.Command;

/**
 * Stand-in for the host's activator of the main application: its commands are those of the
 * registry.
 */
public class VisatActivator {

    private static final VisatActivator INSTANCE = new VisatActivator();

    public static VisatActivator getInstance() {
        return INSTANCE;
    }

    /** The commands that the module.xml files register. */
    public Command[] getCommands() {
        return BeamUiActivator.getInstance().getCommands();
    }
}
