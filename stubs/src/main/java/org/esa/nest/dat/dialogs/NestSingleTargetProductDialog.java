package org.esa.nest.dat.dialogs;

import org.esa.beam.framework.gpf.ui.DefaultSingleTargetProductDialog;
import org.esa.beam.framework.ui.AppContext;

/**
 * Stand-in for the radar toolbox's single-target dialog of an operator: the framework's
 * target-product dialog.
 */
public class NestSingleTargetProductDialog extends DefaultSingleTargetProductDialog {

    public NestSingleTargetProductDialog(String operatorName, AppContext appContext, String title, String helpId) {
        super(operatorName, appContext, title, helpId);
    }
}
