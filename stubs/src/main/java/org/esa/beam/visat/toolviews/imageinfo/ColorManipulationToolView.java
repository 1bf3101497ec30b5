/*
 * The channel ranges come only from two spinners per channel. A new range takes effect only on
 * Apply, and Reset sets each channel back to its raster's full range. BEAM's colour manipulation
 * window also offers histogram-based sliders and colour palettes, which this stub lacks.
 */
package org.esa.beam.visat.toolviews.imageinfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.product.ProductSceneImage;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.toolviews.SceneViewToolView;

/**
 * Stand-in for the host's colour manipulation window: the minimum and maximum value that the
 * selected view stretches onto its grey levels (or its red, green and blue), per channel.
 */
public class ColorManipulationToolView extends SceneViewToolView {

    public static final String ID = ColorManipulationToolView.class.getName();

    private final JPanel channels = new JPanel(new GridLayout(0, 1, 4, 4));
    private JSpinner[] minSpinners = new JSpinner[0];
    private JSpinner[] maxSpinners = new JSpinner[0];

    @Override
    protected JComponent createControl() {
        JButton apply = new JButton("Apply");
        apply.addActionListener(e -> apply());
        JButton reset = new JButton("Reset");
        reset.addActionListener(e -> reset());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(reset);
        buttons.add(apply);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(channels, BorderLayout.NORTH);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    protected void sceneViewChanged(ProductSceneView oldView, ProductSceneView newView) {
        channels.removeAll();
        RasterDataNode[] rasters = newView != null ? newView.getRasters() : new RasterDataNode[0];
        minSpinners = new JSpinner[rasters.length];
        maxSpinners = new JSpinner[rasters.length];
        for (int c = 0; c < rasters.length; c++) {
            ProductSceneImage image = newView.getSceneImage();
            minSpinners[c] = createSpinner(image.getMinSample(c));
            maxSpinners[c] = createSpinner(image.getMaxSample(c));
            JPanel row = new JPanel(new FlowLayout(FlowLayout.LEADING));
            row.add(new JLabel(rasters[c].getName() + "  min"));
            row.add(minSpinners[c]);
            row.add(new JLabel("max"));
            row.add(maxSpinners[c]);
            channels.add(row);
        }
        if (rasters.length == 0) {
            channels.add(new JLabel("No image view selected"));
        }
        channels.revalidate();
        channels.repaint();
    }

    private static JSpinner createSpinner(double value) {
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, -Double.MAX_VALUE, Double.MAX_VALUE, 1.0));
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(7);
        return spinner;
    }

    private void apply() {
        ProductSceneView view = getSceneView();
        for (int c = 0; view != null && c < minSpinners.length; c++) {
            view.getSceneImage().setStretch(c, ((Number) minSpinners[c].getValue()).doubleValue(),
                    ((Number) maxSpinners[c].getValue()).doubleValue());
        }
    }

    /** Stretches each channel again from its raster's smallest to its largest value. */
    private void reset() {
        ProductSceneView view = getSceneView();
        RasterDataNode[] rasters = view != null ? view.getRasters() : new RasterDataNode[0];
        for (int c = 0; c < rasters.length && c < minSpinners.length; c++) {
            double[] range = ProductSceneImage.computeRange(rasters[c].getSourceImage());
            minSpinners[c].setValue(range[0]);
            maxSpinners[c].setValue(range[1]);
        }
        apply();
    }
}
