package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's vector data node: named figures drawn over a product.
 */
public class VectorDataNode extends ProductNode {

    public VectorDataNode(String name) {
        super(name);
    }
}
