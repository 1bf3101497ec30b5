/*
 * Toggles the annotation overlay of the selected scene view; the command's selected state mirrors
 * the view's overlay flag through updateSelectState.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.actions.AbstractShowOverlayAction;

public class ShowAnnotationOverlayAction extends AbstractShowOverlayAction {
    @Override
    public void actionPerformed(CommandEvent event) {
        final ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        boolean newState = true;
        if (view != null) {
            // The current selected state is read and inverted: if the overlay is shown (selected
            // true), it is switched off, and vice versa.
            newState = isSelected();
            view.setAnnotationOverlayEnabled(!newState);
        }
    }

    @Override
    protected void updateEnableState(ProductSceneView view) {
        // This override can only disable the command; it never sets it enabled.
        if (view.getSelectedProduct() == null) {
            setEnabled(false);
        }
    }

    @Override
    protected void updateSelectState(ProductSceneView view) {
        // Keeps the toggle in step with the view, so actionPerformed's inversion starts from the
        // view's real overlay state.
        setSelected(view.isAnnotationOverlayEnabled());
    }
}
