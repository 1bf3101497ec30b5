package org.esa.beam.util.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Stand-in for the host's file filter: accepts folders and files with one of a format's
 * extensions.
 */
public class BeamFileFilter extends FileFilter {

    private final String formatName;
    private final String[] extensions;
    private final String description;

    /**
     * @param extensions the extensions, with or without dots, separated by commas, e.g. "jpg,jpeg"
     */
    public BeamFileFilter(String formatName, String extensions, String description) {
        this.formatName = formatName;
        this.extensions = extensions.replace(".", "").split(",");
        this.description = description;
    }

    /**
     * @param extensions the extensions with their dots, e.g. ".jpg"
     */
    public BeamFileFilter(String formatName, String[] extensions, String description) {
        this(formatName, String.join(",", extensions).replace(".", ""), description);
    }

    public String getFormatName() {
        return formatName;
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
