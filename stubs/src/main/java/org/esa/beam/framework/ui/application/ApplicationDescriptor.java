package org.esa.beam.framework.ui.application;

/**
 * Stand-in for the host's application descriptor: the names and version of the application.
 */
public class ApplicationDescriptor {

    private final String symbolicName;
    private final String displayName;
    private final String version;

    public ApplicationDescriptor(String symbolicName, String displayName, String version) {
        this.symbolicName = symbolicName;
        this.displayName = displayName;
        this.version = version;
    }

    /** The short name, used for the preferences folder. */
    public String getSymbolicName() {
        return symbolicName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getVersion() {
        return version;
    }
}
