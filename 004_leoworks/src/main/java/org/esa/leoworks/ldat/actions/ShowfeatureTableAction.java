/*
 * Command that shows the tool view registered under FeatureTableToolView's ID on the LDatApp page.
 * It is enabled only while a product is selected in the application.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.featuretable.FeatureTableToolView;

public class ShowfeatureTableAction extends ExecCommand {

    public static String ID = FeatureTableToolView.ID;

    @Override
    public void actionPerformed(final CommandEvent event) {

        LDatApp.getApp().getPage().showToolView(ID);
    }


    @Override
    public void updateState(final CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProduct() != null);
    }

}
