package org.esa.beam.framework.ui.command;

/**
 * Stand-in for the host's command listener: what a command does when triggered, handed to it
 * instead of overriding its methods.
 */
public interface CommandListener {

    void actionPerformed(CommandEvent event);

    void updateState(CommandEvent event);
}
