package org.esa.beam.util.io;

import javax.swing.JFileChooser;

/**
 * Stand-in for the host's file chooser: a plain Swing file chooser.
 */
public class BeamFileChooser extends JFileChooser {
}
