package org.esa.beam.visat.actions;

import org.esa.beam.framework.gpf.ui.DefaultSingleTargetProductDialog;
import org.esa.beam.framework.ui.command.CommandEvent;

/**
 * Stand-in for the host's command that runs a GPF operator through its target-product dialog. A
 * module.xml names the operator in the command's "operator" attribute (its alias or class name).
 */
public class DefaultOperatorAction extends AbstractVisatAction {

    private String operatorName;

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    @Override
    public void actionPerformed(CommandEvent event) {
        new DefaultSingleTargetProductDialog(operatorName, getAppContext(), getText(), getHelpId()).show();
    }
}
