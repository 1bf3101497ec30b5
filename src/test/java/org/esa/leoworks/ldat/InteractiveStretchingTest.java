package org.esa.leoworks.ldat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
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
            Band band = new Band("c" + b, ProductData.TYPE_UINT8, 4, 3);
            BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_BYTE_GRAY);
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 3; y++) {
                    image.getRaster().setSample(x, y, 0, b == 0 ? x * 80 : b == 1 ? y * 100 : 50 + x);
                }
            }
            band.setSourceImage(image);
            product.addBand(band);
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
        TestApp.onEdt(() -> null);
        int[] before = pixels(view);

        TestApp.onEdt(() -> {
            find(window, ImageInfoEditor.class, "Original").get(0).getModel().setSliderSample(1, 120);
            find(window, AbstractButton.class, "Apply").get(0).doClick();
            return null;
        });
        int[] stretched = pixels(view);
        for (int i = 0; i < before.length; i++) {
            int red = (int) Math.min(255, Math.round(i % 4 * 80 * 255 / 120.0));
            assertEquals(red << 16 | before[i] & 0xffff, stretched[i]);
        }

        TestApp.onEdt(() -> {
            find(window, AbstractButton.class, "Reset").get(0).doClick();
            return null;
        });
        assertArrayEquals(before, pixels(view));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    private static int[] pixels(ProductSceneView view) {
        BufferedImage image = (BufferedImage) view.getSceneImage().getImageLayer().getImage();
        int[] rgb = image.getRGB(0, 0, 4, 3, null, 0, 4);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    private static <T extends Component> List<T> find(Container container, Class<T> type, String name) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && (name.equals(child.getName())
                    || child instanceof AbstractButton && name.equals(((AbstractButton) child).getText()))) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type, name));
            }
        }
        return found;
    }
}
