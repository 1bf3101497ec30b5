package org.esa.beam.framework.datamodel;

import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in for the framework's vector data node: named features of one type drawn over a
 * product, in its model (pixel) coordinates, with a collection type telling what they are for.
 */
public class VectorDataNode extends ProductNode {

    private final SimpleFeatureType featureType;
    private final DefaultFeatureCollection featureCollection;
    private String collectionType = "";

    public VectorDataNode(String name) {
        this(name, PlainFeatureFactory.createDefaultFeatureType(null));
    }

    public VectorDataNode(String name, SimpleFeatureType featureType) {
        super(name);
        this.featureType = featureType;
        this.featureCollection = new DefaultFeatureCollection(name, featureType);
    }

    public SimpleFeatureType getFeatureType() {
        return featureType;
    }

    public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatureCollection() {
        return featureCollection;
    }

    /** What the features are for, e.g. training fields; empty, never null, when unset. */
    public String getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(String collectionType) {
        this.collectionType = collectionType != null ? collectionType : "";
    }

    /** Tells the product's listeners that features were added, changed or removed. */
    public void fireFeaturesChanged(SimpleFeature... features) {
        Product product = getProduct();
        if (product != null) {
            product.fireNodeDataChanged(this);
        }
    }
}
