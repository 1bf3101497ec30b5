/*
 * Maps a feature type's geometry binding class to one of the enum's constants, falling back to
 * UNKNOWN.
 */
package org.esa.leoworks.toolviews.vector.process;

import java.util.HashMap;

import org.opengis.feature.type.GeometryType;

public enum GeometryTypes {

    POINT, LINESTRING, POLYGON, UNKNOWN;

    /**
     * Instance method, so it is called on any constant; the receiver plays no part in the result.
     */
    public GeometryTypes detect(GeometryType geometry) {
        // Build list
        GeometryTypes types[] = GeometryTypes.values();

        HashMap<String, GeometryTypes> list = new HashMap<String, GeometryTypes>();
        for (int i = 0; i < types.length; i++) {
            list.put(types[i].name().toUpperCase(), types[i]);
        }

        GeometryTypes out;

        // Detect Geometry
        String geometryName = geometry.getBinding().getSimpleName().toUpperCase();
        System.err.println("GeometryTypes: Layer Geometry Name:" + geometryName);

        // Matching uses the binding's upper-cased simple class name, so Point becomes POINT, while
        // MultiPolygon finds no key and yields UNKNOWN.
        out = list.get(geometryName);

        if (out == null) {
            out = GeometryTypes.UNKNOWN;
        }

        System.err.println("GeometryTypes: Detected Geometry Name:" + out);
        return out;
    }

}
