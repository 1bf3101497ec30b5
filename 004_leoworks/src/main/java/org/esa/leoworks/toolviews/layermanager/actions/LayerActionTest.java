/*
 * Layer action that only prints the action command of each event it receives to standard output.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import java.awt.event.ActionEvent;

import org.esa.beam.framework.ui.layer.DefaultLayerAction;

public class LayerActionTest extends DefaultLayerAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println("Action Performed " + e.getActionCommand());
    }
}
