/*
 * Supervised maximum-likelihood classification. Each training region of the source product becomes
 * a class with a mean vector and covariance matrix over the chosen bands. Every pixel is labelled
 * with the class whose Gaussian discriminant is highest, provided it passes a chi-squared
 * threshold. initialize counts the training regions (vector nodes of the TF annotation type) and
 * builds one UINT8 target band, with an index coding of 0 for Unclassified and 1..n in
 * vector-group order. The first computeTile call runs computeSignatures and then computeThresholds
 * once, under a lock. Every tile then reads the shared mean, covariancesInv, determ and threshold
 * arrays.
 */
package org.esa.leoworks.nest.operator;

import Jama.Matrix;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.Rectangle;

import javax.media.jai.ROI;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.ChiSquaredDistributionImpl;
import org.esa.beam.cluster.RoiCombiner;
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
import org.esa.leoworks.ldat.actions.CreateTFDataNodeAction;

public class MaxLikelihoodOp extends Operator {
    private static final int NO_DATA_VALUE = 0;

    private transient Band[] sourceBands;
    private transient Band clusterMapBand;
    private transient int bandCount;
    private transient int roiCount;

    /**
     * mean[r][b] is the mean of band b inside training region r, with r counted in vector-group
     * order among TF annotation nodes only.
     */
    private double[][] mean;
    private Matrix[] covariancesInv;            // inverse covariance matrix of the classes
    private double[] determ;                    // the determinant of the covariance
    private double[] threshold;                 // the base threshold value for each class (chi squared test)
    /**
     * Set only after signatures and thresholds are filled; volatile, so a thread that sees true
     * also sees those arrays.
     */
    private volatile boolean computed = false;

    @SourceProduct(alias = "source")
    private Product sourceProduct;
    @TargetProduct
    private Product targetProduct;

    @Parameter(label="Bands" , description = "The names of the bands being used for the classification",
             rasterDataNodeType = Band.class)
    private String[] sourceBandNames;
    @Parameter(label="Threshold (%)" , description = "The threshold for classification",
              defaultValue = "5" , interval = "[0,100]")
    private int thresh;

    public MaxLikelihoodOp() {
    }

    @Override
    public void initialize() throws OperatorException {
        final int rasterWidth = sourceProduct.getSceneRasterWidth();
        final int rasterHeight = sourceProduct.getSceneRasterHeight();

        collectSourceBands();
        bandCount = sourceBands.length;
        // Only vector nodes of the TF annotation type count as classes; other vector data is
        // ignored here and in computeSignatures.
        roiCount = 0;
        // count the number of Rois in the product
        for (int r = 0; r < sourceProduct.getVectorDataGroup().getNodeCount(); r++) {
            boolean isROI = sourceProduct.getVectorDataGroup().get(r).getCollectionType().
                    equals(CreateTFDataNodeAction.TF_ANNOTATION);
            if (isROI)
                roiCount++;
        }

        final Product targetProduct = new Product("MaxLikelihoodClassif",
                "DIMAP",
                rasterWidth, rasterHeight);
        org.esa.beam.util.ProductUtils.copyGeoCoding(sourceProduct, targetProduct);

        // The band name carries the class count, e.g. three regions give "3 classes".
        clusterMapBand = new Band(roiCount + " classes",
                ProductData.TYPE_UINT8,
                rasterWidth, rasterHeight);

        clusterMapBand.setDescription(roiCount + " classes, Supervised");
        targetProduct.addBand(clusterMapBand);

        int count=0;
        final IndexCoding indexCoding = new IndexCoding("classes");
        indexCoding.addIndex("Unclassified", NO_DATA_VALUE, "Unclassified pixels");
        // update the index coding with the Rois
        for (int r = 0; r < sourceProduct.getVectorDataGroup().getNodeCount(); r++) {
            boolean isROI = sourceProduct.getVectorDataGroup().get(r).getCollectionType().
                    equals(CreateTFDataNodeAction.TF_ANNOTATION);
            if (isROI) {
                // The mask is looked up by the name of the vector node it belongs to.
                Mask rmask = sourceProduct.getMaskGroup().get(sourceProduct.getVectorDataGroup().get(r).getName());
                // Class values start at 1 because 0 is reserved for Unclassified. computeTile
                // writes r + 1 for region r, so this loop and computeSignatures must walk the
                // vector group in the same order with the same filter.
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
        // Double-checked locking: the statistics need the whole scene, so they are built once by
        // whichever tile arrives first while other tile threads wait on the lock.
        if (!computed) {
            synchronized (this) {
                if (!computed) {
                    computeSignatures(pm);
                    computeThresholds();
                    computed = true;
                }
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
                    // Starts below any realistic discriminant so the first class passing its
                    // threshold is taken; the strict comparison keeps the earlier region on a tie.
                    double dist = -999999;
                    int clasIndex = 0;
                    for(int r = 0; r < roiCount; r++) {
                        double val = computeDiscriminant(point, r);
                        // A class wins only if its discriminant beats the best so far and also
                        // lies above its own threshold; a pixel passing no threshold stays 0,
                        // Unclassified.
                        if (dist < val && val > threshold[r]) {
                            dist = val;
                            clasIndex = r + 1;
                        }
                    }
                    targetTile.setSample(x, y, clasIndex);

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
                    // Stops at the first requested name that is absent from the product.
                    throw new OperatorException("source band not found: " + sourceBandNames[i]);
                }
            }
        } else {
            // With no names given, every band of the product is used, in product order.
            sourceBands = sourceProduct.getBands();
        }
        return sourceBands;
    }

    /**
     * The Service Provider Interface (SPI) for the operator.
     * It provides operator meta-data and is a factory for new operator instances.
     */
    public static class Spi extends OperatorSpi
    {
        public Spi() {
            super(MaxLikelihoodOp.class);
        }
    }

    void computeSignatures(ProgressMonitor pm) {
        determ = new double[roiCount];

        Matrix[] covariances = new Matrix[roiCount];
        covariancesInv = new Matrix[roiCount];
        mean = new double[roiCount][bandCount];

        // compute the means of the bands for each class, for each band.
        // compute the covariance matrix for the training samples
        int r = -1;
        // r is advanced only for TF annotation nodes, so region r here is the same class that
        // initialize coded as r + 1.
        for (int nodeIndex = 0; nodeIndex < sourceProduct.getVectorDataGroup().getNodeCount(); nodeIndex++) {
            boolean isROI = sourceProduct.getVectorDataGroup().get(nodeIndex).getCollectionType().
                    equals(CreateTFDataNodeAction.TF_ANNOTATION);
            if (isROI) {
                ++r;

                Mask roi = sourceProduct.getMaskGroup().get(sourceProduct.getVectorDataGroup().get(nodeIndex).getName());
                final RoiCombiner roiCombiner =
                        new RoiCombiner(sourceProduct, sourceBands, roi.getName());
                // The combined ROI gives the pixel shape used to gather samples; a null ROI means
                // the whole scene is taken.
                ROI roiShape = roiCombiner.getROI();
                // determine the size of the Roi
                int roiSize = 0;
                // This first pass only counts pixels, so the sample arrays below can be sized
                // exactly before any band is read.
                for (int y = 0; y < sourceProduct.getSceneRasterHeight(); y++) {
                    for (int x = 0; x < sourceProduct.getSceneRasterWidth(); x++) {
                        if (roiShape == null || roiShape.contains(x, y))
                            roiSize++;
                    }
                }

                int noPixels = roiSize;
                // One row per band and one column per training pixel, in raster scan order.
                Matrix elems = new Matrix(bandCount, noPixels);
                Stx stx;
                // compute the corresponding statistics
                for (int b = 0; b < bandCount; b++) {
                    stx = Stx.create(sourceBands[b], roi, pm);
                    mean[r][b] = stx.getMean();

                    double[] pixels = new double[noPixels];
                    int i = 0;
                    for (int y = 0; y < sourceProduct.getSceneRasterHeight(); y++) {
                        // Reads one full scene row at a time, so training samples come from the
                        // whole raster, not from the tile being computed.
                        Tile sourceTile = getSourceTile(sourceBands[b], new Rectangle(0, y, sourceProduct.getSceneRasterWidth(), 1), pm);
                        for (int x = 0; x < sourceProduct.getSceneRasterWidth(); x++) {
                            if (roiShape != null) {
                                if (roiShape.contains(x, y)) {
                                    // it is part of the ROI
                                    double sample = sourceTile.getSampleDouble(x, y);
                                    pixels[i] = sample;
                                    i++;
                                }
                            } else {
                                // if the ROI is null, ie. there are no ROI on the product
                                double sample = sourceTile.getSampleDouble(x, y);
                                pixels[i] = sample;
                                i++;
                            }
                        }
                    }
                    // new Matrix(pixels, noPixels) is a noPixels-by-1 column; transposed, it
                    // becomes row b of elems.
                    elems.setMatrix(new int[]{b}, 0, noPixels-1, (new Matrix(pixels, noPixels)).transpose());
                }
                // compute the covariance matrix for the current ROI (class)
                covariances[r] = new Matrix(bandCount ,bandCount);
                // Sample covariance with divisor n - 1: for one band with samples 1 and 3 and mean
                // 2, the sum (1-2)²+(3-2)² = 2 divided by 1 gives variance 2.
                for (int i=0 ; i < bandCount ; i++) {
                    for(int j=0; j < bandCount; j++) {
                        covariances[r].set(i, j, 0);
                        for (int k=0; k < noPixels ; k++) {
                            double x = (elems.get(i,k) - mean[r][i]) * (elems.get(j,k) - mean[r][j]);
                            covariances[r].set(i, j, covariances[r].get(i,j) + x);
                        }
                        covariances[r].set(i, j, covariances[r].get(i,j)/(noPixels - 1));
                    }
                }
                // the inverse
                covariancesInv[r] = covariances[r].inverse();
                // and the determinant
                determ[r] = covariances[r].det();
            }
        }
    }

    /**
     * Gaussian discriminant g = -ln|Σ| - (x-μ)ᵀΣ⁻¹(x-μ), the log-likelihood up to constants shared
     * by all classes; larger means more likely.
     */
    double computeDiscriminant(double[] point, int roiIndex) {
        // point and mean become bandCount-by-1 columns, so the product below reduces to a 1-by-1
        // matrix.
        Matrix pointMatrix = new Matrix(point, bandCount);
        Matrix meanMatrix = new Matrix(mean[roiIndex], bandCount);
        
        Matrix forDisc = pointMatrix.minus(meanMatrix);
        forDisc = (forDisc.transpose().times(covariancesInv[roiIndex])).times(forDisc);
        double val = forDisc.get(0,0);
        // negate and subtract the ln of the determinant
        val = -Math.log(determ[roiIndex]) - val;
        return val;
    }

    /**
     * The chi-squared quantile with bandCount degrees of freedom bounds the squared Mahalanobis
     * distance of the pixels accepted into a class.
     */
    void computeThresholds() {
        double prob = 0.0;
        threshold = new double[roiCount];
        ChiSquaredDistributionImpl chiSquared = new ChiSquaredDistributionImpl(bandCount);
        try {
            // For thresh 5 and 3 bands this is the 0.95 quantile, about 7.815.
            prob = chiSquared.inverseCumulativeProbability(1-thresh/100.0);
        } catch (MathException e) {
            e.printStackTrace();
            return;
        }
        for(int i = 0; i < roiCount; i++) {
            // Same form as the discriminant with the quantile in place of the distance, so g >
            // threshold exactly when the squared distance is below prob. With the numbers above,
            // threshold is -7.815 - 0.693 = -8.508, and a pixel at distance 3 passes.
            threshold[i] = -prob - Math.log(determ[i]);
        }
    }
}
