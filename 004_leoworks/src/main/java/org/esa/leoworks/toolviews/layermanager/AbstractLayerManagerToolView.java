/*
 * Keeps one layer-manager panel per scene view and swaps it into a shared table area as scene
 * frames are opened, activated or iconified. Subclasses supply the tree form through createTree
 * and the buttons through createTools. Each view's built component is cached in a map and reused
 * when that view comes back. createControl registers a frame listener on the application and, if a
 * scene view is already selected, shows its panel at once. When a frame closes, its cached panel
 * is dropped and the root-level layers of that view are removed from its scene image.
 */
package org.esa.leoworks.toolviews.layermanager;

import com.bc.ceres.glayer.Layer;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;

public abstract class AbstractLayerManagerToolView extends AbstractToolView {

    /**
     * Outer panel handed to the framework, with the table area in the centre and the button column
     * on the east side.
     */
    private JPanel masterContent = new JPanel();
    private JPanel tableContent = new JPanel();
    private JPanel buttonContent = new JPanel();
    /**
     * Cache of built tree components keyed by scene view; entries leave it only in
     * internalFrameClosed.
     */
    private HashMap<ProductSceneView, JComponent> contents = new HashMap<ProductSceneView, JComponent>();
    private InternalFrameListener sceneListener;
    /**
     * Scene view whose panel is currently in tableContent; compared by identity when a frame
     * closes.
     */
    private ProductSceneView view = null;
    /**
     * Set after the first createTools call, so the buttons are built once and not for each view.
     */
    private boolean isToolActionLoaded = false;

    public AbstractLayerManagerToolView() {
        masterContent.setLayout(new BorderLayout(4, 4));
        masterContent.add(BorderLayout.CENTER, tableContent);
        masterContent.add(BorderLayout.EAST, buttonContent);
        tableContent.setLayout(new BorderLayout(4, 4));
        buttonContent.setLayout(new BoxLayout(buttonContent, BoxLayout.Y_AXIS));

    }

    public JPanel getButtonContent() {
        return buttonContent;
    }

    public JPanel getContent() {
        return tableContent;
    }

    /**
     * Creates the tool buttons shown to the right of the form.
     */
    public abstract void createTools();

    @Override
    protected JComponent createControl() {
        VisatApp.getApp().addInternalFrameListener(new ProductSceneListener());
        if (VisatApp.getApp().getSelectedProductSceneView() != null) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }
        return masterContent;
    }

    public abstract AbstractLayerManagerTreeForm createTree(ProductSceneView view);

    public void initComponent(ProductSceneView view) {
        initComponent(view, false);
    }
    
    /**
     * Clears the table area first, so a null view leaves it empty. With no cached component, one
     * is built through createTree and createObject and then cached. Otherwise, when removeAll is
     * set, the root layer's children are removed from the scene image from last to first, so
     * removals do not shift the indexes still to be visited.
     */
    public void initComponent(ProductSceneView view, boolean removeAll) {
        tableContent.removeAll();


        if (view == null) {
            return;
        }
        JComponent content = contents.get(view);
        this.view = view;
        if (content == null) {
            AbstractLayerManagerTreeForm form = createTree(view);
            content = form.createObject();
            contents.put(view, content);

        } else {
            if (removeAll){
                int n = view.getRootLayer().getChildren().size();
                for (int i = n-1; i >= 0 ; i--) {
                    view.getSceneImage().remove(view.getRootLayer().getChildren().get(i));
                }
            }
            content.updateUI();
        }

        if (!isToolActionLoaded){
        getButtonContent().removeAll();
        createTools();
        isToolActionLoaded = true;
        }

        tableContent.add(BorderLayout.CENTER, content);
        // The UI refresh and the application state update are posted to the Swing event queue, so
        // they run after the current event has been handled.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                getButtonContent().updateUI();
                masterContent.updateUI();
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                LDatApp.getApp().updateState();
            }
        });

    }
    private class ProductSceneListener implements InternalFrameListener {

        public void internalFrameOpened(InternalFrameEvent e) {
            if (e.getInternalFrame().getContentPane() instanceof ProductSceneView) {
                ProductSceneView view = (ProductSceneView) e.getInternalFrame().getContentPane();
                initComponent(view);
                System.out.println("Frame Activated ...");
            }
        }

        public void internalFrameClosing(InternalFrameEvent e) {
        }

        /**
         * A closed view's scene layers are all removed and its cached tree is dropped.
         */
        public void internalFrameClosed(InternalFrameEvent e) {
            if (e.getInternalFrame().getContentPane() instanceof ProductSceneView) {
                ProductSceneView view = (ProductSceneView) e.getInternalFrame().getContentPane();
                // Layers are removed only if this tool view had built a panel for the closed view.
                if (contents.remove(view) != null) {
                    int n = view.getRootLayer().getChildren().size();
                    for (int i = n-1; i >= 0 ; i--) {
                        view.getSceneImage().remove(view.getRootLayer().getChildren().get(i));
                    }
                }
                // Only the view whose panel is showing clears the table; closing another scene
                // frame leaves it untouched.
                if (AbstractLayerManagerToolView.this.view == view) {
                    AbstractLayerManagerToolView.this.view = null;
                    tableContent.removeAll();
                    masterContent.updateUI();
                }

            }
        }

        public void internalFrameIconified(InternalFrameEvent e) {
            if (e.getInternalFrame().getContentPane() instanceof ProductSceneView) {
                ProductSceneView view = (ProductSceneView) e.getInternalFrame().getContentPane();
                initComponent(view);
                System.out.println("Frame Activated ...");

            }
        }

        public void internalFrameDeiconified(InternalFrameEvent e) {
        }

        public void internalFrameActivated(InternalFrameEvent e) {
            if (e.getInternalFrame().getContentPane() instanceof ProductSceneView) {
                ProductSceneView view = (ProductSceneView) e.getInternalFrame().getContentPane();
                initComponent(view);

            }
        }

        public void internalFrameDeactivated(InternalFrameEvent e) {
        }
    }
}
