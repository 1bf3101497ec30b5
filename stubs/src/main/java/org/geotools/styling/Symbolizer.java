package org.geotools.styling;

/**
 * Stand-in for GeoTools' symbolizer: how a rule draws a feature's geometry.
 */
public interface Symbolizer {
}
