package org.esa.beam.util;

/**
 * Stand-in for the framework's argument checks.
 */
public class Guardian {

    /** Throws an IllegalArgumentException naming the argument when it is null. */
    public static void assertNotNull(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException("[" + name + "] is null");
        }
    }
}
