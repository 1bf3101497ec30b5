/*
 * Only the layer's name and transparency can be edited here. BEAM's layer editor instead shows the
 * editor that the selected layer's type supplies.
 */
package org.esa.beam.visat.toolviews.layermanager;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import com.bc.ceres.glayer.Layer;

/**
 * Stand-in for the host's layer editor: the name of the selected layer and a slider for its
 * transparency.
 */
public class LayerEditorToolView extends AbstractLayerToolView {

    public static final String ID = LayerEditorToolView.class.getName();

    private final JLabel nameLabel = new JLabel();
    private final JSlider transparencySlider = new JSlider(0, 100, 0);
    private Layer layer;

    @Override
    protected JComponent createControl() {
        transparencySlider.setMajorTickSpacing(25);
        transparencySlider.setPaintLabels(true);
        transparencySlider.addChangeListener(e -> {
            if (layer != null) {
                layer.setTransparency(transparencySlider.getValue() / 100.0);
            }
        });
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        panel.add(nameLabel, BorderLayout.NORTH);
        panel.add(new JLabel("Transparency (%):"), BorderLayout.WEST);
        panel.add(transparencySlider, BorderLayout.CENTER);
        return panel;
    }

    @Override
    protected void layerSelectionChanged(Layer selectedLayer) {
        layer = null;
        nameLabel.setText(selectedLayer != null ? "Layer: " + selectedLayer.getName() : "No layer selected.");
        transparencySlider.setEnabled(selectedLayer != null);
        transparencySlider.setValue(selectedLayer != null ? (int) Math.round(selectedLayer.getTransparency() * 100) : 0);
        layer = selectedLayer;
    }
}
