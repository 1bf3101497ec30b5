/*
 * Merges several raster files into one product, taking the first band of each readable file as a
 * band of a new product. The user then names the result, picks a region, band set and scale, and
 * the result is added to the application. showOpenFileDialog picks the files and the format
 * filter, getReader and loadProduct read each file, and the first product read fixes the size and
 * geo-coding of the merged product. After the subset dialog the merged product is added unchanged,
 * cut to a subset, or also resized with ProductResizer and given a rescaled geo-coding. Products
 * already read are disposed when the user cancels or an IllegalArgumentException reports differing
 * image sizes.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.dataio.ProductIOPlugIn;
import org.esa.beam.framework.dataio.ProductIOPlugInManager;
import org.esa.beam.framework.dataio.ProductReader;
import org.esa.beam.framework.dataio.ProductSubsetDef;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSubsetDialogGeoRes;
import org.esa.beam.util.ProductResizer;
import org.esa.beam.util.ProductUtils;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.util.io.BeamFileChooser;
import org.esa.beam.util.io.BeamFileFilter;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LWi18nSupport;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.TransformException;

public class OpenMultipleRastersInOneAction extends ExecCommand {


    @Override
    public void actionPerformed(final CommandEvent event) {

        String[] resampleMethods = {"Nearest", "Bilinear", "Bicubic"};
        FileFilter selectedFileFilter = null;

        final JFileChooser fileChooser = showOpenFileDialog();
        if (fileChooser == null) {
            return;
        }
        // Multi-selection is enabled in showOpenFileDialog, so this holds every chosen file; the
        // chosen filter decides how readers are looked up.
        final File[] selectedFiles = fileChooser.getSelectedFiles();

        selectedFileFilter = fileChooser.getFileFilter();

        final Cursor oldCursor = VisatApp.getApp().getMainFrame().getCursor();
        // The finally block restores oldCursor however the method ends, including the early
        // returns.
        UIUtils.setRootFrameWaitCursor(VisatApp.getApp().getMainFrame());

        String productName = "";

        Product productMerged = null;
        final List<Product> readProducts = new ArrayList<Product>();
        try {

            final StringBuilder msgBuffer = new StringBuilder();

            for (File selectedFile : selectedFiles) {

                final ProductReader reader = getReader(selectedFile, selectedFileFilter);

                // A file with no reader, or one that fails to read, is noted in msgBuffer and
                // skipped, and the merge goes on with the remaining files.
                if (reader == null) {
                    msgBuffer.append(String.format(LWi18nSupport.i18n_str("no.appropriate.reader.found.s.n"), selectedFile));
                    continue;
                }

                VisatApp.getApp().setStatusBarMessage(String.format(LWi18nSupport.i18n_str("opening.s"), selectedFile));
                final Product product = loadProduct(reader, selectedFile);

                if (product == null) {
                    msgBuffer.append(String.format(LWi18nSupport.i18n_str("not.able.to.read.file.s.n"), selectedFile));
                    continue;
                }
                // Every product read is kept so it can be disposed if the merge is abandoned.
                readProducts.add(product);

                // The first file read successfully sets the scene width, height and geo-coding of
                // the merged product.
                if (productMerged == null) {
                    productMerged = new Product("JoinedProduct", "DIMAP", product.getSceneRasterWidth(), product.getSceneRasterHeight(), null);
                    ProductUtils.copyGeoCoding(product, productMerged);
                    productName = product.getName();
                }

                final Band[] bands = product.getBands();
                VisatApp.getApp().setStatusBarMessage(String.format(LWi18nSupport.i18n_str("merging.product.s"), selectedFile));

                // only the first band of each file is merged, named after the file
                if (bands.length > 0) {
                    final Band firstBand = bands[0];
                    // The band shares the source image of the first band and copies its data type,
                    // so no pixel data is read at this point.
                    final Band band = new Band(selectedFile.getName(), product.getBandAt(0).getDataType(), product.getSceneRasterWidth(), product.getSceneRasterHeight());
                    band.setSourceImage(firstBand.getSourceImage());
                    productMerged.addBand(band);
                }

            }


            // This is null only when no file could be read; the collected messages are shown and
            // nothing is added.
            if (productMerged == null) {
                VisatApp.getApp().showWarningDialog(msgBuffer.toString());
                return;
            }

            final String subsetName = "MergedData";
            productMerged.setName(subsetName);

            final String givenName = JOptionPane.showInputDialog(VisatApp.getApp().getMainFrame(),
                    LWi18nSupport.i18n_str("a.name.for.the.merged.data"),
                    LWi18nSupport.i18n_str("dataset.name"),
                    JOptionPane.PLAIN_MESSAGE);
            // Cancelling the name prompt disposes every product read and ends the action.
            if (givenName == null) {
                disposeProducts(readProducts);
                return;
            }
            productMerged.setName(givenName);

            // The initial subset covers the whole scene, because a null region means no crop, and
            // includes every band and tie-point grid with metadata kept.
            final ProductSubsetDef initSubset = new ProductSubsetDef();
            initSubset.setRegion(null);
            initSubset.setNodeNames(productMerged.getBandNames());
            initSubset.addNodeNames(productMerged.getTiePointGridNames());
            initSubset.setIgnoreMetadata(false);

            final ProductSubsetDialogGeoRes subsetDialog = new ProductSubsetDialogGeoRes(VisatApp.getApp().getMainFrame(), productMerged, initSubset);

            if (subsetDialog.show() != ModalDialog.ID_OK) {
                disposeProducts(readProducts);
                return;
            }

            final ProductSubsetDef subsetDef = subsetDialog.getProductSubsetDef();

            try {

                // If the dialog leaves full width and height, all bands and 100 percent scale on
                // both axes, the merged product is added directly with no subset copy. This test
                // needs getRegion to be non-null.
                if (subsetDef.getRegion().getHeight() == productMerged.getSceneRasterHeight() &&
                        subsetDef.getRegion().getWidth() == productMerged.getSceneRasterWidth() &&
                        subsetDef.getNodeNames().length == productMerged.getNumBands() &&
                        subsetDef.getScaleX() == 100 && subsetDef.getScaleY() == 100) {
                        VisatApp.getApp().addProduct(productMerged);
                } else {

                    // The dialog gives scale in percent, so 50 becomes 0.5 and 200 becomes 2.0.
                    final float scalex = subsetDef.getScaleX() / 100.0f;
                    final float scaley = subsetDef.getScaleY() / 100.0f;
                    final int resMetIndex = subsetDef.getResMethod();

                    // Subsampling is reset to 1 so createSubset only crops and selects bands; any
                    // change of size is left to ProductResizer.
                    subsetDef.setSubSampling(1, 1);

                    // The subset name gets an ss prefix, so a merged product named Forest gives
                    // ssForest.
                    subsetDef.setSubsetName("ss" + productMerged.getName());
                    final Product spatialSubset = productMerged.createSubset(subsetDef, subsetDef.getSubsetName(), productMerged.getDescription());

                    if (scalex != 1.0f || scaley != 1.0f) {

                        // resMetIndex is the resampling method chosen in the subset dialog, passed
                        // unchanged to the resizer.
                        final ProductResizer ir = new ProductResizer(spatialSubset, resMetIndex, scalex, scaley);
                        final Product resizedProduct = ir.getResult();

                        final GeoCoding g = spatialSubset.getGeoCoding();
                        // Geo-coding is rebuilt only when the subset has one; otherwise the
                        // resized product is added as the resizer returned it.
                        if (g != null) {

                            ProductSubsetDef tempSubset = new ProductSubsetDef();

                            // The geo-coding is taken from the full merged product, using the
                            // subset origin and the resized size, and its step is the reciprocal
                            // of the factor: 0.5 gives 2, 0.3 gives 3.33 and 2 gives 0.5.
                            tempSubset.setRegion(subsetDef.getRegion().x, subsetDef.getRegion().y, resizedProduct.getSceneRasterWidth(), resizedProduct.getSceneRasterHeight());

                            productMerged.transferGeoCodingTo(resizedProduct, tempSubset);
                            if (resizedProduct.getGeoCoding() instanceof CrsGeoCoding) {
                                final CrsGeoCoding crsGeoCoding = (CrsGeoCoding) resizedProduct.getGeoCoding();
                                final AffineTransform imageToMap = crsGeoCoding.getImageToMapTransform();
                                // For a map-based geo-coding the image-to-map transform is scaled
                                // by the reciprocal factors, so with scalex 0.5 a 30 m pixel
                                // becomes 60 m. The geo-coding is then rebuilt for the bounds of
                                // the resized raster.
                                imageToMap.scale(1 / scalex, 1 / scaley);
                                resizedProduct.setGeoCoding(new CrsGeoCoding(crsGeoCoding.getMapCRS(), new Rectangle(resizedProduct.getSceneRasterWidth(), resizedProduct.getSceneRasterHeight()), imageToMap));
                            }

                        }
                        VisatApp.getApp().addProduct(resizedProduct);

                    } else {
                        VisatApp.getApp().addProduct(spatialSubset);
                    }
                }


            } catch (IOException e) {
                // An I/O failure while subsetting or resizing is shown to the user, and no product
                // is added.
                VisatApp.getApp().showErrorDialog(e.getMessage());
            } catch (TransformException e) {
                // Transform and factory errors are reported; no product is added.
                e.printStackTrace();
                VisatApp.getApp().showErrorDialog(e.getMessage());
            } catch (FactoryException e) {
                e.printStackTrace();
                VisatApp.getApp().showErrorDialog(e.getMessage());
            }

            // Messages about skipped files are shown even after a successful merge, so the user
            // sees which files were left out.
            if (msgBuffer.length() > 0) {
                VisatApp.getApp().showWarningDialog(msgBuffer.toString());
            }

            updateState();

        } catch (IllegalArgumentException e) {
            // The handler's message reports images of differing sizes; every product read is
            // disposed before it is shown.
            disposeProducts(readProducts);
            VisatApp.getApp().showErrorDialog(LWi18nSupport.i18n_str("selected.images.have.different.dimensions.nonly.images.having.the.same.width.and.height.can.be.merged"));
            return;

        } finally {
            UIUtils.setRootFrameCursor(VisatApp.getApp().getMainFrame(), oldCursor);
        }
    }

    /**
     * Disposes each product and then empties the list, so calling this again does nothing.
     */
    private void disposeProducts(List<Product> products) {
        for (Product p : products) {
            p.dispose();
        }
        products.clear();
    }

    /**
     * Returns null when reading fails: the exception goes to the application's handler, and the
     * status message set by the caller is cleared in every case.
     */
    private Product loadProduct(ProductReader reader, File selectedFile) {
        Product product = null;
        try {
            product = reader.readProductNodes(selectedFile, null);
        }

        catch (Exception e) {
            VisatApp.getApp().handleUnknownException(e);
        } finally {
            VisatApp.getApp().clearStatusBarMessage();
        }

        return product;
    }

    /**
     * With a format filter selected, the reader is chosen by that format name whatever the file
     * is; with the combined filter, which is not a BeamFileFilter, a reader is looked up for each
     * file separately.
     */
    private ProductReader getReader(File selectedFile, FileFilter selectedFileFilter) {
        if (selectedFileFilter instanceof BeamFileFilter) {
            return ProductIO.getProductReader(((BeamFileFilter) selectedFileFilter).getFormatName());
        } else {
            return ProductIO.getProductReaderForFile(selectedFile);
        }
    }

    private JFileChooser showOpenFileDialog() {
        // The last open directory and format come from preferences, falling back to the default
        // open directory and ALL_FILES.
        final String lastDir = VisatApp.getApp().getPreferences().getPropertyString("app.file.lastOpenDir",
                SystemUtils.getDefaultOpenDir().getPath());
        final String lastFormat = VisatApp.getApp().getPreferences().getPropertyString("app.file.lastOpenFormat",
                "ALL_FILES");
        final BeamFileChooser fileChooser = new BeamFileChooser();
        fileChooser.setCurrentDirectory(new File(lastDir));
        fileChooser.setDialogTitle(LWi18nSupport.i18n_str("0.files.to.merge"));
        fileChooser.setMultiSelectionEnabled(true);

        FileFilter actualFileFilter = fileChooser.getAcceptAllFileFilter();

        // The combined filter is selected by default and stays selected unless a plug-in matches
        // the format used last time.
        AllAcceptedFilesFilter allAcceptedFileFilter = new AllAcceptedFilesFilter();
        actualFileFilter = allAcceptedFileFilter;
        fileChooser.setFileFilter(allAcceptedFileFilter);
        // fill in the FormatFileFilter and find the last
        // used format filter

        Iterator allReaderPlugIns = ProductIOPlugInManager.getInstance().getAllReaderPlugIns();
        while (allReaderPlugIns.hasNext()) {
            ProductIOPlugIn plugIn = (ProductIOPlugIn) allReaderPlugIns.next();
            BeamFileFilter productFileFilter = plugIn.getProductFileFilter();

            // Plug-ins whose format name is SHP are left out of both the combined filter and the
            // list of format choices.
            if (productFileFilter.getFormatName().equals("SHP")) {
                continue;
            }

            // Each file extension of the plug-in is added to the combined filter, which matches file
            // names ending in it, ignoring case.
            for (int i = 0; i < plugIn.getDefaultFileExtensions().length; i++) {
                allAcceptedFileFilter.add(plugIn.getDefaultFileExtensions()[i]);
            }

            fileChooser.addChoosableFileFilter(productFileFilter);
            // If no plug-in matches the stored format, or the stored value is ALL_FILES, the
            // combined filter stays selected.
            if (!"ALL_FILES".equals(lastFormat) && productFileFilter.getFormatName().equals(lastFormat)) {
                actualFileFilter = productFileFilter;
            }
        }

        fileChooser.setFileFilter(actualFileFilter);
        // Removing the accept-all filter leaves only the combined filter and the per-format
        // filters on offer.
        fileChooser.setAcceptAllFileFilterUsed(false);
        final int result = fileChooser.showDialog(VisatApp.getApp().getMainFrame(), LWi18nSupport.i18n_str("4422c9a"));
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        final String currentDir = fileChooser.getCurrentDirectory().getAbsolutePath();

        if (currentDir != null) {
            VisatApp.getApp().getPreferences().setPropertyString("app.file.lastOpenDir",
                    currentDir);
        }

        // The chosen format is stored for next time; the combined filter is stored as ALL_FILES,
        // which restores it on the next open.
        if (fileChooser.getFileFilter() instanceof BeamFileFilter) {
            String currentFormat = ((BeamFileFilter) fileChooser.getFileFilter()).getFormatName();
            if (currentFormat != null) {
                VisatApp.getApp().getPreferences().setPropertyString("app.file.lastOpenFormat", currentFormat);
            }
        } else {
            VisatApp.getApp().getPreferences().setPropertyString("app.file.lastOpenFormat", "ALL_FILES");
        }

        return fileChooser;
    }


    /**
     * Extensions are kept in the order added, duplicates included, and the first one that matches
     * accepts the file.
     */
    private class AllAcceptedFilesFilter extends FileFilter {

        List<String> extensions = new ArrayList<String>();

        public void add(String extension) {
            extensions.add(extension);
        }

        /**
         * Directories are always accepted so the user can browse into them; a file passes when its
         * lower-cased name ends with any stored extension, so with ".tif" both A.TIF and b.tif are
         * accepted.
         */
        @Override
        public boolean accept(File pathname) {
            if(pathname.isDirectory()) {
                return true;
            }

            for (int i = 0; i < extensions.size(); i++) {
                final String ext = extensions.get(i).toLowerCase();
                if (ext != null) {
                    if (pathname.getName().toLowerCase().endsWith(ext)) {
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public String getDescription() {
            return "All Accepted Files";
        }
    }
}
