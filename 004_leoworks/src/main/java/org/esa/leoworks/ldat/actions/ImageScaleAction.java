/*
 * Resamples the bands of the selected product, or the rasters of the selected scene view, by
 * percent factors along x and y, and adds the result to the application as a new product.
 * actionPerformed shows a modal form and turns the percentages into factors. It builds a JAI Scale
 * for each image, or a SubsampleAverage when Block Average is chosen, and takes the target size
 * from the first resampled image. Geocoding is copied from the source, and for CRS geocoding its
 * image-to-map transform is stretched by the inverse factors. exportProduct and promptForFile
 * provide a DIMAP save dialog whose chooser is kept across calls.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.media.jai.Interpolation;
import javax.media.jai.InterpolationBicubic;
import javax.media.jai.InterpolationBilinear;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import org.esa.beam.dataio.dimap.DimapProductWriterPlugIn;
import org.esa.beam.framework.dataio.ProductSubsetBuilder;
import org.esa.beam.framework.dataio.ProductSubsetDef;
import org.esa.beam.framework.dataio.ProductWriterPlugIn;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.BasicApp;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductFileChooser;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.framework.ui.SpringUtilities;
import org.esa.leoworks.ldat.LWi18nSupport;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.TransformException;

public class ImageScaleAction extends ExecCommand {

    private Product sourceProduct;
    private Product targetProduct;
    private Interpolation interpMet;
    /**
     * Factors, not percents: 1 means unchanged size. They are set on each OK and reused for every
     * band and for the geocoding.
     */
    private float scalex, scaley;
    /**
     * Created on the first export and reused afterwards; later exports only swap its product and
     * clear its subset.
     */
    private ProductFileChooser fileChooser;
    private ProductWriterPlugIn writerPlugin;
    /**
     * Preference key for the last save directory, set by exportProduct before promptForFile stores
     * the chosen folder under it.
     */
    private String lastDirKey;
    File selectedFile;



    /**
     * Runs the form, parsing, resampling and geocoding steps in order; a cancel, non-numeric text,
     * a missing view or a Block Average factor above 1 ends it before a product exists.
     */
    public void actionPerformed(CommandEvent event) {

        final JPanel dlgContent = new JPanel(new BorderLayout());
        dlgContent.setBorder(BorderFactory.createEmptyBorder());



        // Create and display the form
        JPanel formPanel = new JPanel(new SpringLayout());

        JLabel sxLbl  = new JLabel("Scale X (%):");
        JTextField sxFld = new JTextField();
        sxLbl.setLabelFor(sxFld);

        JLabel syLbl  = new JLabel("Scale Y (%):");
        JTextField syFld = new JTextField();
        syLbl.setLabelFor(syFld);

        JLabel interpLbl = new JLabel("Interpolation:");
        // Indices 0 to 2 pick an interpolation through getInterpMet; index 3 switches the
        // operation to SubsampleAverage instead.
        String[] resampleMethods = { "Nearest Neighbour", "Bilinear Interpolation", "Cubic Interpolation", "Block Average"};
        JComboBox interpList =new JComboBox(resampleMethods);
        interpLbl.setLabelFor(interpList);

        JRadioButton viewSrcBtn = new JRadioButton("Displayed image");
        JRadioButton dataSrcBtn = new JRadioButton("Entire dataset");
        dataSrcBtn.setSelected(true);
        ButtonGroup srcBtnGrp = new ButtonGroup();
        srcBtnGrp.add(viewSrcBtn);
        srcBtnGrp.add(dataSrcBtn);
        JPanel srcBtnPanel = new JPanel(new GridLayout(0, 1));
        srcBtnPanel.add(viewSrcBtn);
        srcBtnPanel.add(dataSrcBtn);
        JLabel srcBtnGrpLbl = new JLabel("Target");
        srcBtnGrpLbl.setLabelFor(srcBtnPanel);


        formPanel.add(sxLbl);
        formPanel.add(sxFld);
        formPanel.add(syLbl);
        formPanel.add(syFld);
        formPanel.add(interpLbl);
        formPanel.add(interpList);
        formPanel.add(srcBtnGrpLbl);
        formPanel.add(srcBtnPanel);

        SpringUtilities.makeCompactGrid(formPanel,
                4, 2,        //rows, cols
                6, 6,        //initX, initY
                6, 6);       //xPad, yPad

        dlgContent.add(formPanel, BorderLayout.CENTER);


        final ModalDialog modalDialog = new ModalDialog(VisatApp.getApp().getMainFrame(),
                LWi18nSupport.i18n_str("Scale parameters"), ModalDialog.ID_OK_CANCEL_HELP, "LeoworksTransformations");
        modalDialog.setContent(dlgContent);


        int status = modalDialog.show();

        PlanarImage[] images;
        ParameterBlock pb;
        Band targetBand;

        int bandCount = 0;
        PlanarImage oi;

        // Default JAI operation, replaced by SubsampleAverage when index 3 is selected.
        String transMet = "Scale";
        if (status == ModalDialog.ID_OK) {

            // Percent values become factors, so 50 becomes 0.5. Empty or non-numeric text shows
            // an error message.
            try {
                scalex = Float.valueOf(sxFld.getText())/100;
                scaley = Float.valueOf(syFld.getText())/100;
            } catch (NumberFormatException e) {
                VisatApp.getApp().showErrorDialog("Please enter numeric scale values.");
                return;
            }

            int resMetInd = interpList.getSelectedIndex();
            // getInterpMet has no case for 3, so Block Average gets nearest neighbour, which the
            // SubsampleAverage parameters below do not include.
            interpMet = getInterpMet(resMetInd);
            if (interpList.getSelectedIndex() == 3) transMet = "SubsampleAverage";

            // Read after OK; updateState enables the command only when a product with bands is
            // selected.
            sourceProduct   = VisatApp.getApp().getSelectedProduct();

            String[] rasterNames;
            int[] dataTypes;
            // Both branches fill parallel arrays, indexed by band, with the source image and the
            // name and data type for the target band.
            if (dataSrcBtn.isSelected()) {

                bandCount = sourceProduct.getNumBands();
                images = new PlanarImage[bandCount];
                rasterNames = new String[bandCount];
                dataTypes = new int[bandCount];

                for (int i = 0; i < bandCount; i++) {

                    images[i] = sourceProduct.getBandAt(i).getSourceImage();
                    rasterNames[i] = sourceProduct.getBandAt(i).getName();
                    dataTypes[i] = sourceProduct.getBandAt(i).getDataType();
                }

            } else {  // displayed image

                final ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
                // Without a selected view there are no rasters, so the action stops with a
                // message.
                if (view == null) {
                    VisatApp.getApp().showErrorDialog("No image view is open.");
                    return;
                }
                final RasterDataNode[] rasters = view.getRasters();
                bandCount = rasters.length;
                images = new PlanarImage[bandCount];
                rasterNames = new String[bandCount];
                dataTypes = new int[bandCount];

                for (int i = 0; i < bandCount; i++) {

                    images[i] = rasters[i].getSourceImage();
                    rasterNames[i] = rasters[i].getName();
                    dataTypes[i] = rasters[i].getDataType();
                }
            }


            // JAI Scale parameters in order: x factor, y factor, x and y translation (zero here),
            // interpolation.
            pb = new ParameterBlock();
            pb.addSource(images[0]);
            pb.add(scalex);
            pb.add(scaley);
            pb.add(0.0F);
            pb.add(0.0F);
            pb.add(interpMet);

            // SubsampleAverage takes only the two factors, as doubles, and only downsamples, so a
            // factor above 1 stops the action with a message before any image is created.
            if (resMetInd == 3) {
                if (scalex > 1 || scaley > 1) {
                    VisatApp.getApp().showErrorDialog("Block Average accepts only scales up to 100%.");
                    return;
                }
                pb = new ParameterBlock();
                pb.addSource(images[0]);
                pb.add((double)scalex);
                pb.add((double)scaley);
            }

            // The first band is resampled on its own so that its output size fixes the product
            // dimensions; at 50% a 1000 x 800 image gives about 500 x 400.
            oi = JAI.create(transMet, pb, null);

            int width  = oi.getWidth();
            int height = oi.getHeight();

            // The name joins the factor and the method index, so 50% with cubic interpolation
            // gives the suffix _scaled0.52.
            targetProduct = new Product(sourceProduct.getName() + "_scaled" + scalex + resMetInd, "DIMAP", width, height, null);

            // Target bands keep the data type of their source raster.
            targetBand = new Band(rasterNames[0], dataTypes[0], width, height);
            targetBand.setSourceImage(oi);
            targetProduct.addBand(targetBand);

            if (images.length > 1) {

                // The remaining bands start at index 1 and reuse the first band's width and
                // height; a null image is skipped, so the target can hold fewer bands.
                for (int i = 1; i < bandCount; i++) {

                    if (images[i] != null) {

                        pb = new ParameterBlock();
                        pb.addSource(images[i]);
                        pb.add(scalex);
                        pb.add(scaley);
                        pb.add(0.0F);
                        pb.add(0.0F);
                        pb.add(interpMet);

                        if (resMetInd == 3) {
                            pb = new ParameterBlock();
                            pb.addSource(images[i]);
                            pb.add((double)scalex);
                            pb.add((double)scaley);
                        }

                        oi = JAI.create(transMet, pb, null);


                        targetBand = new Band(rasterNames[i], dataTypes[i], width, height);
                        targetBand.setSourceImage(oi);

                        targetProduct.addBand(targetBand);

                    }
                }
            }

            if (targetProduct != null) {

                // The geocoding step is the inverse factor. 50% gives 2, 30% gives 3.33, and 200%
                // gives 0.5, so target pixel n maps to source pixel n * step.
                sourceProduct.transferGeoCodingTo(targetProduct, null);
                // Only CRS geocoding is rescaled; any other geocoding stays as transferred.
                if (targetProduct.getGeoCoding() instanceof CrsGeoCoding) {
                    final CrsGeoCoding geoCoding = (CrsGeoCoding) targetProduct.getGeoCoding();
                    final AffineTransform imageToMap = geoCoding.getImageToMapTransform();
                    // scale concatenates after the existing transform, so target pixel coordinates
                    // are stretched by the step first and then mapped as before.
                    imageToMap.scale(1 / scalex, 1 / scaley);
                    try {
                        // The new geocoding spans the target size; if it cannot be built, the
                        // stack trace is printed and the transferred, unscaled geocoding remains.
                        targetProduct.setGeoCoding(new CrsGeoCoding(geoCoding.getMapCRS(), new Rectangle(width, height), imageToMap));
                    } catch (FactoryException | TransformException e) {
                        e.printStackTrace();
                    }
                }

                // The product is added to the open session rather than written to disk.
                VisatApp.getApp().addProduct(targetProduct);

            } else {
                VisatApp.getApp().showErrorDialog("The transformed product could not be created:\n");
            }



        }

    }


    /**
     * Enables the command only for a selected product with at least one band, which keeps
     * images[0] populated for the dataset source.
     */
    public void updateState(final CommandEvent event) {
        final Product product = VisatApp.getApp().getSelectedProduct();
        setEnabled(product != null && product.getNumBands() > 0);
    }


    /**
     * Maps the combo box index to a JAI interpolation; index 3 or any other value keeps the
     * nearest neighbour default. Bicubic is built with 2 subsample bits.
     */
    private Interpolation getInterpMet(int selectedIndex) {

        Object interp = new InterpolationNearest();
        switch (selectedIndex) {

            case 0:
                interp = new InterpolationNearest();
                break;

            case 1:
                interp = new InterpolationBilinear();
                break;

            case 2:
                interp = new InterpolationBicubic(2);
                break;
        }

        return (Interpolation) interp;
    }

    /**
     * Asks for a target file and writes a subset of the product as BEAM-DIMAP; a cancel, a null
     * file or a refused overwrite returns without writing. promptForFile needs the chooser and
     * lastDirKey set here first.
     */
    private void exportProduct(Product product) {

        writerPlugin = new DimapProductWriterPlugIn();
        lastDirKey = "app.file.lastSaveDir";

        File currentDir = null;
        // Falls back to the user's home folder when no last save directory is stored.
        final String currentDirPath = getVisatApp().getPreferences().getPropertyString(lastDirKey,
                SystemUtils.getUserHomeDir().getPath());
        if (currentDirPath != null) {
            currentDir = new File(currentDirPath);
        }

        if (fileChooser == null) {
            final String title = getVisatApp().getAppName() + "Save result"; /*I18N*/
            fileChooser = new ProductFileChooser(title, product);
            fileChooser.addChoosableFileFilter(writerPlugin.getProductFileFilter());
            fileChooser.setFileFilter(writerPlugin.getProductFileFilter());
            HelpSys.enableHelpKey(fileChooser, getHelpId());
        } else {
            fileChooser.setProduct(product);
            fileChooser.clearProductSubsetDef();
        }
        fileChooser.setCurrentDirectory(currentDir);

        selectedFile = promptForFile(product);
        if (selectedFile == null) {
            return;
        }

        selectedFile = createValidProductFileName(selectedFile);
        if (selectedFile == null) {
            return;
        }

        if (!getVisatApp().promptForOverwrite(selectedFile)) {
            return;
        }

        // A subset from the chooser is used if present; otherwise a new definition named after the
        // chosen file is created.
        final ProductSubsetDef productSubsetDef;
        if (fileChooser.getProductSubsetDef() != null) {
            productSubsetDef = fileChooser.getProductSubsetDef();
        } else {
            productSubsetDef = new ProductSubsetDef();
            productSubsetDef.setSubsetName(selectedFile.getName());
        }

        final String subsetName = productSubsetDef.getSubsetName();

        try {
            product = ProductSubsetBuilder.createProductSubset(product, productSubsetDef,
                    subsetName, null);
        } catch (IOException e) {
            getVisatApp().showErrorDialog(
                    "An I/O error occured while creating the product subset:\n" + e.getMessage()); /*I18N*/
            return;
        }


        // Writes the subset, not the product passed in, to the chosen file.
        getVisatApp().writeProduct(product, selectedFile, "BEAM-DIMAP", true);


    }


    /**
     * Allows subclasses to change the file name.
     *
     * @return the valid product file name
     */
    protected File createValidProductFileName(File file) {
        return file;
    }

    /**
     * Shows the chooser and returns its file only on approval, saving an approved file's parent
     * folder as the next start directory; a cancel returns null.
     */
    protected File promptForFile(Product product) {
        final BasicApp.MainFrame parent = getVisatApp().getMainFrame();
        if (fileChooser.showDialog(parent, null) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            if (selectedFile != null) {
                if (selectedFile.getParent() != null) {
                    getVisatApp().getPreferences().setPropertyString(lastDirKey,
                            selectedFile.getParent());
                }
            }
            return selectedFile;
        }
        return null;
    }





    private static VisatApp getVisatApp() {
        return VisatApp.getApp();
    }




}
