/*
 * Unlike BEAM's assistant page, this is a plain panel that offers no next page.
 */
package org.esa.beam.visat.toolviews.layermanager.layersrc;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.esa.beam.framework.ui.layer.LayerSourceDescriptor;

/**
 * Stand-in for the host's first page of the add-layer assistant: the list of layer sources.
 */
public class SelectLayerSourceAssistantPage extends JPanel {

    public SelectLayerSourceAssistantPage(LayerSourceDescriptor[] layerSourceDescriptors) {
        super(new BorderLayout(4, 4));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(new JLabel(layerSourceDescriptors.length > 0 ? "Layer sources:" : "No layer sources are installed."),
                BorderLayout.NORTH);
        add(new JScrollPane(new JList<LayerSourceDescriptor>(layerSourceDescriptors)), BorderLayout.CENTER);
    }
}
