package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's descriptor of text annotation placemarks: a product holds them in its
 * placemark group "annotationTexts".
 */
public class AnnotationTextDescriptor implements PlacemarkDescriptor {

    public static final AnnotationTextDescriptor INSTANCE = new AnnotationTextDescriptor();

    public ProductNodeGroup<Placemark> getPlacemarkGroup(Product product) {
        return product.getPlacemarkGroup("annotationTexts");
    }

    public String getRoleLabel() {
        return "Text annotation";
    }
}
