package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's placemark symbol; only its name is used.
 */
public class PlacemarkSymbol {

    private final String name;

    public PlacemarkSymbol(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
