package org.esa.beam.framework.dataio;

import org.esa.beam.util.io.BeamFileFilter;

/**
 * Stand-in for the framework's plug-in of a data format: its names, file extensions and filter.
 */
public interface ProductIOPlugIn {

    /** The extensions of the format's files, with the dot, e.g. ".dim". */
    String[] getDefaultFileExtensions();

    BeamFileFilter getProductFileFilter();
}
