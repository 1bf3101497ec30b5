/*
 * Round-trips products through ProductIO and checks what comes back. A geocoded two-band scene,
 * and a product with one text annotation and one ground photo, are each written as BEAM-DIMAP into
 * a new temporary folder and read back with readProduct. A PNG written by ImageIO is read as a
 * product. Each test builds its input in memory, writes it, reads it and compares the result with
 * the values it put in.
 */
package org.esa.beam.framework.dataio;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import com.bc.ceres.core.ProgressMonitor;

import org.esa.beam.framework.datamodel.AnnotationGroundPhotoDescriptor;
import org.esa.beam.framework.datamodel.AnnotationTextDescriptor;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.geotools.referencing.CRS;
import org.junit.Test;

public class ProductIOTest {

    @Test
    public void dimapKeepsBandsValuesAndGeoCoding() throws Exception {
        // The bands match the 4 x 3 scene raster. Their pixels come from the source images set
        // below.
        Product product = new Product("scene", "test", 4, 3);
        Band red = new Band("red", ProductData.TYPE_UINT8, 4, 3);
        Band nir = new Band("nir", ProductData.TYPE_FLOAT32, 4, 3);
        BufferedImage redImage = RasterDataNode.createCompatibleImage(ProductData.TYPE_UINT8, 4, 3);
        BufferedImage nirImage = RasterDataNode.createCompatibleImage(ProductData.TYPE_FLOAT32, 4, 3);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 4; x++) {
                // Red rises by one along x and by ten along y, so pixel (1, 2) holds 200 + 1 + 20
                // = 221. Every value stays inside the unsigned byte range.
                redImage.getRaster().setSample(x, y, 0, 200 + x + 10 * y);
                // NIR rises by a quarter along x and falls by one along y, so pixel (3, 2) holds
                // 0.75 - 2 = -1.25.
                nirImage.getRaster().setSample(x, y, 0, x * 0.25f - y);
            }
        }
        red.setSourceImage(redImage);
        nir.setSourceImage(nirImage);
        product.addBand(red);
        product.addBand(nir);
        // UTM zone 33N with 30 m pixels, upper left corner at easting 500000 and northing 5000000.
        // The negative y scale makes rows run south, and the true flag asks GeoTools for
        // longitude-first axis order.
        product.setGeoCoding(new CrsGeoCoding(CRS.decode("EPSG:32633", true), new Rectangle(4, 3),
                new AffineTransform(30, 0, 0, -30, 500000, 5000000)));
        File file = new File(Files.createTempDirectory("dimap").toFile(), "scene.dim");

        ProductIO.writeProduct(product, file, "BEAM-DIMAP", ProgressMonitor.NULL);
        Product read = ProductIO.readProduct(file);

        assertEquals(2, read.getNumBands());
        assertEquals(ProductData.TYPE_UINT8, read.getBand("red").getDataType());
        assertEquals(ProductData.TYPE_FLOAT32, read.getBand("nir").getDataType());
        // Zero tolerance: the unsigned byte must come back exactly.
        assertEquals(221.0, read.getBand("red").getPixelDouble(1, 2), 0.0);
        assertEquals(-1.25, read.getBand("nir").getPixelDouble(3, 2), 1e-6);
        // Pixel centre (3.5, 2.5) lies at easting 500000 + 3.5 * 30 = 500105 and northing 5000000
        // - 2.5 * 30 = 4999925. That is near the zone's central meridian of 15°E, so both
        // geocodings must give about 45.1°N 15.0°E.
        GeoPos expected = product.getGeoCoding().getGeoPos(new PixelPos(3.5f, 2.5f), null);
        GeoPos actual = read.getGeoCoding().getGeoPos(new PixelPos(3.5f, 2.5f), null);
        assertEquals(expected.lat, actual.lat, 1e-6);
        assertEquals(expected.lon, actual.lon, 1e-6);
        assertEquals(45.1, actual.lat, 0.1);
        assertEquals(15.0, actual.lon, 0.1);
    }

    @Test
    public void dimapKeepsAnnotationsAndGroundPhotos() throws Exception {
        // The label holds double quotes, so this checks that they survive the written file
        // unchanged.
        Product product = new Product("marked", "test", 4, 3);
        AnnotationTextDescriptor.INSTANCE.getPlacemarkGroup(product).add(
                new Placemark("text_1", "Lake \"Vista\"", new PixelPos(1.5f, 2.5f), AnnotationTextDescriptor.INSTANCE));
        Placemark photo = new Placemark("photo_1", "Bridge", new PixelPos(3.5f, 0.5f), AnnotationGroundPhotoDescriptor.INSTANCE);
        // Only the ground photo gets a file; the text annotation's file must read back as null.
        photo.setFileDescriptor("/data/bridge.jpg");
        AnnotationGroundPhotoDescriptor.INSTANCE.getPlacemarkGroup(product).add(photo);
        File file = new File(Files.createTempDirectory("dimap").toFile(), "marked.dim");

        ProductIO.writeProduct(product, file, "BEAM-DIMAP", ProgressMonitor.NULL);
        Product read = ProductIO.readProduct(file);

        Placemark text = AnnotationTextDescriptor.INSTANCE.getPlacemarkGroup(read).get("text_1");
        assertEquals("Lake \"Vista\"", text.getLabel());
        assertEquals(new PixelPos(1.5f, 2.5f), text.getPixelPos());
        assertEquals(null, text.getFileDescriptor());
        assertEquals("/data/bridge.jpg", AnnotationGroundPhotoDescriptor.INSTANCE.getPlacemarkGroup(read).get("photo_1").getFileDescriptor());
        // Exactly one node: the text annotation must not be read into the ground photo group.
        assertEquals(1, AnnotationGroundPhotoDescriptor.INSTANCE.getPlacemarkGroup(read).getNodeCount());
    }

    @Test
    public void imageGivesOneBandPerImageBand() throws Exception {
        // TYPE_INT_RGB yields three bands. Only pixel (4, 1) is set, to red 0x10, green 0x20 and
        // blue 0x30; the rest stay black.
        BufferedImage image = new BufferedImage(5, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(4, 1, 0x102030);
        File file = new File(Files.createTempDirectory("image").toFile(), "photo.png");
        ImageIO.write(image, "png", file);

        Product product = ProductIO.readProduct(file);

        // The product takes the file's name without its extension.
        assertEquals("photo", product.getName());
        assertEquals(3, product.getNumBands());
        assertEquals(5, product.getSceneRasterWidth());
        // Band 0 carries red and band 2 blue, so the same pixel reads 0x10 and 0x30.
        assertEquals(0x10, (int) product.getBandAt(0).getPixelDouble(4, 1));
        assertEquals(0x30, (int) product.getBandAt(2).getPixelDouble(4, 1));
    }
}
