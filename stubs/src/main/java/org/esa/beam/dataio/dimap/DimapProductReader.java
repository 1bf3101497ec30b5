package org.esa.beam.dataio.dimap;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import org.esa.beam.framework.dataio.ProductReader;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.PlainFeatureFactory;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.jai.ImageManager;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.referencing.CRS;

/**
 * Stand-in reader of the stand-in's DIMAP: an XML header (.dim) naming the product, its size, an
 * optional geo-coding (EPSG code and image-to-map affine transform), its index codings, its vector
 * data (features as WKT in pixel coordinates) and its bands, whose values lie as raw big-endian
 * samples in row order in the .data folder beside it, one .img file a band.
 */
public class DimapProductReader implements ProductReader {

    private File dataDir;

    /**
     * The subset argument is ignored, so the whole product is always read, unlike BEAM's product
     * readers, which honour a given subset.
     */
    public Product readProductNodes(Object input, Object subsetDef) throws IOException {
        File headerFile = (File) input;
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(headerFile).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Not a DIMAP header: " + headerFile + ": " + e.getMessage(), e);
        }
        Element p = (Element) root.getElementsByTagName("Product").item(0);
        int width = Integer.parseInt(p.getAttribute("width"));
        int height = Integer.parseInt(p.getAttribute("height"));
        Product product = new Product(p.getAttribute("name"), p.getAttribute("type"), width, height);
        NodeList codings = root.getElementsByTagName("IndexCoding");
        for (int i = 0; i < codings.getLength(); i++) {
            Element c = (Element) codings.item(i);
            IndexCoding coding = new IndexCoding(c.getAttribute("name"));
            NodeList indexes = c.getElementsByTagName("Index");
            for (int j = 0; j < indexes.getLength(); j++) {
                Element index = (Element) indexes.item(j);
                coding.addIndex(index.getAttribute("name"), Integer.parseInt(index.getAttribute("value")),
                        index.getAttribute("description"));
            }
            product.getIndexCodingGroup().add(coding);
        }
        NodeList bands = root.getElementsByTagName("Band");
        for (int i = 0; i < bands.getLength(); i++) {
            Element b = (Element) bands.item(i);
            int type = ProductData.getType(b.getAttribute("type"));
            if (type < 0) {
                throw new IOException("Unknown data type '" + b.getAttribute("type") + "' of band " + b.getAttribute("name"));
            }
            Band band = new Band(b.getAttribute("name"), type, width, height);
            band.setSampleCoding(product.getIndexCodingGroup().get(b.getAttribute("indexCoding")));
            product.addBand(band);
        }
        NodeList geocodings = root.getElementsByTagName("Geocoding");
        if (geocodings.getLength() > 0) {
            Element g = (Element) geocodings.item(0);
            AffineTransform imageToMap = new AffineTransform(
                    number(g, "scaleX"), number(g, "shearY"), number(g, "shearX"),
                    number(g, "scaleY"), number(g, "translateX"), number(g, "translateY"));
            try {
                product.setGeoCoding(new CrsGeoCoding(CRS.decode(g.getAttribute("crs"), true),
                        new Rectangle(width, height), imageToMap));
            } catch (Exception e) {
                throw new IOException("Geo-coding of " + headerFile.getName() + " not usable: " + e.getMessage(), e);
            }
        }
        NodeList vectorData = root.getElementsByTagName("VectorData");
        for (int i = 0; i < vectorData.getLength(); i++) {
            Element v = (Element) vectorData.item(i);
            VectorDataNode node = new VectorDataNode(v.getAttribute("name"),
                    PlainFeatureFactory.createDefaultFeatureType(ImageManager.getModelCrs(product.getGeoCoding())));
            node.setDescription(v.getAttribute("description"));
            node.setCollectionType(v.getAttribute("type"));
            NodeList features = v.getElementsByTagName("Feature");
            for (int j = 0; j < features.getLength(); j++) {
                SimpleFeatureBuilder builder = new SimpleFeatureBuilder(node.getFeatureType());
                try {
                    builder.set("geometry", new WKTReader().read(features.item(j).getTextContent()));
                } catch (ParseException e) {
                    throw new IOException("Feature of " + node.getName() + " not readable: " + e.getMessage(), e);
                }
                node.getFeatureCollection().add(builder.buildFeature(null));
            }
            product.getVectorDataGroup().add(node);
        }
        NodeList placemarks = root.getElementsByTagName("Placemark");
        for (int i = 0; i < placemarks.getLength(); i++) {
            Element e = (Element) placemarks.item(i);
            for (PlacemarkDescriptor descriptor : DimapProductWriter.PLACEMARK_DESCRIPTORS) {
                if (descriptor.getRoleLabel().equals(e.getAttribute("kind"))) {
                    Placemark placemark = new Placemark(e.getAttribute("name"), e.getAttribute("label"),
                            new PixelPos((float) number(e, "x"), (float) number(e, "y")), descriptor);
                    placemark.setFileDescriptor(e.hasAttribute("file") ? e.getAttribute("file") : null);
                    descriptor.getPlacemarkGroup(product).add(placemark);
                }
            }
        }
        dataDir = DimapProductWriter.getDataDir(headerFile);
        product.setFileLocation(headerFile);
        product.setProductReader(this);
        return product;
    }

    private static double number(Element element, String attribute) {
        String value = element.getAttribute(attribute);
        return value.isEmpty() ? 0.0 : Double.parseDouble(value);
    }

    public RenderedImage readBandImage(Band band) throws IOException {
        BufferedImage image = RasterDataNode.createCompatibleImage(band.getDataType(), band.getRasterWidth(),
                band.getRasterHeight());
        WritableRaster raster = image.getRaster();
        File file = new File(dataDir, band.getName() + ".img");
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            for (int y = 0; y < band.getRasterHeight(); y++) {
                for (int x = 0; x < band.getRasterWidth(); x++) {
                    raster.setSample(x, y, 0, readSample(in, band.getDataType()));
                }
            }
        }
        return image;
    }

    private static double readSample(DataInputStream in, int type) throws IOException {
        switch (type) {
            case ProductData.TYPE_INT8:
                return in.readByte();
            case ProductData.TYPE_UINT8:
                return in.readUnsignedByte();
            case ProductData.TYPE_INT16:
                return in.readShort();
            case ProductData.TYPE_UINT16:
                return in.readUnsignedShort();
            case ProductData.TYPE_INT32:
            case ProductData.TYPE_UINT32:
                return in.readInt();
            case ProductData.TYPE_FLOAT32:
                return in.readFloat();
            default:
                return in.readDouble();
        }
    }
}
