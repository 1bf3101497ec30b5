/*
 * Lets the user pick a red, green and blue band from any loaded non-shapefile products and shows
 * them together as one colour image view. actionPerformed fills three combo boxes with
 * "product:band" entries and runs a modal dialog. It then intersects the geographic extents of the
 * three chosen products and cuts each band down to that common area through getBandSubset. The
 * three subset bands go to a background worker, whose done() wraps the resulting scene image in a
 * ProductSceneView and opens it in an internal frame. getProduct and getBandSubset both parse the
 * combo text, so they rely on the entries having been built from currently loaded product names.
 */
package org.esa.leoworks.ldat.actions;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.core.SubProgressMonitor;
import com.bc.ceres.swing.progress.ProgressMonitorSwingWorker;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingWorker;

import org.esa.beam.framework.dataio.ProductSubsetDef;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneImage;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.ProductUtils;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.framework.ui.SpringUtilities;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.LWi18nSupport;

public class ShowRGBViewAction extends ExecCommand {

    /**
     * Non-shapefile products, gathered again on each actionPerformed; the array is sized to all
     * loaded products, so slots from imageCount onward stay null.
     */
    private Product[] imageProducts;
    /**
     * Number of filled leading slots in imageProducts.
     */
    private int imageCount;
    public static String ID = "showBRGBView";

    /**
     * Runs on the event thread up to the start of image creation; every early exit (cancel,
     * missing geo-coding, empty overlap, copy failure) returns without starting the worker.
     */
    @Override
    public void actionPerformed(CommandEvent event) {

        JPanel dlgContent = new JPanel(new BorderLayout());
        dlgContent.setBorder(BorderFactory.createEmptyBorder());

        final Product[] allProducts = VisatApp.getApp().getProductManager().getProducts();
        //cut off products of type Shapefile
        imageProducts = new Product[allProducts.length];
        // i counts the kept products and doubles as the next free slot, so they are packed at the
        // front of the array.
        int i = 0;
        for (Product p: allProducts) {
            if (p.getProductType().equalsIgnoreCase("shapefile") == false) {
                imageProducts[i] = p;
                i++;
            }           
        }
        imageCount = i;
        
        JPanel p2 = new JPanel(new SpringLayout());

        JLabel rLbl = new JLabel(LWi18nSupport.i18n_str("red.band"));
        JComboBox rChanList = new JComboBox();
        rLbl.setLabelFor(rChanList);

        JLabel gLbl = new JLabel(LWi18nSupport.i18n_str("green.band"));
        JComboBox gChanList = new JComboBox();
        gLbl.setLabelFor(gChanList);

        JLabel bLbl = new JLabel(LWi18nSupport.i18n_str("blue.band"));
        JComboBox bChanList = new JComboBox();
        bLbl.setLabelFor(bChanList);

        // add existing bands of all loaded products for future comboBox update
        for(Product p: imageProducts) {
            // Skips the null tail left by the filter above.
            if (p != null) {
                Band[] bands = p.getBands();

                for(Band b: bands) {
                    // Entries have the form "productName:bandName", e.g. "A:radiance_1" for band
                    // radiance_1 of product A; getProduct and getBandSubset split them at the last
                    // colon.
                    String listItem = p.getName() + ":" + b.getName();
                    rChanList.addItem(listItem);
                    gChanList.addItem(listItem);
                    bChanList.addItem(listItem);
                }
            }       
        }
        p2.add(rLbl);
        p2.add(rChanList);
        p2.add(gLbl);
        p2.add(gChanList);
        p2.add(bLbl);
        p2.add(bChanList);
        
        // Lays the six components out as 3 rows by 2 columns (label, combo), with 6-pixel initial
        // offsets and gaps.
        SpringUtilities.makeCompactGrid(p2, 3, 2, 6, 6, 6, 6);
        dlgContent.add(p2, BorderLayout.CENTER);
        
        final ModalDialog modalDialog = new ModalDialog(VisatApp.getApp().getMainFrame(), LWi18nSupport.i18n_str("select.files.bands"), 
                ModalDialog.ID_OK_CANCEL | ModalDialog.ID_HELP, null);
       
        modalDialog.setContent(dlgContent);
        // show() blocks until the dialog closes, so the combo selections read below are final.
        final int status = modalDialog.show();
        modalDialog.getJDialog().dispose();
        if (status == ModalDialog.ID_OK) {
            // All three products need geo-coding because their overlap is computed in
            // latitude/longitude and then mapped back to pixels in each product.
            if ((getProduct(rChanList).getGeoCoding() != null) &&
                (getProduct(gChanList).getGeoCoding() != null) &&
                (getProduct(bChanList).getGeoCoding() != null)   ) {              
                
               GeoPos[] regionR = getGeoExtent(rChanList);
               GeoPos[] regionG = getGeoExtent(gChanList);
               GeoPos[] regionB = getGeoExtent(bChanList);
               
               // Starts from the red extent and narrows it: the top-left corner takes the smallest
               // latitude and largest longitude, the bottom-right corner the largest latitude and
               // smallest longitude. Example: R (50,10)-(40,20) and G (48,12)-(38,22) give
               // (48,12)-(40,20).
               Float fullat = regionR[0].getLat();
               Float fullon = regionR[0].getLon();
               Float flrlat = regionR[1].getLat();
               Float flrlon = regionR[1].getLon();
                
               if (regionG[0].lon > fullon) fullon = regionG[0].lon;
               if (regionB[0].lon > fullon) fullon = regionB[0].lon;
               if (regionG[0].lat < fullat) fullat = regionG[0].lat;
               if (regionB[0].lat < fullat) fullat = regionB[0].lat;
               if (regionG[1].lon < flrlon) flrlon = regionG[1].lon;
               if (regionB[1].lon < flrlon) flrlon = regionB[1].lon;
               if (regionG[1].lat > flrlat) flrlat = regionG[1].lat;
               if (regionB[1].lat > flrlat) flrlat = regionB[1].lat;
               
               GeoPos[] finalExt = new GeoPos[2];
               finalExt[0] = new GeoPos(fullat.floatValue(), fullon.floatValue());
               finalExt[1] = new GeoPos(flrlat.floatValue(), flrlon.floatValue());
               
               // the common extent must not be empty
               if ((fullat < flrlat) || (fullon > flrlon) ) {
                    // Reached when the top edge lies south of the bottom edge or the left edge
                    // lies east of the right one; in the example above, a G extent starting at
                    // longitude 21 would give left 21 > right 20.
                    VisatApp.getApp().showErrorDialog("Data processing error", "Selected data does not share same geographic area!");
                    return;
                }

               //do the processing
                Band rBand = getBandSubset(rChanList, finalExt);
                // Each band is cut from its own product, so the subset sizes can differ; the
                // result product below takes its size from the red subset alone.
                Band gBand = getBandSubset(gChanList, finalExt);
                Band bBand = getBandSubset(bChanList, finalExt);
                
                // create new product
                Product result = new Product(rBand.getName() + gBand.getName() + bBand.getName(), "DIMAP", rBand.getRasterWidth(), rBand.getRasterHeight(), null);
                // A failure while copying any band aborts before the worker is created, and the
                // exception goes to the application's handler.
                try {
                ProductUtils.copyBand(rBand.getProduct().getName() + "_" + rBand.getName(), getProduct(rChanList), "R", result);
                ProductUtils.copyBand(gBand.getProduct().getName() + "_" + gBand.getName(), getProduct(gChanList), "G", result);
                ProductUtils.copyBand(bBand.getProduct().getName() + "_" + bBand.getName(), getProduct(bChanList), "B", result);
                } catch (Exception e) {
                   LDatApp.getApp().handleUnknownException(e);
                   return;
                }
                // Final copies let the anonymous worker capture the bands.
                final Band finalRBand = rBand;
                final Band finalGBand = gBand;
                final Band finalBBand = bBand;
                // ProgressMonitorSwingWorker shows a progress dialog over the main frame while
                // doInBackground runs.
                final SwingWorker<ProductSceneImage, Object> worker = new ProgressMonitorSwingWorker<ProductSceneImage, Object>(LDatApp.getApp().getMainFrame(), LWi18nSupport.i18n_str("0.creating.color.image.for.selected.bands")) {
                    @Override
                    protected ProductSceneImage doInBackground(ProgressMonitor pm) throws Exception {
                        // Image creation is the expensive step, so it runs off the event thread;
                        // the scene name joins the three band names.
                        return new ProductSceneImage(finalRBand.getName() + finalGBand.getName() + finalBBand.getName(), finalRBand, finalGBand, finalBBand, LDatApp.getApp().getPreferences(),  SubProgressMonitor.create(pm, 1));
                    }

                    // Runs on the event thread after doInBackground; get() rethrows any failure
                    // from it as an exception, which lands in the catch blocks below.
                    @Override
                    protected void done() {
                        
                        LDatApp.getApp().getMainFrame().setCursor(Cursor.getDefaultCursor());
                        final ProductSceneImage sceneImage;
                        try {
                            sceneImage = get();
                            ProductSceneView productSceneView = new ProductSceneView(sceneImage);

                            // Adds the product's vector data to the scene image before the view is
                            // shown.
                            productSceneView.getSceneImage().addVectorDataColection(productSceneView.getProduct());
                            productSceneView.setLayerProperties(LDatApp.getApp().getPreferences());
                            openInternalFrame(productSceneView);
                        } catch (OutOfMemoryError e) {
                            // Running out of memory while building the view gets its own dialog;
                            // like other failures, it returns before the status message is
                            // cleared.
                            LDatApp.getApp().showOutOfMemoryErrorDialog(LWi18nSupport.i18n_str("the.rgb.image.view.could.not.be.created"));
                            return;
                        } catch (Exception e) {
                           LDatApp.getApp().handleUnknownException(e);
                           return;
                        }

                        // Clears the message set before submission; this happens only on success.
                        LDatApp.getApp().clearStatusBarMessage();
                    }
                };
                LDatApp.getApp().setStatusBarMessage(LWi18nSupport.i18n_str("creating.rgb.image.view"));
                // Submitting to the application's executor starts the worker, and actionPerformed
                // returns right away.
                LDatApp.getApp().getExecutorService().submit(worker);

                
            } else {
               VisatApp.getApp().showErrorDialog("Data processing error", "Selected data is not geocoded!");
            }
        }   
    }

    /**
     * Enables the action only when a product is selected and its type is not "shapefile", compared
     * ignoring case.
     */
    @Override
    public void updateState(CommandEvent event) {
        Product p = VisatApp.getApp().getSelectedProduct();
        boolean e = (p != null);
        //cut off products of type Shapefile
        if (e) {
            e = p.getProductType().equalsIgnoreCase("shapefile") ==false;
        }

        setEnabled(e);
    }

    /**
     * Maps the common extent gp (top-left, bottom-right) to pixel positions in the chosen product,
     * creates a subset of all its bands over that region, and returns the chosen band from it. If
     * subset creation throws IOException, the stack trace is printed and the full-size band is
     * returned instead.
     */
    private Band getBandSubset(JComboBox cb, GeoPos[] gp) {
        String s = (String)cb.getSelectedItem();
        // lastIndexOf lets product names contain colons, as long as band names do not.
        int mid = s.lastIndexOf(":");
        String pName = s.substring(0, mid);
        String bName = s.substring(mid + 1);
        
        Product p = VisatApp.getApp().getProductManager().getProduct(pName);
        PixelPos ul = p.getGeoCoding().getPixelPos(gp[0], null);
        PixelPos lr = p.getGeoCoding().getPixelPos(gp[1], null);
        ProductSubsetDef subset = new ProductSubsetDef();
        // Region is x, y, width, height of the pixels holding the corner pixel centres. For
        // example, corners (10.5, 20.5) and (110.5, 220.5) give 10, 20, 101, 201.
        subset.setRegion((int)Math.abs(ul.x), (int)Math.abs(ul.y), (int)Math.abs(lr.x) - (int)Math.abs(ul.x) + 1, (int)Math.abs(lr.y) - (int)Math.abs(ul.y) + 1);
        // Keeping all band names in the subset means any band of the product can be looked up by
        // name afterwards.
        subset.setNodeNames(p.getBandNames());
        subset.setIgnoreMetadata(false);       
        Product tempSubset = null;
        try {
            tempSubset = p.createSubset(subset, "RGB", "RGB");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (tempSubset != null) {
            //might slow down as copy action is executed. Check it
            return tempSubset.getBand(bName);
        } else return p.getBand(bName);
    }

    /**
     * Resolves the product part of the selected entry by name through the product manager.
     */
    private Product getProduct(JComboBox cb) {
        String s = (String) (cb.getSelectedItem());
        int mid = s.lastIndexOf(":");
        String pName = s.substring(0, mid);

        Product p = VisatApp.getApp().getProductManager().getProduct(pName);
        return p;
    }

    /**
     * Returns the geo positions of the centres of the first and last pixels, e.g. (0.5, 0.5) and
     * (999.5, 499.5) for a 1000 x 500 scene.
     */
    private GeoPos[] getGeoExtent(JComboBox cb) {
        GeoPos[] gp = new GeoPos[2];
        Product p = getProduct(cb);
        final PixelPos sceneUL = new PixelPos(0.5f, 0.5f);
        final PixelPos sceneLR = new PixelPos(p.
                getSceneRasterWidth() - 1 + 0.5f, p.getSceneRasterHeight() - 1 + 0.5f);
        gp[0] = p.getGeoCoding().getGeoPos(sceneUL, null);
        gp[1] = p.getGeoCoding().getGeoPos(sceneLR, null);

        return gp;
    }

    /**
     * Opens the view and applies the application preferences to its layer properties.
     */
    public JInternalFrame openInternalFrame(ProductSceneView view) {
        return openInternalFrame(view, true);
    }

    /**
     * Wraps the view in an internal frame whose title differs from those of the open frames. It
     * registers the view as a property map change listener so later preference changes reach it,
     * then calls updateState().
     */
    public JInternalFrame openInternalFrame(ProductSceneView view, boolean configureByPreferences) {
        VisatApp visatApp = VisatApp.getApp();
        view.setCommandUIFactory(visatApp.getCommandUIFactory());
        if (configureByPreferences) {
            view.setLayerProperties(visatApp.getPreferences());
        }
        String title = createUniqueInternalFrameTitle(view.getSceneName());
        Icon icon = UIUtils.loadImageIcon("icons/RsBandAsSwath16.gif");
        final JInternalFrame internalFrame = visatApp.createInternalFrame(title, icon, view, getHelpId());
        visatApp.addPropertyMapChangeListener(view);
        updateState();
        return internalFrame;
    }

    /**
     * Passes every open internal frame to UIUtils so the returned title is not one already in use.
     */
    private static String createUniqueInternalFrameTitle(String name) {
        return UIUtils.getUniqueFrameTitle(VisatApp.getApp().getAllInternalFrames(), name);
    }
}
