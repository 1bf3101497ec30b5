package org.geotools.factory;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for GeoTools' library-wide settings: no hints are set.
 */
public final class GeoTools {

    private GeoTools() {
    }

    public static Map<?, ?> getDefaultHints() {
        return Collections.emptyMap();
    }
}
