/*
 * Presents a Swing dialog that reads a GPS exchange file, lets the user pick which of its
 * waypoints, routes and tracks to export, and writes each chosen category as a WGS84 shapefile
 * that is then opened as a product in the application. Choosing a file runs readGPXData, which
 * fills either the 1.1 model (gpxType) or the 1.0 model (gpx) and sets ver_11. setGPSThemesStatus
 * then enables only the checkboxes whose category has entries. Ticking a box fills in its output
 * path and enables Import. For each chosen category, Import runs the feature-type builder, the
 * feature builder, saveGPXCategory and ShowNewLayer in that order, because each step reads a field
 * the step before it set.
 */
package org.esa.leoworks.toolviews.vector.process;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.dataio.ProductReader;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.util.io.BeamFileFilter;
import org.esa.leoworks.gpx10.Gpx;
import org.esa.leoworks.gpx11.GpxType;
import org.esa.leoworks.gpx11.LinkType;
import org.esa.leoworks.gpx11.RteType;
import org.esa.leoworks.gpx11.TrkType;
import org.esa.leoworks.gpx11.TrksegType;
import org.esa.leoworks.gpx11.WptType;
import org.esa.leoworks.ldat.LDatApp;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureStore;
import org.geotools.data.FileDataStoreFactorySpi;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * All state lives in fields shared by the listeners and the builders, and one import ends by
 * disposing the dialog.
 */
public class GPSImportDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTextField textFieldGpxFile;
	private JTextField textFieldWptTheme;
	private JTextField textFieldRtTheme;
	private JTextField textFieldTrkTheme;
	private JCheckBox checkBoxWPtTheme;
	private JCheckBox checkBoxRteTheme;
	private JCheckBox checkBoxTRkTheme;
	private JButton okButton;
	private JButton cancelButton;
	
	private File gpxFile;
	
	/**
	 * Chooses which parsed model the builders read: true means gpxType holds GPX 1.1 data, and
	 * false means gpx holds GPX 1.0 data or nothing. It is reset to true at the start of every
	 * read.
	 */
	boolean ver_11 = true;
	
	private Gpx gpx = null;
	private GpxType gpxType = null;
	
	/**
	 * Number of category checkboxes currently ticked; Import is enabled only while this is above
	 * zero. It stays in step because each item listener adds one on SELECTED and subtracts one on
	 * DESELECTED, and disabling a box through setWPTEnabled or its siblings also unticks it, which
	 * fires DESELECTED.
	 */
	int enableCount = 0;
	
	/**
	 * Longitude-first WGS84, so every coordinate below is built as (lon, lat) to match this axis
	 * order; saveGPXCategory records it as each shapefile's CRS.
	 */
	private CoordinateReferenceSystem gpsCRS = DefaultGeographicCRS.WGS84;
	
	/**
	 * Shared JTS factory for all point and line geometries; null requests the default hints.
	 */
	GeometryFactory geomFactory = JTSFactoryFinder.getGeometryFactory(null);  
	
	//WayPoint data
	boolean outputWayPoints = false;
	
	/**
	 * Rebuilt on each Import by buildWptFeatureType, which must run before buildWptFeatures
	 * because that method's feature builder is constructed from this type.
	 */
	private SimpleFeatureType wptFeatureType = null;
	
	String outputWptThemeFileName;
	
	/**
	 * Waypoint features to save; a new collection is created only when the source has at least one
	 * waypoint, and a failed build sets it to null.
	 */
	FeatureCollection fCollWpt;
	
	//Route data
	boolean outputRoutes = false;
	
	/**
	 * Set by buildRteFeatureType and read by buildRteFeatures and saveGPXCategory.
	 */
	private SimpleFeatureType rteFeatureType = null;
	
	String outputRteThemeFileName;
	
	FeatureCollection fCollRte;
	
	//Track data
	boolean outputTracks = false;
	
	/**
	 * Set by buildTrkSegFeatureType; each track segment becomes one feature of this type.
	 */
	private SimpleFeatureType trkSegFeatureType = null;
	
	String outputTrkThemeFileName;
	
	FeatureCollection fCollTrk;
	
	/**
	 * Create the dialog.
	 */
	public GPSImportDialog() {
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setFont(new Font("Dialog", Font.BOLD, 12));
		
		setTitle("Import GPS");
		setBounds(100, 100, 468, 259);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		// Null layout: each child is placed only by its own setBounds call, so moving or resizing
		// a control means editing its bounds here.
		contentPanel.setLayout(null);
		{
			textFieldGpxFile = new JTextField();
			textFieldGpxFile.setBounds(127, 12, 329, 20);
			contentPanel.add(textFieldGpxFile);
			textFieldGpxFile.setColumns(10);
		}
		{
			JButton gpxChooseButton = new JButton("GPS File...");
			gpxChooseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					JFileChooser chooser = new JFileChooser();
					// With the accept-all filter off, the chooser lists only directories and names
					// ending in .gpx in any letter case.
					chooser.setAcceptAllFileFilterUsed(false);
					chooser.setFileFilter(new GPXFileFilter());
					int rc = chooser.showOpenDialog(null);
					if(rc == JFileChooser.APPROVE_OPTION ) {
						gpxFile = chooser.getSelectedFile();
						textFieldGpxFile.setText(gpxFile.getPath());
						
						// Parsing happens at selection time, so the checkbox states below reflect
						// this file's content before any Import.
						readGPXData(gpxFile);
						
						setGPSThemesStatus();
					}
				}
				
			});
			gpxChooseButton.setActionCommand("gpxChoose");
			gpxChooseButton.setFont(new Font("Tahoma", Font.BOLD, 11));
			gpxChooseButton.setBounds(10, 11, 107, 23);
			contentPanel.add(gpxChooseButton);
		}
		{
			textFieldWptTheme = new JTextField();
			textFieldWptTheme.setColumns(10);
			textFieldWptTheme.setBounds(156, 101, 300, 20);
			// Stays disabled until its checkbox is ticked, and the checkbox stays disabled until a
			// file with waypoints has been read.
			textFieldWptTheme.setEnabled(false);
			contentPanel.add(textFieldWptTheme);
		}
		{
			JLabel lblNewLabel = new JLabel("Waypoint theme :");
			lblNewLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
			lblNewLabel.setBounds(43, 104, 107, 14);
			contentPanel.add(lblNewLabel);
		}
		{
			JLabel lblRouteTheme = new JLabel("Route theme :");
			lblRouteTheme.setFont(new Font("Tahoma", Font.BOLD, 11));
			lblRouteTheme.setBounds(43, 132, 107, 14);
			contentPanel.add(lblRouteTheme);
		}
		{
			textFieldRtTheme = new JTextField();
			textFieldRtTheme.setColumns(10);
			textFieldRtTheme.setBounds(156, 129, 300, 20);
			textFieldRtTheme.setEnabled(false);
			contentPanel.add(textFieldRtTheme);
		}
		{
			JLabel lblTrackTheme = new JLabel("Track theme :");
			lblTrackTheme.setFont(new Font("Tahoma", Font.BOLD, 11));
			lblTrackTheme.setBounds(43, 161, 107, 14);
			contentPanel.add(lblTrackTheme);
		}
		{
			textFieldTrkTheme = new JTextField();
			textFieldTrkTheme.setColumns(10);
			textFieldTrkTheme.setBounds(156, 158, 300, 20);
			textFieldTrkTheme.setEnabled(false);
			contentPanel.add(textFieldTrkTheme);
		}
		{
			JLabel lblDataOutput = new JLabel("Output themes:");
			lblDataOutput.setFont(new Font("Tahoma", Font.BOLD, 11));
			lblDataOutput.setBounds(10, 79, 107, 14);
			contentPanel.add(lblDataOutput);
		}
		{
			checkBoxWPtTheme = new JCheckBox("");
			checkBoxWPtTheme.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED){
						textFieldWptTheme.setEnabled(true);
						// Suggests an output path beside the input: /data/walk.gpx becomes
						// /data/walk_wpt.shp. The pattern strips only a lowercase .gpx at the end,
						// so /data/WALK.GPX becomes /data/WALK.GPX_wpt.shp. gpxFile is set by now,
						// because the box can only be enabled after a file was chosen and read.
						textFieldWptTheme.setText(gpxFile.getPath().replaceAll("\\.gpx$", "")+"_wpt.shp");
						
						outputWayPoints = true;
						// Any single ticked category is enough to allow Import.
						okButton.setEnabled(true);
						enableCount++;
						
					}
					if (e.getStateChange() == ItemEvent.DESELECTED){
						outputWayPoints = false;
						textFieldWptTheme.setEnabled(false);
						textFieldWptTheme.setText("");
						
						enableCount--;
						// Import is disabled again only when the last ticked box is cleared; with
						// two boxes ticked, unticking one moves enableCount from 2 to 1 and Import
						// stays on.
						if (enableCount == 0) {
							okButton.setEnabled(false);
						}
					}
				}
			});
			checkBoxWPtTheme.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				}
			});
			checkBoxWPtTheme.setActionCommand("wptThemeCheck");
			checkBoxWPtTheme.setBounds(6, 100, 31, 23);
			checkBoxWPtTheme.setEnabled(false);
			contentPanel.add(checkBoxWPtTheme);
		}
		{
			checkBoxRteTheme = new JCheckBox("");
			checkBoxRteTheme.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED){
						textFieldRtTheme.setEnabled(true);
						outputRoutes = true;
						// Same naming rule as for waypoints, with the _rt suffix.
						textFieldRtTheme.setText(gpxFile.getPath().replaceAll("\\.gpx$", "")+"_rt.shp");
						okButton.setEnabled(true);
						enableCount++;
						
					}
					if (e.getStateChange() == ItemEvent.DESELECTED){
						textFieldRtTheme.setEnabled(false);
						outputRoutes = false;
						textFieldRtTheme.setText("");
						enableCount--;
						if (enableCount == 0) {
							okButton.setEnabled(false);
						}
					}
				}
			});
			checkBoxRteTheme.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				}
			});
			checkBoxRteTheme.setActionCommand("rteThemeCheck");
			checkBoxRteTheme.setBounds(6, 128, 31, 23);
			checkBoxRteTheme.setEnabled(false);
			contentPanel.add(checkBoxRteTheme);
		}
		{
			checkBoxTRkTheme = new JCheckBox("");
			checkBoxTRkTheme.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED){
						outputTracks = true;
						textFieldTrkTheme.setEnabled(true);
						// Same naming rule as for waypoints, with the _trk suffix.
						textFieldTrkTheme.setText(gpxFile.getPath().replaceAll("\\.gpx$", "")+"_trk.shp");
						enableCount++;
						okButton.setEnabled(true);
						
					}
					if (e.getStateChange() == ItemEvent.DESELECTED){
						outputTracks = false;
						textFieldTrkTheme.setEnabled(false);
						textFieldTrkTheme.setText("");
						enableCount--;
						if (enableCount == 0) {
							okButton.setEnabled(false);
						}
					}
				}
			});
			checkBoxTRkTheme.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				}
			});
			checkBoxTRkTheme.setActionCommand("trkThemeCheck");
			checkBoxTRkTheme.setBounds(6, 157, 31, 23);
			checkBoxTRkTheme.setEnabled(false);
			contentPanel.add(checkBoxTRkTheme);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				okButton = new JButton("Import");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							// The import is queued on the event dispatch thread and runs after
							// this click handler returns, so the dialog does not respond while
							// files are written.
							SwingUtilities.invokeLater(new Runnable(){

								@Override
								public void run() {
									// Each category is handled on its own: type first, because the
									// feature builder is made from it, then the features, then the
									// save, then loading of the written file.
									if(outputWayPoints) {
										buildWptFeatureType();
										buildWptFeatures();
										
										saveGPXCategory(fCollWpt, wptFeatureType, gpsCRS, textFieldWptTheme.getText());
										
										// ShowNewLayer queues a further task, so the layer is
										// loaded only after this whole runnable, including
										// closeDialog, has finished.
										ShowNewLayer(textFieldWptTheme.getText());
									}
									if(outputRoutes) {
										buildRteFeatureType();
										buildRteFeatures();
										
										saveGPXCategory(fCollRte, rteFeatureType, gpsCRS, textFieldRtTheme.getText());
										
										ShowNewLayer(textFieldRtTheme.getText());
									}
									if(outputTracks) {
										buildTrkSegFeatureType();
										buildTrkFeatures();
										
										saveGPXCategory(fCollTrk, trkSegFeatureType, gpsCRS, textFieldTrkTheme.getText());
										
										ShowNewLayer(textFieldTrkTheme.getText());
									}
									
									// Runs after every chosen category has been written.
									closeDialog();
								}
							
							});
						} catch (Exception ex) {
							// Only exceptions from queuing the task reach this handler; failures
							// inside run happen later on the event thread.
							ex.printStackTrace();
						}
					}
				});
				okButton.setActionCommand("OK");
				okButton.setEnabled(false);
				buttonPane.add(okButton);
				// Pressing Enter triggers Import, but only while Import is enabled.
				getRootPane().setDefaultButton(okButton);
			}
			{
				cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						closeDialog();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				AbstractButton helpButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Help24.gif"), false);
				helpButton.setToolTipText("Help");
				helpButton.setName("helpButton");
				buttonPane.add(helpButton);
				// Both the button and the button pane open the help topic with this key.
				HelpSys.enableHelpOnButton(helpButton, "LeoworksGISEditVectorData");
		        HelpSys.enableHelpKey(buttonPane, "LeoworksGISEditVectorData");
			}
		}
		
	}
	
	/**
	 * Fills gpxType for 1.1 files or gpx for 1.0 files. If the 1.1 parse throws a JAXBException,
	 * the 1.0 context is tried on the same file. If both fail, ver_11 is false and gpx is null,
	 * which setGPSThemesStatus turns into three disabled checkboxes.
	 */
	private void readGPXData(File gpxDataFile) {   	
    	JAXBContext jaxbContext = null;
    	Unmarshaller jaxbUnmarshaller = null;
    	
    	// each file is first tried as GPX 1.1
    	ver_11 = true;
    	
    	try {
			jaxbContext = JAXBContext.newInstance("org.esa.leoworks.gpx11");
			
			jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			
			// The 1.1 context returns a JAXBElement wrapper, so the GpxType is taken from its
			// value; the 1.0 context below returns the Gpx object directly.
			gpxType = (GpxType) ((JAXBElement) jaxbUnmarshaller.unmarshal(gpxDataFile)).getValue();
			
			System.out.println("Parsing GPX ver. 1.1");
			
		} catch (JAXBException e) {
			e.printStackTrace();
			// Clearing the flag here is the only thing that routes the builders and
			// setGPSThemesStatus to the 1.0 model.
			ver_11 = false;
			jaxbContext = null;
			jaxbUnmarshaller = null;
			gpxType = null;
		}
    	
    	if(!ver_11) {	   
	    	try {
				jaxbContext = JAXBContext.newInstance("org.esa.leoworks.gpx10");
				
				jaxbUnmarshaller = jaxbContext.createUnmarshaller();
				
				gpx = (Gpx) jaxbUnmarshaller.unmarshal(gpxDataFile);
				
				System.out.println("Parsing GPX ver. 1.0");
			} catch (JAXBException e) {
				e.printStackTrace();
				jaxbContext = null;
				jaxbUnmarshaller = null;
				gpx = null;
			}
    	}
    }
	
	/**
	 * Enables each category checkbox only when the selected model has a non-empty list for it; a
	 * null list counts as empty.
	 */
	private void setGPSThemesStatus() {
		
		if(ver_11) {
			if(gpxType != null) {
			
				setWPTEnabled(gpxType.getWpt() != null && gpxType.getWpt().size() > 0);
				
				setRTeEnabled(gpxType.getRte() != null && gpxType.getRte().size() > 0);
				
				setTrkEnabled(gpxType.getTrk() != null && gpxType.getTrk().size() > 0);
			}
		}
		
		if(!ver_11) {
			// When neither parser succeeded, the three checkboxes are disabled and cleared.
			if(gpx != null) {
	
				setWPTEnabled(gpx.getWpt() != null && gpx.getWpt().size() > 0);
				
				setRTeEnabled(gpx.getRte() != null && gpx.getRte().size() > 0);
				
				setTrkEnabled(gpx.getTrk() != null && gpx.getTrk().size() > 0);
			} else {
				setWPTEnabled(false);
				setRTeEnabled(false);
				setTrkEnabled(false);
			}
		}
    }
	
	private void setWPTEnabled(boolean enabled) {
		checkBoxWPtTheme.setEnabled(enabled);
		// Unticking a disabled box fires DESELECTED, which clears its path field and lowers
		// enableCount, so a category chosen for a previous file cannot stay selected when the new
		// file lacks it.
		if (!enabled) checkBoxWPtTheme.setSelected(false);
    }
	
	private void setRTeEnabled(boolean enabled) {
		checkBoxRteTheme.setEnabled(enabled);
		if (!enabled) checkBoxRteTheme.setSelected(false);
    }
	
	private void setTrkEnabled(boolean enabled) {
		checkBoxTRkTheme.setEnabled(enabled);
		if (!enabled) checkBoxTRkTheme.setSelected(false);
    }
	
	private void closeDialog() {
		// Used by Import, by Cancel, and matches DISPOSE_ON_CLOSE for the title-bar close.
		dispose();
	}
	
	//BUILD WayPoints
	private void buildWptFeatureType() {
    	// The attribute order set here fixes the order in which buildWptFeatures must add values;
    	// the_geom is the geometry column name used for shapefiles.
    	final SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
    	
        // Name of the composite feature
        builder.setName("WayPoint");

	 	// references a geographic CRS
        builder.setCRS(gpsCRS);
	 	builder.add("the_geom", Point.class);
	 	
	 	builder.add("Longitude", Double.class);
	 	builder.add("Latitude", Double.class);
	 	// Elevation is kept as text so that a missing value can be written as an empty string.
	 	builder.add("Elevation", String.class);
        builder.add("Name", String.class);
        builder.add("Description", String.class);
        builder.add("Type", String.class);
        builder.add("Time", String.class);
        builder.add("Link", String.class);
        
        wptFeatureType = builder.buildFeatureType();         
    }
    
    /**
     * Turns each waypoint of whichever model ver_11 selects into one feature in fCollWpt. Any
     * exception is printed and leaves fCollWpt null, which saveGPXCategory then receives.
     */
    private void buildWptFeatures() {
    	try {
	    	if(ver_11) {
	    		int size = gpxType.getWpt().size();
	       	 
	    		if(size > 0) {
	    			fCollWpt = FeatureCollections.newCollection();
	    		
		    		SimpleFeatureBuilder wptFeatureBuilder = new SimpleFeatureBuilder(wptFeatureType);
		        	
		        	for(int i = 0; i < size; i++) {
		        		WptType wpt = (WptType)gpxType.getWpt().get(i);
		        		
		        		double lon = wpt.getLon().doubleValue();
	                	double lat = wpt.getLat().doubleValue();
	                	// Example: an elevation of 1234.5 becomes "1234.5"; with no elevation the
	                	// field is empty.
	                	String elev = wpt.getEle() != null ? String.valueOf(wpt.getEle().doubleValue()) : "";
	                	Coordinate coord = new Coordinate(lon, lat);
	                	Point wptGeom = (Point) geomFactory.createPoint(coord);
	                	// Values must follow the type's attribute order: geometry, longitude,
	                	// latitude, elevation, name, description, type, time, link.
	                	wptFeatureBuilder.add(wptGeom);
	                	wptFeatureBuilder.add(lon);
	                	wptFeatureBuilder.add(lat);
	                	wptFeatureBuilder.add(elev);
	                
		        		String name = wpt.getName();
		            	wptFeatureBuilder.add(name);
		            	
		        		String descr = wpt.getDesc();
		            	wptFeatureBuilder.add(descr);
		            	
		        		String type = wpt.getType();
		            	wptFeatureBuilder.add(type);
		            	
		        		// Time is written as the text form of the parsed value, or empty when
		        		// absent.
		        		String time = wpt.getTime() != null ? wpt.getTime().toString() : "";
		            	wptFeatureBuilder.add(time);
		            	
		        		String link = "";
		        		// Only the first link's href is kept; further links are dropped.
		        		if (wpt.getLink().size() > 0)
		        			link = ((LinkType)wpt.getLink().get(0)).getHref();
		            	wptFeatureBuilder.add(link);
	            	
		        		// A null id lets the builder generate one, and buildFeature resets the
		        		// builder so it can be reused for the next waypoint.
		        		SimpleFeature wptSF = (SimpleFeature)wptFeatureBuilder.buildFeature(null);    
		        		fCollWpt.add(wptSF);
		        	}
		    	}
	    		
	    	}
	    	
	    	// The branch below runs only for GPX 1.0 data.
	    	if(ver_11);
	    	else {
	    		
	    		int size = gpx.getWpt().size();
	       	 
	    		if(size > 0) {
	    			fCollWpt = FeatureCollections.newCollection();
	    		
		    		SimpleFeatureBuilder wptFeatureBuilder = new SimpleFeatureBuilder(wptFeatureType);
		        	
		        	for(int i = 0; i < size; i++) {
		        		Gpx.Wpt wpt = (Gpx.Wpt)gpx.getWpt().get(i);
		        		
		        		double lon = wpt.getLon().doubleValue();
	                	double lat = wpt.getLat().doubleValue();
	                	
	                	String elev = wpt.getEle() != null ? String.valueOf(wpt.getEle().doubleValue()) : "";
	                	
	                	Coordinate coord = new Coordinate(lon, lat);
	                	
	                	Point wptGeom = (Point) geomFactory.createPoint(coord);
	                	wptFeatureBuilder.add(wptGeom);
	                	
	                	wptFeatureBuilder.add(lon);
	                	wptFeatureBuilder.add(lat);
	                	wptFeatureBuilder.add(elev);
	                
		        		String name = wpt.getName();
		            	wptFeatureBuilder.add(name);
		            	
		        		String descr = wpt.getDesc();
		            	wptFeatureBuilder.add(descr);
		            	
		        		String type = wpt.getType();
		            	wptFeatureBuilder.add(type);
		            	
		        		String time = wpt.getTime() != null ? wpt.getTime().toString() : "";
		            	wptFeatureBuilder.add(time);
		            	
		        		String link = "";
		        		// A GPX 1.0 waypoint carries a single url instead of a list of links.
		        		if (wpt.getUrl() != null)
		        			link = wpt.getUrl();
		        		
		            	wptFeatureBuilder.add(link);
	            	
		        		SimpleFeature wptSF = (SimpleFeature)wptFeatureBuilder.buildFeature(null);    
		        		fCollWpt.add(wptSF);
		        	}
	    		}
    		}
    	}catch (Exception ex){
    		ex.printStackTrace();
    		fCollWpt = null;
    	}
    }
    
    //BUILD Routes
    private void buildRteFeatureType() {
        // Three text attributes follow the line geometry, and buildRteFeatures adds values in
        // exactly this order.
        final SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
	 	
	 	// Name of the composite feature
        builder.setName("Route");
      
        // references a geographic CRS
        builder.setCRS(gpsCRS);
	 	builder.add("the_geom", LineString.class);
	 	
	 	builder.add("Name", String.class);
	 	builder.add("Description", String.class);
	 	builder.add("Type", String.class);
        
        rteFeatureType = builder.buildFeatureType();
    }
    
    /**
     * Builds one LineString feature per route in the selected model. Routes with fewer than two
     * points are skipped, because a line needs at least two; for example, routes of 4, 1 and 2
     * points give two features. Any exception leaves fCollRte null.
     */
    private void buildRteFeatures() {
    	try {
	    	if(ver_11) {
	    		int size = gpxType.getRte().size();
	       	 
	    		if(size > 0) {
	    			fCollRte = FeatureCollections.newCollection();
	    		
		    		SimpleFeatureBuilder rteFeatureBuilder = new SimpleFeatureBuilder(rteFeatureType);
		        	
		        	for(int i = 0; i < size; i++) {
		        		RteType rte = (RteType) gpxType.getRte().get(i);
	                	
	                	int rtePntCount = rte.getRtept().size();
	                	if(rtePntCount > 1) {
	                		ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
	                		for (int j = 0; j < rtePntCount; j ++) {
	                			WptType wpt = (WptType) rte.getRtept().get(j);
	                			
	                			double lon = wpt.getLon().doubleValue();
	                			double lat = wpt.getLat().doubleValue();
	                			
	                			Coordinate coord = new Coordinate(lon, lat);
	                			coords.add(coord);
	                		}
	                		
	                		Coordinate[] coordsArr = new Coordinate[coords.size()];
	                		coords.toArray(coordsArr);
	                		// Points keep their file order, so the line runs from the first route
	                		// point to the last.
	                		LineString rteGeom = geomFactory.createLineString(coordsArr);
	                		
	                    	rteFeatureBuilder.add(rteGeom);
	                    
	                		String name = rte.getName();
	                		rteFeatureBuilder.add(name);
	                		
	                		String descr = rte.getDesc();
	                		rteFeatureBuilder.add(descr);
	                		
	                		// For 1.1 routes the type's text form is written, or an empty string
	                		// when it is absent.
	                		String type = rte.getType() != null ? rte.getType().toString() : "";
	                		rteFeatureBuilder.add(type);
	                		
	                    	SimpleFeature rteSF = (SimpleFeature) rteFeatureBuilder.buildFeature(null);    
	                		fCollRte.add(rteSF);
	                	}
		        	}
		    	}
	    		
	    	}
	    	
	    	if(!ver_11) {
	    		
	    		int size = gpx.getRte().size();
	       	 
	    		if(size > 0) {
	    			fCollRte = FeatureCollections.newCollection();
	    		
		    		SimpleFeatureBuilder rteFeatureBuilder = new SimpleFeatureBuilder(rteFeatureType);
		        	
		        	for(int i = 0; i < size; i++) {
		        		Gpx.Rte rte = (Gpx.Rte) gpx.getRte().get(i);
	                	
	                	int rtePntCount = rte.getRtept().size();
	                	if(rtePntCount > 1) {
	                		ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
	                		for (int j = 0; j < rtePntCount; j ++) {
	                			Gpx.Rte.Rtept rtePt = (Gpx.Rte.Rtept) rte.getRtept().get(j);
	                			
	                			double lon = rtePt.getLon().doubleValue();
	                			double lat = rtePt.getLat().doubleValue();
	                			
	                			Coordinate coord = new Coordinate(lon, lat);
	                			coords.add(coord);
	                		}
	                		
	                		Coordinate[] coordsArr = new Coordinate[coords.size()];
	                		coords.toArray(coordsArr);
	                		LineString rteGeom = geomFactory.createLineString(coordsArr);
	                		
	                    	rteFeatureBuilder.add(rteGeom);
	                    
	                		String name = rte.getName();
	                		rteFeatureBuilder.add(name);
	                		
	                		String descr = rte.getDesc();
	                		rteFeatureBuilder.add(descr);
	                		
	                		// For 1.0 routes the Type column is written empty.
	                		String type = "";
	                		rteFeatureBuilder.add(type);
	                		
	                    	SimpleFeature rteSF = (SimpleFeature) rteFeatureBuilder.buildFeature(null);    
	                		fCollRte.add(rteSF);
	                	}
		        	}
		    	}
	    	}
    	}catch (Exception ex){
    		ex.printStackTrace();
    		fCollRte = null;
    	}
    }
    
    //BUILD Tracks
    private void buildTrkSegFeatureType() {
    	// Each feature is one track segment: the segment's line plus its parent track's name,
    	// description and number.
    	final SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
    	
        // Name of the composite feature
        builder.setName("TrackSeg");
        
        // references a geographic CRS
        builder.setCRS(gpsCRS);
	 	builder.add("the_geom", LineString.class);
	 	
	 	builder.add("TrkName", String.class);
        builder.add("TrkDesc", String.class);
        builder.add("TrkNumber", Integer.class);
        
        trkSegFeatureType = builder.buildFeatureType();
    }
    
    /**
     * Walks tracks and then their segments, and each segment with at least two points becomes one
     * feature. For example, a track whose segments have 5, 1 and 4 points gives two features that
     * share the same TrkName, TrkDesc and TrkNumber. Any exception leaves fCollTrk null.
     */
    private void buildTrkFeatures() {
    	try {
	    	if(ver_11) {
	    		int size = gpxType.getTrk().size();

	    		if(size > 0) {
	    			fCollTrk = FeatureCollections.newCollection();
	            
		    		for(int i = 0; i < size; i++) {
		    			TrkType trk = (TrkType) gpxType.getTrk().get(i);
	                
		    			String trkName = trk.getName();
		    			String trkDescr = trk.getDesc();
	                	
		    			// A missing track number is written as 0.
		    			int trkNumber = trk.getNumber() != null ? trk.getNumber().intValue() : 0;
	                	
		    			int segCount = trk.getTrkseg().size();
		    			if(segCount > 0) {
				    		for(int j = 0; j < segCount; j++) {    
				    			TrksegType trkSeg = (TrksegType) trk.getTrkseg().get(j);
				    			if(trkSeg.getTrkpt().size() > 1) {
						    		ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
						    		
						    		int pointCount = trkSeg.getTrkpt().size();
						    		for (int k = 0; k < pointCount; k ++) {
						    			WptType wpt = (WptType) trkSeg.getTrkpt().get(k);
						    			
						    			double lon = wpt.getLon().doubleValue();
						    			double lat = wpt.getLat().doubleValue();
						    			
						    			Coordinate coord = new Coordinate(lon, lat);
						    			coords.add(coord);
						    		}
						    		
						            // A fresh builder is used for each segment, and values are
						            // added in the TrackSeg attribute order.
						            SimpleFeatureBuilder trkSegFeatureBuilder = new SimpleFeatureBuilder(trkSegFeatureType);
						            
						            Coordinate[] coordArray = new Coordinate[coords.size()];
						            coords.toArray(coordArray);
						            LineString trkSegGeom = geomFactory.createLineString(coordArray);    		        
						            trkSegFeatureBuilder.add(trkSegGeom);
						            
						            trkSegFeatureBuilder.add(trkName);
						        	trkSegFeatureBuilder.add(trkDescr);
						        	trkSegFeatureBuilder.add(trkNumber);
					    		
						            SimpleFeature trkSegFeature = (SimpleFeature) trkSegFeatureBuilder.buildFeature(null);
						            fCollTrk.add(trkSegFeature);
				    		  }
				    		}
		    			}
		    		}
	    		}
	    	}
	    	
	    	if(!ver_11) {
	    		int size = gpx.getTrk().size();

	    		if(size > 0) {
	    			
	    			fCollTrk = FeatureCollections.newCollection();
	            
		    		for(int i = 0; i < size; i++) {
		    			Gpx.Trk trk = (Gpx.Trk) gpx.getTrk().get(i);
	                
		    			String trkName = trk.getName();
		    			String trkDescr = trk.getDesc();
	                	
		    			int trkNumber = trk.getNumber() != null ? trk.getNumber().intValue() : 0;
	                	
		    			int segCount = trk.getTrkseg().size();
		    			if(segCount > 0) {
				    		for(int j = 0; j < segCount; j++) {    
				    			Gpx.Trk.Trkseg trkSeg = (Gpx.Trk.Trkseg) trk.getTrkseg().get(j);
				    			if(trkSeg.getTrkpt().size() > 1) {
						    		ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
						    		
						    		int pointCount = trkSeg.getTrkpt().size();
						    		for (int k = 0; k < pointCount; k ++) {
						    			Gpx.Trk.Trkseg.Trkpt trkpt = (Gpx.Trk.Trkseg.Trkpt) trkSeg.getTrkpt().get(k);
						    			
						    			double lon = trkpt.getLon().doubleValue();
						    			double lat = trkpt.getLat().doubleValue();
						    			
						    			Coordinate coord = new Coordinate(lon, lat);
						    			coords.add(coord);
						    		}
						    		
						            SimpleFeatureBuilder trkSegFeatureBuilder = new SimpleFeatureBuilder(trkSegFeatureType);
						            
						            Coordinate[] coordArray = new Coordinate[coords.size()];
						            coords.toArray(coordArray);
						            LineString trkSegGeom = geomFactory.createLineString(coordArray);    		        
						            trkSegFeatureBuilder.add(trkSegGeom);
						            
						            trkSegFeatureBuilder.add(trkName);
						        	trkSegFeatureBuilder.add(trkDescr);
						        	trkSegFeatureBuilder.add(trkNumber);
					    		
						            SimpleFeature trkSegFeature = (SimpleFeature) trkSegFeatureBuilder.buildFeature(null);
						            fCollTrk.add(trkSegFeature);
				    		  }
				    		}
		    			}
		    		}
		    	} 		
	    	}
    	}catch (Exception ex){
    		ex.printStackTrace();
    		fCollTrk = null;
    	}
    }
    
    /**
     * Writes the features to a new indexed shapefile at outputFileName in a fixed order: create
     * the store, write the schema, force the CRS, then add all features in one transaction. It is
     * synchronized on the dialog instance.
     */
    private synchronized void saveGPXCategory(FeatureCollection featuresToSave, 
    										  SimpleFeatureType featureType, CoordinateReferenceSystem dataCRS, String outputFileName) {
    	File layerDiskFile = new File(outputFileName);
	    
    	Map params = new HashMap<>();
    	try {
			// The shapefile factory locates the target file through the url parameter.
			params.put("url", layerDiskFile.toURI().toURL() );
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

	    FileDataStoreFactorySpi layerShpFactory = new IndexedShapefileDataStoreFactory();
	    ShapefileDataStore dataStore = null;
	    try {
	    	dataStore = (ShapefileDataStore)layerShpFactory.createNewDataStore(params);
		} catch (IOException e2) {
			e2.printStackTrace();
			// Without a data store nothing can be written, so the method stops here.
			return;
		}
	    
	    try {
	    	// Creates the shapefile and its companion files with the given attribute layout.
	    	dataStore.createSchema(featureType);
	    } catch (IOException e2) {
	    	System.out.println("ERROR: Unable to create new schema !!!!");
	    	e2.printStackTrace();
	    }
		
	    try {
	    	// Records dataCRS as the layer's CRS, whatever the schema carried.
	    	dataStore.forceSchemaCRS(dataCRS);
	    } catch (IOException e2) {
	    	e2.printStackTrace();
	    }
	    
	    FeatureStore<SimpleFeatureType, SimpleFeature> featureStore = null;
	    try {
			featureStore = (FeatureStore<SimpleFeatureType, SimpleFeature>)dataStore.getFeatureSource();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	    
	    // All features are committed together, and on an IOException the transaction is rolled
	    // back so that no partial set is committed.
	    Transaction layerSaveTransaction = new DefaultTransaction();
	    try {
		    try {
				featureStore.setTransaction(layerSaveTransaction);
				featureStore.addFeatures(featuresToSave);
				
				layerSaveTransaction.commit();
			} catch (IOException ex) {
				ex.printStackTrace();
				try {
	               	layerSaveTransaction.rollback();
	        	} catch (IOException doubleEeek) {
	        	// a failed rollback is ignored
	        	}
			}
		} finally {
			// The transaction is closed and the store is disposed whether or not the write
			// succeeded, which releases the store's resources.
			try {
				layerSaveTransaction.close();
			} catch (IOException ex1) {
				ex1.printStackTrace();
			}
			dataStore.dispose();
		}
    }
    
    /**
     * Queues loading of the written shapefile as a product and adds the result to the
     * application's product manager.
     */
    private synchronized void ShowNewLayer(String filePath) {
    	System.out.println("Load GPS layer !!!!!! ");
    	
    	try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
			    public void run() {
					
					File layerDiskFile = new File(filePath);
			    	FileFilter shpFilter = null;
			    	
			    	final Product product = LDatApp.getApp().getOpenProduct(layerDiskFile);
			         // An already open product only produces a warning; the file is still read and
			         // added again.
			         if (product != null) {
			             System.out.println("WARNING!!! The product is already opened.");
			         }
			         
			         shpFilter = new ShpFileFilter();         
			         // ShpFileFilter extends the Swing FileFilter, not BeamFileFilter, so
			         // getReader chooses the reader from the file itself.
			         final ProductReader reader = getReader(layerDiskFile, shpFilter);
			    	 
			         // loadProduct returns null when reading fails.
			         final Product prod = loadProduct(reader, layerDiskFile);
					 LDatApp.getApp().getProductManager().addProduct(prod);
			    }
			});
    	} catch (Exception e1) {
			e1.printStackTrace();
		}
    }
    
    /**
     * A BeamFileFilter names a format, and the reader is looked up by that name; any other filter
     * falls back to a reader chosen for the given file.
     */
    private ProductReader getReader(File selectedFile, FileFilter selectedFileFilter) {
        if (selectedFileFilter instanceof BeamFileFilter) {
            final BeamFileFilter filter = (BeamFileFilter) selectedFileFilter;
            return ProductIO.getProductReader(filter.getFormatName());
        }

        return ProductIO.getProductReaderForFile(selectedFile);
    }
    
    /**
     * Reads the product nodes from the file; a failure prints its message and yields null.
     */
    private Product loadProduct(final ProductReader reader, final File selectedFile) {
        Product product = null;
        try {
            product = reader.readProductNodes(selectedFile, null);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return product;
    }
    
	/**
	 * Lists directories, so the user can navigate, and files ending in .gpx in any letter case.
	 */
	private class GPXFileFilter extends FileFilter {
		
		@Override
		public boolean accept(File f) {
			return (f.isDirectory() || f.getName().toLowerCase().endsWith(".gpx"));
		}

		@Override
		public String getDescription() {
			return ".gpx files";
		}

	 }
	
	/**
	 * Matches directories and files ending in .shp in any letter case.
	 */
	private class ShpFileFilter extends FileFilter {
		 
		@Override
		public boolean accept(File f) {
			return (f.isDirectory() || f.getName().toLowerCase().endsWith(".shp"));
		}

		@Override
		public String getDescription() {
			return ".shp files";
		}
	 
	 }
}
