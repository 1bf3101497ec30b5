package org.esa.beam.framework.ui.command;

import com.bc.ceres.swing.figure.Interactor;

import org.esa.beam.visat.VisatApp;

/**
 * Stand-in for the host's tool command: a toggle that makes its interactor the active one of the
 * scene views when selected.
 */
public class ToolCommand extends Command {

    private Interactor interactor;

    public ToolCommand() {
        setToggle(true);
    }

    public Interactor getInteractor() {
        return interactor;
    }

    public void setInteractor(Interactor interactor) {
        this.interactor = interactor;
    }

    /**
     * Selects this tool: it becomes the only selected tool and its interactor the active one.
     */
    @Override
    public void actionPerformed(CommandEvent event) {
        setSelected(true);
        VisatApp app = VisatApp.getApp();
        for (Command command : app.getCommandManager().getCommands()) {
            if (command instanceof ToolCommand && command != this) {
                command.setSelected(false);
            }
        }
        app.setActiveInteractor(interactor);
    }
}
