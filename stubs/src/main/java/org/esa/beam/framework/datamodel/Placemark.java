package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's placemark: a named mark of a product at a pixel position, of the
 * kind its descriptor tells, with a label (an annotation's text) and optionally a file (a ground
 * photo). Its geographic position is that of its pixel under the product's geo-coding.
 */
public class Placemark extends ProductNode {

    private final PlacemarkDescriptor placemarkDescriptor;
    private String label;
    private PixelPos pixelPos;
    private String fileDescriptor;
    private float calibNew;
    private float calibDelta;

    public Placemark(String name, String label, PixelPos pixelPos, PlacemarkDescriptor placemarkDescriptor) {
        super(name);
        this.label = label;
        this.pixelPos = pixelPos;
        this.placemarkDescriptor = placemarkDescriptor;
    }

    public PlacemarkDescriptor getPlacemarkDescriptor() {
        return placemarkDescriptor;
    }

    /** The symbol, named after the descriptor's role. */
    public PlacemarkSymbol getSymbol() {
        return new PlacemarkSymbol(placemarkDescriptor.getRoleLabel());
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        fireProductNodeChanged("label");
    }

    public PixelPos getPixelPos() {
        return pixelPos;
    }

    public void setPixelPos(PixelPos pixelPos) {
        this.pixelPos = pixelPos;
        fireProductNodeChanged("pixelPos");
    }

    /** The position of the pixel on the earth, or null without a geo-coding. */
    public GeoPos getGeoPos() {
        GeoCoding geoCoding = getProduct() != null ? getProduct().getGeoCoding() : null;
        return geoCoding != null && pixelPos != null ? geoCoding.getGeoPos(pixelPos, null) : null;
    }

    /** Moves the placemark to the pixel at that position; nothing happens without a geo-coding. */
    public void setGeoPos(GeoPos geoPos) {
        GeoCoding geoCoding = getProduct() != null ? getProduct().getGeoCoding() : null;
        if (geoCoding != null) {
            setPixelPos(geoCoding.getPixelPos(geoPos, null));
        }
    }

    /** The path of the placemark's file, or null. */
    public String getFileDescriptor() {
        return fileDescriptor;
    }

    public void setFileDescriptor(String fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
        fireProductNodeChanged("fileDescriptor");
    }

    /** The calibration value the user gave this point; 0 when none. */
    public float getCalibNew() {
        return calibNew;
    }

    public void setCalibNew(float calibNew) {
        this.calibNew = calibNew;
        fireProductNodeChanged("calibNew");
    }

    /** The point's new value less the one the last calibration fit gives; 0 when none. */
    public float getCalibDelta() {
        return calibDelta;
    }

    public void setCalibDelta(float calibDelta) {
        this.calibDelta = calibDelta;
        fireProductNodeChanged("calibDelta");
    }

    /** Whether tables show the pixel position; placemarks here always show it. */
    public boolean getShowPixelPos() {
        return true;
    }

    /** Whether tables show the geographic position; placemarks here always show it. */
    public boolean getShowGeoPos() {
        return true;
    }
}
