package org.esa.beam.visat.toolviews;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;

/**
 * Stand-in base of the host's tool views that follow the selected scene view.
 */
public abstract class SceneViewToolView extends AbstractToolView {

    private ProductSceneView view;

    protected SceneViewToolView() {
        VisatApp.getApp().addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameActivated(InternalFrameEvent e) {
                follow(VisatApp.getApp().getSelectedProductSceneView());
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                if (e.getInternalFrame().getContentPane() == view) {
                    follow(VisatApp.getApp().getSelectedProductSceneView());
                }
            }
        });
    }

    @Override
    public void componentShown() {
        follow(VisatApp.getApp().getSelectedProductSceneView());
    }

    /** The scene view followed, or null. */
    protected ProductSceneView getSceneView() {
        return view;
    }

    private void follow(ProductSceneView newView) {
        if (newView != view) {
            ProductSceneView oldView = view;
            view = newView;
            sceneViewChanged(oldView, newView);
        }
    }

    /** Called when the selected scene view changes; either may be null. */
    protected abstract void sceneViewChanged(ProductSceneView oldView, ProductSceneView newView);
}
