/*
 * Menu action for the nestOP1 operator: it builds the dialog on the first call, then reuses and
 * reshows that same instance on every later call.
 */
package org.esa.leoworks.nest.operator;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.visat.actions.AbstractVisatAction;
import org.esa.nest.dat.dialogs.NestSingleTargetProductDialog;

/**
 * Opens the target product dialog for the "nestOP1" operator.
 */
public class SingleTileOpAction extends AbstractVisatAction {

    private NestSingleTargetProductDialog dialog = null;
    public void actionPerformed(CommandEvent event) {
        if(dialog == null) {
            dialog = new NestSingleTargetProductDialog("nestOP1", getAppContext(), "nestOP1", getHelpId());
        }
        dialog.show();
    }
}
