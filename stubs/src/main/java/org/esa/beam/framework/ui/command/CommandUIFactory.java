package org.esa.beam.framework.ui.command;

/**
 * Stand-in for the host's factory of command user interfaces; views are handed the
 * application's one and keep it.
 */
public class CommandUIFactory {
}
