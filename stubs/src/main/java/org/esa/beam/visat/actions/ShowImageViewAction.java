package org.esa.beam.visat.actions;

import javax.swing.JInternalFrame;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.swing.progress.ProgressMonitorSwingWorker;

import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.product.ProductSceneImage;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;

/**
 * Stand-in for the host's command that opens the selected raster in a new scene view, building
 * the image in the background.
 */
public class ShowImageViewAction extends AbstractShowImageAction {

    @Override
    public void actionPerformed(CommandEvent event) {
        if (VisatApp.getApp().getSelectedProductNode() instanceof RasterDataNode) {
            openProductSceneView((RasterDataNode) VisatApp.getApp().getSelectedProductNode());
        }
    }

    /** Builds the raster's scene image in the background, then opens a view of it. */
    public void openProductSceneView(final RasterDataNode raster) {
        final VisatApp app = VisatApp.getApp();
        UIUtils.setRootFrameWaitCursor(app.getMainFrame());
        app.setStatusBarMessage("Creating image view...");
        app.getExecutorService().submit(new ProgressMonitorSwingWorker<ProductSceneImage, Object>(app.getMainFrame(),
                app.getAppName() + " - Creating image for '" + raster.getName() + "'") {
            @Override
            protected ProductSceneImage doInBackground(ProgressMonitor pm) {
                return new ProductSceneImage(raster, app.getPreferences(), pm);
            }

            @Override
            protected void done() {
                UIUtils.setRootFrameDefaultCursor(app.getMainFrame());
                app.clearStatusBarMessage();
                try {
                    openInternalFrame(new ProductSceneView(get()));
                } catch (Exception e) {
                    app.handleUnknownException(e);
                }
            }
        });
    }

    /** Opens a frame on the desktop holding the view. */
    public JInternalFrame openInternalFrame(ProductSceneView view) {
        VisatApp app = VisatApp.getApp();
        view.setCommandUIFactory(app.getCommandUIFactory());
        view.setLayerProperties(app.getPreferences());
        String title = UIUtils.getUniqueFrameTitle(app.getAllInternalFrames(), view.getName());
        JInternalFrame frame = app.createInternalFrame(title, UIUtils.loadImageIcon("icons/RsBandAsSwath16.gif"), view,
                getHelpId());
        app.updateState();
        return frame;
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProductNode() instanceof RasterDataNode);
    }
}
