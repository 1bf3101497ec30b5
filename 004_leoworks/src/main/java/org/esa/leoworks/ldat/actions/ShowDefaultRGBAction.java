/*
 * Builds an RGB scene view from the first three bands of the selected product and opens it in a
 * new internal frame. actionPerformed sets a status-bar message and submits a progress-monitored
 * SwingWorker to the application's executor. The worker creates the ProductSceneImage in the
 * background, and done() wraps it in a ProductSceneView, adds the product's vector data, applies
 * layer preferences and calls openInternalFrame. updateState enables the command only for a
 * selected product with exactly three bands, which guarantees the band indices 0 to 2 used by
 * actionPerformed.
 */
package org.esa.leoworks.ldat.actions;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.core.SubProgressMonitor;
import com.bc.ceres.swing.progress.ProgressMonitorSwingWorker;

import java.awt.Cursor;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.SwingWorker;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.CommandListener;
import org.esa.beam.framework.ui.command.CommandUIFactory;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneImage;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.LWi18nSupport;

public class ShowDefaultRGBAction extends ExecCommand {

	/**
	 * Holds the product selected at the most recent invocation; it is overwritten on each call.
	 */
	private Product product;
	
	/**
	 * Command ID of this action; unlike several sibling actions, it is not borrowed from a tool
	 * view.
	 */
	public static String ID = "showDefaultBRGBView";
	
	
	public ShowDefaultRGBAction() {
		
	}

	public ShowDefaultRGBAction(String id, CommandListener listener) {
		super(id, listener);
	}
	
	 @Override public void actionPerformed(CommandEvent event){
		 
		 // No null check here: updateState is what keeps this from running without a selected
		 // product holding three bands.
		 product = VisatApp.getApp().getSelectedProduct();		 
		 // Bands are mapped by position: band 0 to red, band 1 to green, band 2 to blue.
		 final Band rBand = product.getBandAt(0);
		 final Band gBand = product.getBandAt(1);
		 final Band bBand = product.getBandAt(2);
		 
		 final SwingWorker<ProductSceneImage, Object> worker = new ProgressMonitorSwingWorker<ProductSceneImage, Object>(LDatApp.getApp().getMainFrame(), LWi18nSupport.i18n_str("Creating image")) {

	            @Override
	            protected ProductSceneImage doInBackground(ProgressMonitor pm) throws Exception {
	            	pm.beginTask("Loading image ..", 100);
	               // The image name is the three band names joined with nothing between them, e.g.
	               // bands "b1", "b2", "b3" give "b1b2b3". All 100 units of the monitor are handed
	               // to the image creation.
	               ProductSceneImage psi = new ProductSceneImage(rBand.getName() + gBand.getName() + bBand.getName(), rBand, gBand, bBand, LDatApp.getApp().getPreferences(),SubProgressMonitor.create(pm,100));

	                pm.done();
	                return psi;
	            }

	            @Override
	            protected void done() {
	            	// done() runs after the background work, and the cursor is reset before
	            	// anything else, so it is restored even when creation failed.
	            	LDatApp.getApp().getMainFrame().setCursor(Cursor.getDefaultCursor());
	                try {
	                	// get() rethrows a failure from doInBackground; it lands in one of the
	                	// catch blocks below.
	                	ProductSceneView productSceneView = new ProductSceneView(get());
	                	// Attaches the product's vector data to the new image before the view is
	                	// shown.
	                	productSceneView.getSceneImage().addVectorDataColection(productSceneView.getProduct());
	        			productSceneView.setLayerProperties(LDatApp.getApp().getPreferences());
	        			openInternalFrame(productSceneView);
	                    
	                } catch (OutOfMemoryError e) {
	                	LDatApp.getApp().showOutOfMemoryErrorDialog(LWi18nSupport.i18n_str("the.rgb.image.view.could.not.be.created"));
	                    // Returning early skips clearStatusBarMessage, so on either failure the
	                    // "creating" message stays in the status bar.
	                    return;
	                } catch (Exception e) {
	                	LDatApp.getApp().handleUnknownException(e);
	                    return;
	                }
	                LDatApp.getApp().clearStatusBarMessage();
	            }
	        };
	        // The message is set before submitting and cleared in done() only on success.
	        LDatApp.getApp().setStatusBarMessage(LWi18nSupport.i18n_str("creating.rgb.image.view"));
	        // SwingWorker is a Runnable, so the executor can run it.
	        LDatApp.getApp().getExecutorService().submit(worker);
		 
	 }
	 
	@Override
	public void updateState(CommandEvent event) {
		Product p = VisatApp.getApp().getSelectedProduct();
		boolean enabled = false;
		if(p != null ){
			// Exactly three bands are required: a product with two or four bands leaves the
			// command disabled.
			if(p.getBands().length==3)enabled = true;
		}
		setEnabled(enabled);
	}

	
	
	 /**
	  * Delegates with configureByPreferences set to true.
	  */
	 public javax.swing.JInternalFrame openInternalFrame(ProductSceneView view) {
	        return openInternalFrame(view, true);
	    }

	 public javax.swing.JInternalFrame openInternalFrame(ProductSceneView view, boolean configureByPreferences) {
	        final VisatApp visatApp = VisatApp.getApp();
	        final CommandUIFactory commandUIFactory = visatApp.getCommandUIFactory();
	        view.setCommandUIFactory(commandUIFactory);
	        if (configureByPreferences) {
	            // Applies VisatApp's preferences to the view's layers; done() has already applied
	            // LDatApp's preferences before this call.
	            view.setLayerProperties(visatApp.getPreferences());
	        }
	        // The scene name is made unique among the open internal frames, so a second view of
	        // the same bands gets a title distinct from the first.
	        final String title = createUniqueInternalFrameTitle(view.getSceneName());
	        final Icon icon = UIUtils.loadImageIcon("icons/RsBandAsSwath16.gif");
	        final JInternalFrame internalFrame = visatApp.createInternalFrame(title, icon, view, getHelpId());
	        // Registers the view so that later preference changes reach it.
	        visatApp.addPropertyMapChangeListener(view);
	        // Refreshes this command's enabled state once the new frame exists.
	        updateState();
	        return internalFrame;
	    }
	 
	 private static String createUniqueInternalFrameTitle(final String name) {
	        return UIUtils.getUniqueFrameTitle(VisatApp.getApp().getAllInternalFrames(), name);
	    }

}
