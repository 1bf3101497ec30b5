package org.esa.beam.framework.gpf;

import java.awt.Rectangle;

import com.bc.ceres.core.ProgressMonitor;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.gpf.internal.OperatorContext;

/**
 * Stand-in for the framework's operator: initialize() builds the target product from the injected
 * source products and parameters; computeTile() fills the target bands tile by tile.
 */
public abstract class Operator {

    private final OperatorContext context = new OperatorContext(this);

    /** Builds the target product and calls setTargetProduct. */
    public abstract void initialize() throws OperatorException;

    /** Computes the samples of one tile of a target band. */
    public void computeTile(Band targetBand, Tile targetTile, ProgressMonitor pm) throws OperatorException {
        throw new OperatorException("computeTile not implemented by " + getClass().getSimpleName());
    }

    /** Sets the source product under the alias (or field name) of a @SourceProduct field. */
    public void setSourceProduct(String id, Product product) {
        context.setSourceProduct(id, product);
    }

    /** Sets the value of a @Parameter field, named by its field name. */
    public void setParameter(String name, Object value) {
        context.setParameter(name, value);
    }

    /** Initializes the operator on first use and returns its target product with computed bands. */
    public Product getTargetProduct() throws OperatorException {
        return context.getTargetProduct(ProgressMonitor.NULL);
    }

    /** Like getTargetProduct, reporting the tile computation to pm. */
    public Product getTargetProduct(ProgressMonitor pm) throws OperatorException {
        return context.getTargetProduct(pm);
    }

    protected void setTargetProduct(Product targetProduct) {
        context.setTargetProduct(targetProduct);
    }

    /** The samples of a source raster inside the rectangle. */
    protected Tile getSourceTile(RasterDataNode rasterDataNode, Rectangle rectangle, ProgressMonitor pm)
            throws OperatorException {
        return OperatorContext.getSourceTile(rasterDataNode, rectangle, pm);
    }
}
