/*
 * Interactor that inserts placemarks with the GCP descriptor, the same descriptor the calibration
 * tool view lists, so inserted points appear there.
 */
package org.esa.leoworks.toolviews.placemark.gcp;

import org.esa.beam.framework.datamodel.GcpDescriptor;
import org.esa.beam.visat.toolviews.placemark.InsertPlacemarkInteractor;

/**
 * Inserts GCP placemarks used as calibration points.
 */
public class InsertCalibInteractor extends InsertPlacemarkInteractor {

    public InsertCalibInteractor() {
        super(GcpDescriptor.INSTANCE);
    }

}
