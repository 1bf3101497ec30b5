/*
 * Smooths a classified raster by replacing pixels with the most frequent class in a square window,
 * and adds the result as a new product. The constructor prepares an INT32 band and a pixel buffer,
 * then starts a Swing worker. Its doInBackground fills the buffer window by window. Its done step,
 * on the event thread, wraps the buffer as the band's data and adds the product.
 */
package org.esa.leoworks.nest.operator;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.swing.progress.ProgressMonitorSwingWorker;

import java.io.IOException;

import javax.swing.SwingWorker;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.datamodel.SampleCoding;
import org.esa.beam.util.ProductUtils;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;

public class PostClassifFilter {

    /**
     * Sample values index the histogram directly, so only class values in 0..255 are counted.
     */
    private int maxNumClasses = 256;
    private Product r;

    public PostClassifFilter(final int kernelSize, final RasterDataNode raster) {
        final Product p = raster.getProduct();
        // Size, name and index coding come from the given raster.
        final int wi = raster.getRasterWidth();
        final int he = raster.getRasterHeight();
        final Band result = new Band(raster.getName(), ProductData.TYPE_INT32, wi, he);
        // Row-major buffer, index y*wi+x; positions no window centre reaches keep 0, which is a
        // one-pixel border for kernel 3 and a two-pixel border for kernel 5.
        final int[] pixels = new int[wi * he];

        final String title = "Computing new image";

        final SwingWorker<int[], int[]> swingWorker = new ProgressMonitorSwingWorker<int[], int[]>(VisatApp.getApp().getSelectedProductSceneView(), title) {

            @Override
            protected int[] doInBackground(final ProgressMonitor pm) {

                pm.beginTask(title, wi * he);

                r = new Product(p.getName()+"_"+kernelSize+"x"+kernelSize, "DIMAP", wi, he, null);

                ProductUtils.copyGeoCoding(p, r);
                ProductUtils.copyMetadata(p, r);
                final IndexCoding srcIndexCoding = raster instanceof Band ? ((Band) raster).getIndexCoding() : null;
                if(srcIndexCoding != null) {
                    // Copies the coding only if no coding of that name exists yet, then binds the
                    // band to the target product's own copy rather than the source's.
                    if (!r.getIndexCodingGroup().contains(srcIndexCoding.getName())) {
                        ProductUtils.copyIndexCoding(srcIndexCoding, r);
                    }
                    result.setSampleCoding((SampleCoding) r.getIndexCodingGroup().get(srcIndexCoding.getName()));
                }
                r.addBand(result);

                for (int j = 0; j < wi * he; j++) {
                    pixels[j] = 0;
                }

                // ko sets the output offset. For kernel 3, ko is 2, and the window at top-left (w,
                // h) writes its centre, row h+1, column w+1. For kernel 5, ko is 3, giving row h+2,
                // column w+2. Any size other than 5 uses 2.
                int ko = 2;
                if (kernelSize==5) {
                    ko = 3;
                }

                final int[] kPixels = new int[kernelSize * kernelSize];
                int maxBin;
                int maxCount;
                int[] kHist = new int[maxNumClasses];
                // Windows step one pixel at a time over every position fully inside the raster; a
                // 10x10 raster with kernel 3 gives 8x8 = 64 windows.
                for (int h = 0; h <= he-kernelSize; h++) {
                    for (int w = 0; w <= wi-kernelSize; w++) {
                        try {
                            raster.readPixels(w, h, kernelSize, kernelSize, kPixels);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        for (int j = 0; j < kernelSize * kernelSize; j++) {
                            if (kPixels[j] >= 0 && kPixels[j] < maxNumClasses) kHist[kPixels[j]] += 1;
                        }
                        // majority class within the kernel
                        maxBin = 0;
                        maxCount = 0;
                        for (int j = 0; j < maxNumClasses; j++) {
                            if (kHist[j] > maxCount) {
                                maxCount = kHist[j];
                                maxBin = j;
                            }
                        }
                        pixels[(h+ko - 1) * wi + w + ko - 1] = maxBin;
                        // A fresh histogram for each window, so counts never carry over from the
                        // previous position.
                        kHist = new int[maxNumClasses];
                        pm.worked(1);
                    } // w
                } // h
                pm.done();
                return pixels;
            }

            @Override
            protected void done() {
                try {
                    // get() returns the filled buffer, or throws if doInBackground threw, as when
                    // readPixels failed; either failure ends in the error dialog.
                    result.setRasterData(ProductData.createInstance(get()));
                    LDatApp.getApp().addProduct(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    VisatApp.getApp().showErrorDialog("Failed to compute image.\nAn error occured:" + e.getMessage());
                }
            }
        };

        swingWorker.execute();

    }

    /**
     * The product is assigned on the worker thread, so this can still be null right after the
     * constructor returns.
     */
    public Product getResult() {
        return r;
    }
}
