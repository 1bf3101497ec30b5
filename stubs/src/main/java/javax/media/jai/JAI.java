/*
 * Runs nine image operations, picked by a case-blind name, with java.awt.image in place of JAI's
 * registry of many more. Each operation builds a RenderedOp whose computation reads its sources
 * only when data is asked for, and store rounds and clips every sample that is written. Of the
 * rendering hints, only the image layout is read.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Stand-in for JAI's operation registry: {@link #create} runs an operation, named case-blind, on
 * the sources and parameters of a parameter block, computed with java.awt.image. Operations:
 * fileload (file name), translate (x, y, interpolation), rotate (x and y origin, angle in radians,
 * interpolation), scale (x and y factor, x and y translation, interpolation), subsampleaverage
 * (x and y factor in (0, 1]), invert, bandmerge (the bands of all sources in turn), bandselect
 * (band indices), colorconvert (to a colour model, through RGB).
 */
public final class JAI {

    /** Hint of the {@link ImageLayout} an operation's result is to have. */
    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new RenderingHints.Key(1) {
        @Override
        public boolean isCompatibleValue(Object value) {
            return value instanceof ImageLayout;
        }
    };

    private JAI() {
    }

    public static RenderedOp create(String operationName, Object parameter) {
        return create(operationName, new ParameterBlock().add(parameter), null);
    }

    public static RenderedOp create(String operationName, ParameterBlock args) {
        return create(operationName, args, null);
    }

    public static RenderedOp create(String operationName, ParameterBlock args, RenderingHints hints) {
        ImageLayout layout = hints != null ? (ImageLayout) hints.get(KEY_IMAGE_LAYOUT) : null;
        switch (operationName.toLowerCase(Locale.ROOT)) {
            case "fileload":
                // Only the file name is read, and any further FileLoad parameters that JAI takes,
                // such as decode parameters, are ignored. The file is decoded through ImageIO, so
                // only formats that have an ImageIO reader will load.
                return fileLoad((String) args.getObjectParameter(0));
            case "translate":
                return geometric(args, layout, AffineTransform.getTranslateInstance(number(args, 0, 0), number(args, 1, 0)),
                        interpolation(args, 2));
            case "rotate":
                return geometric(args, layout, AffineTransform.getRotateInstance(number(args, 2, 0),
                        number(args, 0, 0), number(args, 1, 0)), interpolation(args, 3));
            case "scale":
                return geometric(args, layout, new AffineTransform(number(args, 0, 1), 0, 0, number(args, 1, 1),
                        number(args, 2, 0), number(args, 3, 0)), interpolation(args, 4));
            case "subsampleaverage":
                return subsampleAverage(args, layout, number(args, 0, 1), number(args, 1, number(args, 0, 1)));
            case "invert":
                return invert(args, layout);
            case "bandmerge":
                return bandMerge(args, layout);
            case "bandselect":
                return bandSelect(args, layout, (int[]) args.getObjectParameter(0));
            case "colorconvert":
                return colorConvert(args, layout, (ColorModel) args.getObjectParameter(0));
            default:
                throw new IllegalArgumentException("No operation \"" + operationName + "\" is known here");
        }
    }

    private static double number(ParameterBlock args, int index, double fallback) {
        return index < args.getNumParameters() ? ((Number) args.getObjectParameter(index)).doubleValue() : fallback;
    }

    private static Interpolation interpolation(ParameterBlock args, int index) {
        Object value = index < args.getNumParameters() ? args.getObjectParameter(index) : null;
        return value instanceof Interpolation ? (Interpolation) value : new InterpolationNearest();
    }

    private static PlanarImage source(ParameterBlock args, int index) {
        return PlanarImage.wrapRenderedImage(args.getRenderedSource(index));
    }

    private static RenderedOp fileLoad(String fileName) {
        BufferedImage image;
        try {
            image = ImageIO.read(new File(fileName));
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read " + fileName + ": " + e.getMessage(), e);
        }
        if (image == null) {
            throw new IllegalArgumentException(fileName + " is not an image file that can be read");
        }
        PlanarImage planar = PlanarImage.wrapRenderedImage(image);
        return new RenderedOp(planar.getBounds(), planar.getSampleModel(), planar.getColorModel(), null,
                planar::computeRect);
    }

    /**
     * Each result pixel takes the source's value at the point that the transform takes to its
     * centre; the result's bounds enclose the transformed source bounds, rounded to whole pixels,
     * whatever size the layout asks for (it gives the sample and colour model only).
     */
    private static RenderedOp geometric(ParameterBlock args, ImageLayout layout, AffineTransform forward,
                                        final Interpolation interpolation) {
        final PlanarImage source = source(args, 0);
        final AffineTransform inverse;
        try {
            inverse = forward.createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new IllegalArgumentException("The transform has no inverse: " + forward, e);
        }
        Rectangle2D box = forward.createTransformedShape(source.getBounds()).getBounds2D();
        int x0 = (int) Math.round(box.getMinX());
        int y0 = (int) Math.round(box.getMinY());
        Rectangle bounds = new Rectangle(x0, y0, (int) Math.round(box.getMaxX()) - x0,
                (int) Math.round(box.getMaxY()) - y0);
        ImageLayout models = null;
        if (layout != null) {
            models = new ImageLayout();
            models.sampleModel = layout.sampleModel;
            models.colorModel = layout.colorModel;
        }
        return new RenderedOp(bounds, source.getSampleModel(), source.getColorModel(), models, dest -> {
            Rectangle needed = inverse.createTransformedShape(dest.getBounds()).getBounds();
            needed.grow(3, 3);
            Rectangle part = needed.intersection(source.getBounds());
            if (part.isEmpty()) {
                return;
            }
            Raster src = source.getData(part);
            double[] point = new double[2];
            for (int y = dest.getMinY(); y < dest.getMinY() + dest.getHeight(); y++) {
                for (int x = dest.getMinX(); x < dest.getMinX() + dest.getWidth(); x++) {
                    point[0] = x + 0.5;
                    point[1] = y + 0.5;
                    inverse.transform(point, 0, point, 0, 1);
                    for (int b = 0; b < dest.getNumBands(); b++) {
                        store(dest, x, y, b, interpolation.sample(src, point[0] - 0.5, point[1] - 0.5, b));
                    }
                }
            }
        });
    }

    /** Each result pixel is the mean of the source pixels whose centres fall inside it. */
    private static RenderedOp subsampleAverage(ParameterBlock args, ImageLayout layout, final double scaleX,
                                               final double scaleY) {
        if (!(scaleX > 0 && scaleX <= 1 && scaleY > 0 && scaleY <= 1)) {
            throw new IllegalArgumentException("SubsampleAverage takes scale factors in (0, 1], not "
                    + scaleX + " and " + scaleY);
        }
        final PlanarImage source = source(args, 0);
        final Rectangle sourceBounds = source.getBounds();
        int x0 = (int) Math.round(sourceBounds.x * scaleX);
        int y0 = (int) Math.round(sourceBounds.y * scaleY);
        Rectangle bounds = new Rectangle(x0, y0, (int) Math.round(sourceBounds.getMaxX() * scaleX) - x0,
                (int) Math.round(sourceBounds.getMaxY() * scaleY) - y0);
        return new RenderedOp(bounds, source.getSampleModel(), source.getColorModel(), layout, dest -> {
            Rectangle needed = new Rectangle((int) Math.floor(dest.getMinX() / scaleX) - 1,
                    (int) Math.floor(dest.getMinY() / scaleY) - 1, (int) Math.ceil(dest.getWidth() / scaleX) + 3,
                    (int) Math.ceil(dest.getHeight() / scaleY) + 3).intersection(sourceBounds);
            if (needed.isEmpty()) {
                return;
            }
            Raster src = source.getData(needed);
            for (int y = dest.getMinY(); y < dest.getMinY() + dest.getHeight(); y++) {
                int fromY = Math.max(needed.y, (int) Math.ceil(y / scaleY - 0.5));
                int toY = Math.min((int) needed.getMaxY(), (int) Math.ceil((y + 1) / scaleY - 0.5));
                for (int x = dest.getMinX(); x < dest.getMinX() + dest.getWidth(); x++) {
                    int fromX = Math.max(needed.x, (int) Math.ceil(x / scaleX - 0.5));
                    int toX = Math.min((int) needed.getMaxX(), (int) Math.ceil((x + 1) / scaleX - 0.5));
                    for (int b = 0; b < dest.getNumBands(); b++) {
                        double sum = 0;
                        for (int sy = fromY; sy < toY; sy++) {
                            for (int sx = fromX; sx < toX; sx++) {
                                sum += src.getSampleDouble(sx, sy, b);
                            }
                        }
                        int count = Math.max(0, toY - fromY) * Math.max(0, toX - fromX);
                        store(dest, x, y, b, count > 0 ? sum / count : 0);
                    }
                }
            }
        });
    }

    /**
     * Unsigned integer samples become their distance to the type's largest value (v to 255 - v
     * for bytes), signed and floating-point samples their negative.
     */
    private static RenderedOp invert(ParameterBlock args, ImageLayout layout) {
        final PlanarImage source = source(args, 0);
        int type = source.getSampleModel().getDataType();
        final double max = type == DataBuffer.TYPE_BYTE ? 255 : type == DataBuffer.TYPE_USHORT ? 65535 : 0;
        return new RenderedOp(source.getBounds(), source.getSampleModel(), source.getColorModel(), layout, dest -> {
            Rectangle part = dest.getBounds().intersection(source.getBounds());
            if (part.isEmpty()) {
                return;
            }
            Raster src = source.getData(part);
            for (int y = part.y; y < part.y + part.height; y++) {
                for (int x = part.x; x < part.x + part.width; x++) {
                    for (int b = 0; b < dest.getNumBands(); b++) {
                        double value = src.getSampleDouble(x, y, b);
                        store(dest, x, y, b, max > 0 ? max - value : -value);
                    }
                }
            }
        });
    }

    /**
     * The bands of the sources one after the other, over the area they share, of the widest data
     * type among them.
     */
    private static RenderedOp bandMerge(ParameterBlock args, ImageLayout layout) {
        final PlanarImage[] sources = new PlanarImage[args.getNumSources()];
        Rectangle bounds = null;
        int dataType = DataBuffer.TYPE_BYTE;
        int numBands = 0;
        for (int i = 0; i < sources.length; i++) {
            sources[i] = source(args, i);
            bounds = bounds == null ? sources[i].getBounds() : bounds.intersection(sources[i].getBounds());
            dataType = Math.max(dataType, sources[i].getSampleModel().getDataType());
            numBands += sources[i].getNumBands();
        }
        return new RenderedOp(bounds, new BandedSampleModel(dataType, 1, 1, numBands), null, layout, dest -> {
            Rectangle part = dest.getBounds();
            for (PlanarImage source : sources) {
                part = part.intersection(source.getBounds());
            }
            int band = 0;
            for (PlanarImage source : sources) {
                if (!part.isEmpty()) {
                    copyBands(source.getData(part), dest, part, band);
                }
                band += source.getNumBands();
            }
        });
    }

    /** The source's bands with the given indices, in that order. */
    private static RenderedOp bandSelect(ParameterBlock args, ImageLayout layout, final int[] bands) {
        final PlanarImage source = source(args, 0);
        return new RenderedOp(source.getBounds(),
                new BandedSampleModel(source.getSampleModel().getDataType(), 1, 1, bands.length), null, layout, dest -> {
            Rectangle part = dest.getBounds().intersection(source.getBounds());
            if (!part.isEmpty()) {
                Raster src = source.getData(part);
                for (int y = part.y; y < part.y + part.height; y++) {
                    for (int x = part.x; x < part.x + part.width; x++) {
                        for (int b = 0; b < bands.length; b++) {
                            store(dest, x, y, b, src.getSampleDouble(x, y, bands[b]));
                        }
                    }
                }
            }
        });
    }

    private static void copyBands(Raster src, WritableRaster dest, Rectangle part, int firstBand) {
        for (int y = part.y; y < part.y + part.height; y++) {
            for (int x = part.x; x < part.x + part.width; x++) {
                for (int b = 0; b < src.getNumBands(); b++) {
                    store(dest, x, y, firstBand + b, src.getSampleDouble(x, y, b));
                }
            }
        }
    }

    /**
     * Each pixel's colour, read in the source's colour model, written in the target colour model:
     * integer samples stand for the range of their colour space component, and the colour goes
     * through RGB from one space to the other.
     */
    private static RenderedOp colorConvert(ParameterBlock args, ImageLayout layout, final ColorModel target) {
        final PlanarImage source = source(args, 0);
        final ColorSpace from = source.getColorModel().getColorSpace();
        final ColorSpace to = target.getColorSpace();
        final ColorModel sourceModel = source.getColorModel();
        return new RenderedOp(source.getBounds(), target.createCompatibleSampleModel(1, 1), target, layout, dest -> {
            Rectangle part = dest.getBounds().intersection(source.getBounds());
            if (part.isEmpty()) {
                return;
            }
            Raster src = source.getData(part);
            float[] components = new float[from.getNumComponents()];
            for (int y = part.y; y < part.y + part.height; y++) {
                for (int x = part.x; x < part.x + part.width; x++) {
                    for (int b = 0; b < components.length; b++) {
                        components[b] = (float) fromSample(src.getSampleDouble(x, y, b), sourceModel, from, b);
                    }
                    float[] rgb = from.isCS_sRGB() ? components : from.toRGB(components);
                    float[] converted = to.isCS_sRGB() ? rgb : to.fromRGB(rgb);
                    for (int b = 0; b < converted.length; b++) {
                        store(dest, x, y, b, toSample(converted[b], target, to, b));
                    }
                }
            }
        });
    }

    /** The component value an integer sample stands for; floating-point samples are the value. */
    private static double fromSample(double sample, ColorModel model, ColorSpace space, int band) {
        if (model.getTransferType() == DataBuffer.TYPE_FLOAT || model.getTransferType() == DataBuffer.TYPE_DOUBLE) {
            return sample;
        }
        double max = (1L << model.getComponentSize(band)) - 1;
        return space.getMinValue(band) + sample / max * (space.getMaxValue(band) - space.getMinValue(band));
    }

    private static double toSample(double value, ColorModel model, ColorSpace space, int band) {
        if (model.getTransferType() == DataBuffer.TYPE_FLOAT || model.getTransferType() == DataBuffer.TYPE_DOUBLE) {
            return value;
        }
        double max = (1L << model.getComponentSize(band)) - 1;
        return (value - space.getMinValue(band)) / (space.getMaxValue(band) - space.getMinValue(band)) * max;
    }

    /** Writes a value, rounded and clipped to the range of an integer raster's type. */
    static void store(WritableRaster dest, int x, int y, int band, double value) {
        switch (dest.getSampleModel().getDataType()) {
            case DataBuffer.TYPE_BYTE:
                value = Math.max(0, Math.min(255, Math.rint(value)));
                break;
            case DataBuffer.TYPE_USHORT:
                value = Math.max(0, Math.min(65535, Math.rint(value)));
                break;
            case DataBuffer.TYPE_SHORT:
                value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.rint(value)));
                break;
            case DataBuffer.TYPE_INT:
                value = Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.rint(value)));
                break;
            default:
                break;
        }
        dest.setSample(x, y, band, value);
    }
}
