package org.esa.beam.visat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;

/**
 * Stand-in for the host's base of the commands that show or hide an overlay of the selected scene
 * view: enabled while a view is selected, unless the subclass says otherwise; selected while the
 * view shows the overlay, as the subclass reads it.
 */
public abstract class AbstractShowOverlayAction extends ExecCommand {

    @Override
    public void updateState(CommandEvent event) {
        ProductSceneView view = VisatApp.getApp() != null ? VisatApp.getApp().getSelectedProductSceneView() : null;
        setEnabled(view != null);
        if (view != null) {
            updateEnableState(view);
            updateSelectState(view);
        }
    }

    /** Whether the selected view shows the overlay now. */
    @Override
    public boolean isSelected() {
        updateState();
        return super.isSelected();
    }

    protected abstract void updateEnableState(ProductSceneView view);

    protected abstract void updateSelectState(ProductSceneView view);
}
