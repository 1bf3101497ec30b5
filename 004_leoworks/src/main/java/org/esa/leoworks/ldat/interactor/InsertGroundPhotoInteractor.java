package org.esa.leoworks.ldat.interactor;

import org.esa.beam.framework.datamodel.AnnotationGroundPhotoDescriptor;

public class InsertGroundPhotoInteractor extends AbstractInsertInteractor {
    public InsertGroundPhotoInteractor() {
        // Passes the shared ground photo descriptor to the base insert interactor.
        super(AnnotationGroundPhotoDescriptor.INSTANCE);
    }
}
