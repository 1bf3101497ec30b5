package org.esa.beam.visat.actions.view;

import com.bc.ceres.swing.selection.Selection;
import com.bc.ceres.swing.selection.SelectionContext;
import com.bc.ceres.swing.selection.SelectionManager;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;

/**
 * Stand-in for the host's base of commands working on the selection of the selected scene view.
 */
public abstract class ViewAction extends ExecCommand {

    /** Whether the command can run: here, while a scene view is selected. */
    public boolean isExecutable() {
        return VisatApp.getApp().getSelectedProductSceneView() != null;
    }

    @Override
    public void updateState(CommandEvent event) {
        updateState();
    }

    @Override
    public void updateState() {
        setEnabled(isExecutable());
    }

    /** The application's selection manager. */
    public SelectionManager getSelectionManager() {
        return VisatApp.getApp().getApplicationPage().getSelectionManager();
    }

    /** The selection context of the selected scene view, or null without one. */
    public SelectionContext getSelectionContext() {
        ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        return view != null ? view.getSelectionContext() : null;
    }

    /** The selection of the selected scene view; empty without one. */
    public Selection getSelection() {
        SelectionContext context = getSelectionContext();
        return context != null ? context.getSelection() : new SelectionManager().getSelection();
    }
}
