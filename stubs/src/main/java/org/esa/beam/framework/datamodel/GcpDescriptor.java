package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's descriptor of ground control point (GCP) placemarks: a product
 * holds them in its placemark group "gcps".
 */
public class GcpDescriptor implements PlacemarkDescriptor {

    public static final GcpDescriptor INSTANCE = new GcpDescriptor();

    public ProductNodeGroup<Placemark> getPlacemarkGroup(Product product) {
        return product.getPlacemarkGroup("gcps");
    }

    public String getRoleLabel() {
        return "GCP";
    }
}
