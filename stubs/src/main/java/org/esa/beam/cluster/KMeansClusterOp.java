package org.esa.beam.cluster;

import java.awt.Rectangle;
import java.awt.image.Raster;

import com.bc.ceres.core.ProgressMonitor;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.gpf.Operator;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.beam.framework.gpf.OperatorSpi;
import org.esa.beam.framework.gpf.Tile;
import org.esa.beam.framework.gpf.annotations.OperatorMetadata;
import org.esa.beam.framework.gpf.annotations.Parameter;
import org.esa.beam.framework.gpf.annotations.SourceProduct;
import org.esa.beam.framework.gpf.annotations.TargetProduct;
import org.esa.beam.util.ProductUtils;

/**
 * Stand-in for the host's k-means cluster analysis (command kmeansClusterAnalysis): clusters the
 * pixels of the chosen bands (all bands when none is chosen) into clusterCount clusters by
 * k-means (Euclidean distance; the first centre is the first pixel, each further one the pixel
 * farthest from the centres so far; at most iterationCount rounds, fewer once no pixel changes
 * its cluster). The target's band class_indices holds each pixel's cluster, 0 to
 * clusterCount - 1, index-coded as class_1 to class_n.
 */
@OperatorMetadata(alias = "KMeansClusterAnalysis", description = "Performs a K-Means cluster analysis.")
public class KMeansClusterOp extends Operator {

    @SourceProduct(alias = "source")
    private Product sourceProduct;
    @TargetProduct
    private Product targetProduct;
    @Parameter(label = "Number of clusters", defaultValue = "14", interval = "[2,100]")
    private int clusterCount;
    @Parameter(label = "Number of iterations", defaultValue = "30", interval = "[1,10000]")
    private int iterationCount;
    /**
     * There is no ROI mask parameter, so every pixel of the scene is clustered, unlike BEAM's
     * operator, which can limit the analysis to the pixels of a named mask.
     */
    @Parameter(label = "Source band names", rasterDataNodeType = Band.class)
    private String[] sourceBandNames;

    private double[][] centres;
    private Raster[] sourceData;

    @Override
    public void initialize() throws OperatorException {
        if (clusterCount < 2 || clusterCount > 100) {
            throw new OperatorException("The number of clusters must lie in 2..100");
        }
        String[] bandNames = sourceBandNames == null || sourceBandNames.length == 0
                ? sourceProduct.getBandNames() : sourceBandNames;
        sourceData = new Raster[bandNames.length];
        for (int b = 0; b < bandNames.length; b++) {
            Band band = sourceProduct.getBand(bandNames[b]);
            if (band == null) {
                throw new OperatorException("No band '" + bandNames[b] + "' in " + sourceProduct.getName());
            }
            sourceData[b] = band.getSourceImage().getData();
        }
        int width = sourceProduct.getSceneRasterWidth();
        int height = sourceProduct.getSceneRasterHeight();
        double[][] points = new double[width * height][];
        for (int i = 0; i < points.length; i++) {
            points[i] = pointAt(i % width, i / width);
        }
        centres = cluster(points, clusterCount, iterationCount);

        Product target = new Product(sourceProduct.getName() + "_kmeans", "KMeansCluster", width, height);
        ProductUtils.copyGeoCoding(sourceProduct, target);
        Band classBand = new Band("class_indices", ProductData.TYPE_UINT8, width, height);
        classBand.setDescription("Cluster " + clusterCount + " classes, Unsupervised");
        target.addBand(classBand);
        IndexCoding indexCoding = new IndexCoding("Cluster_classes");
        for (int c = 0; c < clusterCount; c++) {
            indexCoding.addIndex("class_" + (c + 1), c, "Cluster " + (c + 1));
        }
        target.getIndexCodingGroup().add(indexCoding);
        classBand.setSampleCoding(indexCoding);
        setTargetProduct(target);
    }

    @Override
    public void computeTile(Band targetBand, Tile targetTile, ProgressMonitor pm) throws OperatorException {
        Rectangle rectangle = targetTile.getRectangle();
        for (int y = rectangle.y; y < rectangle.y + rectangle.height; y++) {
            for (int x = rectangle.x; x < rectangle.x + rectangle.width; x++) {
                targetTile.setSample(x, y, nearest(centres, pointAt(x, y)));
            }
        }
    }

    private double[] pointAt(int x, int y) {
        double[] point = new double[sourceData.length];
        for (int b = 0; b < point.length; b++) {
            point[b] = sourceData[b].getSampleDouble(x, y, 0);
        }
        return point;
    }

    /** The centres of k clusters of the points, found by k-means. */
    static double[][] cluster(double[][] points, int k, int iterations) {
        // The starting centres are fixed: the first pixel, then each pixel farthest from the
        // centres chosen so far. Every run on the same data therefore gives the same clusters,
        // unlike BEAM's operator, which starts from randomly picked pixels under its random seed
        // parameter.
        double[][] centres = new double[k][];
        centres[0] = points[0].clone();
        double[] distances = new double[points.length];
        java.util.Arrays.fill(distances, Double.POSITIVE_INFINITY);
        for (int c = 1; c < k; c++) {
            int farthest = 0;
            for (int i = 0; i < points.length; i++) {
                distances[i] = Math.min(distances[i], distance(points[i], centres[c - 1]));
                farthest = distances[i] > distances[farthest] ? i : farthest;
            }
            centres[c] = points[farthest].clone();
        }
        int[] members = new int[points.length];
        java.util.Arrays.fill(members, -1);
        for (int iteration = 0; iteration < iterations; iteration++) {
            boolean changed = false;
            for (int i = 0; i < points.length; i++) {
                int c = nearest(centres, points[i]);
                changed |= c != members[i];
                members[i] = c;
            }
            if (!changed) {
                break;
            }
            double[][] sums = new double[k][points[0].length];
            int[] counts = new int[k];
            for (int i = 0; i < points.length; i++) {
                counts[members[i]]++;
                for (int b = 0; b < points[i].length; b++) {
                    sums[members[i]][b] += points[i][b];
                }
            }
            for (int c = 0; c < k; c++) {
                for (int b = 0; counts[c] > 0 && b < sums[c].length; b++) {
                    centres[c][b] = sums[c][b] / counts[c];
                }
            }
        }
        return centres;
    }

    private static int nearest(double[][] centres, double[] point) {
        int nearest = 0;
        for (int c = 1; c < centres.length; c++) {
            if (distance(point, centres[c]) < distance(point, centres[nearest])) {
                nearest = c;
            }
        }
        return nearest;
    }

    private static double distance(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += (a[i] - b[i]) * (a[i] - b[i]);
        }
        return sum;
    }

    /** Registers the operator with GPF. */
    public static class Spi extends OperatorSpi {

        public Spi() {
            super(KMeansClusterOp.class);
        }
    }
}
