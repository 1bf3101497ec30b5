package org.esa.beam.framework.dataio;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import org.esa.beam.dataio.dimap.DimapProductReader;
import org.esa.beam.util.io.BeamFileFilter;

/**
 * Stand-in for the framework's registry of format plug-ins: the readers of the formats ProductIO
 * reads, the stand-in's DIMAP and the images javax.imageio reads.
 */
public final class ProductIOPlugInManager {

    private static final ProductIOPlugInManager INSTANCE = new ProductIOPlugInManager();

    /**
     * A fixed list of two reader plug-ins, unlike the framework's manager, which registers the
     * plug-ins it finds on the class path and lets more be added or removed.
     */
    private final List<ReaderPlugIn> readerPlugIns = Arrays.asList(
            new ReaderPlugIn(ProductIO.DIMAP_FORMAT_NAME, new String[]{".dim"}, "DIMAP product (*.dim)",
                    DimapProductReader::new),
            new ReaderPlugIn("IMAGE", new String[]{".png", ".jpg", ".jpeg", ".tif", ".tiff", ".gif", ".bmp"},
                    "Images (*.png, *.jpg, *.tif, *.gif, *.bmp)", ImageProductReader::new));

    private ProductIOPlugInManager() {
    }

    public static ProductIOPlugInManager getInstance() {
        return INSTANCE;
    }

    public Iterator<ProductIOPlugIn> getAllReaderPlugIns() {
        return Collections.<ProductIOPlugIn>unmodifiableList(readerPlugIns).iterator();
    }

    /** A new reader of the format of that name, or null when no plug-in reads it. */
    ProductReader createReader(String formatName) {
        for (ReaderPlugIn plugIn : readerPlugIns) {
            if (plugIn.formatName.equals(formatName)) {
                return plugIn.readers.get();
            }
        }
        return null;
    }

    private static final class ReaderPlugIn implements ProductIOPlugIn {

        private final String formatName;
        private final String[] extensions;
        private final String description;
        private final Supplier<ProductReader> readers;

        ReaderPlugIn(String formatName, String[] extensions, String description, Supplier<ProductReader> readers) {
            this.formatName = formatName;
            this.extensions = extensions;
            this.description = description;
            this.readers = readers;
        }

        public String[] getDefaultFileExtensions() {
            return extensions.clone();
        }

        public BeamFileFilter getProductFileFilter() {
            return new BeamFileFilter(formatName, extensions, description);
        }
    }
}
