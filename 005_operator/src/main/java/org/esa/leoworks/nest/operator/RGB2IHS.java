/*
 * Pan-sharpens three colour bands with a panchromatic image by IHS band substitution, built as a
 * chain of JAI operations. The constructor does all the work: it merges the bands, resamples them
 * to the pan image's size, converts to IHS, puts the pan image in place of the intensity band, and
 * converts back to the resampled RGB colour model. The getters expose both the intermediate and
 * the final images.
 */
package org.esa.leoworks.nest.operator;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public class RGB2IHS {
    private PlanarImage iImage;
    private PlanarImage hImage;
    private PlanarImage sImage;
    private PlanarImage rgbUnscaled;
    private PlanarImage finalImage;

    public PlanarImage getRgbUnscaled() {
        return rgbUnscaled;
    }

    public PlanarImage getFinalImage() {
        return finalImage;
    }

    public PlanarImage getIImage() {
        return iImage;
    }

    public PlanarImage getHImage() {
        return hImage;
    }

    public PlanarImage getSImage() {
        return sImage;
    }

    public RGB2IHS(PlanarImage iRed, PlanarImage iGreen, PlanarImage iBlue,
               PlanarImage panImage) {
        ParameterBlock pb;

        // Merge the RGB bands into a single 3-band image.
        pb = new ParameterBlock();
        pb.addSource(iRed);
        pb.addSource(iGreen);
        pb.addSource(iBlue);
        rgbUnscaled = JAI.create("bandmerge", pb);

        // Scale the RGB image to the size of the pan image.
        pb = new ParameterBlock();
        pb.addSource(rgbUnscaled);

        // The factors come from the red band alone, so green and blue are assumed to match its
        // size; 1.0F forces float division, e.g. pan 1000 wide over red 300 gives 3.333 rather
        // than 3.
        float scaleX = 1.0F*panImage.getWidth()/iRed.getWidth();
        float scaleY = 1.0F*panImage.getHeight()/iRed.getHeight();
        // Only the X and Y factors are passed, so translation and interpolation take the scale
        // operation's defaults.
        pb.add(scaleX);
        pb.add(scaleY);
        PlanarImage rgbImage = JAI.create("scale", pb);

        // Convert from RGB to IHS.
        IHSColorSpace ihs = IHSColorSpace.getInstance();
        // Three 8-bit byte components, with no alpha and no premultiplication.
        ColorModel IHSColorModel = new ComponentColorModel(ihs,
                new int[]{8, 8, 8},
                false,
                false,
                Transparency.OPAQUE,
                DataBuffer.TYPE_BYTE);
        pb = new ParameterBlock();
        pb.addSource(rgbImage);
        pb.add(IHSColorModel);
        RenderedOp op = JAI.create("colorconvert", pb);

        // Extract the IHS bands.
        PlanarImage[] IHSBands = new PlanarImage[3];
        for(int band = 0; band < 3; band++) {
            pb = new ParameterBlock();
            pb.addSource(op);
            pb.add(new int[] {band});
            IHSBands[band] = JAI.create("bandselect", pb);
        }
        // Band order follows IHSColorSpace: intensity, hue, saturation.
        iImage = IHSBands[0];
        hImage = IHSBands[1];
        sImage = IHSBands[2];

        // Form a single image containing the pan,H,S bands.
        ImageLayout imageLayout = new ImageLayout();
        // Giving the pan, H, S merge the IHS colour model and the converted image's sample model
        // makes the next colorconvert read its bands as IHS.
        imageLayout.setColorModel(IHSColorModel);
        imageLayout.setSampleModel(((RenderedImage)op).getSampleModel());

        RenderingHints rendHints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);

        pb = new ParameterBlock();
        pb.addSource(panImage);
        pb.addSource(IHSBands[1]);
        pb.addSource(IHSBands[2]);
        RenderedOp op1 = JAI.create("bandmerge", pb, rendHints);

        // Convert back from IHS to RGB.
        pb = new ParameterBlock();
        pb.addSource(op1);
        // Converting to the resampled RGB image's colour model returns the result to the input's
        // RGB form.
        pb.add(rgbImage.getColorModel());
        finalImage = JAI.create("colorconvert", pb);
    }
}
