package org.esa.beam.framework.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's product manager: the open products, told to its listeners as they
 * come and go.
 */
public class ProductManager {

    /** Told when a product is added or removed. */
    public interface Listener {

        void productAdded(Event event);

        void productRemoved(Event event);
    }

    /** The product added or removed. */
    public static class Event {

        private final Product product;

        public Event(Product product) {
            this.product = product;
        }

        public Product getProduct() {
            return product;
        }
    }

    private final List<Product> products = new java.util.concurrent.CopyOnWriteArrayList<Product>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    public void addProduct(Product product) {
        products.add(product);
        product.setProductManager(this);
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.productAdded(new Event(product));
        }
    }

    public boolean removeProduct(Product product) {
        boolean removed = products.remove(product);
        if (removed) {
            product.setProductManager(null);
            for (Listener listener : new ArrayList<Listener>(listeners)) {
                listener.productRemoved(new Event(product));
            }
        }
        return removed;
    }

    public int getProductCount() {
        return products.size();
    }

    /** The index of the product, or -1. */
    public int getProductIndex(Product product) {
        return products.indexOf(product);
    }

    /** The product with this name, or null. */
    public Product getProduct(String name) {
        for (Product product : products) {
            if (product.getName().equals(name)) {
                return product;
            }
        }
        return null;
    }

    public Product[] getProducts() {
        return products.toArray(new Product[0]);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
