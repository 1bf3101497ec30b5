/*
 * Fixes the vertical orientation of a selected product whose geocoding is a CrsGeoCoding. It
 * negates the y scale of the image-to-model transform and installs a new CrsGeoCoding built from
 * the same map CRS. Its image bounds come from the first band. The command is enabled only when a
 * product carrying such a geocoding is selected.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.JOptionPane;

import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

public class ApplyUSGSDataCorrection extends ExecCommand {

    @Override
    public void actionPerformed(CommandEvent event) {
        final Product p = VisatApp.getApp().getSelectedProduct();

        final GeoCoding g = p.getGeoCoding();
        // Only a CrsGeoCoding is accepted, which updateState makes sure of.
        CrsGeoCoding currentGeocoding = (CrsGeoCoding) g;

        // Apply correction: flip the sign of the vertical scale
        final AffineTransform tr = currentGeocoding.getImageToModelTransform();
        // The transform is cloned, so the current geocoding's transform is left as it was.
        final AffineTransform tn = (AffineTransform) tr.clone();

        // The arguments follow the order m00, m10, m01, m11, m02, m12, so only m11 changes sign.
        // With no shear, a scale of 30 and a translateY of 5000, pixel row 10 moves from model y
        // 5300 to 4700.
        tn.setTransform(  tr.getScaleX(),
                tr.getShearY(),
                tr.getShearX(),
                0.0-tr.getScaleY(),
                tr.getTranslateX(),
                tr.getTranslateY());

        final CrsGeoCoding newGeocoding;
        try {
            final CoordinateReferenceSystem mapCrs = currentGeocoding.getMapCRS();

            // Assumes the product has at least one band, and that every band shares that band's
            // width and height.
            final Rectangle imageBounds = new Rectangle(0, 0,
                    p.getBandAt(0).getRasterWidth(),
                    p.getBandAt(0).getRasterHeight());

            newGeocoding = new CrsGeoCoding(mapCrs, imageBounds, tn);

            // The geocoding is replaced only if the constructor succeeds.
            p.setGeoCoding(newGeocoding);
        } catch (FactoryException e) {
            e.printStackTrace();
        } catch (TransformException e) {
            e.printStackTrace();
        }

        JOptionPane.showMessageDialog(LDatApp.getApp().getMainFrame(), "Correction successfully applied");
    }

    public void updateState(CommandEvent event) {
        int n = VisatApp.getApp().getProductManager().getProductCount();
        // Enabled only when at least one product exists and one with a CrsGeoCoding is selected.
        setEnabled(n > 0 && VisatApp.getApp().getSelectedProduct()!=null
                && VisatApp.getApp().getSelectedProduct().getGeoCoding() instanceof CrsGeoCoding);
    }
}
