/*
 * The array is a fresh copy, while the list is the live one.
 */
package org.geotools.styling;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GeoTools' style: feature type styles drawn in order.
 */
public class Style {

    private final List<FeatureTypeStyle> featureTypeStyles = new ArrayList<FeatureTypeStyle>();

    public void addFeatureTypeStyle(FeatureTypeStyle featureTypeStyle) {
        featureTypeStyles.add(featureTypeStyle);
    }

    public FeatureTypeStyle[] getFeatureTypeStyles() {
        return featureTypeStyles.toArray(new FeatureTypeStyle[0]);
    }

    public List<FeatureTypeStyle> featureTypeStyles() {
        return featureTypeStyles;
    }
}
