package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's product node event: the node concerned and the name of the
 * property that changed.
 */
public class ProductNodeEvent {

    private final ProductNode sourceNode;
    private final String propertyName;

    public ProductNodeEvent(ProductNode sourceNode, String propertyName) {
        this.sourceNode = sourceNode;
        this.propertyName = propertyName;
    }

    public ProductNode getSourceNode() {
        return sourceNode;
    }

    /** The property's value before the change; none is kept here. */
    public Object getOldValue() {
        return null;
    }

    /** The property's value after the change; none is kept here. */
    public Object getNewValue() {
        return null;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
