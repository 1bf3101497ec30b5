package org.esa.beam.framework.dataio;

import java.awt.image.RenderedImage;
import java.io.IOException;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;

/**
 * Stand-in for the framework's product reader: reads a product's structure from a file, and its
 * bands' data when they are first used.
 */
public interface ProductReader {

    /**
     * Reads the product in input, a File.
     *
     * @param subsetDef the part to read; null for all of it
     */
    Product readProductNodes(Object input, Object subsetDef) throws IOException;

    /** Reads the values of a band of the product read last. */
    RenderedImage readBandImage(Band band) throws IOException;
}
