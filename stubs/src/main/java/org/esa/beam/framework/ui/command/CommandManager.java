package org.esa.beam.framework.ui.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's command manager: holds the commands by id, the user-interface modes
 * and the current mode, and updates the commands' states.
 */
public class CommandManager {

    private final List<Command> commands = new ArrayList<Command>();
    private String mode;

    public void addCommand(Command command) {
        commands.add(command);
    }

    public Command getCommand(String commandID) {
        for (Command command : commands) {
            if (commandID.equals(command.getCommandID())) {
                return command;
            }
        }
        return null;
    }

    public ExecCommand getExecCommand(String commandID) {
        Command command = getCommand(commandID);
        return command instanceof ExecCommand ? (ExecCommand) command : null;
    }

    public int getNumCommands() {
        return commands.size();
    }

    public Command getCommandAt(int index) {
        return commands.get(index);
    }

    public Command[] getCommands() {
        return commands.toArray(new Command[commands.size()]);
    }

    /** The user-interface modes commands may be shown in; nothing here asks for them. */
    public void setAvailableModes(String[] availableModes) {
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Lets every command update its state.
     */
    public void updateState() {
        for (Command command : commands) {
            command.updateState();
        }
    }
}
