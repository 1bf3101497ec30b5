package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's product node listener that ignores every event.
 */
public class ProductNodeListenerAdapter implements ProductNodeListener {

    public void nodeChanged(ProductNodeEvent event) {
    }

    public void nodeDataChanged(ProductNodeEvent event) {
    }

    public void nodeAdded(ProductNodeEvent event) {
    }

    public void nodeRemoved(ProductNodeEvent event) {
    }
}
