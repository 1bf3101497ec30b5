/*
 * Placemark insertion interactor bound to the GCP descriptor, built the same way as
 * InsertCalibInteractor.
 */
package org.esa.leoworks.toolviews.placemark.gcp;

import org.esa.beam.framework.datamodel.GcpDescriptor;
import org.esa.beam.visat.toolviews.placemark.InsertPlacemarkInteractor;

/**
 * Extends BEAM-DRT
 */
public class InsertGcpInteractor extends InsertPlacemarkInteractor {

    public InsertGcpInteractor() {
        super(GcpDescriptor.INSTANCE);
    }

}
