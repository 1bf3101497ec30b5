/*
 * Attaches a pixel-position listener to the scene view shown in the application's first visible
 * internal frame, and detaches it again. start always calls stop first, so a listener added by an
 * earlier start is removed before a new one is added. stop clears both fields, so it can be called
 * any number of times, including before any start.
 */
package org.esa.leoworks.ldat.commands;

import com.bc.ceres.glayer.support.ImageLayer;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;

import org.esa.beam.framework.ui.PixelPositionListener;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.leoworks.ldat.LDatApp;

@SuppressWarnings("serial")
public class FeatureInfoCommand extends Command {

    private class PixelCoordsListener implements PixelPositionListener {

        public void pixelPosChanged(ImageLayer baseImageLayer, int pixelX, int pixelY, int currentLevel,
                                    boolean pixelPosValid, MouseEvent e) {
        }

        public void pixelPosNotAvailable() {
        }

    }

    /**
     * Takes the frames in the order the application returns them and stops at the first visible
     * one, printing its title to standard output. It returns null when no frame is visible or when
     * that frame's content pane is not a ProductSceneView, even if a later visible frame holds
     * one.
     */
    public ProductSceneView getCurrentProductSceneView() {
        // find the first visible internal frame
        JInternalFrame[] ifs = LDatApp.getApp().getAllInternalFrames();
        JInternalFrame selectedIF = null;
        for (int i = 0; i < ifs.length; i++) {
            if (ifs[i].isVisible()) {
                selectedIF = ifs[i];
                System.out.println("IF:" + selectedIF.getTitle());
                break;
            }
        }
        ProductSceneView psw = null;
        if (selectedIF != null) {
            Object cp = selectedIF.getContentPane();
            if (cp instanceof ProductSceneView) {
                psw = (ProductSceneView) cp;
            }
        }
        return psw;
    }

    ProductSceneView currSceneView;
    PixelCoordsListener coordListener;

    public FeatureInfoCommand() {
        super.setCommandID("GIS_FEATURE_INFO_CMD");
    }

    public void start() {
        stop();
        // setup coords listener
        coordListener = new PixelCoordsListener();
        // A null view leaves coordListener created but unregistered; stop then removes nothing and
        // just clears the fields.
        currSceneView = getCurrentProductSceneView();
        if (currSceneView != null) {
            currSceneView.addPixelPositionListener(coordListener);
        }
    }

    public void stop() {
        if (currSceneView != null && coordListener != null) {
            currSceneView.removePixelPositionListener(coordListener);
        }
        currSceneView = null;
        coordListener = null;
    }


    protected Action createAction() {
        return null;
    }


    public JMenuItem createMenuItem() {
        return null;
    }


    @Override
    public AbstractButton createToolBarButton() {
        return null;
    }


    @Override
    public AbstractButton createToolViewButton() {
        return null;
    }

}
