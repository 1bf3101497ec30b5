/*
 * Rotates the bands of the selected product, or the rasters of the selected scene view, by an
 * angle the user enters, and saves the result as a new DIMAP product. actionPerformed shows a
 * modal form and reads the angle, the interpolation, the size option and the source choice. It
 * then derives a target canvas size and builds a JAI Translate followed by a Rotate for each
 * source image. Geocoding is copied only when the size is kept. exportProduct then asks for a file
 * through a chooser that is created once and reused, and writes a subset of the product through
 * the application.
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

/**
 * Command whose fields carry values from one actionPerformed run into exportProduct and
 * promptForFile; updateState decides when it can be invoked.
 */
public class ImageRotateAction extends ExecCommand {

    private Product sourceProduct;
    private Product targetProduct;
    /**
     * Holds degrees only while the text is parsed; after the OK branch converts it, it holds
     * radians and is passed unchanged to JAI Rotate.
     */
    private Float angle = (float) 0.0;
    private Interpolation interpMethod;
    private String formatName;
    /**
     * Created on the first export and reused afterwards, so later exports only swap its product
     * and clear its subset definition.
     */
    private ProductFileChooser fileChooser;
    private ProductWriterPlugIn writerPlugin;
    /**
     * Preference key for the last save directory; exportProduct sets it before promptForFile,
     * which stores the chosen file's parent folder under it.
     */
    private String lastDirKey;
    File selectedFile;

    /**
     * Read from the checkbox on each OK before use; the checkbox starts unchecked, so by default
     * the canvas is enlarged to the rotated bounding box.
     */
    boolean keepSize = true;
    boolean allData  = true;



    /**
     * Runs the form, parsing, size calculation, image chain, geocoding and export in that order;
     * cancelling the dialog, an invalid angle or a missing view ends it before any product is
     * built.
     */
    public void actionPerformed(CommandEvent event) {

        final JPanel dlgContent = new JPanel(new BorderLayout());
        dlgContent.setBorder(BorderFactory.createEmptyBorder());


        // Create and display the form
        JPanel formPanel = new JPanel(new SpringLayout());


        JLabel angleLbl = new JLabel(LWi18nSupport.i18n_str("Angle:"));
        JTextField angleFld = new JTextField();
        angleLbl.setLabelFor(angleFld);

        JCheckBox keepSizeCB = new JCheckBox();
        JLabel keepSizeLabel = new JLabel("Keep size and gecoding");
        keepSizeLabel.setLabelFor(keepSizeCB);

        JLabel interpLbl = new JLabel(LWi18nSupport.i18n_str("Interpolation"));
        // The array order matters: getInterpMet maps the selected index 0, 1 and 2 to nearest
        // neighbour, bilinear and bicubic.
        String[] resampleMethods = {"Nearest Neighbour", "Bilinear Interpolation", "Cubic Interpolation"};
        JComboBox interpList = new JComboBox(resampleMethods);
        interpLbl.setLabelFor(interpList);

        JRadioButton viewSrcBtn = new JRadioButton("Displayed image");
        JRadioButton dataSrcBtn = new JRadioButton("Entire dataset");
        // Entire dataset is the default source; the view branch runs only when the other button is
        // chosen.
        dataSrcBtn.setSelected(true);
        ButtonGroup srcBtnGrp = new ButtonGroup();
        srcBtnGrp.add(viewSrcBtn);
        srcBtnGrp.add(dataSrcBtn);
        JPanel srcBtnPanel = new JPanel(new GridLayout(0, 1));
        srcBtnPanel.add(viewSrcBtn);
        srcBtnPanel.add(dataSrcBtn);
        JLabel srcBtnGrpLbl = new JLabel("Target");
        srcBtnGrpLbl.setLabelFor(srcBtnPanel);

        formPanel.add(angleLbl);
        formPanel.add(angleFld);
        formPanel.add(interpLbl);
        formPanel.add(interpList);
        formPanel.add(keepSizeLabel);
        formPanel.add(keepSizeCB);
        formPanel.add(srcBtnGrpLbl);
        formPanel.add(srcBtnPanel);


        // Four rows of label and control pairs, matching the eight components added above in that
        // order.
        SpringUtilities.makeCompactGrid(formPanel,
                4, 2,        //rows, cols
                6, 6,        //initX, initY
                6, 6);       //xPad, yPad

        dlgContent.add(formPanel, BorderLayout.CENTER);


        final ModalDialog modalDialog = new ModalDialog(VisatApp.getApp().getMainFrame(),
                LWi18nSupport.i18n_str("Rotate parameters"), ModalDialog.ID_OK_CANCEL_HELP, "LeoworksTransformations");
        modalDialog.setContent(dlgContent);



        int status = modalDialog.show();
        PlanarImage[] images;
        double angleGrad = 0.0;
        if (status == ModalDialog.ID_OK) {

            // Read only after OK, so the product selected at that moment is the one rotated;
            // updateState enables the command only when a product with bands is selected.
            sourceProduct = VisatApp.getApp().getSelectedProduct();
            try {
                angle = Float.valueOf(angleFld.getText());
            } catch (NumberFormatException e) {
                VisatApp.getApp().showErrorDialog("Invalid angle: " + angleFld.getText());
                return;
            }
            angleGrad = angle;
            // The dialog takes degrees but JAI Rotate expects radians, so 90 becomes about 1.5708.
            // angleGrad keeps the degree value for the size calculation. Empty or non-numeric text
            // makes Float.valueOf throw NumberFormatException, which is reported in an error dialog.
            angle = (float) (angle * Math.PI / 180.0);

            interpMethod = getInterpMet(interpList.getSelectedIndex());
            keepSize = keepSizeCB.isSelected();

            int bandCount = 0;
            String[] rasterNames;
            int[] dataTypes;

            // Each branch fills three parallel arrays indexed by band: the source image, and the
            // name and data type the target band will get.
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
                // Without a selected view there are no rasters to rotate, so the action stops with
                // a message.
                if (view == null) {
                    VisatApp.getApp().showErrorDialog("No image view is selected.");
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

            // The first image sets the reference size for the canvas and for the translation
            // offsets, so every image is placed as if it had that size.
            int oldWidth = images[0].getWidth();
            int oldHeight = images[0].getHeight();

            double width = 0.0;
            double height = 0.0;

            // Keeping the size keeps the original canvas, so the translation below is zero and the
            // rotated corners fall outside it.
            if (keepSize) {
                width = oldWidth;
                height = oldHeight;
            } else {

                // The remainder of the angle after division by 90 gives the bounding box, whose
                // sides swap in the 2nd and 4th quadrants. For example, a 100 x 50 image at 30
                // degrees gives a width of 100*0.866 + 50*0.5 = 111.6 and a height of
                // 50*0.866 + 100*0.5 = 93.3, at 120 degrees 93.3 x 111.6. The product size rounds
                // these up to 112 x 94.
                double nAngle = (float) (((angleGrad % 90.0) + 90.0) % 90.0 * Math.PI / 180);
                width  = Math.abs(oldWidth * Math.cos(nAngle) + oldHeight * Math.sin(nAngle));
                height = Math.abs(oldHeight * Math.cos(nAngle) + oldWidth * Math.sin(nAngle));
                // floorMod keeps the quadrant test correct for negative angles: -30 gives
                // floor(-0.33) = -1, which is odd, and nAngle 60, so 93.3 x 111.6 swaps to 111.6 x
                // 93.3, the same box as +30.
                if (Math.floorMod((long) Math.floor(angleGrad / 90.0), 2L) == 1) {
                    double swapped = width;
                    width = height;
                    height = swapped;
                }


                double diagLen = Math.sqrt(oldWidth * oldWidth + oldHeight * oldHeight);
            }

            // Dimensions are rounded up so that the whole bounding box fits; the same rounded
            // values size every layout and band below.
            targetProduct = new Product(sourceProduct.getName() + "_rotated", "DIMAP", (int) Math.ceil(width), (int) Math.ceil(height), null);


            // A band whose source image is null gets no target band, so the target can hold fewer
            // bands than the source.
            for (int i = 0; i < bandCount; i++) {

                if (images[i] != null) {

                    // The shift puts the image centre on the canvas centre: for 100 x 50 on a
                    // 111.6 x 93.3 canvas the offsets are 5.8 and 21.65, which move the centre
                    // (50, 25) to (55.8, 46.65).
                    ParameterBlock pbT = new ParameterBlock();
                    pbT.addSource(images[i]);
                    pbT.add((float) ((width - oldWidth) / 2.0D));
                    pbT.add((float) ((height - oldHeight) / 2.0D));
                    // The layout hint asks JAI for an output of the rounded canvas size.
                    ImageLayout layoutT = new ImageLayout();
                    layoutT.setWidth((int) Math.ceil(width));
                    layoutT.setHeight((int) Math.ceil(height));

                    RenderingHints rhT = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layoutT);
                    PlanarImage oiT = JAI.create("Translate", pbT, rhT);

                    // Rotate takes the pivot x and y, the angle in radians and the interpolation,
                    // in that order; pivoting on the canvas centre keeps the shifted image
                    // centred.
                    ParameterBlock pb = new ParameterBlock();
                    pb.addSource(oiT);
                    pb.add((float) (width / 2.0D));
                    pb.add((float) (height / 2.0D));
                    pb.add(angle);
                    pb.add(interpMethod);

                    ImageLayout layout = new ImageLayout();
                    layout.setWidth((int) Math.ceil(width));
                    layout.setHeight((int) Math.ceil(height));

                    RenderingHints rh = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);

                    PlanarImage oi = JAI.create("Rotate", pb, rh);
                    // Every target band is declared with the data type of its source
                    // raster.
                    Band targetBand = new Band(rasterNames[i], dataTypes[i], (int) Math.ceil(width), (int) Math.ceil(height));
                    // The band takes its pixels from the two-step JAI chain rather than from a
                    // computed copy.
                    targetBand.setSourceImage(oi);

                    targetProduct.addBand(targetBand);
                }
            }

            // Geocoding is copied only when the canvas keeps the source dimensions; an enlarged
            // product is exported without it.
            if (keepSize) {

                sourceProduct.transferGeoCodingTo(targetProduct, null);

            }


            if (targetProduct != null) {

                // The product goes straight to the save dialog and is not added to the open
                // session.
                exportProduct(targetProduct);

            } else {
                VisatApp.getApp().showErrorDialog("The transformed product could not be created:\n");
            }
        }


    }

    /**
     * Maps the combo box index to a JAI interpolation; an index outside 0 to 2 keeps the nearest
     * neighbour default. The bicubic variant is built with 2 subsample bits.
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
     * Enables the command only when a product is selected and it has at least one band, which
     * keeps images[0] in actionPerformed populated for the dataset source.
     */
    public void updateState(final CommandEvent event) {
        final Product product = VisatApp.getApp().getSelectedProduct();
        setEnabled(product != null && product.getNumBands() > 0);
    }

    /**
     * Asks for a target file and writes the product as BEAM-DIMAP; a cancel, a null file or a
     * refused overwrite returns without writing. The chooser and lastDirKey must be set here
     * first, because promptForFile relies on both.
     */
    private void exportProduct(Product product) {

        writerPlugin = new DimapProductWriterPlugIn();
        lastDirKey = "app.file.lastSaveDir";

        File currentDir = null;
        // The last save directory falls back to the user's home folder when no preference is
        // stored.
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

        // A subset chosen in the chooser is used; otherwise a new definition named after the
        // chosen file is built.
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


        // Writes the subset built from the definition, not the product passed in, to the chosen
        // file.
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
     * Shows the chooser and returns its file only on approval, storing an approved file's parent
     * folder as the next start directory; a cancel returns null, which exportProduct treats as an
     * abort.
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
