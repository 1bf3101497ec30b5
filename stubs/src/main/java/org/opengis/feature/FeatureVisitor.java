package org.opengis.feature;

/**
 * Stand-in for GeoAPI's visitor of the features of a collection.
 */
public interface FeatureVisitor {

    void visit(Feature feature);
}
