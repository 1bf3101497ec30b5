package org.esa.beam.framework.ui.product;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerType;
import com.bc.ceres.glayer.LayerTypeRegistry;
import com.bc.ceres.glayer.support.ImageLayer;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.ColorPaletteDef;
import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayerType;
import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.RGBChannelDef;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.util.PropertyMap;

/**
 * Stand-in for the framework's scene image: the layers a scene view shows. A raster node gets an
 * image layer showing its values stretched linearly from a minimum to a maximum onto grey levels,
 * or in the colours of its image info's palette when it has one; three rasters are shown as red,
 * green and blue.
 */
public class ProductSceneImage {

    private final String name;
    private final Product product;
    private final RasterDataNode[] rasters;
    private final Layer rootLayer;
    private final ImageLayer imageLayer;
    private final double[] minSample;
    private final double[] maxSample;
    private ImageInfo imageInfo;
    private Product selectedProduct;

    /**
     * The scene image of a node: a raster gets an image layer, any other node an empty scene.
     */
    public ProductSceneImage(ProductNode node, PropertyMap preferences, ProgressMonitor pm) {
        this(node.getName(), node.getProduct(),
                node instanceof RasterDataNode ? new RasterDataNode[]{(RasterDataNode) node} : new RasterDataNode[0], pm);
    }

    /**
     * The scene image of a raster, sharing the stretch of another view of it.
     */
    public ProductSceneImage(RasterDataNode raster, ProductSceneView view) {
        this(raster.getName(), raster.getProduct(), new RasterDataNode[]{raster}, ProgressMonitor.NULL);
        setStretch(0, view.getSceneImage().getMinSample(0), view.getSceneImage().getMaxSample(0));
    }

    /**
     * The scene image of red, green and blue rasters.
     */
    public ProductSceneImage(String name, RasterDataNode[] rgbRasters, PropertyMap preferences, ProgressMonitor pm) {
        this(name, rgbRasters[0].getProduct(), rgbRasters, pm);
    }

    /**
     * The scene image of a red, a green and a blue raster.
     */
    public ProductSceneImage(String name, RasterDataNode red, RasterDataNode green, RasterDataNode blue,
                             PropertyMap preferences, ProgressMonitor pm) {
        this(name, new RasterDataNode[]{red, green, blue}, preferences, pm);
    }

    private ProductSceneImage(String name, Product product, RasterDataNode[] rasters, ProgressMonitor pm) {
        this.name = name;
        this.product = product;
        this.rasters = rasters;
        rootLayer = new Layer();
        rootLayer.setName("Layers");
        minSample = new double[rasters.length];
        maxSample = new double[rasters.length];
        pm.beginTask("Creating image", rasters.length + 1);
        for (int i = 0; i < rasters.length; i++) {
            double[] range = computeRange(rasters[i].getSourceImage());
            minSample[i] = range[0];
            maxSample[i] = range[1];
            pm.worked(1);
        }
        if (rasters.length == 3) {
            imageInfo = new ImageInfo(new RGBChannelDef(minSample, maxSample));
        }
        if (rasters.length > 0) {
            imageLayer = new ImageLayer(createDisplayImage());
            imageLayer.setName(name);
            imageLayer.setId("org.esa.beam.layers.baseImage");
            rootLayer.getChildren().add(imageLayer);
        } else {
            imageLayer = null;
        }
        pm.done();
    }

    public String getName() {
        return name;
    }

    public Product getProduct() {
        return product;
    }

    public RasterDataNode[] getRasters() {
        return rasters.clone();
    }

    /** The products whose rasters the scene shows, the scene's own first. */
    public Product[] getRegisteredProducts() {
        java.util.Set<Product> products = new java.util.LinkedHashSet<Product>();
        if (product != null) {
            products.add(product);
        }
        for (RasterDataNode raster : rasters) {
            if (raster.getProduct() != null) {
                products.add(raster.getProduct());
            }
        }
        return products.toArray(new Product[0]);
    }

    public Layer getRootLayer() {
        return rootLayer;
    }

    /** The layer showing the rasters, or null for a scene without rasters. */
    public ImageLayer getImageLayer() {
        return imageLayer;
    }

    /** Adds the layer of a node on top of the scene; the node becomes the layer's source object. */
    public void addCustomLayer(ProductNode node, Layer layer) {
        layer.setSourceObject(node);
        rootLayer.getChildren().add(0, layer);
    }

    /**
     * Adds a layer for each feature data node of the product that the scene does not show yet.
     */
    public void addVectorDataColection(Product product) {
        for (int i = 0; i < product.getFeatureDataGroup().getNodeCount(); i++) {
            FeatureData featureData = product.getFeatureDataGroup().get(i);
            if (!hasLayer(featureData.getName())) {
                LayerType type = LayerTypeRegistry.getLayerType(FeatureDataLayerType.class.getName());
                PropertyContainer config = type.createLayerConfig(this);
                config.setValue("mapLayer", featureData.getLayer());
                Layer layer = type.createLayer(this, config);
                layer.setName(featureData.getName());
                addCustomLayer(featureData, layer);
            }
        }
    }

    private boolean hasLayer(String layerName) {
        for (Layer layer : rootLayer.getChildren()) {
            if (layerName.equals(layer.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The child of a layer with the name, or null. */
    public Layer getLayerByName(Layer parent, String layerName) {
        for (Layer layer : parent.getChildren()) {
            if (layerName.equals(layer.getName())) {
                return layer;
            }
        }
        return null;
    }

    /**
     * The layer the layers of the product's nodes are added to: the root layer, which holds them
     * for every product.
     */
    public Layer getParentProductLayer(Product product) {
        return rootLayer;
    }

    /** @param create ignored: the root layer is always there */
    public Layer getParentProductLayer(Product product, boolean create) {
        return getParentProductLayer(product);
    }

    /** The product whose layers are worked on, or null when none was chosen. */
    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    /** The layer showing the rasters, that the scene's operations work on; null without rasters. */
    public Layer getSourceOperationLayer() {
        return imageLayer;
    }

    /** Removes a layer from the scene. */
    public boolean remove(Layer layer) {
        return rootLayer.getChildren().remove(layer);
    }

    public double getMinSample(int channel) {
        return imageInfo != null ? imageInfo.getRgbChannelDef().getDisplaySample(channel, 0) : minSample[channel];
    }

    public double getMaxSample(int channel) {
        return imageInfo != null ? imageInfo.getRgbChannelDef().getDisplaySample(channel,
                imageInfo.getRgbChannelDef().getPointCount(channel) - 1) : maxSample[channel];
    }

    /**
     * Shows the values of a channel's raster from min (black) to max (full intensity).
     */
    public void setStretch(int channel, double min, double max) {
        if (imageInfo != null) {
            RGBChannelDef channels = imageInfo.getRgbChannelDef();
            channels.setDisplaySample(channel, 0, min);
            channels.setDisplaySample(channel, channels.getPointCount(channel) - 1, max);
        } else {
            minSample[channel] = min;
            maxSample[channel] = max;
        }
        updateImage();
    }

    /** How an RGB scene shows its channels, or null for a scene of one raster. */
    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    /** Draws the image again, as the stretch or image information now says. */
    public void updateImage() {
        imageLayer.setImage(createDisplayImage());
    }

    /**
     * The display levels (0 to 255) of an RGB channel's values: its points spread the levels
     * evenly, piecewise linearly or by equalizing the histogram of the values between the first
     * and the last point, then the channel's gamma applies.
     */
    private double[] toLevels(int channel, double[] values) {
        RGBChannelDef channels = imageInfo.getRgbChannelDef();
        double[] points = channels.getPoints(channel);
        double low = points[0];
        double high = points[points.length - 1];
        double[] cdf = null;
        if (imageInfo.getHistogramMatching() == ImageInfo.HistogramMatching.Equalize && high > low) {
            cdf = new double[256];
            int total = 0;
            for (double value : values) {
                if (value >= low && value <= high) {
                    cdf[Math.min(255, (int) ((value - low) / (high - low) * 256))]++;
                    total++;
                }
            }
            for (int i = 0; i < 256; i++) {
                cdf[i] = (i > 0 ? cdf[i - 1] : 0) + cdf[i] / Math.max(1, total);
            }
        }
        double[] levels = new double[values.length];
        for (int k = 0; k < values.length; k++) {
            double value = values[k];
            double t;
            if (Double.isNaN(value) || value <= low) {
                t = 0;
            } else if (value >= high) {
                t = 1;
            } else if (cdf != null) {
                t = cdf[Math.min(255, (int) ((value - low) / (high - low) * 256))];
            } else {
                int i = 1;
                while (value > points[i]) {
                    i++;
                }
                double width = points[i] - points[i - 1];
                t = (i - 1 + (width > 0 ? (value - points[i - 1]) / width : 1)) / (points.length - 1);
            }
            levels[k] = Math.round(255 * Math.pow(t, 1 / channels.getGamma(channel)));
        }
        return levels;
    }

    /** The smallest and largest value of the first band of an image. */
    public static double[] computeRange(RenderedImage image) {
        Raster data = image.getData();
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        double[] row = new double[data.getWidth()];
        for (int y = data.getMinY(); y < data.getMinY() + data.getHeight(); y++) {
            data.getSamples(data.getMinX(), y, data.getWidth(), 1, 0, row);
            for (double value : row) {
                if (!Double.isNaN(value)) {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
        }
        return min <= max ? new double[]{min, max} : new double[]{0, 0};
    }

    private RenderedImage createDisplayImage() {
        int width = rasters[0].getRasterWidth();
        int height = rasters[0].getRasterHeight();
        boolean rgb = rasters.length == 3;
        ImageInfo imageInfo = rasters.length == 1 ? rasters[0].getImageInfo() : null;
        if (imageInfo == null && rasters.length == 1 && rasters[0] instanceof Band
                && ((Band) rasters[0]).getIndexCoding() != null) {
            // An index-coded band shows value 0 black and value i in the colour of the i-th
            // vector data layer, so classes take the colours of their training fields.
            String[] names = ((Band) rasters[0]).getIndexCoding().getIndexNames();
            double[] samples = new double[names.length];
            Color[] colors = new Color[names.length];
            for (int i = 0; i < names.length; i++) {
                samples[i] = ((Band) rasters[0]).getIndexCoding().getIndexValue(names[i]);
                colors[i] = samples[i] == 0 ? Color.BLACK : VectorDataLayer.COLORS[((int) samples[i] - 1) % VectorDataLayer.COLORS.length];
            }
            imageInfo = new ImageInfo(new ColorPaletteDef(samples, colors));
            rasters[0].setImageInfo(imageInfo);
        }
        if (imageInfo != null) {
            BufferedImage coloured = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Raster data = rasters[0].getSourceImage().getData();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    coloured.setRGB(x, y, imageInfo.getColor(data.getSampleDouble(x, y, 0)).getRGB());
                }
            }
            return coloured;
        }
        BufferedImage image = new BufferedImage(width, height,
                rgb ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY);
        WritableRaster target = image.getRaster();
        double[] row = new double[width];
        for (int channel = 0; rgb && channel < 3; channel++) {
            Raster data = rasters[channel].getSourceImage().getData();
            double[] values = data.getSamples(data.getMinX(), data.getMinY(), width, height, 0, (double[]) null);
            target.setSamples(0, 0, width, height, channel, toLevels(channel, values));
        }
        for (int channel = 0; !rgb && channel < target.getNumBands(); channel++) {
            Raster data = rasters[rgb ? channel : 0].getSourceImage().getData();
            int c = rgb ? channel : 0;
            double scale = maxSample[c] > minSample[c] ? 255.0 / (maxSample[c] - minSample[c]) : 0.0;
            for (int y = 0; y < height; y++) {
                data.getSamples(data.getMinX(), data.getMinY() + y, width, 1, 0, row);
                for (int x = 0; x < width; x++) {
                    double level = (row[x] - minSample[c]) * scale;
                    row[x] = Double.isNaN(level) ? 0 : Math.max(0, Math.min(255, Math.round(level)));
                }
                target.setSamples(0, y, width, 1, channel, row);
            }
        }
        return image;
    }
}
