package org.esa.beam.dataio.dimap;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.esa.beam.framework.dataio.ProductWriterPlugIn;

/**
 * Stand-in for the framework's DIMAP writer plug-in: DIMAP headers are .dim files.
 */
public class DimapProductWriterPlugIn implements ProductWriterPlugIn {

    public FileFilter getProductFileFilter() {
        return new FileNameExtensionFilter("DIMAP product (*.dim)", "dim");
    }
}
