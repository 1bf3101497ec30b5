package org.geotools.metadata.iso.citation;

import org.opengis.metadata.citation.Citation;

/**
 * Stand-in for GeoTools' citation helpers.
 */
public final class Citations {

    private Citations() {
    }

    /** Whether the citation names the authority, ignoring case. */
    public static boolean identifierMatches(Citation citation, String identifier) {
        return citation != null && citation.getTitle().equalsIgnoreCase(identifier);
    }
}
