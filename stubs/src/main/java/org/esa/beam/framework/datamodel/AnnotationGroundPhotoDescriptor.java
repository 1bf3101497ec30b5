package org.esa.beam.framework.datamodel;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the descriptor of ground photo placemarks: a product's ground photos form its
 * group "Ground Photos Annotations".
 */
public class AnnotationGroundPhotoDescriptor implements PlacemarkDescriptor {

    private final Map<Product, ProductNodeGroup<Placemark>> groups = new WeakHashMap<Product, ProductNodeGroup<Placemark>>();

    public ProductNodeGroup<Placemark> getPlacemarkGroup(Product product) {
        ProductNodeGroup<Placemark> group = groups.get(product);
        if (group == null) {
            group = new ProductNodeGroup<Placemark>(product, "Ground Photos Annotations");
            groups.put(product, group);
        }
        return group;
    }
}
