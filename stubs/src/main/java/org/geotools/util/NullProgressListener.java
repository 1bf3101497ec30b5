package org.geotools.util;

/**
 * Stand-in for GeoTools' progress listener that reports nothing but can be cancelled.
 */
public class NullProgressListener {

    private volatile boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
