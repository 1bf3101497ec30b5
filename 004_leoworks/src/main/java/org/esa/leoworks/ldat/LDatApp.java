/*
 * Customises the VISAT desktop application for LEOWorks. The constructor adjusts GeoTools logging.
 * startUp runs the base startup, then sets the UI mode from preferences, resets the window layout
 * and starts a JMX memory listener plus a polling memory watchdog thread. initClientUI translates
 * every command's texts before docking the toolbars. closeProduct refuses to close a product that
 * is still shown and strips its feature-layer names from the open scenes. A static list holds the
 * vector edit sessions, matched by scene name and product name, ignoring case.
 */
package org.esa.leoworks.ldat;

import static org.esa.leoworks.ldat.LWi18nSupport.i18n_str;

import com.bc.ceres.core.Assert;
import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.glayer.Layer;
import com.jidesoft.action.CommandBar;
import com.jidesoft.action.CommandMenuBar;
import com.jidesoft.swing.LayoutPersistence;

import java.awt.Container;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;

import org.esa.beam.BeamUiActivator;
import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.PinDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.application.ApplicationDescriptor;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.OSXAdapter;
import org.esa.beam.visat.VisatApp;
import org.geotools.map.MapLayer;
import org.geotools.util.logging.Logging;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Main GUI class for the LEOWorks application. This
 * class extends BEAM's VisatApp, which is the main
 * class for the VISAT application.
 */

public class LDatApp extends VisatApp {
	/**
	 * The first entry is the default mode, written to preferences by startUp when none is stored.
	 */
	String[] availableModes = { "BASIC", "ADVANCED" };
	/**
	 * Shared by every caller through the static methods below; entries are added only by
	 * startEditSession and removed only by the two stopEditSession overloads.
	 */
	private static ArrayList<VectorEditInfo> vectorEditSessions = new ArrayList<VectorEditInfo>();
	private static String selectedLayerName = new String();
	private static final String SHAPEFILE = "shapefile";
	
	/**
	 * Public so other code can address the map composer bar by the id that
	 * createMapComposerToolBar registers.
	 */
	public static final String MAPCOMPOSER_TOOL_BAR_ID = "mapComposerToolBar";

	public LDatApp(ApplicationDescriptor applicationDescriptor) {
		super(applicationDescriptor);
		
		 // Switches GeoTools loggers to single-line console output.
		 Logging.ALL.forceMonolineConsoleOutput();
	     final Logging logging = Logging.GEOTOOLS;
	     logging.ALL.forceMonolineConsoleOutput();
	}	

	/**
	 * Uses each command's current popup, long, short and plain text as the key for an i18n_str
	 * lookup and stores the result back, so it must run before any button is built from these
	 * commands; initClientUI calls it first.
	 */
	private void parseActions() {
		Command[] cmd = BeamUiActivator.getInstance().getCommands();

		for (int i = 0; i < cmd.length; i++) {
			cmd[i].setPopupText(i18n_str(cmd[i].getPopupText(), new Object[0]));
			cmd[i].setLongDescription(i18n_str(cmd[i].getLongDescription(), new Object[0]));
			cmd[i].setShortDescription(i18n_str(cmd[i].getShortDescription(), new Object[0]));
			cmd[i].setText(i18n_str(cmd[i].getText(), new Object[0]));

		}
	}

	/**
	 * Calls the base startup first, so the command manager and preferences exist before the mode
	 * is read and set from them.
	 */
	@Override
	/**
	 * Actions executed during Startup of VisAT
	 */
	public void startUp(ProgressMonitor pm) throws Exception {

		super.startUp(pm);

		// The delay is in milliseconds, so tooltips stay visible for 200 seconds.
		ToolTipManager.sharedInstance().setDismissDelay(200000);

		getCommandManager().setAvailableModes(availableModes);
		String mode = getApp().getPreferences().getPropertyString("app.ui.level");
		// A missing or empty "app.ui.level" preference falls back to "BASIC" and is saved, so the
		// read below always returns a mode.
		if (mode == null || mode.isEmpty()) {
			mode = availableModes[0];
			getApp().getPreferences().setPropertyString("app.ui.level", mode);
		}

		getCommandManager().setMode(getApp().getPreferences().getPropertyString("app.ui.level"));
		getCommandManager().updateState();
		// Queued on the Swing event thread after startup work, so every start discards any
		// persisted docking layout and restores the default.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				LayoutPersistence layoutManager = VisatApp.getApp().getMainFrame().getLayoutPersistence();
				layoutManager.resetToDefault();
			}
		});
		
		// The platform memory bean is cast to NotificationEmitter to get its notifications; no
		// filter and a null handback are passed, so MemoryHandler receives every notification and
		// prints "null" as the handback.
		MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
		
		NotificationEmitter emitter = (NotificationEmitter) mbean;
	    MemoryHandler listener = new MemoryHandler();
	    emitter.addNotificationListener((NotificationListener) listener, null, null);
	        
	    // The watchdog's constructor has already started its exit-checker thread; this starts the
	    // 5-second polling loop.
	    Thread thrRefresh = new Thread(new MemoryWatchDog());
	    thrRefresh.start();

	}

	/**
	 * Polls heap headroom every 5 seconds with a countdown that doubles as a threshold in MiB,
	 * shows a warning each time the threshold is missed and exits the program when the countdown
	 * runs out.
	 */
	private class MemoryWatchDog implements Runnable {
	    /**
	     * hitCount is both the remaining strikes and the current threshold: with hitCount 5 the
	     * threshold is 5 × 1 MiB.
	     */
	    long hitCount = 0 , maxHitCount = 5;
	    long baseMemoryUnit = 1024 * 1024;
	    int state = 0; //0=normal, 1=error, 2=warning, 3 = check

	    Thread inputThread = null;
	    
	    /**
	     * Starts the checker thread at once, so exit-on-error monitoring runs as soon as startUp
	     * builds the watchdog.
	     */
	    public MemoryWatchDog() {
	        hitCount = maxHitCount; /* start with the appropriate number of refreshes! */

	        // exits the program if it stays in the error state between two checks
	        inputThread = new Thread(new Runnable() {
	           int oldState = 0; 

	            @Override
	            public void run() {
	                while(true) {
	                    try {
	                        Thread.sleep(10 * 1000L); //sleep for 10 seconds
	                    } catch (InterruptedException ex) {
	                        ex.printStackTrace();
	                    }

	                    // Checks every 10 seconds and exits only if state was 1 at the previous
	                    // check and still is, i.e. after the error state has lasted across two
	                    // checks, about 10 to 20 seconds.
	                    if(oldState == state && state == 1) {
	                        System.exit(-1);
	                    }

	                    oldState = state;
	                }
	            }
	        });

	        inputThread.start();
	    }

	    private void showMessage(String title, String message, int messageType) {
	        // JOptionPane.showMessageDialog is modal and blocks the polling loop until the user
	        // closes it.
	        JOptionPane.showMessageDialog(getMainFrame(), message, getAppName() + " - " + title, messageType);
	    }
	    
	    @Override
	    public void run() {

	        try {
	            while(true) {
	                Thread.sleep(5 * 1000L);
	                // maxMemory is the largest heap the JVM may grow to. freeMemory counts the
	                // heap not yet reserved as free. freeQuota is relative to maxMemory and appears
	                // only in log output. Example: 16 MiB free of 256 MiB gives 0.0625.
	                long maxMemoryUsage = Runtime.getRuntime().maxMemory();
	                long memUsed = 0;
	                // Headroom is the unreserved heap (max minus total) plus the free part of the
	                // reserved heap, e.g. max 256, total 200, free 10 gives 66 MiB.
	                long freeMemory = maxMemoryUsage - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();

	                double freeQuota = 1.0 * freeMemory / (1.0 * maxMemoryUsage);

	                // Below the threshold, a GC is requested and headroom is measured again before
	                // counting a strike; freeQuota keeps the value from before the GC.
	                if(freeMemory < (hitCount * baseMemoryUnit)) {

	                    Runtime.getRuntime().gc();
	                }

	                freeMemory = maxMemoryUsage - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
	                
	                if(freeMemory < (hitCount * baseMemoryUnit)) {
	                	// try to gc
	                	Runtime.getRuntime().gc();

	                	// Less than 1 MiB left zeroes the countdown, so the decrement below makes
	                	// it -1 and the exit branch runs at once.
	                	if (freeMemory < baseMemoryUnit)
	                		hitCount = 0L;	                	
	                        

	                    System.out.println("Memory thread [" + hitCount + "]: total " +  maxMemoryUsage + ", free:" + freeMemory + " ("+ freeQuota +")");
	                    // Each strike also lowers the threshold: with a steady 2 MiB free the
	                    // count goes 5→4→3→2 with a warning each time; at threshold 2 the check 2
	                    // < 2 fails and the count resets.
	                    hitCount--;

	                    // Sets state 1 before the modal dialog, so if nobody dismisses it the
	                    // checker thread exits the program after two checks.
	                    if(hitCount <= 0) {
	                        state = 1;
	                        
	                        showMessage( "Fatal Error - out of memory",
	                                     "Out Of Memory! LEOWorks 4 will shutdown now! We're sorry!", 
	                                     JOptionPane.ERROR_MESSAGE);

	                        System.exit(-1);
	                    } else {
	                        // State 2 is held while the warning dialog blocks; the checker ignores
	                        // it.
	                        state = 2;
	                        showMessage("Warning - memory space",
	                         			"You're running low on memory, please save your work or close some opened files!",
	                        			JOptionPane.WARNING_MESSAGE);
	                    }
	                } else {
	                	// A pass with enough headroom logs only if strikes had been counted, then
	                	// restores the full count and threshold.
	                	if(hitCount != maxHitCount) {
	                        System.out.println("[rebound]Memory thread [" + maxHitCount +"]: total " +  maxMemoryUsage + ", free:" + freeMemory + " ("+ freeQuota +")");
	                	}
	                    hitCount = maxHitCount; 
	                }

	                // Every completed pass ends in state 3, so state 1 lasts only while the error
	                // dialog is open.
	                state = 3;
	            }
	        } catch(InterruptedException iex) {
	            //do nothing!!!
	        }
	    }
	}

	
	/**
	 * Initialise the UI components on the interface
	 */
	protected void initClientUI(ProgressMonitor pm) {
		try {
			// Seven work units: one per each of the six toolbar steps and one for the macOS
			// registration.
			pm.beginTask(String.format("Initialising %s UI components", getAppName()), 7);
			// Must precede the toolbar creation below so the buttons pick up translated texts.
			parseActions();
			CommandBar toolBar = null;
			
			// Actions added to the interactions toolbar
			toolBar = createInteractionsToolBar();
			// Every bar here uses side 1, index 2, except views bars with other names, which get
			// side 4, index 1.
			toolBar.getContext().setInitSide(1);
			toolBar.getContext().setInitIndex(2);
			getMainFrame().getDockableBarManager().addDockableBar(toolBar);
			pm.worked(1);
			// Layers toolbar
			toolBar = createLayersToolBar();
			toolBar.getContext().setInitSide(1);
			toolBar.getContext().setInitIndex(2);
			getMainFrame().getDockableBarManager().addDockableBar(toolBar);	
			VisatApp.getApp().setToolBarVisible("layersToolBar", true);
			pm.worked(1);
			// Analysis tools toolbar
			toolBar = createAnalysisToolBar();
			toolBar.getContext().setInitSide(1);
			toolBar.getContext().setInitIndex(2);
			getMainFrame().getDockableBarManager().addDockableBar(toolBar);
			pm.worked(1);
			// Views tools toolbar
			CommandBar[] viewToolbars = createViewsToolBars();
			// createViewsToolBars currently returns only the "viewsToolBar" bar, so each bar takes
			// the first branch.
			for( CommandBar xviewToolBar : viewToolbars) {
				if ("viewsToolBar".equals(xviewToolBar.getName()) ) {
					xviewToolBar.getContext().setInitSide(1);
					xviewToolBar.getContext().setInitIndex(2);
				}
				else {
					xviewToolBar.getContext().setInitSide(4);
					xviewToolBar.getContext().setInitIndex(1);
				}
				getMainFrame().getDockableBarManager().addDockableBar(xviewToolBar);					
			}
			pm.worked(1);
			// Common analysis tools toolbar
			toolBar = createCommonToolsToolbar();
			toolBar.getContext().setInitSide(1);
			toolBar.getContext().setInitIndex(2);
			getMainFrame().getDockableBarManager().addDockableBar(toolBar);
			pm.worked(1);
			// Map composer toolbar
			toolBar = createMapComposerToolBar();
			toolBar.getContext().setInitSide(1);
			toolBar.getContext().setInitIndex(2);
			getMainFrame().getDockableBarManager().addDockableBar(toolBar);
			pm.worked(1);
	
			// mac os x users
			registerForMacOSXEvents();

			pm.worked(1);
			
		} finally {
			// Runs even if a toolbar step throws, so the progress monitor is always closed.
			pm.done();
		}
		
	}

	/**
	 * Event handlers for MacOSX
	 */
	public void registerForMacOSXEvents() {

		// Does nothing on other systems.
		if (SystemUtils.isRunningOnMacOS()) {
			try {

				// getDeclaredMethod sees only methods declared by the runtime class itself, so
				// this lookup needs shutDown and showAboutBox declared on LDatApp; a subclass that
				// does not redeclare them lands in the catch below.
				OSXAdapter.setQuitHandler(this, getClass().getDeclaredMethod("shutDown", (Class[]) null));
				OSXAdapter.setAboutHandler(this, getClass().getDeclaredMethod("showAboutBox", (Class[]) null));

			} catch (Exception e) {
				// Failure only logs a warning; startup continues without the macOS handlers.
				getLogger().log(Level.WARNING, "Error while loading the OSXAdapter", e);
			}
		}
	}
	
	public CommandBar createMapComposerToolBar() {
        // Unlike the other bars, this title is a literal and is not passed through i18n_str.
        final CommandBar toolBar = createToolBar(MAPCOMPOSER_TOOL_BAR_ID, "Map Composer");
        addCommandsToToolBar(toolBar, new String[]{
        		"lwmText",
        		"lwmeLegend", 
        		"lwmeImage", 
        		"lwmeRectangle",
        		"lwmeOval",
        		"lwmePolyLine",
        		"lwmePolygon", 
        		"lwmeNorthArrow",
        		"lwmeScaleBar",
        		
        });
        return toolBar;
    }

	
	public CommandBar createLayersToolBar() {
		CommandBar toolBar = createToolBar("layersToolBar", i18n_str("layersToolbarTitle", new Object[0]));

		// The pin entry takes its command id from PinDescriptor instead of a literal string.
		addCommandsToToolBar(toolBar, new String[] { 
				 "showShapeOverlay",
				 "showGcpOverlay",
				PinDescriptor.INSTANCE.getShowLayerCommandId() });
		return toolBar;
	}
	
	

	public CommandBar createAnalysisToolBar() {
		CommandBar toolBar = createToolBar("analysisToolBar", i18n_str("inspectToolbarTitle", new Object[0]));

		// Each string is a command id resolved by addCommandsToToolBar.
		addCommandsToToolBar(toolBar, new String[] {
		                	"openInformationDialog",
		                    "showPixelInfo",
		                    "showFeatureInfo",
		                    "openStatisticsDialog",
		                    "openHistogramDialog",
		                    "openProfilePlotNewDialog",		                    
		                    "showSpectrum"
		});
	
		return toolBar;
	}	

	public CommandBar createCommonToolsToolbar() {
        CommandBar toolsToolBar = createToolBar("commonToolsToolbar", "Tools");
        // Only commands registered under these exact ids can appear on the bar.
        addCommandsToToolBar(toolsToolBar, new String[]{
        		"measure",
		        "bandArithmetic",
				"ndvi",
                "colorManipulation",
				"interactiveStretchig",
		        "createFilteredBand"
        });
        return toolsToolBar;
    }
	
	public CommandBar[] createViewsToolBars() {
		// Returns a one-element array, but initClientUI handles any number of view bars.
		List<CommandBar> viewToolBars = new ArrayList<CommandBar>(5);
		
		CommandBar toolBar = createToolBar("viewsToolBar", i18n_str("viewsToolbarTitle", new Object[0]));
		addCommandsToToolBar(toolBar, new String[] {  
				"showMainLayerManager",
		        "showProductToolView",
		        "showNavigationWindow"
			 });
		viewToolBars.add(toolBar);
		
		return  viewToolBars.toArray(new CommandBar[viewToolBars.size()]);
	}
	
	
   
	public CommandBar createInteractionsToolBar() {
		// Registered as "toolsToolBar", although its title key is for interactions.
		CommandBar toolBar = createToolBar("toolsToolBar", i18n_str("interactionsToolbarTitle", new Object[0]));

		addCommandsToToolBar(toolBar, new String[] { 
				"selectTool",
		        "zoomInTool",
		        "zoomOutTool",
		        "pannerTool",
		        "copyTool" });
		return toolBar;
	}
	
	public CommandBar createMainMenuBar() {
		// Stretch makes the menu bar fill the frame width.
		CommandMenuBar menuBar = new CommandMenuBar("Main Menu");
		menuBar.setStretch(true);
		// The ids are the keys findMenu uses; insertCommandMenuItems looks up "edit", so that id
		// must stay unchanged.
		menuBar.add(createJMenu("lwFile", i18n_str("fileMenuText", new Object[0]), 'F'));
		menuBar.add(createJMenu("edit", i18n_str("editMenuText", new Object[0]), 'E'));
		menuBar.add(createJMenu("lwView", i18n_str("viewMenuText", new Object[0]), 'V'));
		menuBar.add(createJMenu("data", i18n_str("inspectMenuText", new Object[0]), 'I'));
		// The Tools menu uses 'P' as its mnemonic, not 'T'.
		menuBar.add(createJMenu("lwTools", i18n_str("toolsMenuText", new Object[0]), 'P'));
		menuBar.add(createJMenu("lwMap", i18n_str("mapMenuText", new Object[0]), 'M'));
		menuBar.add(createJMenu("window", i18n_str("windowMenuText", new Object[0]), 'W'));
		menuBar.add(createJMenu("lwHelp", i18n_str("helpMenutext", new Object[0]), 'H'));
  		
		return menuBar;
	}
	
	protected CommandBar createMainToolBar() {
		// Replaces the base main toolbar with three commands: open, save and save as.
		CommandBar toolBar = createToolBar("mainToolBar", i18n_str("standardToolbarTitle", new Object[0]));

		addCommandsToToolBar(toolBar, new String[] { 
				"lwOpenSingle", 
				"saveCurrent", 
				"saveAs" });

		return toolBar;
	}		

	/** Entry point for closing a product
	Shapefile layer removal code is added 
	*/
	@Override
	public synchronized void closeProduct(Product product) {
		
		// If any scene view still presents the product, an info dialog names the first such view
		// and the method returns without closing anything.
		ProductSceneView[] views = VisatApp.getApp().getProductSceneViews();
		for (int i = 0; i < views.length; i++) {
			if (views[i].isPresent(product)) {
				StringBuilder message = new StringBuilder();
				message.append("Product cannot be closed, it is still opened in " + views[i].getName());
				showInfoDialog("Cannot close", message.toString(), null);
				return;
			}
		}
		
		ProductNodeGroup<FeatureData> nodes= null;
		
		Product lProduct = product;		
		// Read before super.closeProduct, so the layer names used below come from the product as
		// it was before closing.
		nodes = lProduct.getFeatureDataGroup();

		super.closeProduct(product);
		
		Product lProduct1 = product;				

		//Do it for all internal Frames
		JInternalFrame[] frames = getAllInternalFrames();

		// Scans every internal frame whose content is a ProductSceneView, not only the views of
		// this product.
		for( JInternalFrame frame : frames) {
			
			Container cont = frame.getContentPane();

			if (cont instanceof ProductSceneView) {
				ProductSceneView scene = (ProductSceneView) cont;
				Layer rootLayer = scene.getRootLayer();

				
				for( int i = 0; i < nodes.getNodeCount(); i++) {
					String layerName = nodes.get(i).getName();
					// Walks children from last to first, so if a removal shrinks the child list
					// the lower indices still point at unvisited layers; names match exactly, case
					// included.
					for(int j = rootLayer.getChildren().size() - 1; j >= 0; j--) {
						String sLayerName = rootLayer.getChildren().get(j).getName();
						if( sLayerName.equals(layerName))
							scene.getSceneImage().remove(rootLayer.getChildren().get(j));						
					}
				}
				
			}
		}

	}

	/**
	 * Show an About this application dialog
	 */
	@Override
	public void showAboutBox() {
		// Shows the LEOWorks about dialog instead of the base one; the macOS About handler also
		// resolves to this method.
		ModalDialog box = new LAboutBox();
		box.show();
	}

    @Override
    protected void insertCommandMenuItems() {
        super.insertCommandMenuItems();
        // Runs after the base class has filled the menus, so the copy tool entry is added to the
        // finished Edit menu.
        JMenu editMenu = findMenu("edit");
        String commandID = "copyTool";
        Command command = getCommandManager().getCommand(commandID);
        // Fails with the command id in the message if no "copyTool" command is registered.
        Assert.state(command != null, "commandID=" + commandID);
        AbstractButton toolBarButton = command.createToolBarButton();

        // The separator goes in at 10 first; inserting the action at 9 then pushes it to 11,
        // leaving the action at 9 and the old ninth item between them.
        editMenu.insertSeparator(10);
        editMenu.insert(toolBarButton.getAction(), 9);

    }
	
	private static void setSelectedLayerName( String layerName) {
		LDatApp.selectedLayerName = layerName;
	}
	
	private static String getSelectedLayerName() {
		return LDatApp.selectedLayerName;
	}
	

	/**
	 * Start a new Vector edit session
	 * @param currentSceneView
	 * @param editedProduct
	 * @return false if there's an active session for this scene or product
	 */
	public static boolean startEditSession(ProductSceneView currentSceneView
			                              ,Product editedProduct
			  							  ,MapLayer editLayer
			                              ,Layer productLayer
			                              ,SimpleFeatureType productFeatureType) {
		boolean result = false;
		
		// check if there's already a session for the current view/product
		result = !editSessionExists(currentSceneView, editedProduct);
		// Refused when any session already matches this scene name or this product name, ignoring
		// case; e.g. with a session on view "View A", a new one on "view a" is refused for any
		// product.
		if( result) {
			VectorEditInfo newVectorEditInfo = new VectorEditInfo();
			newVectorEditInfo.StartEdit(currentSceneView, editedProduct, editLayer
					                          , productLayer, productFeatureType);
			vectorEditSessions.add(newVectorEditInfo);
			result = true;
		}
		
		
		System.out.println("Edit Session started for dataset: " 
		 		  + editedProduct.getName() + ", in the SceneView: " + currentSceneView.getSceneName());
		
		return result;
	}
	
	/**
	 * Stop the vector edit session for the given scene view and product
	 * @param currentSceneView
	 * @param editedProduct
	 */
	public static void stopEditSession(ProductSceneView currentSceneView
			                           , Product editedProduct) {
		
		VectorEditInfo vei = findVectorEditInfo( currentSceneView, editedProduct);
		
		if( vei == null)
			return;
		
		// Reset product is Edited state
		vei.getEditedProduct().setProductEdited(false);
		// Clears the flag on both the stored product and the passed one, since a session is
		// matched by product name and the two may be different objects.
		editedProduct.setProductEdited(false);
		
		// Reset the CloseOperation 
		JInternalFrame frame = VisatApp.getApp().findInternalFrame(currentSceneView.getRaster());
		// Puts the frame showing this view's raster back to dispose on close.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);  

		
		// Remove session
		vectorEditSessions.remove(vei);
		vei = null;
		
		System.out.println("Edit Session started for dataset: " 
		 		  + editedProduct.getName() + ", in the SceneView: " + currentSceneView.getSceneName());

	}
	
	/**
	 * Especial purpose for Product removal
	 * @param currentSceneView
	 */
	public static void stopEditSession(ProductSceneView currentSceneView) {
		
		// Finds the session by scene name alone and takes the first match.
		VectorEditInfo vei = findVectorEditInfo( currentSceneView);
		
		if( vei == null)
			return;

		// Reset product is Edited state
		vei.getEditedProduct().setProductEdited(false);
		
		// Reset the CloseOperation 
		JInternalFrame frame = VisatApp.getApp().findInternalFrame(currentSceneView.getRaster());
		// Resets the frame of this view back to dispose on close, like the two-argument overload.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);  

		
		// Remove session
		vectorEditSessions.remove(vei);
		vei = null;
		
		System.out.println("Edit Session started for dataset: " 
		 		  + ", in the SceneView: " + currentSceneView.getSceneName());

	}
	
	
	public static boolean editSessionExists(ProductSceneView currentSceneView
                                            ,Product editedProduct) {
		boolean result = false;
		
		// A null view or product counts as "no session", so startEditSession then goes ahead.
		if( currentSceneView == null || editedProduct == null)
			return result;

		int sessions = vectorEditSessions.size();
		
		for( int i = 0; i < sessions; i++) {
			VectorEditInfo vei = vectorEditSessions.get(i);
			
			// Matches on either name, unlike findVectorEditInfo with two arguments, which needs
			// both names to match.
			if( currentSceneView.getSceneName().equalsIgnoreCase(vei.getEditingSceneView().getSceneName())
			||  editedProduct.getName().equalsIgnoreCase(vei.getEditedProduct().getName())) {
				result = true;
				break;
			}
		}
		return result;	 
	}
	
	public static boolean editSessionExistsAnywhere() {
		boolean result = false;
		
		int sessions = vectorEditSessions.size();
		// True exactly when at least one session is registered.
		if( sessions > 0)
			result = true;
 
		return result;
	}
	
	/**
	 * 
	 * @param sceneView
	 * @param product
	 * @return The VectorEditInfo for the selected product and scene
	 */
	public static VectorEditInfo findVectorEditInfo( ProductSceneView sceneView, Product product) {
		VectorEditInfo result = null;
		
		// Returns null for null input or no match.
		if( sceneView == null || product == null)
			return result;
		
		int sessions = vectorEditSessions.size();
		
		for( int i = 0; i < sessions; i++) {
			VectorEditInfo vei = vectorEditSessions.get(i);
			
			// Requires both scene and product names to match, ignoring case; because
			// startEditSession refuses a new session when either name already matches, the first
			// match is normally the only one.
			if( sceneView.getSceneName().equalsIgnoreCase(vei.getEditingSceneView().getSceneName())
			&&  product.getName().equalsIgnoreCase(vei.getEditedProduct().getName())) {
				result = vei;
				break;
			}
		}
		return result;
		
	}
	
	/**
	 * Especial for Scene removal
	 * @param sceneView
	 * @return The VectorEditInfo for the selected scene
	 */
	public static VectorEditInfo findVectorEditInfo( ProductSceneView sceneView) {
		VectorEditInfo result = null;
		
		if( sceneView == null)
			return result;
		
		int sessions = vectorEditSessions.size();
		
		for( int i = 0; i < sessions; i++) {
			VectorEditInfo vei = vectorEditSessions.get(i);
			
			// Matches by scene name only, ignoring case; the first session in insertion order
			// wins.
			if( sceneView.getSceneName().equalsIgnoreCase(vei.getEditingSceneView().getSceneName())) {
				result = vei;
				break;
			}
		}
		return result;
		
	}
	
	/**
	 * Especial for product removal
	 * @param product
	 * @return The VectorEditInfo for the selected product
	 */
	public static VectorEditInfo findVectorEditInfo( Product product) {
		VectorEditInfo result = null;
		
		if( product == null)
			return result;
		
		int sessions = vectorEditSessions.size();
		
		for( int i = 0; i < sessions; i++) {
			VectorEditInfo vei = vectorEditSessions.get(i);
			
			// Matches by product name only, ignoring case; the first session in insertion order
			// wins.
			if( product.getName().equalsIgnoreCase(vei.getEditedProduct().getName())) {
				result = vei;
				break;
			}
		}
		return result;
		
	}
	
	/**
	 * This override keeps shutDown declared on LDatApp, which the getDeclaredMethod lookup in
	 * registerForMacOSXEvents needs.
	 */
	@Override
	public synchronized void shutDown() {
		super.shutDown();
	}

	
	/**
	 * Receives every memory bean notification, because it is registered without a filter, and only
	 * prints it.
	 */
	private class MemoryHandler implements NotificationListener {
		
		public MemoryHandler() {
			
		}
		
		@Override
		public void handleNotification( Notification notif, Object handback) {
			// Handback is always null here, because startUp registers this listener with a null
			// handback.
			System.out.println("MEMORY(notif):" + notif);
			System.out.println("MEMORY(handback):" + handback);
		}
		
	}

}
