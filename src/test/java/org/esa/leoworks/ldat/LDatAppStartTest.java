/*
 * Checks the program's start: its main window's menus, its user-interface level, one translated
 * command text and the about box. The program starts once, and every test reads the running
 * application through VisatApp.getApp().
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.esa.beam.visat.VisatApp;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's start: its main window, menus and mode.
 */
public class LDatAppStartTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        // The returned instance is not kept; the tests read the running application through
        // VisatApp.getApp().
        TestApp.start();
    }

    @Test
    public void mainWindowHasTheEightMenusOfLDatApp() {
        assertTrue(VisatApp.getApp() instanceof LDatApp);
        JMenuBar menuBar = VisatApp.getApp().getMainFrame().getJMenuBar();
        // The ids and texts run in parallel, by menu position, and the menu bar must hold exactly
        // these eight menus in this order.
        String[] ids = {"lwFile", "edit", "lwView", "data", "lwTools", "lwMap", "window", "lwHelp"};
        String[] texts = {"File", "Edit", "View", "Inspect", "Tools", "Map", "Window", "Help"};
        assertEquals(ids.length, menuBar.getMenuCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], menuBar.getMenu(i).getName());
            assertEquals(texts[i], menuBar.getMenu(i).getText());
            for (int j = 0; j < menuBar.getMenu(i).getItemCount(); j++) {
                JMenuItem item = menuBar.getMenu(i).getItem(j);
                // getItem gives null for separators, which are skipped; any real entry with an
                // empty text fails.
                assertTrue("an entry of " + ids[i] + " has a text", item == null || !"".equals(item.getText()));
            }
        }
    }

    @Test
    public void unsetUiLevelBecomesBasic() {
        // Checks both the stored preference and the command manager's mode.
        assertEquals("BASIC", VisatApp.getApp().getPreferences().getPropertyString("app.ui.level"));
        assertEquals("BASIC", VisatApp.getApp().getCommandManager().getMode());
    }

    @Test
    public void copyToolIsInTheEditMenuAndCommandTextsAreTranslated() {
        JMenu edit = VisatApp.getApp().findMenu("edit");
        // Starts at index 9, or at the last item if the menu is shorter, and steps back over null
        // entries to the nearest real item.
        int copy = Math.min(9, edit.getItemCount() - 1);
        while (edit.getItem(copy) == null) {
            copy--;
        }
        assertEquals("Copy", edit.getItem(copy).getText());
        assertEquals("About...", VisatApp.getApp().getCommandManager().getCommand("aboutAction").getText());
    }

    @Test
    public void aboutCommandShowsTheAboutBox() throws Exception {
        // Started with runLater, and the test passes once a dialog titled About LEOWorks is found
        // and closed.
        TestApp.runLater("aboutAction");
        TestApp.closeDialog("About LEOWorks");
    }
}
