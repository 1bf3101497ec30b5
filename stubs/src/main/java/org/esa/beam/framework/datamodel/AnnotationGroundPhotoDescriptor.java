package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's descriptor of ground photo placemarks: a product holds them in its
 * placemark group "groundPhotos".
 */
public class AnnotationGroundPhotoDescriptor implements PlacemarkDescriptor {

    public static final AnnotationGroundPhotoDescriptor INSTANCE = new AnnotationGroundPhotoDescriptor();

    public ProductNodeGroup<Placemark> getPlacemarkGroup(Product product) {
        return product.getPlacemarkGroup("groundPhotos");
    }

    public String getRoleLabel() {
        return "Ground photo";
    }
}
