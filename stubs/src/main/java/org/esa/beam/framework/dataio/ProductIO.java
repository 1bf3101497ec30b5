package org.esa.beam.framework.dataio;

import java.io.File;
import java.io.IOException;

import com.bc.ceres.core.ProgressMonitor;

import org.esa.beam.dataio.dimap.DimapProductReader;
import org.esa.beam.dataio.dimap.DimapProductWriter;
import org.esa.beam.dataio.shapefile.ShapefileProductReader;
import org.esa.beam.framework.datamodel.Product;

/**
 * Stand-in for the framework's product input and output: reads the stand-in's DIMAP (.dim),
 * shapefiles (.shp) and the images javax.imageio reads; writes DIMAP.
 */
public final class ProductIO {

    /** The name of the DIMAP format. */
    public static final String DIMAP_FORMAT_NAME = "BEAM-DIMAP";

    private ProductIO() {
    }

    /** A reader for the file, chosen by its extension. */
    public static ProductReader getProductReaderForFile(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".shp")) {
            return new ShapefileProductReader();
        }
        return name.endsWith(".dim") ? new DimapProductReader() : new ImageProductReader();
    }

    /** A new reader of the named format, or null when none reads it. */
    public static ProductReader getProductReader(String formatName) {
        return ProductIOPlugInManager.getInstance().createReader(formatName);
    }

    /** Reads the product in a file. */
    public static Product readProduct(File file) throws IOException {
        if (!file.isFile()) {
            throw new IOException("No such file: " + file);
        }
        return getProductReaderForFile(file).readProductNodes(file, null);
    }

    /**
     * Writes the product to a file in a format; only DIMAP is written here.
     */
    public static void writeProduct(Product product, File file, String formatName, ProgressMonitor pm)
            throws IOException {
        if (!DIMAP_FORMAT_NAME.equals(formatName)) {
            throw new IOException("No writer for format " + formatName);
        }
        pm.beginTask("Writing " + product.getName(), 1);
        try {
            DimapProductWriter.writeProduct(product, file);
        } finally {
            pm.done();
        }
    }
}
