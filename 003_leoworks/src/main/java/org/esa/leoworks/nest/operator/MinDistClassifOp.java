/*
 * Supervised minimum-distance classification. Each TF annotation region of the source product
 * becomes a class described only by its per-band means. Every pixel is labelled with the class
 * whose mean is nearest in squared Euclidean distance. initialize counts the regions, allocates
 * the shared signatures array, and builds the UINT8 target band with an index coding of 0 for
 * Unclassified and 1..n for the regions in vector-group order. computeTile fills signatures from
 * band statistics over each region's mask and then labels the pixels of its tile.
 */
package org.esa.leoworks.nest.operator;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.Rectangle;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.Stx;
import org.esa.beam.framework.gpf.Operator;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.beam.framework.gpf.OperatorSpi;
import org.esa.beam.framework.gpf.Tile;
import org.esa.beam.framework.gpf.annotations.Parameter;
import org.esa.beam.framework.gpf.annotations.SourceProduct;
import org.esa.beam.framework.gpf.annotations.TargetProduct;
import org.esa.beam.util.ProductUtils;
import org.esa.leoworks.ldat.LWi18nSupport;
import org.esa.leoworks.ldat.actions.CreateTFDataNodeAction;

public class MinDistClassifOp extends Operator {

    private static final int NO_DATA_VALUE = 0;

    private transient Band[] sourceBands;
    private transient Band clusterMapBand;
    private transient int bandCount;
    private transient int roiCount;

    /**
     * signatures[r][b] holds the mean of band b inside region r; rows follow the same order as the
     * index coding.
     */
    private double[][] signatures;

    @SourceProduct(alias = "source")
    private Product sourceProduct;
    @TargetProduct
    private Product targetProduct;

    @Parameter(label="Bands" , description = "The names of the bands being used for the classification",
             rasterDataNodeType = Band.class)
    private String[] sourceBandNames;

    public MinDistClassifOp() {
    }

    @Override
    public void initialize() throws OperatorException {
        final int rasterWidth = sourceProduct.getSceneRasterWidth();
        final int rasterHeight = sourceProduct.getSceneRasterHeight();

        collectSourceBands();
        bandCount = sourceBands.length;
        roiCount = 0;
        for (int r = 0; r < sourceProduct.getVectorDataGroup().getNodeCount(); r++) {
            boolean isROI = sourceProduct.getVectorDataGroup().get(r).getCollectionType().
                    equals(CreateTFDataNodeAction.TF_ANNOTATION);
            if (isROI)
                roiCount++;
        }

        // Sized once here; computeTile overwrites its contents but never resizes it.
        signatures = new double[roiCount][bandCount];

        final Product targetProduct = new Product("MinDistClassif",
                "DIMAP",
                rasterWidth, rasterHeight);
        org.esa.beam.util.ProductUtils.copyGeoCoding(sourceProduct, targetProduct);

        clusterMapBand = new Band(roiCount + " classes",
                ProductData.TYPE_UINT8,
                rasterWidth, rasterHeight);

        clusterMapBand.setDescription(roiCount + " classes, Supervised");
        targetProduct.addBand(clusterMapBand);

        int count=0;
        final IndexCoding indexCoding = new IndexCoding("classes");
        indexCoding.addIndex("Unclassified", NO_DATA_VALUE, "Unclassified pixels");
        for (int r = 0; r < sourceProduct.getVectorDataGroup().getNodeCount(); r++) {
            boolean isROI = sourceProduct.getVectorDataGroup().get(r).getCollectionType().
                    equals(CreateTFDataNodeAction.TF_ANNOTATION);
            if (isROI) {
                Mask rmask = sourceProduct.getMaskGroup().get(sourceProduct.getVectorDataGroup().get(r).getName());
                // Region r is coded r + 1, matching the clasIndex + 1 that computeTile writes.
                indexCoding.addIndex(rmask.getName(), count + 1, rmask.getDescription());
                count++;
            }
        }
        clusterMapBand.setSampleCoding(indexCoding);
        targetProduct.getIndexCodingGroup().add(indexCoding);
        setTargetProduct(targetProduct);
    }

    @Override
    public void computeTile(Band targetBand, Tile targetTile, ProgressMonitor pm) throws OperatorException {
        // collect the means for the training samples, for each band
        // create the signature vector
        // the signatures matrix has rows = nr. of ROIs, columns = nr bands
        int count = 0;
        // Runs at the start of every tile call and rewrites the whole signatures array each time,
        // using statistics over the full region mask rather than the tile.
        for (int r = 0; r < sourceProduct.getVectorDataGroup().getNodeCount(); r++) {
            boolean isROI = sourceProduct.getVectorDataGroup().get(r).getCollectionType().
                    equals(CreateTFDataNodeAction.TF_ANNOTATION);
            if (isROI) {
                for(int b = 0; b < bandCount; b++) {
                    Stx stx;
                    // compute the corresponding statistics
                    stx = Stx.create(sourceBands[b], sourceProduct.getMaskGroup().get(sourceProduct.getVectorDataGroup().get(r).getName()), pm);
                    signatures[count][b] = stx.getMean();
                }
                count++;
            }
        }

        final Rectangle targetRectangle = targetTile.getRectangle();

        final Tile[] sourceTiles = new Tile[sourceBands.length];
        for (int i = 0; i < sourceTiles.length; i++) {
            sourceTiles[i] = getSourceTile(sourceBands[i], targetRectangle, ProgressMonitor.NULL);
        }
        double point[] = new double[sourceTiles.length];

        for (int y = targetRectangle.y; y < targetRectangle.y + targetRectangle.height; y++) {
            for (int x = targetRectangle.x; x < targetRectangle.x + targetRectangle.width; x++) {
                try {
                    for (int i = 0; i < sourceTiles.length; i++) {
                        point[i] = sourceTiles[i].getSampleDouble(x, y);
                    }
                    // Starting at Double.MAX_VALUE makes the first region win the first
                    // comparison; the strict < keeps the earlier region on a tie.
                    double dist = Double.MAX_VALUE;
                    int clasIndex = 0;
                    for(int r=0; r < signatures.length; r++) {
                        // transforms the row to an array
                        double[] signature = new double[bandCount];
                        for (int b=0; b < bandCount; b++){
                            signature[b] = signatures[r][b];
                        }
                        // E.g. point (10, 20) against mean (13, 16) gives 9 + 16 = 25.
                        if (distance(point, signature, bandCount) < dist) {
                            clasIndex = r;
                            dist = distance(point, signature, bandCount);
                        }
                    }
                    // Shifts the 0-based region index past the Unclassified value. No threshold is
                    // applied, so as long as at least one region exists, no pixel is written as 0.
                    targetTile.setSample(x, y, clasIndex + 1);

                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects band objects from the source product.
     * If no band names are specified in operator parameters, all bands are returned in an array. Otherwise,
     * only the bands specified in operator parameters are collected.
     *
     * @return The collected band objects.
     */
    private Band[] collectSourceBands() {
        if (sourceBandNames != null && sourceBandNames.length > 0) {
            sourceBands = new Band[sourceBandNames.length];
            for (int i = 0; i < sourceBandNames.length; i++) {
                final Band sourceBand = sourceProduct.getBand(sourceBandNames[i]);
                if (sourceBand != null) {
                    sourceBands[i] = sourceBand;
                } else {
                    // Raised at the first requested band name that is absent from the product.
                    throw new OperatorException(LWi18nSupport.i18n_str("source.band.not.found.0", new Object[0]));
                }
            }
        } else {
            // With no names given, every band is used in product order, so bandCount equals the
            // product's band count.
            sourceBands = sourceProduct.getBands();
        }
        return sourceBands;
    }

    /**
     * Squared Euclidean distance over the first dim entries; the square root is skipped because it
     * does not change which class is nearest.
     */
    private static double distance(double[] pxl, double[] avg, int dim) {
        double dist = 0.0;

        for (int i = 0; i < dim; i++) {
            // We compute the square distance in each dimension
            dist += (pxl[i] - avg[i]) * (pxl[i] - avg[i]);
        }
        // Return the distance from the average
        return dist;
    }

    /**
     * The Service Provider Interface (SPI) for the operator.
     * It provides operator meta-data and is a factory for new operator instances.
     */
    public static class Spi extends OperatorSpi
    {
        public Spi() {
            super(MinDistClassifOp.class);
        }
    }
}
