package org.esa.beam.util;

import java.io.File;

/**
 * Stand-in for the host's system helpers.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    /** The folder file dialogs open first: the user's home. */
    public static File getDefaultOpenDir() {
        return new File(System.getProperty("user.home", "."));
    }

    public static boolean isRunningOnMacOS() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    public static File getUserHomeDir() {
        return new File(System.getProperty("user.home"));
    }

    /** The folder the program runs in. */
    public static File getApplicationHomeDir() {
        return new File(System.getProperty("user.dir"));
    }

    /** The program's own folder in the user's home, where it keeps its preferences; made when missing. */
    public static File getApplicationDataDir() {
        File dir = new File(getUserHomeDir(), ".leoworks");
        dir.mkdirs();
        return dir;
    }

    /** The folder of the user's working data: the property {@code leoworks.datatest} below the working directory. */
    public static File getApplicationWorkingDataTestDir() {
        return new File(System.getProperty("user.dir"), System.getProperty("leoworks.datatest", ""));
    }

    /** The named sub-folder of the working data folder. */
    public static File getApplicationWorkingDataTestDir(String name) {
        return new File(getApplicationWorkingDataTestDir(), name);
    }

    /** Puts the text on the system clipboard. */
    public static void copyToClipboard(String text) {
        java.awt.datatransfer.StringSelection selection = new java.awt.datatransfer.StringSelection(text);
        java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}
