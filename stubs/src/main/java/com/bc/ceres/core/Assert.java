package com.bc.ceres.core;

/**
 * Stand-in for the framework's assertion helper: fails fast with an IllegalStateException.
 */
public final class Assert {

    private Assert() {
    }

    /**
     * Throws an IllegalStateException with the message when the condition does not hold.
     */
    public static void state(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Throws an IllegalArgumentException when the object is null.
     */
    public static void notNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("null");
        }
    }
}
