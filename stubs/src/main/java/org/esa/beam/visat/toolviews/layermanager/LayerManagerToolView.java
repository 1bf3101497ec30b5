package org.esa.beam.visat.toolviews.layermanager;

/**
 * Stand-in for the host's layer manager. Only its class name is used: it is the id under which
 * the program's own layer manager is registered.
 */
public class LayerManagerToolView {
}
