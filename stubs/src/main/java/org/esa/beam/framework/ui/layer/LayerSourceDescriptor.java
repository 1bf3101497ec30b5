package org.esa.beam.framework.ui.layer;

/**
 * Stand-in for the framework's description of a source that new layers can be made from.
 */
public interface LayerSourceDescriptor {
}
