package org.esa.beam.util;

/**
 * Stand-in for the framework's debugging assertions.
 */
public final class Debug {

    private Debug() {
    }

    /** Fails with an IllegalArgumentException when the object is null. */
    public static void assertNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("object is null");
        }
    }
}
