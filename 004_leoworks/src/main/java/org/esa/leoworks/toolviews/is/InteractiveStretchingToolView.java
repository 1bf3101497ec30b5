/*
 * Rebuilds the stretching panel each time the selected scene view changes. The old stretching UI
 * is unloaded first, and its auto-apply state is kept. A view with exactly three rasters gets a
 * new IS3Band UI, which receives the kept auto-apply state. Any other view, or none, gets a hint
 * label instead.
 */
package org.esa.leoworks.toolviews.is;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.ProductUtils;
import org.esa.beam.visat.toolviews.SceneViewToolView;

import com.bc.ceres.core.ProgressMonitor;

/**
 * The interactive stretching window: the channels of the selected RGB view, each with its
 * histogram and sliders, whose stretch is applied to the view.
 */
public class InteractiveStretchingToolView extends SceneViewToolView {

    public static final String ID = InteractiveStretchingToolView.class.getName();

    /**
     * One content panel is reused across views, and only its children are replaced.
     */
    private final JPanel content = new JPanel(new BorderLayout());
    private ISGraphicUI stretching;
    private boolean autoApply;

    @Override
    protected JComponent createControl() {
        return content;
    }

    @Override
    protected void sceneViewChanged(ProductSceneView oldView, ProductSceneView newView) {
        if (stretching != null) {
            // The auto-apply choice is carried over to the next view's UI.
            autoApply = stretching.getStateAutoApply();
            stretching.unload();
            stretching = null;
        }
        content.removeAll();
        // A view with exactly three rasters is treated as RGB.
        if (newView != null && newView.getRasters().length == 3) {
            for (RasterDataNode raster : newView.getRasters()) {
                // A raster without image information gets one computed from its own data before
                // the UI is built. ProgressMonitor.NULL means no progress is shown.
                if (raster.getImageInfo() == null) {
                    raster.setImageInfo(ProductUtils.createImageInfo(new RasterDataNode[]{raster}, true, ProgressMonitor.NULL));
                }
            }
            stretching = new IS3Band(this, newView);
            stretching.createUI();
            // Auto-apply is restored only after the UI has been created.
            stretching.setStateAutoApply(autoApply);
            content.add(stretching, BorderLayout.CENTER);
        } else {
            content.add(new JLabel("Select an RGB image view."), BorderLayout.NORTH);
        }
        // The children were swapped while the panel may be on screen, so the layout is redone and
        // the panel redrawn.
        content.revalidate();
        content.repaint();
    }
}
