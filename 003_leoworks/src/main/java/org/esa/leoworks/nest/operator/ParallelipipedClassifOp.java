package org.esa.leoworks.nest.operator;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.Rectangle;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.Stx;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.gpf.Operator;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.beam.framework.gpf.OperatorSpi;
import org.esa.beam.framework.gpf.Tile;
import org.esa.beam.framework.gpf.annotations.Parameter;
import org.esa.beam.framework.gpf.annotations.SourceProduct;
import org.esa.beam.framework.gpf.annotations.TargetProduct;
import org.esa.beam.util.ProductUtils;
import org.esa.leoworks.ldat.actions.CreateTFDataNodeAction;

/**
 * Performs a supervised parallelepiped classification.
 * <p>
 * Each ROI defines a box from the per-band minimum and maximum values of its mask;
 * a pixel is assigned to the class whose box contains it.
 */
public class ParallelipipedClassifOp extends Operator {

    /**
     * Value used as a value for 'no data' pixels.
     */
    private static final int NO_DATA_VALUE = 0;

    private transient Band[] sourceBands;
    private transient Band clusterMapBand;
    private transient int bandCount;
    private transient int roiCount;
    private double[][] mins;
    private double[][] maxs;


    @SourceProduct(alias = "source")
    private Product sourceProduct;

    @TargetProduct
    private Product targetProduct;

    /**
     * The names of the source bands being used for the mapping. If not given, all bands are used.<br>
     */
    @Parameter(label = "Bands",
            description = "The names of the bands being used for the classification",
            rasterDataNodeType = Band.class)
    private String[] sourceBandNames;

    /**
     * Order matters here: bandCount needs the collected bands, and the min/max arrays need
     * roiCount.
     */
    @Override
    public void initialize() throws OperatorException {

        // Number of pixels in source product.
        final int rasterWidth = sourceProduct.getSceneRasterWidth();
        final int rasterHeight = sourceProduct.getSceneRasterHeight();
        int x = 0;

        collectSourceBands();
        bandCount = sourceBands.length;

        // Number of ROIs
        roiCount = 0;
        // Only vector nodes whose collection type is TF_ANNOTATION count as ROIs. computeTile uses
        // the same test, so the row count of mins/maxs matches.
        for (int r = 0; r < sourceProduct.getVectorDataGroup().getNodeCount(); r++) {
            final boolean isROI = sourceProduct.getVectorDataGroup().get(r).getCollectionType().equals(CreateTFDataNodeAction.TF_ANNOTATION);
            if (isROI) {
                roiCount++;
            }
        }
        // Rows follow ROI order in the vector data group, and columns follow sourceBands order.
        mins = new double[roiCount][bandCount];
        maxs = new double[roiCount][bandCount];

        // create Product & classification band
        final Product targetProduct = new Product("ParallelipipedClassif", "DIMAP", rasterWidth, rasterHeight);
        ProductUtils.copyGeoCoding(sourceProduct, targetProduct);

        final int destBandType = ProductData.TYPE_UINT8;
        // Samples are ROI position + 1, with 0 meaning unclassified. A UINT8 band therefore holds
        // up to 255 classes.
        clusterMapBand = new Band(roiCount + " classes", destBandType, rasterWidth, rasterHeight);
        clusterMapBand.setDescription(roiCount + " classes, Supervised ");

        targetProduct.addBand(clusterMapBand);
        int count = 0;
        final IndexCoding indexCoding = new IndexCoding("classes");
        indexCoding.addIndex("Unclassified", 0, "Unclassified pixels");
        for (int r = 0; r < sourceProduct.getVectorDataGroup().getNodeCount(); r++) {
            final boolean isROI = sourceProduct.getVectorDataGroup().get(r).getCollectionType().equals(CreateTFDataNodeAction.TF_ANNOTATION);
            if (isROI) {
                // The mask is fetched by the name of the vector node it belongs to.
                final Mask rmask = sourceProduct.getMaskGroup().get(sourceProduct.getVectorDataGroup().get(r).getName());
                // Class values start at 1 so that 0 stays "Unclassified". For example, the third
                // ROI found gets value 3.
                indexCoding.addIndex(rmask.getName(), count + 1, rmask.getDescription());
                count++;
            }
        }
        clusterMapBand.setSampleCoding(indexCoding);

        targetProduct.getIndexCodingGroup().add(indexCoding);

        setTargetProduct(targetProduct);
    }

    /**
     * Computes the class of each pixel of the given target tile.
     *
     * @param targetBand The target band.
     * @param targetTile The current tile associated with the target band to be computed.
     * @param pm         A progress monitor which should be used to determine computation cancelation requests.
     * @throws org.esa.beam.framework.gpf.OperatorException
     *          If an error occurs during computation of the target raster.
     */
    @Override
    public void computeTile(Band targetBand, Tile targetTile, ProgressMonitor pm) throws OperatorException {

        // Per-ROI, per-band min/max come from the whole masked band, not the tile. They are
        // recomputed and overwrite the shared arrays on every call.
        int count = 0;
        for (int r = 0; r < sourceProduct.getVectorDataGroup().getNodeCount(); r++) {
            final boolean isROI = sourceProduct.getVectorDataGroup().get(r).getCollectionType().equals(CreateTFDataNodeAction.TF_ANNOTATION);
            if (isROI) {
                for (int b = 0; b < bandCount; b++) {
                    final Stx stx = Stx.create(sourceBands[b], sourceProduct.getMaskGroup().get(sourceProduct.getVectorDataGroup().get(r).getName()), pm);
                    mins[count][b] = stx.getMin();
                    maxs[count][b] = stx.getMax();
                }
                count++;
            }
        }

        final Rectangle targetRectangle = targetTile.getRectangle();
        final Tile[] sourceTiles = new Tile[sourceBands.length];
        for (int i = 0; i < sourceTiles.length; i++) {
            // Source tiles cover exactly the target rectangle, so (x, y) indexes both.
            sourceTiles[i] = getSourceTile(sourceBands[i], targetRectangle, ProgressMonitor.NULL);
        }
        final double[] point = new double[sourceTiles.length];
        double[] mi;
        double[] ma;

        for (int y = targetRectangle.y; y < (targetRectangle.y + targetRectangle.height); y++) {
            for (int x = targetRectangle.x; x < (targetRectangle.x + targetRectangle.width); x++) {
                try {
                    for (int i = 0; i < sourceTiles.length; i++) {
                        point[i] = sourceTiles[i].getSampleDouble(x, y);
                    }

                    // find the class whose min/max box contains the point; -1 stays unclassified
                    double dist = Double.MAX_VALUE;
                    int clasIndex = -1;
                    // There is no break, so when boxes overlap the last matching ROI wins. If a
                    // pixel lies inside the boxes of ROI 0 and ROI 2, it gets class 2, written as
                    // 3.
                    for (int r = 0; r < mins.length; r++) {
                        mi = new double[bandCount];
                        ma = new double[bandCount];
                        for (int b = 0; b < bandCount; b++) {
                            mi[b] = mins[r][b];
                            ma[b] = maxs[r][b];
                        }
                        if (isBetween(point, mi, ma, bandCount)) {
                            clasIndex = r;
                        }
                    }
                    // A pixel matching no box keeps -1 and is written as 0 (Unclassified).
                    targetTile.setSample(x, y, clasIndex + 1);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Collects the named source bands, or all bands if no names are given.
     */
    private Band[] collectSourceBands() {
        // A null or empty name array falls back to all bands of the source product.
        if (sourceBandNames != null && sourceBandNames.length > 0) {
            sourceBands = new Band[sourceBandNames.length];
            for (int i = 0; i < sourceBandNames.length; i++) {
                final Band sourceBand = sourceProduct.getBand(sourceBandNames[i]);
                if (sourceBand == null) {
                    // An unknown band name stops the operator rather than classifying with fewer
                    // bands.
                    throw new OperatorException("source band not found: " + sourceBandNames[i]);
                }
                sourceBands[i] = sourceBand;
            }
        } else {
            sourceBands = sourceProduct.getBands();
        }
        return sourceBands;
    }

    /**
     * Bounds are inclusive on both ends, and checking stops at the first band outside its range.
     * With min {1,5}, max {3,9} and p {2,10}, the result is false. With nb 0 the result is false.
     */
    private static boolean isBetween(double[] p, double[] min, double[] max, final int nb){
        boolean result = false;
        for (int i = 0; i < nb; i++) {
            result = min[i] <= p[i] && p[i] <= max[i];
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Service provider that registers this operator with the GPF framework.
     */
    public static class Spi extends OperatorSpi {
        public Spi() {
            super(ParallelipipedClassifOp.class);
        }
    }
}
