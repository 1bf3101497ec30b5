/*
 * Every band of the product is plotted against its index, with one value read at the cursor pixel
 * per band. BEAM's spectrum window instead plots only the spectral bands, against their
 * wavelength.
 */
package org.esa.beam.visat.toolviews.spectrum;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.bc.ceres.glayer.support.ImageLayer;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.ui.PixelPositionListener;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.toolviews.SceneViewToolView;

/**
 * Stand-in for the host's spectrum window: a plot of the values of all bands of the selected
 * view's product at the pixel under the cursor, one point a band.
 */
public class SpectrumToolView extends SceneViewToolView {

    public static final String ID = SpectrumToolView.class.getName();

    private Band[] bands = new Band[0];
    private double[] values = new double[0];
    private JPanel plot;
    private final PixelPositionListener listener = new PixelPositionListener() {
        public void pixelPosChanged(ImageLayer layer, int x, int y, int level, boolean valid, MouseEvent e) {
            showPixel(getSceneView(), x, y, valid);
        }

        public void pixelPosNotAvailable() {
            showPixel(getSceneView(), 0, 0, false);
        }
    };

    @Override
    protected JComponent createControl() {
        plot = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintSpectrum((Graphics2D) g, getWidth(), getHeight());
            }
        };
        plot.setBackground(Color.WHITE);
        return plot;
    }

    @Override
    protected void sceneViewChanged(ProductSceneView oldView, ProductSceneView newView) {
        if (oldView != null) {
            oldView.removePixelPositionListener(listener);
        }
        if (newView != null) {
            newView.addPixelPositionListener(listener);
        }
        values = new double[0];
        plot.repaint();
    }

    private void showPixel(ProductSceneView view, int x, int y, boolean valid) {
        bands = view.getProduct().getBands();
        values = new double[valid ? bands.length : 0];
        for (int i = 0; i < values.length; i++) {
            values[i] = bands[i].getPixelDouble(x, y);
        }
        plot.repaint();
    }

    private void paintSpectrum(Graphics2D g, int width, int height) {
        int left = 50;
        int bottom = height - 30;
        g.setColor(Color.GRAY);
        g.drawLine(left, 10, left, bottom);
        g.drawLine(left, bottom, width - 10, bottom);
        if (values.length == 0) {
            g.drawString("No pixel", left + 10, 30);
            return;
        }
        double min = Math.min(0, Arrays.stream(values).min().getAsDouble());
        double max = Arrays.stream(values).max().getAsDouble();
        double range = max > min ? max - min : 1;
        g.drawString(String.valueOf(max), 2, 20);
        g.drawString(String.valueOf(min), 2, bottom);
        int[] xs = new int[values.length];
        int[] ys = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            xs[i] = left + 20 + i * (width - left - 40) / Math.max(1, values.length - 1);
            ys[i] = bottom - (int) ((values[i] - min) / range * (bottom - 20));
            g.setColor(Color.DARK_GRAY);
            g.drawString(bands[i].getName(), xs[i] - 10, bottom + 15);
        }
        g.setColor(Color.BLUE);
        g.setStroke(new BasicStroke(2));
        g.drawPolyline(xs, ys, xs.length);
        for (int i = 0; i < values.length; i++) {
            g.fillOval(xs[i] - 3, ys[i] - 3, 6, 6);
        }
    }
}
