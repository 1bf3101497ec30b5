package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's descriptor of pin placemarks; only the id of the command that
 * shows the pin layer is used.
 */
public class PinDescriptor {

    public static final PinDescriptor INSTANCE = new PinDescriptor();

    public String getShowLayerCommandId() {
        return "showPinOverlay";
    }
}
