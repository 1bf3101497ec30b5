/*
 * Builds a two-dimensional scatter plot of two bands of the selected product and opens it as a new
 * product. actionPerformed asks for an X and a Y band in a modal dialog; on OK a
 * ProgressMonitorSwingWorker computes a 256 by 256 int array with
 * ProductUtils.createScatterPlotImage1 off the event thread. Its done() then runs on the event
 * thread, wraps the array in a TiledImage and attaches it as the single UINT32 band of a new 256
 * by 256 product. It colours the band with a palette file from the application data directory,
 * adds the product and opens a scene view. updateState disables the command when nothing is
 * selected or the selected product has type shapefile.
 */
package org.esa.leoworks.ldat.actions;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.core.SubProgressMonitor;
import com.bc.ceres.swing.progress.ProgressMonitorSwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.media.jai.RasterFactory;
import javax.media.jai.TiledImage;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.ColorPaletteDef;
import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.datamodel.Stx;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.util.ProductUtils;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.framework.ui.SpringUtilities;
import org.esa.leoworks.ldat.LDatApp;

public class DisplayScatterPlotAction extends ExecCommand {

    @Override
    public void updateState(final CommandEvent event) {
        // Both checks matter because actionPerformed reads the selected product's band names
        // without a null check.
        final int productCount = VisatApp.getApp().getProductManager().getProductCount();
        final Product product = VisatApp.getApp().getSelectedProduct();
        if (productCount == 0 || product == null) {
            this.setEnabled(false);
            return;
        }
        // equalsIgnoreCase matches the type in any letter case, so "Shapefile" or "SHAPEFILE" also
        // disables the command.
        if (product.getProductType().equalsIgnoreCase("shapefile")) {
            this.setEnabled(false);
        } else {
            // Both conditions were already tested above on the same selection, so this branch
            // enables the command.
            this.setEnabled(productCount > 0 && VisatApp.getApp().getSelectedProduct() != null);
        }
    }

    @Override
    public void actionPerformed(final CommandEvent event) {

        final JPanel dlgContent = new JPanel(new BorderLayout());
        dlgContent.setBorder(BorderFactory.createEmptyBorder());
        final Product selProduct = VisatApp.getApp().getSelectedProduct();

        JPanel panel = new JPanel(new SpringLayout());

        JLabel rLbl = new JLabel("X band:");
        // Both combo boxes list the same band names, so X and Y may name the same band.
        final JComboBox rChanList = new JComboBox(selProduct.getBandNames());
        rLbl.setLabelFor(rChanList);

        JLabel gLbl = new JLabel("Y band:");
        final JComboBox gChanList = new JComboBox(selProduct.getBandNames());
        gLbl.setLabelFor(gChanList);

        panel.add(rLbl);
        panel.add(rChanList);
        panel.add(gLbl);
        panel.add(gChanList);
        //Lay out the panel.
        SpringUtilities.makeCompactGrid(panel,
                                        2, 2,  //rows, cols
                                        6, 6,        //initX, initY
                                        6, 6);


        dlgContent.add(panel, BorderLayout.CENTER);
        final ModalDialog modalDialog = new ModalDialog(VisatApp.getApp().getMainFrame(), "Select files / bands",
                                                        ModalDialog.ID_OK_CANCEL_HELP, null);
        modalDialog.setContent(dlgContent);


        // show() blocks until the dialog closes and returns the id of the button used; only ID_OK
        // starts the computation, and any other result just returns.
        final int status = modalDialog.show();

        modalDialog.getJDialog().dispose();
        if (status == ModalDialog.ID_OK) {

            ProgressMonitorSwingWorker<int[], Object> swingWorker = new ProgressMonitorSwingWorker<int[], Object>(LDatApp
                                                                                                                          .getApp()
                                                                                                                          .getMainFrame(),
                                                                                                                  "Computing scatter plot image") {
                // These field initialisers run when the worker is constructed on the event thread,
                // so the band names chosen in the combo boxes are resolved before doInBackground
                // starts.
                Band xBand = selProduct.getBand((String) rChanList.getSelectedItem());
                Band yBand = selProduct.getBand((String) gChanList.getSelectedItem());
                Stx xBandStx = xBand.getStx();
                Stx yBandStx = yBand.getStx();
                // rasterX and rasterY are looked up again by band name and are the nodes the plot
                // is actually computed from.
                final RasterDataNode rasterX = selProduct.getRasterDataNode(xBand.getName());
                final RasterDataNode rasterY = selProduct.getRasterDataNode(yBand.getName());

                @Override
                protected int[] doInBackground(com.bc.ceres.core.ProgressMonitor pm) throws Exception {
                    // The task has 100 units and the plot call gets 70 of them through a
                    // sub-monitor; pm.done() in the finally block closes the task whether the call
                    // returns or throws.
                    pm.beginTask("Computing scatter plot image...", 100);
                    try {
                        // The returned array is later written into a 256 by 256 single-band
                        // raster, so it must hold at least 65536 values; the background Color has
                        // alpha 0, so it is fully transparent.
                        int[] scPlotImage = ProductUtils.createScatterPlotImage1(rasterX,
                                                                                 0.0f,
                                                                                 255,
                                                                                 rasterY,
                                                                                 0.0f,
                                                                                 255,
                                                                                 256,
                                                                                 256,
                                                                                 new Color(0, 0, 0, 0),
                                                                                 SubProgressMonitor.create(pm, 70));


                        return scPlotImage;

                    } finally {
                        pm.done();
                    }
                }

                @Override
                public void done() {
                    try {


                        // get() returns the array from doInBackground, or throws
                        // ExecutionException wrapping whatever was thrown there, which the catch
                        // below reports in an error dialog.
                        final int[] scImage = get();
                        // The product name joins both band names, so X band "b1" and Y band "b2"
                        // give "b1_b2"; its 256 by 256 size matches the scatter band.
                        final Product result = new Product(xBand.getName() + "_" + yBand.getName(),
                                                           "DIMAP",
                                                           256,
                                                           256,
                                                           null);
                        final Band scatterBand = new Band("scatterplot", ProductData.TYPE_UINT32, 256, 256);
                        // A banded int sample model with one band lets the int[] plot values be
                        // stored unchanged.
                        SampleModel sampleModel =
                        RasterFactory.createBandedSampleModel(DataBuffer.TYPE_INT, 256, 256, 1);
                        // Tile size equals image size with origin 0,0, so tile (0,0) is the whole
                        // image and one writable tile covers every pixel.
                        TiledImage tiledImage = new TiledImage(0, 0, 256, 256, 0, 0, sampleModel, null);

                        WritableRaster wr = tiledImage.getWritableTile(0, 0);
                        for(int h=0; h< 8; h++)
                        {
                            for(int w=0; w< 8; w++)
                            {
                              // setSamples fills band 0 over the full 256 by 256 area from scImage
                              // in row-major order.
                              wr.setSamples(0, 0, 256, 256, 0, scImage);
                            }
                        }


                        // The band takes its pixels from this image rather than from a ProductData
                        // buffer.
                        scatterBand.setSourceImage(tiledImage);
                        result.addBand(scatterBand);

                          // The palette comes from a fixed path under the application data
                          // directory; an IOException while reading it lands in the last catch,
                          // and the product is then neither added nor shown.
                          File ioDir = new File(SystemUtils.getApplicationDataDir(), "beam-ui/auxdata/color-palettes");

                            File file = new File(ioDir.getPath()+ File.separator+"spectrum_large.cpd");
                            ColorPaletteDef colorPaletteDef = ColorPaletteDef.loadColorPaletteDef(file);
                            ImageInfo targetImageInfo = ProductUtils.createImageInfo(result.getBands(),
                                                                                     false,                                                                                                                             ProgressMonitor.NULL
     );

                        // These statistics give the value range that the palette is spread over.
                        Stx stx = result.getBandAt(0).getStx(false, ProgressMonitor.NULL);
                        // With the last argument true, the palette's colour points are distributed
                        // between the band's minimum and maximum values.
                        targetImageInfo.setColorPaletteDef(colorPaletteDef, stx.getMin(), stx.getMax(), true);

                            result.getBandAt(0).setImageInfo(targetImageInfo);
                            // The product is added before the view is opened so that the band
                            // belongs to a product the application manages.
                            LDatApp.getApp().addProduct(result);
                            LDatApp.getApp().setSelectedProductNode(result);
                            LDatApp.getApp().openProductSceneView(result.getBandAt(0));


                    } catch (InterruptedException e) {
                        // InterruptedException comes from get() if the waiting thread is
                        // interrupted; it is reported like a failed computation.
                        e.printStackTrace();
                        VisatApp.getApp().showErrorDialog("Failed to create scatter plot: " + e.getMessage());
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        VisatApp.getApp().showErrorDialog("Failed to create scatter plot: " + e.getMessage());
                    } catch (IOException e) {
                          e.printStackTrace();
                          VisatApp.getApp().showErrorDialog("Failed to load colour palette: " + e.getMessage());
                      }


                }
            };
            swingWorker.execute();

        }

    }

    /**
     * Colours an index-coded band by copying the palette colours as they are; any other raster
     * gets the palette spread between its statistical minimum and maximum, passed through
     * targetRaster.scale first.
     */
    private void applyColorPaletteDef(final ColorPaletteDef colorPaletteDef, final RasterDataNode targetRaster, final ImageInfo targetImageInfo) {
                               if (isIndexCoded(targetRaster)) {
                                   targetImageInfo.setColors(colorPaletteDef.getColors());
                               } else {
                                   final Stx stx = targetRaster.getStx(false, ProgressMonitor.NULL);

                                   final Boolean autoDistribute = true;
                                   if (autoDistribute == null) {

                                       return;

                                   }
                                   targetImageInfo.setColorPaletteDef(colorPaletteDef,
                                                                      targetRaster.scale(stx.getMin()),
                                                                      targetRaster.scale(stx.getMax()),
                                                                      autoDistribute);

                               }
                           }


    /**
     * True only for a Band that has an index coding; any other RasterDataNode subtype gives false.
     */
    private boolean isIndexCoded(RasterDataNode targetRaster) {
        return targetRaster instanceof Band && ((Band) targetRaster).getIndexCoding() != null;
    }






}
