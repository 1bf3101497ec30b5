/*
 * Builds a panel holding a MapGeoContent for the given scene view and two placeholder labels, then
 * passes JInternalFrame.class and all three components to a ComponentMover.
 */
package org.esa.leoworks.newmapcomposer;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.esa.beam.framework.ui.product.ProductSceneView;

public class MapLayoutFrame extends JPanel{

    public MapLayoutFrame(ProductSceneView sceneView){
        MapGeoContent mgc = new MapGeoContent(sceneView);
        add(mgc);
        JLabel l1 = new JLabel("Label1");
        add(l1);
        JLabel l2 = new JLabel("Label2");
        add(l2);
        new ComponentMover(JInternalFrame.class, mgc, l1, l2);
    }
}
