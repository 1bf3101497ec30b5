package org.esa.beam.visat.actions;

import org.esa.beam.framework.ui.AppContext;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;

/**
 * Stand-in for the host's base of the program's own commands: a command that knows the running
 * application.
 */
public abstract class AbstractVisatAction extends ExecCommand {

    public AppContext getAppContext() {
        return VisatApp.getApp();
    }
}
