package org.esa.beam.framework.ui.application;

/**
 * Stand-in for the host's tool view type: a window of the application beside the desktop.
 */
public interface ToolView {
}
