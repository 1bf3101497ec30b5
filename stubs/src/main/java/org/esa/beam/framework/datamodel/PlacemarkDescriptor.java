package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's placemark descriptor: says which group of a product holds the
 * placemarks of its kind and what they are called.
 */
public interface PlacemarkDescriptor {

    ProductNodeGroup<Placemark> getPlacemarkGroup(Product product);

    /** What the placemarks are, as the user reads it. */
    String getRoleLabel();
}
