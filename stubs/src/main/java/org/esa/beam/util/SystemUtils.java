package org.esa.beam.util;

/**
 * Stand-in for the host's system helpers.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    public static boolean isRunningOnMacOS() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }
}
