/*
 * Shifts the bands of the selected product, or the rasters of the selected scene view, by X and Y
 * offsets entered by the user, using the JAI "Translate" operation, and saves the result as a new
 * DIMAP product. actionPerformed shows the parameter dialog and stores the offsets, interpolation
 * and keep-size choice in fields. It then builds one translated image per source raster, wraps
 * each as a band of a new product and hands that product to exportProduct. exportProduct prepares
 * a file chooser that is created once and reused, asks for a file through promptForFile and
 * createValidProductFileName, confirms any overwrite and writes the product. updateState enables
 * the command only when the selected product has at least one band.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.media.jai.ImageLayout;
import javax.media.jai.Interpolation;
import javax.media.jai.InterpolationBicubic;
import javax.media.jai.InterpolationBilinear;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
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

public class ImageTranslateAction extends ExecCommand   {
    /**
     * Product selected in the application when OK is pressed; its name is reused for the target,
     * and with keepSize its geo-coding is copied too.
     */
    private Product sourceProduct;
    /**
     * Product assembled from the translated images on the last run; it is handed to exportProduct
     * rather than added to the application.
     */
    private Product targetProduct;

    /**
     * Interpolation given to every Translate call on a run, chosen from the combo box index by
     * getInterpMet.
     */
    private Interpolation interpMet;
    /**
     * X offset as typed in the dialog; it is passed to Translate as the first parameter after the
     * source, and scaley as the second.
     */
    private float scalex;
    private float scaley;
    /**
     * When true, the target keeps the source width and height and receives the geo-coding of the
     * source product.
     */
    boolean keepSize = true;


    /**
     * Created on the first export and reused afterwards; later exports only swap in the new
     * product and clear the old subset definition.
     */
    private  ProductFileChooser fileChooser;
    /**
     * Replaced with a new DIMAP writer plug-in on each export; it supplies the file filter shown
     * in the chooser.
     */
    private  ProductWriterPlugIn writerPlugin;
    /**
     * Preference key under which the directory of the last chosen save file is stored by
     * promptForFile and read back by exportProduct.
     */
    private  String lastDirKey;

    /**
     * Output file of the last export, or null once the user has cancelled or
     * createValidProductFileName rejected the name.
     */
    File selectedFile;

    boolean allData = true;

    /**
     * The dialog is modal, so nothing after show() runs until the user closes it, and any result
     * other than OK ends the method with no changes.
     */
    @Override
    public void actionPerformed(CommandEvent event) {

        final JPanel dlgContent = new JPanel(new BorderLayout());
        dlgContent.setBorder(BorderFactory.createEmptyBorder());


        JPanel formPanel = new JPanel(new SpringLayout());
        JLabel rLbl  = new JLabel("Translate X:");
        JTextField sxFld = new JTextField();
        rLbl.setLabelFor(sxFld);

        JLabel bLbl  = new JLabel("Translate y:");
        JTextField syFld = new JTextField();
        bLbl.setLabelFor(syFld);

        // The box starts unticked, so keepSize becomes false unless the user ticks it, even though
        // the field itself starts as true.
        JCheckBox keepSizeCB =  new JCheckBox();
        JLabel keepSizeLabel  = new JLabel("Keep size and gecoding");
        keepSizeLabel.setLabelFor(keepSizeCB);

        JLabel gLbl  = new JLabel("Interpolation:");
        String[] resampleMethods = {"Nearest Neighbour", "Bilinear Interpolation", "Cubic Interpolation"};
        // getInterpMet maps the selected index to an interpolation, so these entries must stay in
        // the order of its cases 0, 1 and 2.
        JComboBox interpList = new JComboBox(resampleMethods);
        gLbl.setLabelFor(interpList);

        JRadioButton viewSrcBtn = new JRadioButton("Displayed image");
        JRadioButton dataSrcBtn = new JRadioButton("Entire dataset");

        // Entire dataset is preselected, and both buttons share one group, so exactly one of the
        // two is selected when OK is pressed.
        dataSrcBtn.setSelected(true);

        final ButtonGroup srcBtnGrp = new ButtonGroup();
        srcBtnGrp.add(viewSrcBtn);
        srcBtnGrp.add(dataSrcBtn);


        JPanel pnl = new JPanel(new GridLayout(0, 1));
        pnl.add(viewSrcBtn);
        pnl.add(dataSrcBtn);


        final JLabel srcBtnGrpLbl = new JLabel("Target");
        srcBtnGrpLbl.setLabelFor(pnl);

        formPanel.add(rLbl);
        formPanel.add(sxFld);

        formPanel.add(bLbl);
        formPanel.add(syFld);

        formPanel.add(srcBtnGrpLbl);
        formPanel.add(pnl);


        formPanel.add(keepSizeCB);
        formPanel.add(keepSizeLabel);

        formPanel.add(gLbl);
        formPanel.add(interpList);

        // The grid is 5 rows by 2 columns, so each row must add exactly two components in this
        // order or makeCompactGrid places them wrongly.
        SpringUtilities.makeCompactGrid(formPanel,
                5, 2,  //rows, cols
                6, 6,        //initX, initY
                6, 6);      //xPad, yPad

        dlgContent.add(formPanel, BorderLayout.CENTER);

        ModalDialog modalDialog = new ModalDialog(VisatApp.getApp().getMainFrame(), LWi18nSupport.i18n_str("Translate parameters"), 161, "LeoworksTransformations");
        modalDialog.setContent(dlgContent);
        int status = modalDialog.show();
        if (status == ModalDialog.ID_OK) {                // ok was hit
            try {
                // Float.valueOf throws NumberFormatException for text such as "abc" or "1,5",
                // which ends the action after an error dialog; "2.5" becomes 2.5f.
                scalex= Float.valueOf(sxFld.getText());
                scaley = Float.valueOf(syFld.getText());
            } catch (NumberFormatException e) {
                VisatApp.getApp().showErrorDialog("Invalid translate value:\n" + e.getMessage());
                return;
            }

            keepSize = keepSizeCB.isSelected();

            interpMet = getInterpMet(interpList.getSelectedIndex());

            int ni = 0;
            PlanarImage[] images;
            String[] rasterNames;
            int[] dataTypes;

            // Read only after OK, so it is the product that is selected when the dialog closes.
            sourceProduct = VisatApp.getApp().getSelectedProduct();

            // The three arrays are filled in step, so index i names the same raster in each;
            // Entire dataset takes every band of the product in band order.
            if (dataSrcBtn.isSelected()) {
                ni = sourceProduct.getNumBands();
                images = new PlanarImage[ni];
                rasterNames = new String[ni];
                dataTypes = new int[ni];
                for (int i =0; i < ni; i++) {

                    // The cast requires getSourceImage to return a PlanarImage; any other image
                    // type throws ClassCastException here.
                    images[i] = (PlanarImage)sourceProduct.getBandAt(i).getSourceImage();
                    rasterNames[i] = sourceProduct.getBandAt(i).getName();
                    dataTypes[i] = sourceProduct.getBandAt(i).getDataType();
                }
            }
             else {
                ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
                if (view == null) {
                    VisatApp.getApp().showErrorDialog("No image is displayed.");
                    return;
                }
                RasterDataNode rasters[] = view.getRasters();
                ni = rasters.length;
                images = new PlanarImage[ni];
                rasterNames = new String[ni];
                dataTypes = new int[ni];

                for (int i = 0; i < ni; i++) {

                    images[i] =(PlanarImage) rasters[i].getSourceImage();
                    rasterNames[i] = rasters[i].getName();
                    dataTypes[i] = rasters[i].getDataType();
                }
            }

            // The first raster is translated separately because its tile size sets the layout hint
            // shared by all bands, and its result sets the target size.
            ParameterBlock pb = new ParameterBlock();
            pb.addSource(images[0]);

            // The JAI Translate operation expects its parameters in this order: X offset, Y
            // offset, then interpolation.
            pb.add(scalex);
            pb.add(scaley);
            pb.add(interpMet);

            // Output tiles keep the tile size of the first source image, and the same hints are
            // reused for every later band.
            ImageLayout layout = new ImageLayout();
            layout.setTileWidth(images[0].getTileWidth());
            layout.setTileHeight(images[0].getTileHeight());
            RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
            PlanarImage oi = JAI.create("Translate", pb, rh);

            // Without keepSize the target takes the width and height of the translated first
            // image; with it, the first source image's width and height are used.
            int width = oi.getWidth();
            int height = oi.getHeight();

            if (keepSize) {
                width = images[0].getWidth();
                height = images[0].getHeight();
            }


            // The product is named after the source with a suffix, so a source called "scene"
            // gives "scene_translated".
            targetProduct = new Product(sourceProduct.getName() + "_translated", "DIMAP", width, height, null);
            // Every target band is created with the data type of its source raster.
            Band targetBand = new Band(rasterNames[0], dataTypes[0], width, height);
            targetBand.setSourceImage(oi);
            targetProduct.addBand(targetBand);

            // Later rasters each get a new parameter block but reuse the offsets, interpolation
            // and layout hints; null images are skipped, so the target can end up with fewer bands
            // than there are sources.
            if (images.length > 1) {
                for (int i = 1; i < ni; i++) {
                    if (images[i] != null) {

                        pb = new ParameterBlock();
                        pb.addSource(images[i]);
                        pb.add(scalex);
                        pb.add(scaley);
                        pb.add(interpMet);

                        oi = JAI.create("Translate", pb, rh);

                        // Each band takes the same width and height as the first target band, so
                        // all bands of the product share one raster size.
                        targetBand = new Band(rasterNames[i], dataTypes[i], width, height);
                        targetBand.setSourceImage(oi);
                        targetProduct.addBand(targetBand);

                    }
                }
            }


            // The geo-coding comes from sourceProduct.
            if (keepSize) {
                    sourceProduct.transferGeoCodingTo(targetProduct, null);
            }

            if (targetProduct != null) {
                exportProduct(targetProduct);
            } else {
                VisatApp.getApp().showErrorDialog("The transformed product could not be created:\n");
            }

        }
    }

    public void updateState(CommandEvent event) {
        // Requiring at least one band means that in Entire dataset mode actionPerformed always has
        // a first band to translate.
        final Product product = VisatApp.getApp().getSelectedProduct();
        setEnabled(product != null && product.getNumBands() > 0);
    }


    /**
     * Maps the combo index to a JAI interpolation: 0 is nearest neighbour, 1 is bilinear and 2 is
     * bicubic with 2 subsample bits. Any other index, such as -1 when nothing is selected, keeps
     * the nearest neighbour default.
     */
    private Interpolation getInterpMet(int selectedIndex) {
        Interpolation interpolation = new InterpolationNearest();
        switch (selectedIndex)
        {
        case 0:
            interpolation = new InterpolationNearest();
            break;
        case 1:
            interpolation = new InterpolationBilinear();
            break;
        case 2:
            interpolation = new InterpolationBicubic(2);
            break;
        }

        return interpolation;
    }

    private void exportProduct(Product product) {

        // The writer plug-in and the key are set on each call, before promptForFile reads
        // lastDirKey to store the chosen directory.
        writerPlugin = new DimapProductWriterPlugIn();
        lastDirKey = "app.file.lastSaveDir";

        File currentDir = null;
        // Falls back to the user home directory when no save directory has been stored yet.
        final String currentDirPath = getVisatApp().getPreferences().getPropertyString(lastDirKey,
                SystemUtils.getUserHomeDir().getPath());
        if (currentDirPath != null) {
            currentDir = new File(currentDirPath);
        }

        // On the first call the chooser is built with the DIMAP filter selected and the help key
        // bound; later calls reuse it for the new product.
        if (fileChooser == null) {

            String title = getVisatApp().getAppName()
                    + "Save result";
            fileChooser = new ProductFileChooser(title,
                    product);
            fileChooser.addChoosableFileFilter(writerPlugin.getProductFileFilter());
            fileChooser.setFileFilter(writerPlugin.getProductFileFilter());

            HelpSys.enableHelpKey(fileChooser, getHelpId());
        } else {
            fileChooser.setProduct(product);
            fileChooser.clearProductSubsetDef();
        }
        fileChooser.setCurrentDirectory(currentDir);

        // Three steps can each end the export without writing: cancelling the chooser,
        // createValidProductFileName returning null, or the user refusing to overwrite.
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

        // Without a subset chosen in the chooser, an empty definition is used and named after the
        // file, so out.dim gives the subset name out.dim.
        ProductSubsetDef productSubsetDef;
        if (fileChooser.getProductSubsetDef() != null) {
            productSubsetDef = fileChooser.getProductSubsetDef();
        } else {
            productSubsetDef = new ProductSubsetDef();
            productSubsetDef.setSubsetName(selectedFile.getName());
        }

        final String subsetName = productSubsetDef.getSubsetName();

        // On IOException an error is shown and nothing is written.
        try {
            try {
                // The subset copy built here replaces product, so that copy, not the translated
                // target itself, is what gets written.
                product = ProductSubsetBuilder.createProductSubset(product, productSubsetDef, subsetName, null);
            } catch (IOException e) {
                getVisatApp().showErrorDialog(
                        "An I/O error occured while creating the product subset:\n"
                        + e.getMessage());
                return;
            }
        } catch (Throwable e) {
            throw e;
        }
        getVisatApp().writeProduct(product, selectedFile, "BEAM-DIMAP", true);
    }

    /**
     * Returns the file unchanged; an override can adjust the name, and returning null makes
     * exportProduct stop without writing.
     */
    protected File createValidProductFileName(File file) {
        return file;
    }

    /**
     * Needs fileChooser to be set, which exportProduct does first. On approval it stores the
     * parent directory of the chosen file under lastDirKey, so the next export starts there; on
     * cancel it returns null.
     */
    protected File promptForFile(Product product) {
        final BasicApp.MainFrame parent = getVisatApp().getMainFrame();
        if (fileChooser.showDialog(parent, null) == JFileChooser.APPROVE_OPTION) {
            final File selectedFile = fileChooser.getSelectedFile();
            if (selectedFile != null && selectedFile.getParent() != null) {
                getVisatApp().getPreferences().setPropertyString(lastDirKey, selectedFile.getParent());
            }
            return selectedFile;
        }
        return null;
    }

    private static VisatApp getVisatApp() {
        return VisatApp.getApp();
    }


}
