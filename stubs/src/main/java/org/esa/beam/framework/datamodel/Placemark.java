package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's placemark: a named, described mark of a product, of the kind its
 * descriptor tells, optionally with a file (e.g. a photo).
 */
public class Placemark extends ProductNode {

    private final PlacemarkDescriptor placemarkDescriptor;
    private String fileDescriptor;

    public Placemark(String name, String description, PlacemarkDescriptor placemarkDescriptor) {
        super(name, description);
        this.placemarkDescriptor = placemarkDescriptor;
    }

    public PlacemarkDescriptor getPlacemarkDescriptor() {
        return placemarkDescriptor;
    }

    /** The path of the placemark's file, or null. */
    public String getFileDescriptor() {
        return fileDescriptor;
    }

    public void setFileDescriptor(String fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }
}
