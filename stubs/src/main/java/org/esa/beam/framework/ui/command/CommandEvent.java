package org.esa.beam.framework.ui.command;

/**
 * Stand-in for the host's command event, which the program's commands receive and never read.
 */
public class CommandEvent {
}
