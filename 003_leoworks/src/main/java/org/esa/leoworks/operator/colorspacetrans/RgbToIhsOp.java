/*
 * A GPF operator that runs RGB2IHS on the first three bands of the rgbdata source as red, green
 * and blue and on the first band of the pandata source as pan. It exposes the three results as
 * UINT8 bands of a target sized to the pan scene. initialize sets the size and geocoding and then
 * calls computeTile itself once with null arguments to build the bands before setting the target.
 * computeTile ignores its arguments, rebuilds the whole chain and adds the bands to result, so
 * result must exist first.
 */
package org.esa.leoworks.operator.colorspacetrans;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.gpf.Operator;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.beam.framework.gpf.OperatorSpi;
import org.esa.beam.framework.gpf.Tile;
import org.esa.beam.framework.gpf.annotations.SourceProduct;
import org.esa.beam.framework.gpf.annotations.TargetProduct;
import org.esa.beam.util.ProductUtils;
import org.esa.leoworks.nest.operator.RGB2IHS;

@SuppressWarnings("all")
public class RgbToIhsOp extends Operator {
	    
	@SourceProduct(alias="rgbdata") 
    private Product rgbProduct;
	@SourceProduct(alias="pandata") 
    private Product panProduct;
    @TargetProduct
    private Product result;
    /**
     * Replaced on each computeTile call.
     */
    private RGB2IHS rgbihs;
	/**
	 * Pan scene size, set in initialize and used for all three target bands.
	 */
	private int width;
	private int height;

    public RgbToIhsOp() {
    }
    
    
    /**
     * The target takes the pan scene size and geocoding. The red, green and blue bands are added here.
     */
    public void initialize() throws OperatorException {
    	width = panProduct.getSceneRasterWidth();
        height = panProduct.getSceneRasterHeight();
        result = new Product("PanSharpened", "DIMAP", width, height, null);
        ProductUtils.copyGeoCoding(panProduct,result);
        // Must run after result is created, because computeTile adds the bands to it; the null
        // band and tile are never read.
        computeTile(null, null, ProgressMonitor.NULL);
        setTargetProduct(result);
    }

    @Override
    public void computeTile(Band targetBand, Tile targetTile, ProgressMonitor pm) throws OperatorException {
        Band[] rgbBands = rgbProduct.getBands();
        Band[] panBands = panProduct.getBands();
        rgbihs = new RGB2IHS(rgbBands[0].getSourceImage(),
        						rgbBands[1].getSourceImage(),
        						rgbBands[2].getSourceImage(),
        						panBands[0].getSourceImage());
        PlanarImage[] resultBands = new PlanarImage[3];
        // Each pass keeps one band of the final image, in order red, green, blue.
        for(int band = 0; band < 3; band++){
        	ParameterBlock pb = new ParameterBlock();
        	pb.addSource(rgbihs.getFinalImage());
        	pb.add(new int[]{band});
        	resultBands[band] = JAI.create("bandselect", pb);
        }
        // The type is fixed at UINT8 whatever the input sample depth.
        Band b = new Band("red", ProductData.TYPE_UINT8, width, height);
        b.setSourceImage(resultBands[0]);
        result.addBand(b);
        b = new Band("green", ProductData.TYPE_UINT8, width, height);
        b.setSourceImage(resultBands[1]);
        result.addBand(b);
        b = new Band("blue", ProductData.TYPE_UINT8, width, height);
        b.setSourceImage(resultBands[2]);
        result.addBand(b);

    }

    /**
     * The service provider that lets the GPF operator registry create RgbToIhsOp from its class.
     */
    public static class Spi extends OperatorSpi {
        public Spi() {
            super(RgbToIhsOp.class);
        }
    }
}
