package org.esa.leoworks.ldat.actions;

import java.io.IOException;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.ProductUtils;
import org.esa.beam.util.math.IndexValidator;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;

/**
 * Applies a 3x3 majority filter to a classified band and adds the result as a new product.
 */
public class ApplyPostClasifFilter extends ExecCommand {

    @Override
    public void actionPerformed(CommandEvent event) {
        int kernelSize = 3;
        // Class values must lie in 0..254, since each one indexes kHist directly; a larger value
        // throws.
        int maxNumClasses = 255; //TODO:read this
        //get selected band
        RasterDataNode raster = VisatApp.getApp().getSelectedProductSceneView().getRaster();
        Product p = raster.getProduct();
        int wi = raster.getSourceImage().getWidth();
        int he = raster.getSourceImage().getHeight();

        // Java zeroes new arrays; pixels the loop never reaches keep class 0.
        int [] pixels = new int[wi*he];

        // Named after the source and kernel, e.g. "scene" becomes "scene_3x3".
        Product r = new Product(p.getName()+"_"+kernelSize+"x"+kernelSize, "DIMAP", wi, he, null);
        ProductUtils.copyGeoCoding(p, r);
        ProductUtils.copyMetadata(p, r);
        
        Band result = new Band("Classes", ProductData.TYPE_INT32, wi, he);
        // The index coding comes from the selected raster.
        IndexCoding srcIndexCoding = raster instanceof Band ? ((Band) raster).getIndexCoding() : null;
        if (srcIndexCoding != null) {
            if (!r.getIndexCodingGroup().contains(srcIndexCoding.getName())) {
                ProductUtils.copyIndexCoding(srcIndexCoding, r);
            }
            result.setSampleCoding(r.getIndexCodingGroup().get(srcIndexCoding.getName()));
        }
        r.addBand(result);


        IndexValidator indexes = new IndexValidator() {
            @Override
            public boolean validateIndex(int index) {
                return (index > 0 && index < 255);
            }
        };

        for (int j = 0; j < wi*he; j++) { pixels[j] = 0;}

        int[] kPixels = new int[kernelSize*kernelSize];
        int[] kHist = new int[maxNumClasses];

        // Window origins run to he-3 and wi-3, so centres cover rows 1..he-2. For he = 10, rows 0
        // and 9 stay 0, and likewise for columns.
        for (int h=0 ; h<=he-kernelSize ; h++) {
            for (int w=0 ; w<=wi-kernelSize ; w++) {
                try {
                    // The 3x3 size is fixed here and must match kernelSize and kPixels.
                    raster.readPixels(w,h,3,3,kPixels);
                } catch (IOException e) { e.printStackTrace(); return;}
                for (int j = 0; j < kernelSize*kernelSize; j++) { kHist[kPixels[j]]++; }

                // most frequent class in the kernel
                int maxBin=0;
                int maxCount=0;
                // Strict comparison, so on a tie the lowest class index wins.
                for (int j = 0; j < maxNumClasses; j++) { if (kHist[j]>maxCount) { maxCount = kHist[j]; maxBin = j; } }
                // The majority class is written to the centre of the window.
                pixels[(h+1) * wi + w + 1] = maxBin;
                // The histogram is cleared for each window.
                kHist = new int[maxNumClasses];
            }
        }

        result.setRasterData(ProductData.createInstance(pixels));
        
        LDatApp.getApp().addProduct(r);
    }

    public void updateState(CommandEvent event) {
        final ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        setEnabled(isDiscrete1BandImage(view));
    }

    /**
     * A classified image here is a band that has an index coding.
     */
    private boolean isDiscrete1BandImage(ProductSceneView psv) {
        if (psv != null && psv.getRaster() != null) {
            return (psv.getRaster() instanceof Band) && ((Band)psv.getRaster()).getIndexCoding() != null;
        }
        return false;
    }
}
