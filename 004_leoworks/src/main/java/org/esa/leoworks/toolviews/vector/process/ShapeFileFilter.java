package org.esa.leoworks.toolviews.vector.process;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for ESRI shapefiles: directories and ".shp" files.
 */
public class ShapeFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".shp");
    }

    @Override
    public String getDescription() {
        return ".shp files";
    }
}
