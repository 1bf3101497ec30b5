package org.esa.beam.framework.datamodel;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.esa.beam.framework.dataio.ProductReader;
import org.esa.beam.framework.dataio.ProductSubsetDef;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.TransformException;

/**
 * Stand-in for the framework's product: a scene of bands of one raster size, with feature data,
 * an optional geo-coding and the file it was read from.
 */
public class Product extends ProductNode {

    private final String productType;
    private final int sceneRasterWidth;
    private final int sceneRasterHeight;
    private final ProductNodeGroup<Band> bandGroup = new ProductNodeGroup<Band>(this, "bands");
    private final ProductNodeGroup<FeatureData> featureDataGroup = new ProductNodeGroup<FeatureData>(this, "featureData");
    private final ProductNodeGroup<Mask> maskGroup = new ProductNodeGroup<Mask>(this, "masks");
    private final ProductNodeGroup<IndexCoding> indexCodingGroup = new ProductNodeGroup<IndexCoding>(this, "indexCodings");
    /** Adding a vector data node adds its mask at the same index of the mask group; removing it removes that. */
    private final ProductNodeGroup<VectorDataNode> vectorDataGroup = new ProductNodeGroup<VectorDataNode>(this, "vectorData") {
        @Override
        public void add(int index, VectorDataNode node) {
            maskGroup.add(index, new Mask(node.getName(), sceneRasterWidth, sceneRasterHeight, node));
            super.add(index, node);
        }

        @Override
        public boolean remove(VectorDataNode node) {
            int index = indexOf(node);
            if (index >= 0) {
                maskGroup.remove(maskGroup.get(index));
            }
            return super.remove(node);
        }
    };
    private final List<ProductNodeListener> listeners = new ArrayList<ProductNodeListener>();
    private GeoCoding geoCoding;
    private File fileLocation;
    private ProductReader productReader;
    private final Map<String, ProductNodeGroup<Placemark>> placemarkGroups = new HashMap<String, ProductNodeGroup<Placemark>>();

    public Product(String name, String productType, int sceneRasterWidth, int sceneRasterHeight) {
        super(name);
        this.productType = productType;
        this.sceneRasterWidth = sceneRasterWidth;
        this.sceneRasterHeight = sceneRasterHeight;
    }

    /** A product read by the reader; null for one made in memory. */
    public Product(String name, String productType, int sceneRasterWidth, int sceneRasterHeight, ProductReader productReader) {
        this(name, productType, sceneRasterWidth, sceneRasterHeight);
        this.productReader = productReader;
    }

    public String getProductType() {
        return productType;
    }

    public int getSceneRasterWidth() {
        return sceneRasterWidth;
    }

    public int getSceneRasterHeight() {
        return sceneRasterHeight;
    }

    /**
     * @throws IllegalArgumentException when the band is not of the product's scene size
     */
    public void addBand(Band band) {
        if (band.getRasterWidth() != sceneRasterWidth || band.getRasterHeight() != sceneRasterHeight) {
            throw new IllegalArgumentException("Band " + band.getName() + " is " + band.getRasterWidth() + " x "
                    + band.getRasterHeight() + " pixels, product " + getName() + " " + sceneRasterWidth + " x "
                    + sceneRasterHeight);
        }
        bandGroup.add(band);
    }

    public boolean removeBand(Band band) {
        return bandGroup.remove(band);
    }

    public int getNumBands() {
        return bandGroup.getNodeCount();
    }

    public Band getBandAt(int index) {
        return bandGroup.get(index);
    }

    /** The band of that name, or null. */
    public Band getBand(String name) {
        return bandGroup.get(name);
    }

    public Band[] getBands() {
        return bandGroup.toArray(new Band[0]);
    }

    public String[] getBandNames() {
        String[] names = new String[getNumBands()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getBandAt(i).getName();
        }
        return names;
    }

    /** The band of that name, or null; bands are the only rasters here. */
    public RasterDataNode getRasterDataNode(String name) {
        return getBand(name);
    }

    /** The stand-in's products have no tie-point grids. */
    public String[] getTiePointGridNames() {
        return new String[0];
    }

    /**
     * A new product of the subset's region (clipped to the scene), taking every subsampling step's
     * pixel of the bands the subset keeps, with the geo-coding moved to match.
     */
    public Product createSubset(ProductSubsetDef subsetDef, String name, String description) throws IOException {
        Rectangle region = getSubsetRegion(subsetDef);
        int stepX = subsetDef.getSubSamplingX();
        int stepY = subsetDef.getSubSamplingY();
        if (region.isEmpty()) {
            throw new IOException("The subset region lies outside product " + getName());
        }
        int width = (region.width - 1) / stepX + 1;
        int height = (region.height - 1) / stepY + 1;
        Product subset = new Product(name, productType, width, height);
        subset.setDescription(description);
        for (Band band : getBands()) {
            if (subsetDef.isNodeAccepted(band.getName())) {
                Band subsetBand = new Band(band.getName(), band.getDataType(), width, height);
                Raster data = band.getSourceImage().getData(region);
                BufferedImage image = RasterDataNode.createCompatibleImage(band.getDataType(), width, height);
                double[] row = new double[region.width];
                for (int y = 0; y < height; y++) {
                    data.getSamples(region.x, region.y + y * stepY, region.width, 1, 0, row);
                    for (int x = 0; x < width; x++) {
                        image.getRaster().setSample(x, y, 0, row[x * stepX]);
                    }
                }
                subsetBand.setSourceImage(image);
                subset.addBand(subsetBand);
            }
        }
        transferGeoCodingTo(subset, subsetDef);
        return subset;
    }

    private Rectangle getSubsetRegion(ProductSubsetDef subsetDef) {
        Rectangle scene = new Rectangle(sceneRasterWidth, sceneRasterHeight);
        return subsetDef.getRegion() != null ? subsetDef.getRegion().intersection(scene) : scene;
    }

    /** The product this one's nodes come from: itself, as products here are read or made whole. */
    public Product getProductSource() {
        return this;
    }

    public ProductNodeGroup<FeatureData> getFeatureDataGroup() {
        return featureDataGroup;
    }

    public ProductNodeGroup<VectorDataNode> getVectorDataGroup() {
        return vectorDataGroup;
    }

    public ProductNodeGroup<Mask> getMaskGroup() {
        return maskGroup;
    }

    public ProductNodeGroup<IndexCoding> getIndexCodingGroup() {
        return indexCodingGroup;
    }

    public GeoCoding getGeoCoding() {
        return geoCoding;
    }

    public void setGeoCoding(GeoCoding geoCoding) {
        this.geoCoding = geoCoding;
        fireNodeChanged(this, "geoCoding");
    }

    /**
     * Gives the product the geo-coding of this one, of its pixel grid cut to the subset's region
     * and subsampled as the subset says (none: the same grid); false when this product has no
     * geo-coding.
     */
    public boolean transferGeoCodingTo(Product destProduct, ProductSubsetDef subsetDef) {
        if (geoCoding == null) {
            return false;
        }
        if (subsetDef == null || !(geoCoding instanceof CrsGeoCoding)) {
            destProduct.setGeoCoding(geoCoding);
            return true;
        }
        CrsGeoCoding crsGeoCoding = (CrsGeoCoding) geoCoding;
        AffineTransform imageToMap = crsGeoCoding.getImageToMapTransform();
        Rectangle region = getSubsetRegion(subsetDef);
        imageToMap.translate(region.x, region.y);
        imageToMap.scale(subsetDef.getSubSamplingX(), subsetDef.getSubSamplingY());
        try {
            destProduct.setGeoCoding(new CrsGeoCoding(crsGeoCoding.getMapCRS(), new Rectangle(
                    destProduct.getSceneRasterWidth(), destProduct.getSceneRasterHeight()), imageToMap));
        } catch (FactoryException | TransformException e) {
            return false;
        }
        return true;
    }

    /** The product's group of placemarks of that name, empty at first. */
    public ProductNodeGroup<Placemark> getPlacemarkGroup(String name) {
        if (!placemarkGroups.containsKey(name)) {
            placemarkGroups.put(name, new ProductNodeGroup<Placemark>(this, name));
        }
        return placemarkGroups.get(name);
    }

    public File getFileLocation() {
        return fileLocation;
    }

    /** Lets go of what the product holds; it is not used afterwards. */
    public void dispose() {
    }

    public void setFileLocation(File fileLocation) {
        this.fileLocation = fileLocation;
    }

    /** The reader that reads the bands' data on demand, or null. */
    public ProductReader getProductReader() {
        return productReader;
    }

    public void setProductReader(ProductReader productReader) {
        this.productReader = productReader;
    }

    /** The manager holding the product; nothing here asks for it. */
    public void setProductManager(ProductManager productManager) {
    }

    /** Marks the product as changed by vector editing; nothing here asks for it. */
    public void setProductEdited(boolean productEdited) {
    }

    /** Adds the listener, unless it is there already. */
    public void addProductNodeListener(ProductNodeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public ProductNodeListener[] getProductNodeListeners() {
        return listeners.toArray(new ProductNodeListener[0]);
    }

    public void removeProductNodeListener(ProductNodeListener listener) {
        listeners.remove(listener);
    }

    void fireNodeChanged(ProductNode node, String propertyName) {
        ProductNodeEvent event = new ProductNodeEvent(node, propertyName);
        for (ProductNodeListener listener : new ArrayList<ProductNodeListener>(listeners)) {
            listener.nodeChanged(event);
        }
    }

    void fireNodeDataChanged(ProductNode node) {
        ProductNodeEvent event = new ProductNodeEvent(node, null);
        for (ProductNodeListener listener : new ArrayList<ProductNodeListener>(listeners)) {
            listener.nodeDataChanged(event);
        }
    }

    void fireNodeAdded(ProductNode node) {
        ProductNodeEvent event = new ProductNodeEvent(node, null);
        for (ProductNodeListener listener : new ArrayList<ProductNodeListener>(listeners)) {
            listener.nodeAdded(event);
        }
    }

    void fireNodeRemoved(ProductNode node) {
        ProductNodeEvent event = new ProductNodeEvent(node, null);
        for (ProductNodeListener listener : new ArrayList<ProductNodeListener>(listeners)) {
            listener.nodeRemoved(event);
        }
    }
}
