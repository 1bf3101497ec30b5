package org.esa.beam.visat.actions;

import org.esa.beam.framework.ui.command.ExecCommand;

/**
 * Stand-in for the host's base of the commands that open scene views.
 */
public abstract class AbstractShowImageAction extends ExecCommand {
}
