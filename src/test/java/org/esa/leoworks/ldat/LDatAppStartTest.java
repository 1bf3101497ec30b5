package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.esa.beam.visat.VisatApp;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the program as its main does, in a fresh user home, once for all tests here.
 */
public class LDatAppStartTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("leoworks-home").toString());
        LDatMain.main(new String[0]);
    }

    @Test
    public void mainWindowHasTheEightMenusOfLDatApp() {
        assertTrue(VisatApp.getApp() instanceof LDatApp);
        JMenuBar menuBar = VisatApp.getApp().getMainFrame().getJMenuBar();
        String[] ids = {"lwFile", "edit", "lwView", "data", "lwTools", "lwMap", "window", "lwHelp"};
        String[] texts = {"File", "Edit", "View", "Inspect", "Tools", "Map", "Window", "Help"};
        assertEquals(ids.length, menuBar.getMenuCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], menuBar.getMenu(i).getName());
            assertEquals(texts[i], menuBar.getMenu(i).getText());
        }
    }

    @Test
    public void unsetUiLevelBecomesBasic() {
        assertEquals("BASIC", VisatApp.getApp().getPreferences().getPropertyString("app.ui.level"));
        assertEquals("BASIC", VisatApp.getApp().getCommandManager().getMode());
    }

    @Test
    public void copyToolIsInTheEditMenuAndCommandTextsAreTranslated() {
        JMenu edit = VisatApp.getApp().findMenu("edit");
        assertEquals("Copy", edit.getItem(edit.getItemCount() - 1).getText());
        assertEquals("About...", VisatApp.getApp().getCommandManager().getCommand("aboutAction").getText());
    }

    @Test
    public void aboutCommandShowsTheAboutBox() throws Exception {
        SwingUtilities.invokeLater(() -> VisatApp.getApp().getCommandManager().getExecCommand("aboutAction").execute(null));
        JDialog about = null;
        for (int i = 0; i < 100 && about == null; i++) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && ((JDialog) window).getTitle().equals("About LEOWorks")) {
                    about = (JDialog) window;
                }
            }
        }
        assertNotNull(about);
        final JDialog shown = about;
        SwingUtilities.invokeAndWait(shown::dispose);
    }
}
