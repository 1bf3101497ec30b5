/*
 * Lets the user pick an image file, loads it as a product, and prints the mean of every band
 * inside each mask after the first four. actionPerformed drives the whole path. getFile shows the
 * chooser, ProductIO reads the file into the sourceProd field, and StxNoPM computes each band's
 * mean under a mask. The results go into a TreeMap keyed by mask name and are then printed sorted
 * by that name.
 */
package org.esa.leoworks.nest.operator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.TreeMap;

import javax.swing.JFileChooser;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.StxNoPM;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.visat.actions.AbstractVisatAction;
import org.esa.leoworks.ldat.LWi18nSupport;

public class ClassifMinDistance extends AbstractVisatAction {

    /**
     * Kept across invocations, so the product loaded by the previous run can be disposed before
     * the next one is read.
     */
    Product sourceProd;
    Product targetProd;

    private static File getFile(String title) throws FileNotFoundException {
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        int returnVal = chooser.showOpenDialog(null);

        if (returnVal != JFileChooser.APPROVE_OPTION ) {
            // Any dialog result other than approve gives no file, and the command ends.
            return null;
        }
        File file = chooser.getSelectedFile();

        return file;
    }

    // computes the squared distance of a point from the center (mean)
    private static double distance(double[] pxl, double[] avg, int dim) {
        double dist = 0.0;

        for (int i = 0; i < dim; i++) {
            // We compute the square distance in each dimension
            dist += (pxl[i] - avg[i]) * (pxl[i] - avg[i]);
        }

        // Return the distance from the average
        return dist;
    }

    public void actionPerformed(CommandEvent event) {
        // read in the RGB image
        File inFile = null;
        try {
            inFile = getFile(LWi18nSupport.i18n_str("rgb.image.file", new Object[0]));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the chooser was cancelled or the exception path ran; nothing is loaded in
        // either case.
        if (inFile == null) {
            return;
        }

        try {
            System.out.println(LWi18nSupport.i18n_str("loading.product", new Object[0]) + inFile.getAbsolutePath());
            if (sourceProd != null) {
                sourceProd.dispose();
                sourceProd = null;
            }
            sourceProd = ProductIO.readProduct(inFile);
            System.out.println(LWi18nSupport.i18n_str("product.loaded", new Object[0]) + sourceProd.getName());
        } catch (IOException e) {
            System.out.println(LWi18nSupport.i18n_str("i.o.error", new Object[0]) + e.getMessage());
            e.printStackTrace();
            return;
        }
        Band[] bands = sourceProd.getBands();
        int nrBands = bands.length;
        System.out.println(LWi18nSupport.i18n_str("the.product.has", new Object[0]) + nrBands
                + LWi18nSupport.i18n_str("bands1", new Object[0]));

        // the first 4 masks are skipped
        String[] roiNames = sourceProd.getMaskGroup().getNodeNames();
        // Sorted by mask name, so output order is alphabetical rather than mask order, and a
        // repeated mask name replaces the earlier means.
        TreeMap<String,double[]> classMap = new TreeMap<String,double[]>();
        for(int i = 4; i < sourceProd.getMaskGroup().getNodeCount(); i++) {
            double[] avg = new double[nrBands];
            for(int j = 0; j < nrBands; j++) {
                // Mean of band j taken over only the pixels of mask i.
                StxNoPM stx = StxNoPM.create(sourceProd.getBandAt(j), sourceProd.getMaskGroup().get(i));
                avg[j] = stx.getMean();
            }
            classMap.put(roiNames[i], avg);
        }

        for(String key: classMap.keySet()) {
            double[] bandMeans = classMap.get(key);
            for (int j = 0; j < nrBands; j++) {
                // Prints name and band index run together, e.g. mask "water", band 2 with mean
                // 41.5 gives "water2 41.5".
                System.out.println(key + j + " " + bandMeans[j]);
            }
        }
    }
}
