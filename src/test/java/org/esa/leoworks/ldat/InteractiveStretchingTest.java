/*
 * Checks that the interactive stretching window changes one channel of an RGB view and that Reset
 * undoes the change. The test builds a 4 x 3 product with three bands, opens its default RGB view
 * and then the stretching tool view. It records the view's pixels, moves a slider in the editor
 * named Original and applies. It then checks that only red changed as computed, and that Reset
 * brings back the recorded pixels.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.swing.JInternalFrame;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.ImageInfoEditor;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.leoworks.toolviews.is.InteractiveStretchingToolView;
import org.junit.Test;

/**
 * The interactive stretching window changes one channel of an RGB view and resets it.
 */
public class InteractiveStretchingTest {

    @Test
    public void movingOneChannelsMaximumChangesOnlyThatChannelUntilReset() throws Exception {
        LDatApp app = TestApp.start();
        Product product = new Product("stretched", "test", 4, 3);
        for (int b = 0; b < 3; b++) {
            // Copies the loop index so the lambda can capture it.
            int channel = b;
            // c0 is x * 80 (0 to 240), c1 is y * 100 (0 to 200) and c2 is 50 + x.
            TestApp.addBand(product, "c" + b, (x, y) -> channel == 0 ? x * 80 : channel == 1 ? y * 100 : 50 + x);
        }
        TestApp.onEdt(() -> {
            app.addProduct(product);
            app.getCommandManager().getExecCommand("showDefaultBRGBView").execute(null);
            return null;
        });
        JInternalFrame frame = TestApp.waitFor(() -> app.findInternalFrame(product.getBandAt(0)));
        assertNotNull(frame);
        ProductSceneView view = (ProductSceneView) frame.getContentPane();
        Container window = TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand("interactiveStretchig").execute(null);
            return app.getPage().getToolView(InteractiveStretchingToolView.ID).getControl();
        });
        // An empty event-thread task, so the work queued by opening the tool view is done before
        // the first pixels are read.
        TestApp.onEdt(() -> null);
        int[] before = pixels(view);

        TestApp.onEdt(() -> {
            // As the expected values below show, slider 1 of this editor sets red's upper end to
            // 120.
            TestApp.named(window, ImageInfoEditor.class, "Original").getModel().setSliderSample(1, 120);
            TestApp.button(window, "Apply").doClick();
            return null;
        });
        int[] stretched = pixels(view);
        for (int i = 0; i < before.length; i++) {
            // i % 4 is the column x; x = 1 gives 80 * 255 / 120 = 170, and x = 2 gives 340,
            // clipped to 255.
            int red = (int) Math.min(255, Math.round(i % 4 * 80 * 255 / 120.0));
            // Red is recomputed, while green and blue must keep their earlier values.
            assertEquals(red << 16 | before[i] & 0xffff, stretched[i]);
        }

        TestApp.onEdt(() -> {
            TestApp.button(window, "Reset").doClick();
            return null;
        });
        assertArrayEquals(before, pixels(view));
        TestApp.close(frame);
    }

    /** The view's pixels, read on the event thread once the view has handled what came before. */
    private static int[] pixels(ProductSceneView view) throws Exception {
        return TestApp.onEdt(() -> {
            BufferedImage image = (BufferedImage) view.getSceneImage().getImageLayer().getImage();
            // Reads all 12 pixels as packed ARGB, row by row with a scan width of 4.
            int[] rgb = image.getRGB(0, 0, 4, 3, null, 0, 4);
            for (int i = 0; i < rgb.length; i++) {
                // Clears alpha so that only red, green and blue are compared.
                rgb[i] &= 0xffffff;
            }
            return rgb;
        });
    }
}
