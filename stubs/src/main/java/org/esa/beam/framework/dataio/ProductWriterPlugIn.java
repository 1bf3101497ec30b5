package org.esa.beam.framework.dataio;

import javax.swing.filechooser.FileFilter;

/**
 * Stand-in for the framework's writer plug-in: what a product format offers the file choosers.
 */
public interface ProductWriterPlugIn {

    /** The filter of the format's files. */
    FileFilter getProductFileFilter();
}
