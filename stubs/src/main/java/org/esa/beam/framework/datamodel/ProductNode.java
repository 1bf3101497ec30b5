package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's product node: a named part of a product, owned by a group or the
 * product itself.
 */
public abstract class ProductNode {

    private String name;
    private String description;
    private ProductNode owner;

    protected ProductNode(String name) {
        this(name, null);
    }

    protected ProductNode(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        fireProductNodeChanged("name");
    }

    /** The name as shown to the user. */
    public String getDisplayName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        fireProductNodeChanged("description");
    }

    public void setOwner(ProductNode owner) {
        this.owner = owner;
    }

    /** The product this node belongs to, or null. */
    public Product getProduct() {
        ProductNode node = this;
        while (node != null && !(node instanceof Product)) {
            node = node.owner;
        }
        return (Product) node;
    }

    /** Tells the product's listeners that a property of this node changed. */
    protected void fireProductNodeChanged(String propertyName) {
        Product product = getProduct();
        if (product != null) {
            product.fireNodeChanged(this, propertyName);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
