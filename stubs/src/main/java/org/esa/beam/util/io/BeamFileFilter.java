package org.esa.beam.util.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Stand-in for the host's file filter: accepts folders and files with one of a format's
 * extensions.
 */
public class BeamFileFilter extends FileFilter {

    private final String[] extensions;
    private final String description;

    /**
     * @param extensions the extensions without dots, separated by commas, e.g. "jpg,jpeg"
     */
    public BeamFileFilter(String formatName, String extensions, String description) {
        this.extensions = extensions.split(",");
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            if (name.endsWith("." + extension.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
