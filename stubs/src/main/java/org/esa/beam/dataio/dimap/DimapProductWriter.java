package org.esa.beam.dataio.dimap;

import java.awt.geom.AffineTransform;
import java.awt.image.Raster;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTWriter;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.AnnotationGroundPhotoDescriptor;
import org.esa.beam.framework.datamodel.AnnotationTextDescriptor;
import org.esa.beam.framework.datamodel.GcpDescriptor;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.referencing.FactoryException;

/**
 * Stand-in writer of the stand-in's DIMAP (see DimapProductReader).
 */
public final class DimapProductWriter {

    /**
     * A static helper rather than an instance, unlike BEAM's DimapProductWriter, which is a
     * ProductWriter created by its plug-in and driven through writeProductNodes and per-band
     * raster writes.
     */
    private DimapProductWriter() {
    }

    /** The folder of a header's band files: scene.dim keeps them in scene.data. */
    static File getDataDir(File headerFile) {
        return new File(headerFile.getParentFile(), headerFile.getName().replaceFirst("\\.dim$", "") + ".data");
    }

    /** The kinds of placemarks a header holds, told apart by their role labels. */
    static final PlacemarkDescriptor[] PLACEMARK_DESCRIPTORS = {AnnotationTextDescriptor.INSTANCE,
            AnnotationGroundPhotoDescriptor.INSTANCE, GcpDescriptor.INSTANCE};

    /**
     * Writes the product's header and the values of all its bands.
     */
    public static void writeProduct(Product product, File headerFile) throws IOException {
        File dataDir = getDataDir(headerFile);
        if (!dataDir.isDirectory() && !dataDir.mkdirs()) {
            throw new IOException("Folder not created: " + dataDir);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Dimap_Document>\n");
        xml.append(String.format("    <Product name=\"%s\" type=\"%s\" width=\"%d\" height=\"%d\"/>%n",
                escape(product.getName()), escape(product.getProductType()),
                product.getSceneRasterWidth(), product.getSceneRasterHeight()));
        // Only a CrsGeoCoding is kept, and any other geo-coding, such as one built on tie-point
        // grids, is left out of the header, whereas BEAM's DIMAP writer stores those too.
        if (product.getGeoCoding() instanceof CrsGeoCoding) {
            CrsGeoCoding geoCoding = (CrsGeoCoding) product.getGeoCoding();
            AffineTransform t = geoCoding.getImageToMapTransform();
            String code;
            try {
                code = CRS.lookupIdentifier(geoCoding.getMapCRS(), true);
            } catch (FactoryException e) {
                throw new IOException(e.getMessage(), e);
            }
            xml.append(String.format(Locale.ROOT, "    <Geocoding crs=\"%s\" scaleX=\"%s\" shearX=\"%s\" translateX=\"%s\""
                    + " shearY=\"%s\" scaleY=\"%s\" translateY=\"%s\"/>%n", code, t.getScaleX(), t.getShearX(),
                    t.getTranslateX(), t.getShearY(), t.getScaleY(), t.getTranslateY()));
        }
        for (int i = 0; i < product.getIndexCodingGroup().getNodeCount(); i++) {
            IndexCoding coding = product.getIndexCodingGroup().get(i);
            xml.append(String.format("    <IndexCoding name=\"%s\">%n", escape(coding.getName())));
            for (String name : coding.getIndexNames()) {
                String description = coding.getIndexDescription(name);
                xml.append(String.format("        <Index name=\"%s\" value=\"%d\" description=\"%s\"/>%n", escape(name),
                        coding.getIndexValue(name), escape(description != null ? description : "")));
            }
            xml.append("    </IndexCoding>\n");
        }
        for (int i = 0; i < product.getVectorDataGroup().getNodeCount(); i++) {
            VectorDataNode node = product.getVectorDataGroup().get(i);
            xml.append(String.format("    <VectorData name=\"%s\" type=\"%s\" description=\"%s\">%n", escape(node.getName()),
                    escape(node.getCollectionType()), escape(node.getDescription() != null ? node.getDescription() : "")));
            for (Object feature : node.getFeatureCollection().toArray()) {
                xml.append(String.format("        <Feature>%s</Feature>%n",
                        new WKTWriter().write((Geometry) ((SimpleFeature) feature).getDefaultGeometry())));
            }
            xml.append("    </VectorData>\n");
        }
        for (PlacemarkDescriptor descriptor : PLACEMARK_DESCRIPTORS) {
            ProductNodeGroup<Placemark> group = descriptor.getPlacemarkGroup(product);
            for (int i = 0; i < group.getNodeCount(); i++) {
                Placemark placemark = group.get(i);
                xml.append(String.format(Locale.ROOT, "    <Placemark kind=\"%s\" name=\"%s\" label=\"%s\" x=\"%s\" y=\"%s\"%s/>%n",
                        escape(descriptor.getRoleLabel()), escape(placemark.getName()),
                        escape(placemark.getLabel() != null ? placemark.getLabel() : ""), placemark.getPixelPos().x, placemark.getPixelPos().y, placemark.getFileDescriptor() != null
                                ? " file=\"" + escape(placemark.getFileDescriptor()) + "\"" : ""));
            }
        }
        // Each Band element holds only name, data type and index coding, so scaling, unit, no-data
        // value and description are dropped. Tie-point grids and metadata are not written at all,
        // though BEAM's DIMAP header keeps all of these.
        for (Band band : product.getBands()) {
            xml.append(String.format("    <Band name=\"%s\" type=\"%s\"%s/>%n", escape(band.getName()),
                    ProductData.getTypeString(band.getDataType()), band.getIndexCoding() != null
                            ? " indexCoding=\"" + escape(band.getIndexCoding().getName()) + "\"" : ""));
            // No ENVI .hdr file is written beside the .img file, unlike BEAM, which writes one for
            // every band file.
            writeBand(band, new File(dataDir, band.getName() + ".img"));
        }
        xml.append("</Dimap_Document>\n");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(headerFile), StandardCharsets.UTF_8)) {
            out.write(xml.toString());
        }
    }

    private static void writeBand(Band band, File file) throws IOException {
        Raster data = band.getSourceImage().getData();
        int type = band.getDataType();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            for (int y = 0; y < band.getRasterHeight(); y++) {
                for (int x = 0; x < band.getRasterWidth(); x++) {
                    double v = data.getSampleDouble(data.getMinX() + x, data.getMinY() + y, 0);
                    if (type == ProductData.TYPE_INT8 || type == ProductData.TYPE_UINT8) {
                        out.writeByte((int) v);
                    } else if (type == ProductData.TYPE_INT16 || type == ProductData.TYPE_UINT16) {
                        out.writeShort((int) v);
                    } else if (type == ProductData.TYPE_INT32 || type == ProductData.TYPE_UINT32) {
                        out.writeInt((int) v);
                    } else if (type == ProductData.TYPE_FLOAT32) {
                        out.writeFloat((float) v);
                    } else {
                        out.writeDouble(v);
                    }
                }
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
