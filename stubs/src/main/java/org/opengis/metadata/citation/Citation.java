package org.opengis.metadata.citation;

/**
 * Stand-in for GeoAPI's citation: the title of an authority such as "EPSG".
 */
public interface Citation {

    String getTitle();
}
