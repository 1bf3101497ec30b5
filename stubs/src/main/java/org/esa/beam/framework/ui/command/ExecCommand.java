package org.esa.beam.framework.ui.command;

/**
 * Stand-in for the host's command that runs an action when triggered.
 */
public class ExecCommand extends Command {

    public void actionPerformed(CommandEvent event) {
    }

    /**
     * Runs the command as if the user had triggered it, with the given argument.
     */
    public void execute(Object argument) {
        actionPerformed(new CommandEvent(this, null, argument));
    }
}
