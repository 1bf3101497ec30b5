package org.esa.beam.framework.ui.command;

import java.awt.event.ActionEvent;

/**
 * Stand-in for the host's command event: the command, the Swing event that triggered it and an
 * optional argument.
 */
public class CommandEvent {

    private final Command command;
    private final ActionEvent actionEvent;
    private final Object argument;

    public CommandEvent(Command command, ActionEvent actionEvent, Object argument) {
        this.command = command;
        this.actionEvent = actionEvent;
        this.argument = argument;
    }
}
