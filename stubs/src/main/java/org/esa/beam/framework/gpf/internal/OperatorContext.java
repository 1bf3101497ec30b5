package org.esa.beam.framework.gpf.internal;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import com.bc.ceres.core.ProgressMonitor;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.gpf.Operator;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.beam.framework.gpf.Tile;
import org.esa.beam.framework.gpf.annotations.Parameter;
import org.esa.beam.framework.gpf.annotations.SourceProduct;
import org.esa.beam.framework.gpf.annotations.TargetProduct;

/**
 * Stand-in for the framework's operator context: injects source products and parameters into an
 * operator's annotated fields, initializes it, and computes every target band that has no image
 * of its own by calling computeTile for each tile.
 */
public class OperatorContext {

    private static final int TILE_SIZE = 512;

    private final Operator operator;
    private final Map<String, Product> sourceProducts = new HashMap<String, Product>();
    private final Map<String, Object> parameters = new HashMap<String, Object>();
    private Product targetProduct;
    private boolean initialized;

    public OperatorContext(Operator operator) {
        this.operator = operator;
    }

    public void setSourceProduct(String id, Product product) {
        sourceProducts.put(id, product);
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public void setTargetProduct(Product targetProduct) {
        this.targetProduct = targetProduct;
    }

    /** Initializes the operator on first call, then returns the target product. */
    public Product getTargetProduct(ProgressMonitor pm) throws OperatorException {
        if (!initialized) {
            initialized = true;
            injectFields();
            operator.initialize();
            if (targetProduct == null) {
                throw new OperatorException(operator.getClass().getSimpleName() + " set no target product");
            }
            injectTargetProduct();
            // Every target band without a source image is computed here, at once, in fixed
            // 512-pixel tiles. The framework instead calls computeTile only when a tile of a
            // band's image is requested.
            computeBands(pm);
        }
        return targetProduct;
    }

    /** The samples of a raster inside the rectangle, read from its source image. */
    public static Tile getSourceTile(RasterDataNode rasterDataNode, Rectangle rectangle, ProgressMonitor pm)
            throws OperatorException {
        return new Tile(rasterDataNode.getSourceImage().getData(rectangle));
    }

    private void computeBands(ProgressMonitor pm) {
        int width = targetProduct.getSceneRasterWidth();
        int height = targetProduct.getSceneRasterHeight();
        int tilesX = (width + TILE_SIZE - 1) / TILE_SIZE;
        int tilesY = (height + TILE_SIZE - 1) / TILE_SIZE;
        pm.beginTask("Computing " + targetProduct.getName(), targetProduct.getNumBands() * tilesX * tilesY);
        try {
            for (Band band : targetProduct.getBands()) {
                if (band.isSourceImageSet()) {
                    continue;
                }
                BufferedImage image = RasterDataNode.createCompatibleImage(band.getDataType(), width, height);
                for (int y = 0; y < height; y += TILE_SIZE) {
                    for (int x = 0; x < width; x += TILE_SIZE) {
                        int w = Math.min(TILE_SIZE, width - x);
                        int h = Math.min(TILE_SIZE, height - y);
                        operator.computeTile(band, new Tile(image.getRaster().createWritableChild(x, y, w, h, x, y, null)), pm);
                        pm.worked(1);
                    }
                }
                band.setSourceImage(image);
            }
        } finally {
            pm.done();
        }
    }

    private void injectFields() {
        for (Class<?> c = operator.getClass(); c != Operator.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                SourceProduct source = field.getAnnotation(SourceProduct.class);
                if (source != null) {
                    String id = source.alias().isEmpty() ? field.getName() : source.alias();
                    Product product = sourceProducts.containsKey(id) ? sourceProducts.get(id) : sourceProducts.get(field.getName());
                    if (product == null) {
                        throw new OperatorException("Source product '" + id + "' not set");
                    }
                    set(field, product);
                }
                Parameter parameter = field.getAnnotation(Parameter.class);
                if (parameter != null) {
                    Object value = parameters.get(field.getName());
                    if (value == null && !parameter.defaultValue().isEmpty()) {
                        value = parameter.defaultValue();
                    }
                    if (value != null) {
                        set(field, value instanceof String ? convert((String) value, field.getType()) : value);
                    }
                }
            }
        }
    }

    private void injectTargetProduct() {
        for (Class<?> c = operator.getClass(); c != Operator.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(TargetProduct.class)) {
                    set(field, targetProduct);
                }
            }
        }
    }

    private void set(Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(operator, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new OperatorException("Field '" + field.getName() + "' cannot take " + value, e);
        }
    }

    /** The parameter text as a value of the field's type. */
    private static Object convert(String text, Class<?> type) {
        try {
            if (type == int.class || type == Integer.class) {
                return Integer.valueOf(text.trim());
            } else if (type == double.class || type == Double.class) {
                return Double.valueOf(text.trim());
            } else if (type == float.class || type == Float.class) {
                return Float.valueOf(text.trim());
            } else if (type == boolean.class || type == Boolean.class) {
                return Boolean.valueOf(text.trim());
            } else if (type == String[].class) {
                return text.isEmpty() ? new String[0] : text.split(",");
            }
            return text;
        } catch (NumberFormatException e) {
            throw new OperatorException("'" + text + "' is not a number", e);
        }
    }
}
