/*
 * Fills four combo boxes with every band of the open image products as "product:band" text, then
 * maps the chosen entries back to bands. After a size check it runs RGB2IHS on the four images and
 * splits its three-band result with JAI bandselect. It then builds a product sized to the pan
 * image, carrying the pan product's geocoding and metadata. updateState enables the action only
 * when the selected product has bands. The imageProducts field is refilled on each run.
 */
package org.esa.leoworks.operator.colorspacetrans;

import java.awt.BorderLayout;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.util.ProductUtils;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.actions.AbstractVisatAction;
import org.esa.leoworks.framework.ui.SpringUtilities;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.LWi18nSupport;
import org.esa.leoworks.nest.operator.RGB2IHS;

/**
 * Lets the user pick red, green, blue and pan bands from open non-shapefile products. It runs
 * RGB2IHS on them and adds a three-band result product.
 */
public class RGB2IHSOpAction extends AbstractVisatAction {
    /**
     * Has one slot per open product. Non-shapefile products are packed from index 0 and the
     * remaining slots stay null, which is why later loops skip nulls.
     */
    private Product imageProducts[];

    /**
     * Compared ignoring case with each product's type to leave shapefiles out of the band lists.
     */
    private static final String SHAPEFILE = "shapefile";

	/**
	 * Splits at the last colon, so a product name that contains colons still resolves; for example
	 * "scene:1:B3" gives product "scene:1" and band "B3". The product is then looked up by name in
	 * the product manager.
	 */
	private Band getBand(JComboBox cb){
		String s = (String) cb.getSelectedItem();
		int mid = s.lastIndexOf(":");
		String pName = s.substring(0, mid);
		String bName = s.substring(mid+1);
		Product p = VisatApp.getApp().getProductManager().getProduct(pName);
		Band b = p.getBand(bName);
		return b;
	}

	/**
	 * Uses the same last-colon split as getBand but keeps only the product name, so it returns the
	 * product that owns the chosen band.
	 */
	private Product getProduct(JComboBox cb){
		String s = (String) cb.getSelectedItem();
		int mid = s.lastIndexOf(":");
		String pName = s.substring(0, mid);
		Product p = VisatApp.getApp().getProductManager().getProduct(pName);
		return p;
	}
    @Override
	public void updateState(CommandEvent event) {
    	// Looks only at the selected product, although the dialog lists bands from every open
    	// product.
    	Product product = VisatApp.getApp().getSelectedProduct();
		setEnabled(product != null && product.getNumBands() > 0);
	}
    
	@SuppressWarnings("all")
	public void actionPerformed(CommandEvent event) {
		final JPanel dlgContent = new JPanel(new BorderLayout());
		dlgContent.setBorder(BorderFactory.createEmptyBorder());

        Product[] allProducts = VisatApp.getApp().getProductManager().getProducts();
        // With no products open there is nothing to list, so the dialog is never built.
        if (allProducts.length == 0) {
            VisatApp.getApp().showErrorDialog("You need to have at least one dataset open");
            return;
        }
        this.imageProducts = new Product[allProducts.length];
        int i = 0;
        // i counts the kept products, so if there are three products with the second a shapefile,
        // the result is slots 0 and 1 filled and slot 2 null.
        for(Product p : allProducts){
            if (!p.getProductType().equalsIgnoreCase(SHAPEFILE)) {
                imageProducts[i] = p;
                i++;
            }
        }
        // Because matches are packed from index 0, slot 0 is null exactly when every open product
        // is a shapefile.
        if (imageProducts[0] == null) {
            VisatApp.getApp().showErrorDialog("At least two image datasets need to be available");
            return;
        }

        final JPanel p2 = new JPanel(new SpringLayout());

        final JLabel rLbl = new JLabel(LWi18nSupport.i18n_str("red.band", new Object[0]));
        final JComboBox rChanList = new JComboBox();
        rLbl.setLabelFor(rChanList);
        
        final JLabel gLbl = new JLabel(LWi18nSupport.i18n_str("green.band", new Object[0]));
        final JComboBox gChanList = new JComboBox();
        gLbl.setLabelFor(gChanList);
        
        final JLabel bLbl = new JLabel(LWi18nSupport.i18n_str("blue.band", new Object[0]));
        final JComboBox bChanList = new JComboBox();
        bLbl.setLabelFor(bChanList);
        
        final JLabel pLbl = new JLabel(LWi18nSupport.i18n_str("pan.band", new Object[0]));
        final JComboBox pChanList = new JComboBox();
        pLbl.setLabelFor(pChanList);

        // Every combo gets the same full list, so any band can fill any role, and each box starts
        // on the first entry added.
        for(Product p : this.imageProducts){
        	if(p != null){
        		Band[] bands = p.getBands();
        		for(Band b: bands){
        			String listItem = p.getName()+":"+b.getName(); 
        			rChanList.addItem(listItem);
        			gChanList.addItem(listItem);
        			bChanList.addItem(listItem);
        			pChanList.addItem(listItem);
        		}
        	}
        }
        // Place labels and combo boxes in the container
        p2.add(rLbl);
        p2.add(rChanList);
        p2.add(gLbl);
        p2.add(gChanList);
        p2.add(bLbl);
        p2.add(bChanList);
        p2.add(pLbl);
        p2.add(pChanList);
        
        // Plot the container
        SpringUtilities.makeCompactGrid(p2, 4, 2, 6, 6, 6, 6);

		// Add the whole container to the dialog
        dlgContent.add(p2, BorderLayout.CENTER);

		// Initiate the modal dialog
		final ModalDialog modalDialog = new ModalDialog(VisatApp.getApp().getMainFrame(),
                LWi18nSupport.i18n_str("select.files.bands", new Object[0]),
                ModalDialog.ID_OK_CANCEL | ModalDialog.ID_HELP, "LeoworksPanSharpening");
		modalDialog.setContent(dlgContent);
		// Blocks until the dialog closes and returns the id of the button used; the dialog is
		// disposed whatever the answer.
		int status = modalDialog.show();
		modalDialog.getJDialog().dispose();
		// Get the stuff out of the container
		if (status == ModalDialog.ID_OK) { 
            Band rBand = getBand(rChanList);
            Band gBand = getBand(gChanList);
            Band bBand = getBand(bChanList);
            Band pBand = getBand(pChanList);
            //the colour bands must have equal heights and the pan band may not be narrower than the red band
            if(rBand.getRasterHeight() != gBand.getRasterHeight() ||
                    rBand.getRasterHeight() != bBand.getRasterHeight() ||
                    rBand.getRasterWidth() > pBand.getRasterWidth()){
                VisatApp.getApp().showErrorDialog(LWi18nSupport.i18n_str(
                        "wrong.channel.configuration.please.select.appropriate.bands", new Object[0]));
                return;
            }

            // The output takes its name from the red band's product, and its geocoding and
            // metadata from the pan band's product.
            Product panProduct = this.getProduct(pChanList);
            Product xsProduct = this.getProduct(rChanList);
            //get the image band references
            PlanarImage iRed = rBand.getSourceImage();
            PlanarImage iGreen = gBand.getSourceImage();
            PlanarImage iBlue = bBand.getSourceImage();
            PlanarImage panImage = pBand.getSourceImage();
            //transform to IHS
            RGB2IHS rgb2ihs = null;
            // Any exception from the constructor is shown with its message, and nothing is added.
            try {
                rgb2ihs = new RGB2IHS(iRed, iGreen, iBlue, panImage);
            } catch (Exception e) {
                VisatApp.getApp().showErrorDialog(LWi18nSupport.i18n_str("error.appying.operator", new Object[0])
                        + e.getMessage());
                return;
            }

            // The output size follows the pan image, not the colour bands.
            int width = panImage.getWidth();
            int height = panImage.getHeight();
            //copy each of the RGB bands (now IHS) into the result product.
            //copy metadata and geocoding from one of the input_cs products (the pan) into the result
            PlanarImage[] resultBands = new PlanarImage[3];

            // bandselect with a one-element index array keeps that single band; for example, band
            // = 1 yields the second band of the final image.
            for (int band = 0; band < 3; band++) {
                ParameterBlock pb = new ParameterBlock();
                pb.addSource(rgb2ihs.getFinalImage());
                pb.add(new int[]{band});
                resultBands[band] = JAI.create("bandselect", pb);
            }
            // The first band's sample size in the red image picks the type: 8 bits or fewer keeps
            // UINT8, while 12 or 16 bits gives UINT16.
            int newProdDataType = ProductData.TYPE_UINT8;
            if (iRed.getSampleModel().getSampleSize()[0] > 8){
                newProdDataType = ProductData.TYPE_UINT16;
            }
            //RGB to IHS transform product
            Product result = new Product(xsProduct.getName() + "_psp", "DIMAP", width, height, null);
            ProductUtils.copyGeoCoding(panProduct, result);
            ProductUtils.copyMetadata(panProduct, result);
            Band b = new Band(LWi18nSupport.i18n_str("red", new Object[0]), newProdDataType, width, height);
            b.setSourceImage(resultBands[0]);
            result.addBand(b);
            b = new Band(LWi18nSupport.i18n_str("green", new Object[0]), newProdDataType, width, height);
            b.setSourceImage(resultBands[1]);
            result.addBand(b);
            b = new Band(LWi18nSupport.i18n_str("blue", new Object[0]), newProdDataType, width, height);
            b.setSourceImage(resultBands[2]);
            result.addBand(b);

            // Adds the product and selects it so it becomes the current product in the
            // application.
            LDatApp.getApp().addProduct(result);
			LDatApp.getApp().setSelectedProductNode(result);
		}
	}

}
