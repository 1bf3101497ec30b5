package org.esa.leoworks.ldat.interactor;

import org.esa.beam.framework.datamodel.AnnotationTextDescriptor;

public class InsertAnnotationInteractor extends AbstractInsertInteractor {
    public InsertAnnotationInteractor() {
        // Passes the shared text annotation descriptor to the base insert interactor.
        super(AnnotationTextDescriptor.INSTANCE);
    }
}
