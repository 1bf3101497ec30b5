/*
 * Menu command that prints the translation of a test key and then opens the application's about
 * box.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LWi18nSupport;

public class AboutAction extends ExecCommand {

    /**
     * Shows the 'about' box.
     */
    @Override
    public void actionPerformed(final CommandEvent event) {

        // This call goes through LWi18nSupport, so when no translation exists it logs an error and
        // prints the key.
        System.out.println(LWi18nSupport.i18n_str("testingLocalization"));
        VisatApp.getApp().showAboutBox();

    }
}
