package org.esa.beam.framework.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's group of product nodes: an ordered list whose additions and
 * removals are told to the product's listeners.
 */
public class ProductNodeGroup<T extends ProductNode> extends ProductNode {

    private final List<T> nodes = new ArrayList<T>();

    public ProductNodeGroup(ProductNode owner, String name) {
        super(name);
        setOwner(owner);
    }

    /** The same as getNodeCount. */
    public int size() {
        return nodes.size();
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public T get(int index) {
        return nodes.get(index);
    }

    /** The node of that name, or null. */
    public T get(String name) {
        for (T node : nodes) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    public boolean contains(T node) {
        return nodes.contains(node);
    }

    /** Whether a node of that name is in the group. */
    public boolean contains(String name) {
        return get(name) != null;
    }

    public String[] getNodeNames() {
        String[] names = new String[nodes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = nodes.get(i).getName();
        }
        return names;
    }

    /** The product's reference as shown in messages, e.g. "[1]"; empty for a group of none. */
    public String getProductRefString() {
        Product product = getProduct();
        return product != null ? "[" + product.getName() + "]" : "";
    }

    public int indexOf(T node) {
        return nodes.indexOf(node);
    }

    public void add(T node) {
        add(nodes.size(), node);
    }

    public void add(int index, T node) {
        nodes.add(index, node);
        node.setOwner(this);
        Product product = getProduct();
        if (product != null) {
            product.fireNodeAdded(node);
        }
    }

    public boolean remove(T node) {
        boolean removed = nodes.remove(node);
        if (removed) {
            Product product = getProduct();
            if (product != null) {
                product.fireNodeRemoved(node);
            }
        }
        return removed;
    }

    /** Removes every node, telling the listeners of each. */
    public void removeAll() {
        for (T node : new ArrayList<T>(nodes)) {
            remove(node);
        }
    }

    public T[] toArray(T[] array) {
        return nodes.toArray(array);
    }
}
