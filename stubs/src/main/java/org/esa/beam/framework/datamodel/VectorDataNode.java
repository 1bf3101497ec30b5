package org.esa.beam.framework.datamodel;

import com.bc.ceres.glayer.Layer;

import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in for the framework's vector data node: named features of one type drawn over a
 * product, in its model (pixel) coordinates, with a collection type telling what they are for.
 */
public class VectorDataNode extends ProductNode {

    private SimpleFeatureType featureType;
    private FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection;
    private String collectionType = "";

    public VectorDataNode(String name, SimpleFeatureType featureType) {
        super(name);
        this.featureType = featureType;
        this.featureCollection = new DefaultFeatureCollection(name, featureType);
    }

    /** A node holding the features, of their collection's type. */
    public VectorDataNode(String name, FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection) {
        this(name, featureCollection, null);
    }

    /**
     * A node holding the features, of their collection's type, made for what collectionType
     * names; its features are in the reference system of that type when it has one.
     */
    public VectorDataNode(String name, FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection,
                          String collectionType) {
        super(name);
        this.featureType = featureCollection.getSchema();
        this.featureCollection = featureCollection;
        setCollectionType(collectionType);
    }

    public SimpleFeatureType getFeatureType() {
        return featureType;
    }

    public void setFeatureType(SimpleFeatureType featureType) {
        this.featureType = featureType;
    }

    public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatureCollection() {
        return featureCollection;
    }

    public void setFeatureCollection(FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection) {
        this.featureCollection = featureCollection;
        fireFeaturesChanged();
    }

    /** The layer the node's features were taken from for editing; nothing here asks for it. */
    public void setOriginalLayer(Layer originalLayer) {
    }

    /** What the features are for, e.g. training fields; empty, never null, when unset. */
    public String getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(String collectionType) {
        this.collectionType = collectionType != null ? collectionType : "";
        fireProductNodeChanged("collectionType");
    }

    /** Tells the product's listeners that features were added, changed or removed. */
    public void fireFeaturesChanged(SimpleFeature... features) {
        Product product = getProduct();
        if (product != null) {
            product.fireNodeDataChanged(this);
        }
    }
}
