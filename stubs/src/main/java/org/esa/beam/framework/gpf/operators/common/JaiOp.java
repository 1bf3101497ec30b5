package org.esa.beam.framework.gpf.operators.common;

import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;

/**
 * Stand-in for the framework's operator that applies one JAI operation to every band of its
 * source product: the target product, named after the source and the operation, holds the
 * results under the bands' names and types, and the source's geo-coding where its size is kept.
 */
public class JaiOp {

    private String operationName;
    private Product sourceProduct;
    private Product targetProduct;

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setSourceProduct(Product sourceProduct) {
        this.sourceProduct = sourceProduct;
        targetProduct = null;
    }

    public Product getTargetProduct() {
        if (targetProduct == null) {
            for (Band band : sourceProduct.getBands()) {
                ParameterBlock args = new ParameterBlock();
                args.addSource(band.getSourceImage());
                RenderedOp image = JAI.create(operationName, args);
                if (targetProduct == null) {
                    targetProduct = new Product(sourceProduct.getName() + "_" + operationName,
                            sourceProduct.getProductType(), image.getWidth(), image.getHeight());
                }
                Band targetBand = new Band(band.getName(), band.getDataType(), image.getWidth(), image.getHeight());
                targetBand.setSourceImage(image);
                targetProduct.addBand(targetBand);
            }
            if (targetProduct != null && targetProduct.getSceneRasterWidth() == sourceProduct.getSceneRasterWidth()
                    && targetProduct.getSceneRasterHeight() == sourceProduct.getSceneRasterHeight()) {
                targetProduct.setGeoCoding(sourceProduct.getGeoCoding());
            }
        }
        return targetProduct;
    }
}
