package org.esa.beam.framework.ui.command;

/**
 * Stand-in for the host's command that runs an action when triggered.
 */
public class ExecCommand extends Command {

    private CommandListener listener;

    public ExecCommand() {
    }

    /** A command of that id that hands its events to listener. */
    public ExecCommand(String commandID, CommandListener listener) {
        setCommandID(commandID);
        this.listener = listener;
    }

    public void actionPerformed(CommandEvent event) {
        if (listener != null) {
            listener.actionPerformed(event);
        }
    }

    @Override
    public void updateState(CommandEvent event) {
        if (listener != null) {
            listener.updateState(event);
        }
    }

    /** Runs the command as if the user had triggered it. */
    public void execute() {
        execute(null);
    }

    /**
     * Runs the command as if the user had triggered it; no command reads the argument.
     */
    public void execute(Object argument) {
        actionPerformed(new CommandEvent());
    }
}
