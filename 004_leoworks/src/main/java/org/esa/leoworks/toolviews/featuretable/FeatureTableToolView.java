/*
 * Shows the attribute values of the selected feature layer's features in a sortable table and
 * keeps that table's row selection in step with the feature selection on the map. initComponent
 * rebuilds the whole panel whenever the active scene view or its selected layer changes. It also
 * re-registers the view, selection-manager and product-node listeners, and it chooses featuresAll
 * from the product's edit node (edit mode) or from the first FeatureData layer's source (view
 * only). Selecting table rows runs SelectFeatures, which pushes feature ids to QueryToolView, and
 * then showSelectionResults, which draws the chosen features as a yellow layer named by
 * SELECTION_RESULTS. A map selection comes back through FeaturesSelectionChangeListener and
 * selectFeaturesByFIDs, which detaches the row listener so the two sides do not loop. The Clear,
 * Save Selection and Delete actions work on selectionResultFeatures, and a saved shapefile is
 * reopened as a new product.
 */
package org.esa.leoworks.toolviews.featuretable;

import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerType;
import com.bc.ceres.glayer.LayerTypeRegistry;
import com.bc.ceres.glayer.support.LayerUtils;
import com.bc.ceres.swing.figure.Figure;
import com.bc.ceres.swing.figure.FigureCollection;
import com.bc.ceres.swing.figure.Interactor;
import com.bc.ceres.swing.figure.interactions.SelectionInteractor;
import com.bc.ceres.swing.selection.SelectionChangeEvent;
import com.bc.ceres.swing.selection.SelectionChangeListener;
import com.bc.ceres.swing.selection.SelectionManager;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.dataio.ProductReader;
import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.FeatureDataLayerType;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeListener;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.layer.LayerConstants;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.SimpleFeatureFigure;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.util.FeatureCollectionClipper;
import org.esa.beam.util.io.BeamFileFilter;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.layermanager.AbstractLayerToolView;
import org.esa.beam.visat.toolviews.layermanager.LayerEditorToolView;
import org.esa.beam.visat.toolviews.layermanager.LayerManagerSelectionListener;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.VectorEditInfo;
import org.esa.leoworks.toolviews.featuretable.util.FeatureCollectionTableModel;
import org.esa.leoworks.toolviews.query.QueryToolView;
import org.esa.leoworks.toolviews.vector.process.ShapeFileFilter;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureStore;
import org.geotools.data.FileDataStoreFactorySpi;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.filter.text.cql2.CQL;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.gui.swing.filter.JCQLFilterPanel;
import org.geotools.map.DefaultMapLayer;
import org.geotools.map.MapLayer;
import org.geotools.math.Statistics;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Graphic;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.Mark;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.SLD;
import org.geotools.styling.Stroke;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.Symbolizer;
import org.jdesktop.swingx.JXTable;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory;
import org.opengis.filter.identity.FeatureId;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

/**
 * Tool view which displays feature and attribute data in a table. The table
 * selection is synchronized with the selected features on the map.
 */
public class FeatureTableToolView extends AbstractToolView {

	/**
	 * Key under which this tool view is registered and looked up: the fully qualified class name.
	 */
	public static final String ID = FeatureTableToolView.class.getName();
	
	/**
	 * Name of the highlight layer that showSelectionResults adds. initComponent stops early when
	 * this layer is the selected one, and clearSelectionResults finds it by a case-insensitive
	 * name match.
	 */
	public static String SELECTION_RESULTS="SelectionResults";
	
	/**
	 * Only this view carries newLayerChangeListener; initComponent moves the listener whenever the
	 * view changes.
	 */
	ProductSceneView currSceneView = null; // the current imageview

	/**
	 * Layer selected in currSceneView at the last initComponent; only a FeatureDataLayer leads to
	 * a table.
	 */
	Layer currSelectedLayer = null;

	/**
	 * The listener objects are created once, so the same instances can be removed from an old
	 * view, manager or product and added to the new one without building up duplicates.
	 */
	LayerChangeListener newLayerChangeListener = new LayerChangeListener();

	FeaturesAddedRemovedListener featuresGraphicAddRemoveListener = new FeaturesAddedRemovedListener();

	FeaturesSelectionChangeListener featuresGraphicSelectionListener = new FeaturesSelectionChangeListener();

	/**
	 * Product that owns the shown feature layer, resolved by name through the product manager; it
	 * holds featuresGraphicAddRemoveListener.
	 */
	Product product = null;

	/**
	 * Map layer of the product's first FeatureData entry; it supplies the features in view-only
	 * mode and the layer for the query builder.
	 */
	MapLayer queryLayer = null;

	/**
	 * Full feature set behind the table when no query is active, taken from the edit node in edit
	 * mode or from queryLayer's feature source otherwise.
	 */
	FeatureCollection<SimpleFeatureType, SimpleFeature> featuresAll = null;

	/**
	 * Non-null only after filterFeatures has run; while set, table model rows index into it
	 * instead of featuresAll. refreshToolview sets it back to null.
	 */
	FeatureCollection<SimpleFeatureType, SimpleFeature> queryResultFeatures = null;

	/**
	 * Features that are currently selected or matched by a query; they drive the highlight layer,
	 * Save Selection and Delete.
	 */
	FeatureCollection<SimpleFeatureType, SimpleFeature> selectionResultFeatures = null;

	JScrollPane featureTableScrollPane = null;

	/**
	 * Rebuilt, with the old one disposed, on every reload; model column 0 holds the geometry, so
	 * attribute columns start at 1.
	 */
	FeatureCollectionTableModel featureTableModel = null;

	JXTable featureTable = null;

	JScrollPane panelFieldTable = null;

	/**
	 * One row per non-geometry table column, holding the column name and a Visible flag.
	 */
	VisibilityTableModel fieldVisibilityModel = null;

	JTable fieldTable = null;

	JTextArea statisticTextArea = null;

	private JTextField queryTextField;

	JButton applyButton = null;

	JButton clearQueryButton = null;

	JButton cqlDialogButton = null;

	JButton saveButton = null;

	JButton deleteButton = null;

	JButton refreshButton = null;

	/**
	 * Two decimals with no forced leading zero: 3.14159 becomes "3.14" and 0.5 becomes ".50".
	 */
	private DecimalFormat formatterMinMax = new DecimalFormat("#.00");

	private DecimalFormat formatterMean = new DecimalFormat("#.00");

	/**
	 * The panels are created once and refilled by initComponent, which calls removeAll before
	 * adding new children.
	 */
	private JPanel panelQueryControls = new JPanel();

	private JPanel panelStatistics = new JPanel(new BorderLayout());

	private JPanel panelAll = new JPanel();

	private LayerManagerSelectionListener eventSelection;

	/**
	 * Last DefaultMapLayer built by showSelectionResults from selectionResultFeatures.
	 */
	MapLayer selectionMapLayer = null;

	/**
	 * Shared GeoTools factories, obtained with default hints (null), used by the three style
	 * builders.
	 */
	static StyleFactory styleFactory = CommonFactoryFinder.getStyleFactory(null);

	static FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory(null);

	/**
	 * True only when an edit node exists for the current product; it gates Delete and makes the
	 * table model editable.
	 */
	boolean isEditable = false;

	/**
	 * Kept as fields so selectFeaturesByFIDs can detach rowSelListener while it changes the
	 * selection in code.
	 */
	ListSelectionModel rowSelectionModel = null;

	ListSelectionListener rowSelListener = null;
	
	// saved last selected layer (normal layer), before making a selection
	private Layer sourceSelectedLayer;

	/**
	 * Product node that is selected again together with sourceSelectedLayer when the selection is
	 * cleared.
	 */
	private ProductNode sourceSelectedProductNode;

	/**
	 * The application page's selection manager; featuresGraphicSelectionListener is re-registered
	 * on it each time initComponent gets a view.
	 */
	SelectionManager selectionManager;

	/**
	 * Registered with the application in createControl and removed in dispose.
	 */
	private final ProductSceneListener productSceneListener = new ProductSceneListener();

	/**
	 * The frame listener is registered before any content exists, so later activations fill the
	 * panel. The same panelAll object is returned even when nothing is selected yet; initComponent
	 * fills it later.
	 */
	@Override
	protected JComponent createControl() {
		// FRAME LISTENER
		VisatApp.getApp().addInternalFrameListener(productSceneListener);

		if (VisatApp.getApp().getSelectedProductSceneView() != null) {
			initComponent(VisatApp.getApp().getSelectedProductSceneView());
		} 
		return panelAll;
	}
	
	/* 
	 * Re-initializes the content for the selected scene view when the tool view is shown.
	 */
	public void componentShown()
	{
		// Rebuilds for whatever view is selected now; a null view is only logged in initComponent.
		initComponent(VisatApp.getApp().getSelectedProductSceneView());
	}
   
    /**
     * Undoes the registrations made by createControl and initComponent, so a closed tool view no
     * longer reacts to frame, layer or selection events.
     */
    public void dispose(){
    	// The layer editor tool view is looked up by its ID and cast, so it must exist on the
    	// application page when dispose runs.
    	AbstractLayerToolView toolview=(AbstractLayerToolView)VisatApp.getApp().getApplicationPage().getToolView(LayerEditorToolView.ID);
    	toolview.removeLayerSelectionListener(eventSelection);
    	VisatApp.getApp().removeInternalFrameListener(productSceneListener);
    	if (currSceneView != null) {
    		currSceneView.removePropertyChangeListener(newLayerChangeListener);
    	}
    	if (selectionManager != null) {
    		selectionManager.removeSelectionChangeListener(featuresGraphicSelectionListener);
    	}
    }	

	/*
	 * Initialize the current component: builds the operation buttons, the
	 * feature table and the statistics panel for the selected feature layer
	 * and registers the listeners for the tables.
	 */
	public void initComponent(ProductSceneView view) {

		// do NOT process if not visible
		if(!this.isVisible())
			return;

		System.out.println(" ************************ FeatureTableToolview Init component *****************************");

		// A null view changes nothing, so the panel keeps its previous content.
		if (view == null) {
			LDatApp.getApp().getLogger().warning("InitComponent with null ProductSceneView");
		} else {
			// The listener is removed from the old view before the reference is replaced;
			// otherwise selectedLayer changes in a view that is no longer shown would still
			// rebuild the table.
			if (currSceneView != null) {
				currSceneView.removePropertyChangeListener(newLayerChangeListener);
			}
			currSceneView = view;
			currSceneView.addPropertyChangeListener(newLayerChangeListener);

			
			if (selectionManager == null) {
				LDatApp.getApp().getLogger().fine("SelectionManager is null");
			} else {
				// Removing is wrapped so that a failure on the old manager does not stop
				// registration on the new one.
				try {
					selectionManager.removeSelectionChangeListener(featuresGraphicSelectionListener);
				} catch (Exception e) {
					e.printStackTrace();
				}// remove listener from old selectionManager
			}
			selectionManager = null;
			// The manager comes from the application page, not from the view. Removing first and
			// then adding keeps exactly one registration of the listener.
			selectionManager = (SelectionManager) VisatApp.getApp()
                    .getApplicationPage()
                    .getSelectionManager(); // sets the new
			// selectionManager which
			// refers to the current
			// productSceneView
			selectionManager.addSelectionChangeListener(featuresGraphicSelectionListener);
			
			// A selected highlight layer leaves the table and its selection as they are, so
			// picking SelectionResults in the layer tree does not reset the query.
			currSelectedLayer = view.getSelectedLayer();
			
			if (currSelectedLayer!=null&&currSelectedLayer.getName().equalsIgnoreCase(SELECTION_RESULTS)) return;

			// Any other layer type, or no layer, only resets the title and leaves the panel
			// untouched.
			FeatureDataLayer featureDataLayer = currSelectedLayer instanceof FeatureDataLayer ? (FeatureDataLayer) currSelectedLayer : null;
			if (featureDataLayer == null) {
				super.setTitle("Feature and attribute table");
				return;// exit method if no feature layer selected
			} else {
				//show current working feature layer
				super.setTitle("Feature and attribute table: "+featureDataLayer.getName());
			}

			// Any failure while resolving the product, such as a source object that is not a
			// ProductNode (ClassCastException), ends the method before the panel is built. The
			// product-node listener moves from the old product to the new one.
			try {
				ProductNode node = (ProductNode) featureDataLayer.getSourceObject();
				if (this.product != null) {
					this.product.removeProductNodeListener(featuresGraphicAddRemoveListener);
				}
				this.product = VisatApp.getApp().getProductManager().getProduct(node.getProduct().getName());
				product.addProductNodeListener(featuresGraphicAddRemoveListener);
			} catch (Exception ex) {
				return; // exit and display content
			}
			
			panelQueryControls.setLayout(new GridBagLayout());
			panelQueryControls.setBorder(BorderFactory.createTitledBorder("Operations on selected features:"));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			
			panelAll.setLayout(new BorderLayout());

			// The buttons are recreated on every call; the old ones leave the panel when
			// panelQueryControls.removeAll runs further down.
			clearQueryButton = new JButton();
			clearQueryButton.setSize(50, 10);
			clearQueryButton.setText("Clear");

			// Clear and Save Selection start disabled. SelectFeatures enables them, and an empty
			// row selection or clearSelectionResults disables them again.
			clearQueryButton.setEnabled(false);
			clearQueryButton.setActionCommand("clearQuery");
			// Removes the highlight layer, resets the table to featuresAll and disables both
			// selection buttons.
			clearQueryButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						clearSelectionResults();
						saveButton.setEnabled(false);
						clearQueryButton.setEnabled(false);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			saveButton = new JButton();
			saveButton.setSize(50, 10);
			saveButton.setText("Save Selection");
			saveButton.setActionCommand("save");

			saveButton.setEnabled(false);
			// Writes the current selection to a shapefile and then opens that file as a new
			// product.
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						saveSelectionResults();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			refreshButton = new JButton();
			refreshButton.setSize(50, 10);
			refreshButton.setText("Refresh");
			refreshButton.setActionCommand("refresh");
			// Reloads features and the table model from the edit node or the feature source, for
			// example after the product changed outside this view.
			refreshButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					refreshToolview();
				}

			});

			deleteButton = new JButton();
			deleteButton.setSize(50, 10);
			deleteButton.setText("Delete");
			deleteButton.setActionCommand("delete");
			// Works only in edit mode. Each selected feature is removed from the table model, then
			// every map figure whose feature equals a selected one is deleted, and finally the
			// table goes back to featuresAll.
			deleteButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {

					if (!isEditable) return;

					try {
						if (selectionResultFeatures != null) {
							// The selection is copied to an array first, so the two loops below
							// see a fixed list while the model and figures change.
							Object[] features = selectionResultFeatures.toArray();
							// remove the records from the table model
							for (Object o : features) {
								((FeatureCollectionTableModel) featureTable.getModel()).removeFeature((SimpleFeature) o);
							}
							
							// DELETE FEATURES FROM MAP
							try {
								// Every figure is checked against every selected feature, so the
								// cost is figures times selected features; a figure failure is
								// printed and the table removal still stands.
								FigureCollection figures = currSceneView.getFigureEditor().getFigureCollection();
								Figure[] figs=figures.getFigures();
								for(Figure f:figs){
									if(f instanceof SimpleFeatureFigure){
										SimpleFeatureFigure simpleFeatureFigure=(SimpleFeatureFigure)f;
										SimpleFeature sf=simpleFeatureFigure.getSimpleFeature();
										for(Object o:features){
											if(sf.equals(o)){
												currSceneView.getFigureEditor().deleteFigures(true, new Figure[]{f});
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							features = null;
						}
						// clearSelectionResults resets the table only when a SelectionResults
						// layer exists.
						clearSelectionResults(); // reset query results : feature
						// table, selection layer

					} catch (Exception e) {
						System.out.println("Eroare delete FeatureTableToolView");
						e.printStackTrace();
					}
				}
			});

			// NEW FEATURE TABLE
			featureTable = new JXTable();
			// Whole rows are selected, several ranges allowed. With auto-resize off, wide
			// attribute sets scroll horizontally instead of squeezing the columns.
			featureTable.setColumnControlVisible(false);
			featureTable.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
			featureTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			featureTable.setCellSelectionEnabled(false);
			featureTable.setRowSelectionAllowed(true);
			featureTable.setColumnSelectionAllowed(false);

			if (featureTableScrollPane != null) {
				featureTableScrollPane = null;
			}
			
			featureTableScrollPane = new JScrollPane(featureTable);
			featureTableScrollPane.setBorder(BorderFactory.createTitledBorder("Attribute field values"));
			// The horizontal scrollbar appears only when the columns are wider than the view.
			featureTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// END OF FEATURE TABLE

			if (this.product.getFeatureDataGroup().size() == 0) {
				return; // cannot create query controls when no vector shapes
			}

			// Only the first FeatureData entry of the group is used, both as the view-only source
			// and for the query builder.
			this.queryLayer = ((FeatureData) this.product.getFeatureDataGroup().get(0)).getLayer();

			// handle editable product info
			try {
				// Edit mode needs a VectorEditInfo for this view whose edited product has the same
				// name as this product, compared without case. Its vector node named
				// LayerConstants.LAYER_NAME_EDIT then becomes the feature source.
				VectorDataNode editedDataNode = null;

				// get editable data node
				VectorEditInfo vEdInfo = LDatApp.findVectorEditInfo(currSceneView);
				if (vEdInfo != null) {
					// only for the current product
					if (vEdInfo.getEditedProduct().getName().equalsIgnoreCase(this.product.getName())) {
						editedDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT);
					}
				}
				// In edit mode the border reads EDIT MODE and featuresAll is the edit node's
				// collection. Otherwise it reads VIEW ONLY and the whole feature source is read.
				if (editedDataNode != null) {
					((TitledBorder) featureTableScrollPane.getBorder()).setTitle("Attribute values: EDIT MODE");
					((TitledBorder) featureTableScrollPane.getBorder()).setTitleColor(Color.red);
					
					// delete enabled		
					this.featuresAll = editedDataNode.getFeatureCollection();
					this.isEditable = true;
				} else {
					((TitledBorder) featureTableScrollPane.getBorder()).setTitle("Attribute values: VIEW ONLY");
					((TitledBorder) featureTableScrollPane.getBorder()).setTitleColor(Color.red);
					System.out.println("Using Feature Sourcefor current product: " + this.product.getName());
					// An IOException here is only printed, and featuresAll keeps whatever it held
					// before.
					this.featuresAll = queryLayer.getFeatureSource().getFeatures();
					this.isEditable = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The table model wraps featuresAll; its editable flag follows isEditable.
			featureTableModel = new FeatureCollectionTableModel(featuresAll);
			featureTableModel.setEditable(this.isEditable);
			featureTable.setModel(featureTableModel);

			try {
				// getColumn throws IllegalArgumentException when no column has that name, so each
				// renderer is set only for columns this schema has. Length and Area in meters or
				// feet get one decimal; km and mile columns get three, so 2.34567 shows as
				// "2.346".
				featureTable.getColumn("Length").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception ex) {
			}
			try {
				featureTable.getColumn("Area").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception ex) {
			}
			try {
				featureTable.getColumn("Length_Meters").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Area_SqMeters").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception e) {
			}

			try {
				featureTable.getColumn("Length_Meters").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Length_Feet").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Area_SqFeet").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Area_SqKm").setCellRenderer(new DecimalFormatRenderer3());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Length_Km").setCellRenderer(new DecimalFormatRenderer3());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Area_SqMiles").setCellRenderer(new DecimalFormatRenderer3());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Length_Miles").setCellRenderer(new DecimalFormatRenderer3());
			} catch (Exception e) {
			}
			

			// The listener goes on the new table's model; the previous table, with its own
			// listener, is dropped with the old scroll pane.
			rowSelectionModel = featureTable.getSelectionModel();
			rowSelListener = new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Only events from the current table's model count, and only while whole-row
					// selection is allowed.
					if (e.getSource() == (featureTable.getSelectionModel()) && (featureTable.getRowSelectionAllowed())) {

						// check if any selected rows
						int[] selectedRows = featureTable.getSelectedRows();
						// View rows become model rows because the table can be sorted: view row 0
						// showing the eighth feature becomes index 7.
						for (int k = 0; k < selectedRows.length; k++) {
							selectedRows[k] = featureTable.convertRowIndexToModel(selectedRows[k]);
						}
						if (selectedRows == null) {
							saveButton.setEnabled(false);
							clearQueryButton.setEnabled(false);
							return;
						}
						// An empty selection only disables the buttons; the map selection and
						// highlight layer stay as they are.
						if (selectedRows.length == 0) {
							saveButton.setEnabled(false);
							clearQueryButton.setEnabled(false);
							return;
						}

						// reselect the field row so the statistics are recomputed
						if (fieldTable != null) {
							int row = fieldTable.getSelectedRow();
							if (row >= 0) {
								fieldTable.setRowSelectionInterval(0, 0);
								fieldTable.setRowSelectionInterval(row, row);
							}

						}

						// Deferred to a later turn of the event thread. SelectFeatures maps the
						// model rows to features and informs QueryToolView, then
						// showSelectionResults redraws the highlight layer from them.
						javax.swing.SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								SelectFeatures(selectedRows);
								showSelectionResults();
							}
						});

					}
				}
			};
			rowSelectionModel.addListSelectionListener(rowSelListener);

			// The panel is reused across calls, so old buttons are removed before the new ones are
			// placed in grid row 1, columns 2 to 6.
			panelQueryControls.removeAll();

			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.weightx = 0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 1;
			panelQueryControls.add(clearQueryButton, gridBagConstraints);

			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.weightx = 0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridx = 3;
			gridBagConstraints.gridy = 1;
			panelQueryControls.add(saveButton, gridBagConstraints);

			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.weightx = 0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridx = 4;
			gridBagConstraints.gridy = 1;

			panelQueryControls.add(refreshButton, gridBagConstraints);

			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.weightx = 0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridx = 5;
			gridBagConstraints.gridy = 1;
			panelQueryControls.add(deleteButton, gridBagConstraints);

			// The help button and the panel's help key both point to the same help id.
			AbstractButton helpButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Help24.gif"), false);
			helpButton.setToolTipText("Help");
			helpButton.setName("helpButton");

			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.weightx = 0;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.gridx = 6;
			gridBagConstraints.gridy = 1;
			panelQueryControls.add(helpButton, gridBagConstraints);

			HelpSys.enableHelpOnButton(helpButton, "LeoworksGISFeatureAttribute");
			HelpSys.enableHelpKey(panelQueryControls, "LeoworksGISFeatureAttribute");

			panelStatistics.removeAll();
			// A fresh visibility model per rebuild. Editing a Visible cell hides or shows the
			// table column of that name through JXTable's column extension; only the event's first
			// row is read, which matches single-cell updates from setValueAt.
			fieldVisibilityModel = new VisibilityTableModel();
			fieldVisibilityModel.addTableModelListener(new TableModelListener() {

				@Override
				public void tableChanged(TableModelEvent arg0) {
					try {
						String columnName = (String) fieldVisibilityModel.getValueAt(arg0.getFirstRow(), 0);
						Boolean value = (Boolean) fieldVisibilityModel.getValueAt(arg0.getFirstRow(), 1);
						featureTable.getColumnExt(columnName).setVisible(value);
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				}

			});

			// Fills the field list once from the new table model, leaving out the geometry column.
			if (featureTableModel != null) {
				fieldVisibilityModel.updateFieldList(featureTableModel);
			}

			// field values statistics
			statisticTextArea = new JTextArea();
			statisticTextArea.setEditable(false);
			statisticTextArea.setBorder(BorderFactory.createTitledBorder("Statistics on attribute values"));
			statisticTextArea.setPreferredSize(new Dimension(220, 150));

			fieldTable = new JTable();
			
			// Only one field can be chosen at a time; its row index drives the statistics below.
			fieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			fieldTable.setModel(fieldVisibilityModel);
			ListSelectionModel fieldTableSelectionModel = fieldTable
                    .getSelectionModel();
			// Computes statistics for the chosen field over the selected feature rows, or over all
			// rows when none are selected, and writes them to statisticTextArea.
			fieldTableSelectionModel
                    .addListSelectionListener(new ListSelectionListener() {

                    	@Override
                    	public void valueChanged(ListSelectionEvent e) {
                    		try {
                    			if (featureTableModel != null) {
                    				SimpleFeatureType schema = featureTableModel
                                            .getSchema();
                    				if (schema != null) {
                    					// The smallest selected index is the chosen field row,
                    					// since the field table allows a single selection.
                    					int selectionIndex = ((ListSelectionModel) e
                                                .getSource())
                                                .getMinSelectionIndex();
                    					if (selectionIndex >= 0) {
                    						String fieldName = (String) fieldVisibilityModel
                                                    .getValueAt(selectionIndex, 0);

                    						// A column header that contains Area or Length
                    						// together with "(" is looked up in the schema under
                    						// the plain name, so a header such as "Area (x)" uses
                    						// the Area attribute.
                    						if (fieldName.contains("Area")
                                                    && (fieldName.contains("("))) {
                    							fieldName = "Area";
                    						}
                    						if (fieldName.contains("Length")
                                                    && (fieldName.contains("("))) {
                    							fieldName = "Length";
                    						}

                    						// A name the schema does not know, or a non-numeric
                    						// type, gets the "not applicable" text instead of
                    						// numbers.
                    						AttributeDescriptor tipDescr = schema
                                                    .getDescriptor(fieldName);
                    						if (tipDescr != null) {
                    							Class tip = tipDescr.getType()
                    									.getBinding();
                    							// Only attribute types that extend Number, such as
                    							// Integer or Double, are summarised.
                    							if (Number.class
                                                        .isAssignableFrom(tip)) {
                    								Statistics stats = new Statistics();
                    								// the table model has the geometry as first column
                    								int colIndex = schema
                                                            .indexOf(fieldName) + 1;

                    								int rowCount = 0;
                    								double statsSum = 0;

                    								// Selected rows are converted to model indexes the
                    								// same way as in the row listener. A null cell value
                    								// fails the Number cast, and the outer catch prints
                    								// it.
                    								int[] selectedRows = featureTable
                                                            .getSelectedRows();
                    								for (int k = 0; k < selectedRows.length; k++) {
                    									selectedRows[k] = featureTable.convertRowIndexToModel(selectedRows[k]);
                    								}
                    								if (selectedRows != null && selectedRows.length > 0) {
                    									rowCount = selectedRows.length;
                    									for (int j = 0; j < rowCount; j++) {
                    										stats.add(((Number) featureTableModel
                                                                    .getValueAt(
                                                                            selectedRows[j],
                                                                            colIndex))
                                                                    .doubleValue());
                    										// The sum is kept separately because it is printed
                    										// next to the Statistics values. For values 2, 3 and
                    										// 7: Count 3, Min 2.00, Max 7.00, Mean 4.00, Sum
                    										// 12.00.
                    										statsSum = statsSum
                                                                    + ((Number) featureTableModel
                                                                    .getValueAt(
                                                                            selectedRows[j],
                                                                            colIndex))
                                                                    .doubleValue();
                    									}
                    								} else { // use all the collection
                    									rowCount = featureTableModel
                                                                .getRowCount();
                    									for (int j = 0; j < rowCount; j++) {
                    										stats.add(((Number) featureTableModel
                                                                    .getValueAt(
                                                                            j,
                                                                            colIndex))
                                                                    .doubleValue());
                    										statsSum = statsSum
                                                                    + ((Number) featureTableModel
                                                                    .getValueAt(
                                                                            j,
                                                                            colIndex))
                                                                    .doubleValue();

                    									}
                    								}
                    								statisticTextArea
                                                            .setText("");
                    								statisticTextArea
                                                            .setText("Statistics computed for the attribute "
                                                                    + fieldName
                                                                    + ": \n");
                    								statisticTextArea
                                                            .append("Count : "
                                                                    + stats.count()
                                                                    + "\n");
                    								statisticTextArea
                                                            .append("Min   : "
                                                                    + formatterMinMax
                                                                    .format(stats.minimum())
                                                                    + "\n");
                    								statisticTextArea
                                                            .append("Max   : "
                                                                    + formatterMinMax
                                                                    .format(stats.maximum())
                                                                    + "\n");
                    								statisticTextArea
                                                            .append("Mean  : "
                                                                    + formatterMean
                                                                    .format(stats.mean())
                                                                    + "\n");
                    								statisticTextArea
                                                            .append("Sum   : "
                                                                    + formatterMean
                                                                    .format(statsSum)
                                                                    + "\n");
                    							} else {
                    								statisticTextArea
                                                            .setText("Statistics are not applicable for the attribute "
                                                                    + fieldName
                                                                    + "\n");
                    							}
                    						} else {
                    							statisticTextArea
                                                        .setText("Statistics are not applicable for the attribute "
                                                                + fieldName + "\n");
                    						}
                    					}
                    				}
                    			}
                    		} catch (Exception e1) {
                    			e1.printStackTrace();
                    		}
                    	}
                    });

			
			// Field list on the left, statistics text to its right, both at a preferred size of
			// 220 by 150.
			panelFieldTable = new JScrollPane(fieldTable);
			panelFieldTable.setPreferredSize(new Dimension(220, 150));
			panelStatistics.add(panelFieldTable, BorderLayout.WEST);
			panelStatistics.add(statisticTextArea, BorderLayout.CENTER);

			// Layout: operation buttons on top, attribute table in the center, field list and
			// statistics at the bottom.
			panelAll.removeAll();
			panelAll.add(panelQueryControls, BorderLayout.NORTH);
			panelAll.add(featureTableScrollPane, BorderLayout.CENTER);
			panelAll.add(panelStatistics, BorderLayout.SOUTH);
			// updateUI runs on a later event-thread turn, after all children have been swapped in.
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					panelAll.updateUI();
				}
			});

		}
	}

	
	
	/**
	 * Builds the Query button that runs filterFeatures. queryTextField must exist first, because
	 * its height sets the button size.
	 */
	private void createExecuteQueryButton() {
		applyButton = new JButton();

		applyButton.setSize(50, queryTextField.getHeight());
		applyButton.setText("Query");
		applyButton.setActionCommand("executeQuery");
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					filterFeatures();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the button that opens the CQL query builder window; like the Query button, it needs
	 * queryTextField to exist already.
	 */
	private void createQueryBuilderButton() {
		cqlDialogButton = new JButton();

		cqlDialogButton.setSize(50, queryTextField.getHeight());
		cqlDialogButton.setText("Query builder");
		cqlDialogButton.setActionCommand("queryBuilder");
		cqlDialogButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					createQueryBuilderUI();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens a separate window with a GeoTools CQL filter panel bound to queryLayer. Its buttons
	 * copy the built query into queryTextField and may run it at once through filterFeatures.
	 */
	protected void createQueryBuilderUI() {
		final JFrame queryDialog = new JFrame();

		queryDialog.setTitle("Query by attributes");
		queryDialog.setLayout(new BorderLayout());

		final JCQLFilterPanel filterPanel = new JCQLFilterPanel();
		filterPanel.setLayer(this.queryLayer);
		queryDialog.add(filterPanel, BorderLayout.NORTH);

		JPanel buttonPanel = new JPanel();

		JButton checkQBButton = new JButton();
		checkQBButton.setText("Verify");
		checkQBButton.setActionCommand("qbQueryVerify");
		checkQBButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				filterPanel.getQueryText();
			}
		});
		JButton performQBButton = new JButton();
		performQBButton.setText("Query");
		performQBButton.setActionCommand("qbQueryExecuteQuery");
		// Copies the built text and runs it; on any failure the field falls back to "include", the
		// CQL filter that matches every feature.
		performQBButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					queryTextField.setText(filterPanel.getQueryText());
					filterFeatures();
				} catch (Exception ex) {
					queryTextField.setText("include");
					ex.printStackTrace();
				}
			}
		});

		JButton clearQBButton = new JButton();
		clearQBButton.setText("Clear");
		clearQBButton.setActionCommand("qbQueryClear");
		clearQBButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterPanel.clearQueryText();
			}
		});

		// Copies the query into the text field without running it.
		JButton doneQBButton = new JButton();
		doneQBButton.setText("Done");
		doneQBButton.setActionCommand("qbQueryDone");
		doneQBButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
					queryTextField.setText(filterPanel.getQueryText());
				} catch (Exception e2) {
					queryTextField.setText("include");
					System.out.println(e2.getMessage());
				}
			}
		});

		JButton closeQBButton = new JButton();
		closeQBButton.setText("Close");
		closeQBButton.setActionCommand("qbClose");
		// Hides and then releases the builder window; any query already copied stays in
		// queryTextField.
		closeQBButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				queryDialog.setVisible(false);
				queryDialog.dispose();
			}
		});

		buttonPanel.add(checkQBButton);
		buttonPanel.add(performQBButton);
		buttonPanel.add(clearQBButton);
		buttonPanel.add(doneQBButton);
		buttonPanel.add(closeQBButton);

		// add help button
		final AbstractButton helpButton = ToolButtonFactory.createButton(
                UIUtils.loadImageIcon("icons/Help24.gif"), false);
		helpButton.setToolTipText("Help");
		helpButton.setName("helpButton");
		buttonPanel.add(helpButton);
		HelpSys.enableHelpOnButton(helpButton, "LeoworksGISEditVectorData");
		HelpSys.enableHelpKey(buttonPanel, "LeoworksGISEditVectorData");

		queryDialog.add(buttonPanel, BorderLayout.CENTER);

		// pack sizes the window to its filter panel and buttons before it is shown.
		queryDialog.pack();
		queryDialog.setVisible(true);
	}

	/**
	 * A 60-column query field where Enter runs filterFeatures; it starts as "include", so running
	 * it unchanged matches all features.
	 */
	private void createQueryTextField() {
		queryTextField = new JTextField(60);
		queryTextField.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent arg0) {
				if (arg0.getKeyCode() == KeyEvent.VK_ENTER) {
					try {
						filterFeatures();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent arg0) {
			}

			@Override
			public void keyTyped(KeyEvent arg0) {
			}

		});
		queryTextField.setText("include");
		queryTextField.setVisible(true);
	}

	/**
	 * update selection, product nodes, vector data (after product update)
	 */
	public void refreshToolview() {
		try {
			VectorDataNode editedDataNode = null;
			System.out.println("Searching Vector source");
			// get editable data node
			VectorEditInfo vEdInfo = LDatApp.findVectorEditInfo(currSceneView);
			if (vEdInfo != null) {
				// only for the current product
				if (vEdInfo.getEditedProduct().getName().equalsIgnoreCase(this.product.getName())) {
					editedDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT);
				}
			}
			if (editedDataNode != null) {
				((TitledBorder) featureTableScrollPane.getBorder()).setTitle("Attribute values: EDIT MODE");
				((TitledBorder) featureTableScrollPane.getBorder()).setTitleColor(Color.red);
				this.featuresAll = editedDataNode.getFeatureCollection();
				this.isEditable = true;
				System.out.println("Using Feature Source for Editable product: " + this.product.getName());
				System.out.println("Refresh using VectorEditDataNode with :" + this.featuresAll.size() + " features");
			} else {
				((TitledBorder) featureTableScrollPane.getBorder()).setTitle("Attribute values: VIEW ONLY");
				((TitledBorder) featureTableScrollPane.getBorder()).setTitleColor(Color.red);
				this.featuresAll = this.queryLayer.getFeatureSource().getFeatures();
				this.isEditable = false;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// With no query active, table rows refer to featuresAll again in SelectFeatures and the
		// map listener.
		queryResultFeatures = null;
		try {
			// The old model is disposed before it is replaced; any failure from here on is printed
			// and leaves the table as it was.
			featureTableModel.dispose();
			featureTableModel = null;
			featureTableModel = new FeatureCollectionTableModel(featuresAll);
			featureTableModel.setEditable(this.isEditable);
			featureTable.setModel(featureTableModel);
			try {
				featureTable.getColumn("Length").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception ex) {
			}
			try {
				featureTable.getColumn("Area").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception ex) {
			}
			try {
				featureTable.getColumn("Length_Meters").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Area_SqMeters").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception e) {
			}

			try {
				featureTable.getColumn("Length_Meters").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Length_Feet").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Area_SqFeet").setCellRenderer(new DecimalFormatRenderer());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Area_SqKm").setCellRenderer(new DecimalFormatRenderer3());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Length_Km").setCellRenderer(new DecimalFormatRenderer3());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Area_SqMiles").setCellRenderer(new DecimalFormatRenderer3());
			} catch (Exception e) {
			}
			try {
				featureTable.getColumn("Length_Miles").setCellRenderer(new DecimalFormatRenderer3());
			} catch (Exception e) {
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// Columns of the new model start out visible, so the Visible flags stored in
			// fieldVisibilityModel are applied again column by column.
			if (this.fieldVisibilityModel != null) {
				int fieldCount = fieldVisibilityModel.getRowCount();
				for (int i = 0; i < fieldCount; i++) {
					String columnName = (String) fieldVisibilityModel.getValueAt(i, 0);
					Boolean value = (Boolean) fieldVisibilityModel.getValueAt(i, 1);
					featureTable.getColumnExt(columnName).setVisible(value);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {

			// Clearing the field selection leaves the old statistics text in place until another
			// field is chosen.
			if (fieldTable != null) {
				int row = fieldTable.getSelectedRow();
				if (row >= 0) {
					fieldTable.clearSelection();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the text as CQL, filters featuresAll with it, tells QueryToolView the matching
	 * feature ids, and shows only the matches in the table and the highlight layer. A CQL syntax
	 * error propagates to the caller, which prints it.
	 */
	private void filterFeatures() throws Exception {

		String queryText = queryTextField.getText();
		// A previous query is cleared first, which also resets the table to featuresAll.
		if (queryResultFeatures != null) {
			clearSelectionResults();
		}

		queryTextField.setText(queryText);
		Filter filter = CQL.toFilter(queryText);
		// The filter always runs on featuresAll, not on the previous result, so queries replace
		// each other instead of narrowing.
		queryResultFeatures = this.featuresAll.subCollection(filter);

		Object[] queryFeatures = queryResultFeatures.toArray();

		if (selectionResultFeatures != null) {
			selectionResultFeatures = null;
		}

		// SYNCHRONIZE SELECTION
		QueryToolView qtoolView = (QueryToolView) VisatApp.getApp().getApplicationPage().getToolView(QueryToolView.ID);
		Object[] featureArray = queryResultFeatures.toArray();
		FeatureId[] fids = new FeatureId[featureArray.length];
		for (int i = 0; i < fids.length; i++) {
			fids[i] = ((SimpleFeature) featureArray[i]).getIdentifier();
		}
		System.out.println("Synchronize selection with feature attribute table toolview");
		qtoolView.selectFeaturesByFIDs(fids);

		// A separate copy of the matches becomes the current selection for the highlight layer,
		// Save Selection and Delete.
		selectionResultFeatures = FeatureCollections.newCollection();
		for (Object o : queryFeatures) {
			selectionResultFeatures.add((SimpleFeature) o);
		}
		queryFeatures = null;

		if (featureTableModel != null) {
			featureTableModel.dispose();
			featureTableModel = null;
		}
		// The table now shows only the matches; model row i is the i-th match, which is how
		// SelectFeatures indexes queryResultFeatures.
		featureTableModel = new FeatureCollectionTableModel(queryResultFeatures);
		featureTable.setModel(featureTableModel);
		showSelectionResults();
	}

	/**
	 * Applies a map-side selection to the table rows. It does nothing before initComponent has
	 * built a table.
	 */
	public void selectFeaturesByFIDs(FeatureId[] fidSelection)
	{

		if (rowSelectionModel == null) {
			return;
		}

		int firstRow = -1;

		try {

			// the listener is detached so the table selection does not trigger a new synchronization
			rowSelectionModel.removeListSelectionListener(rowSelListener);
			// The old selection is cleared first, so the ids replace it rather than add to it.
			rowSelectionModel.clearSelection();

			int[] ids = new int[fidSelection.length];

			Object[] featureArray = this.featuresAll.toArray();

			// The cost is features times ids. Example: featuresAll [a, b, c] and ids for c and a
			// select model rows 0 and 2, and firstRow becomes the view row of model row 0 because
			// features are scanned in order.
			for (int i = 0; i < featureArray.length; i++) {
				for (int j = 0; j < fidSelection.length; j++) {
					// Model row i stands for the i-th feature of featuresAll, so this only lines up
					// while the table shows featuresAll in that order; it is selected where the
					// sorted table shows it. The inner loop stops at the first matching id.
					if (fidSelection[j].matches(featureArray[i]) && i < featureTable.getModel().getRowCount()) {
						// Model rows are turned into view rows because the selection model works
						// in view coordinates of a possibly sorted table.
						int viewRow = featureTable.convertRowIndexToView(i);
						rowSelectionModel.addSelectionInterval(viewRow, viewRow);
						if (firstRow < 0) {
							firstRow = viewRow;
						}
						break;
					}
				}
			}
			// Reattached once every match is selected, so later user clicks synchronize again.
			rowSelectionModel.addListSelectionListener(rowSelListener);

			// Scrolls so the first matched feature is visible.
			if (firstRow >= 0) {
				featureTable.scrollRowToVisible(firstRow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes model row indexes into the collection the table shows, the query results if a query is
	 * active and featuresAll otherwise. It rebuilds selectionResultFeatures from them, sends their
	 * ids to QueryToolView and enables Save and Clear. Each index must be within that collection's
	 * size.
	 */
	public void SelectFeatures(int[] rowSelection) {

		Object[] featureArray = null;
		// Uses the same source as the table model, so index i names the feature shown in model row
		// i.
		if (queryResultFeatures != null) {
			featureArray = queryResultFeatures.toArray();
		} else {
			featureArray = this.featuresAll.toArray();
		}

		// clear older table data
		selectionResultFeatures = null; // release memory
		// create collection from the selected rows
		selectionResultFeatures = FeatureCollections.newCollection();
		// The order follows rowSelection: rows [4, 1] add the fifth feature and then the second.
		for (int i : rowSelection) {
			selectionResultFeatures.add((SimpleFeature) featureArray[i]);
		}

		QueryToolView qtoolView = (QueryToolView) VisatApp.getApp().getApplicationPage().getToolView(QueryToolView.ID);
		Object[] featureArray_ = selectionResultFeatures.toArray();
		FeatureId[] fids = new FeatureId[featureArray_.length];
		for (int i = 0; i < fids.length; i++) {
			fids[i] = ((SimpleFeature) featureArray_[i]).getIdentifier();
		}
		System.out.println("Synchronize selection with feature attribute table toolview");
		qtoolView.selectFeaturesByFIDs(fids);

		this.saveButton.setEnabled(true);
		this.clearQueryButton.setEnabled(true);
	}

	/**
	 * Removes the SelectionResults layer from this product's layer. Only when that layer existed
	 * does it also reset the selection and rebuild the table over featuresAll. It then restores
	 * column visibility, cancels a running selection interaction, selects the layer and node
	 * recorded before the highlight was drawn, and disables the selection buttons.
	 */
	public void clearSelectionResults() {

		try {

			if (this.currSceneView != null && this.product != null) {
				Layer currProductRoot = this.currSceneView.getSceneImage().getParentProductLayer(this.product, false);
				int childCount = currProductRoot.getChildren().size();
				int selLayerIndex = -1;

				// The first child whose name matches SELECTION_RESULTS without case is removed;
				// showSelectionResults keeps at most one.
				for (int i = 0; i < childCount; i++) {
					String name = ((Layer) currProductRoot.getChildren().get(i)).getName();
					if (name.equalsIgnoreCase(SELECTION_RESULTS)) {
						selLayerIndex = i;
						break;
					}
				}

				if (selLayerIndex > -1) {
					currProductRoot.getChildren().remove(selLayerIndex);

					if (selectionResultFeatures != null) {
						selectionResultFeatures = null;
					}

					featureTableModel.dispose();
					featureTableModel = null;

					// The rebuilt model has to get its renderers again, as in initComponent.
					featureTableModel = new FeatureCollectionTableModel(this.featuresAll);
					featureTableModel.setEditable(this.isEditable);

					featureTable.setModel(featureTableModel);
					featureTable.clearSelection();
					
					try {
						featureTable.getColumn("Length").setCellRenderer(new DecimalFormatRenderer());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						featureTable.getColumn("Area").setCellRenderer(new DecimalFormatRenderer());
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						featureTable.getColumn("Length_Meters").setCellRenderer(new DecimalFormatRenderer());
					} catch (Exception e) {
					}
					try {
						featureTable.getColumn("Area_SqMeters").setCellRenderer(new DecimalFormatRenderer());
					} catch (Exception e) {
					}

					try {
						featureTable.getColumn("Length_Meters").setCellRenderer(new DecimalFormatRenderer());
					} catch (Exception e) {
					}
					try {
						featureTable.getColumn("Length_Feet").setCellRenderer(new DecimalFormatRenderer());
					} catch (Exception e) {
					}
					try {
						featureTable.getColumn("Area_SqFeet").setCellRenderer(new DecimalFormatRenderer());
					} catch (Exception e) {
					}
					try {
						featureTable.getColumn("Area_SqKm").setCellRenderer(new DecimalFormatRenderer3());
					} catch (Exception e) {
					}
					try {
						featureTable.getColumn("Length_Km").setCellRenderer(new DecimalFormatRenderer3());
					} catch (Exception e) {
					}
					try {
						featureTable.getColumn("Area_SqMiles").setCellRenderer(new DecimalFormatRenderer3());
					} catch (Exception e) {
					}
					try {
						featureTable.getColumn("Length_Miles").setCellRenderer(new DecimalFormatRenderer3());
					} catch (Exception e) {
					}

				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (this.fieldVisibilityModel != null) {
				int fieldCount = fieldVisibilityModel.getRowCount();
				for (int i = 0; i < fieldCount; i++) {
					String columnName = (String) fieldVisibilityModel.getValueAt(i, 0);
					Boolean value = (Boolean) fieldVisibilityModel.getValueAt(i, 1);
					this.featureTable.getColumnExt(columnName).setVisible(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An active selection interaction on the map is cancelled with a synthetic key event on
		// the selected view.
		Interactor interactor = VisatApp.getApp().getActiveInteractor();
		if (interactor instanceof SelectionInteractor) {
			SelectionInteractor si = (SelectionInteractor) interactor;
			si.cancelInteraction(new KeyEvent(VisatApp.getApp().getSelectedProductSceneView(), 0, 0L, 0, 0));
		}

		System.out.println("Interactor:" + interactor);
		// Goes back to the layer and product node recorded by showSelectionResults before the
		// highlight layer was added.
		if (getSourceSelectedLayer() != null) {
			this.currSceneView.setSelectedLayer(getSourceSelectedLayer());
			VisatApp.getApp().setSelectedProductNode(getSourceProductNode());
		}
		this.saveButton.setEnabled(false);
		this.clearQueryButton.setEnabled(false);
		featureTable.clearSelection();
		try {
			if (fieldTable != null) {
				int row = fieldTable.getSelectedRow();
				if (row >= 0) {
					fieldTable.clearSelection();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws the highlight layer for selectionResultFeatures; a null or empty selection leaves
	 * the map unchanged. The layer gets a yellow style chosen by geometry type, a clip area around
	 * the selection's bounds, and the image CRS of the view's product as its target.
	 */
	private void showSelectionResults() {

		if (selectionResultFeatures == null) {
			System.out.println("Null query");
			return;
		}

		if (selectionResultFeatures.size() == 0) {
			System.out.println("Empty query");
			return;
		}

		if (this.currSceneView != null) {

			try {

				// Recorded before the new layer exists. setSourceSelectedLayer ignores the
				// highlight layer itself, so repeated redraws keep the user's original layer.
				setSourceSelectedLayer(this.currSceneView.getSelectedLayer(), VisatApp.getApp().getSelectedProductNode());
				Layer rootLayer = this.currSceneView.getSceneImage().getParentProductLayer(this.currSceneView.getSelectedProduct());

				// An existing highlight layer is removed first, so at most one stays under the
				// product's layer.
				Layer selectionLayer = LayerUtils.getChildLayerByName(rootLayer, SELECTION_RESULTS);
				if (selectionLayer != null) {
					System.out.println("Selection layer found");
					rootLayer.getChildren().remove(selectionLayer);
					System.out.println("Selection layer removed");
				}

				Style style = null;
				// The simple name of the geometry binding picks the style. Point, Polygon and
				// LineString, each also in Multi form, get their own style; any other type leaves
				// style null.
				String geomName = selectionResultFeatures.getSchema().getGeometryDescriptor().getType().getBinding().getSimpleName();

				if (geomName.equalsIgnoreCase("Point") || geomName.equalsIgnoreCase("MultiPoint")) {
					style = createPointStyle();
				}

				if (geomName.equalsIgnoreCase("Polygon") || geomName.equalsIgnoreCase("MultiPolygon")) {
					style = createPolygonStyle();
				}

				if (geomName.equalsIgnoreCase("LineString") || geomName.equalsIgnoreCase("MultiLineString")) {
					style = createLineStyle();
				}

				selectionMapLayer = new DefaultMapLayer((FeatureCollection) selectionResultFeatures, style);
				
				ReferencedEnvelope boundsWGS84 = null;
				try {
					// The bounds are transformed leniently to WGS84 and grown by 0.5 on each side:
					// a longitude range of 10 to 11 becomes 9.5 to 11.5.
					boundsWGS84 = selectionMapLayer.getBounds().transform(DefaultGeographicCRS.WGS84, true);
					boundsWGS84.expandBy(0.5);
				} catch (TransformException e) {
					e.printStackTrace();
				} catch (FactoryException e) {
					e.printStackTrace();
				}
				// The grown bounds are turned into a rectangle geometry for clipping.
				GeometryFactory gf = new GeometryFactory();
				Geometry fullGeometry = gf.createGeometry(gf.toGeometry(boundsWGS84));
				Geometry clipGeometry = FeatureCollectionClipper.createGeoBoundaryPolygon(this.product);
				
				// the selection is clipped to its own expanded bounds
				clipGeometry = fullGeometry;

				MapLayer selMapLayer = selectionMapLayer;
				
				// Features are drawn in the image CRS of the view's product.
				CoordinateReferenceSystem targetCrs = (CoordinateReferenceSystem) this.currSceneView.getProduct().getGeoCoding().getImageCRS();
				// The layer is built through the registered FeatureDataLayerType with its map
				// layer, clip and CRS set in the configuration under the keys it reads.
				LayerType type = LayerTypeRegistry.getLayerType(FeatureDataLayerType.class.getName());
				PropertyContainer configuration = (PropertyContainer) type.createLayerConfig(this.currSceneView);
				configuration.setValue("mapLayerTargetCrs", targetCrs);
				configuration.setValue("mapLayerClipGeometry", clipGeometry);
				configuration.setValue("mapLayer", selMapLayer);
				Layer featureLayer = type.createLayer(this.currSceneView, configuration);
				featureLayer.setName(SELECTION_RESULTS);
				featureLayer.setVisible(true);
				this.currSceneView.getSceneImage().addCustomLayer(this.product, featureLayer);

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	private void setSourceProductNode(ProductNode node) {
		sourceSelectedProductNode = node; // node to be selected in the project
											// tree

	}

	/**
	 * A null layer or the SelectionResults layer, matched here by exact name, leaves the recorded
	 * layer and node unchanged.
	 */
	private void setSourceSelectedLayer(Layer layer, ProductNode node) {
		if ((layer != null) && (!layer.getName().equals(SELECTION_RESULTS))) { // not
			// a
			// selection
			// layer
			this.sourceSelectedLayer = layer;
			setSourceProductNode(node);
		}

	}

	private Layer getSourceSelectedLayer() {
		return sourceSelectedLayer;
	}

	private ProductNode getSourceProductNode() {
		return sourceSelectedProductNode;
	}

	/**
	 * Does nothing without a non-empty selection. Otherwise it asks for a target file, starting in
	 * the product file's folder, then writes the shapefile, clears the selection and opens the
	 * file as a new product.
	 */
	private void saveSelectionResults() {
		// initialize the file chooser
		if (this.selectionResultFeatures == null)
			return;

		if (this.selectionResultFeatures.size() == 0)
			return;

		JFileChooser chooser = null;
		File choice = null;

		chooser = new JFileChooser();
		chooser.addChoosableFileFilter(new ShapeFileFilter());

		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle("Save query results as shapefile");
		chooser.setApproveButtonText("OK");

		// current directory for the open dialog
		chooser.setCurrentDirectory(new File(this.product.getFileLocation().getParent()));

		// Only an approved choice saves; cancelling leaves the selection and highlight untouched.
		int v = chooser.showSaveDialog(null);
		if (v == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getName();
			String filePath = chooser.getSelectedFile().getPath();
			// build the right extention
			int dotPos = fileName.lastIndexOf(".");
			// A name without a dot gets ".shp" appended: "roads" becomes "roads.shp", while
			// "roads.v2" stays as typed.
			if (dotPos == -1) {
				filePath += ".shp";
			}
			System.out.println("File to save: " + filePath + " " + fileName);
			saveSelectionResultsToShapeFile(filePath);

			clearSelectionResults(); // return to normal state
			
			// OPEN SAVED LAYER 
			ShowNewLayer(filePath);
			
		}

	}


	/**
	 * Writes selectionResultFeatures to a new indexed shapefile at fileName. It uses the schema
	 * and CRS of the selection and commits a DefaultTransaction. Each step before the write only
	 * prints its IOException and carries on; a failed write is rolled back and thrown.
	 */
	private void saveSelectionResultsToShapeFile(String fileName) {
		File layerDiskFile = new File(fileName);

		// The GeoTools shapefile factory reads the target location from the "url" parameter.
		Map params = new HashMap();
		try {
			params.put("url", layerDiskFile.toURI().toURL());
		} catch ( MalformedURLException e2) {
			e2.printStackTrace();
		}

		// The indexed factory creates the store, then the selection's own schema and CRS are
		// written before any feature.
		FileDataStoreFactorySpi layerShpFactory = new IndexedShapefileDataStoreFactory();
		ShapefileDataStore dataStore = null;
		try {
			dataStore = (ShapefileDataStore) layerShpFactory
					.createNewDataStore(params);
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		try {
			dataStore.createSchema((SimpleFeatureType) this.selectionResultFeatures.getSchema());
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		try {
			dataStore.forceSchemaCRS(this.selectionResultFeatures.getSchema().getCoordinateReferenceSystem());
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		// write the features to the shape file
		FeatureStore featureStore = null;
		try {
			featureStore = (FeatureStore) dataStore.getFeatureSource();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// All features are added inside one transaction and committed together.
		Transaction layerSaveTransaction = new DefaultTransaction();
		try {

			featureStore.setTransaction(layerSaveTransaction);
			featureStore.addFeatures(this.selectionResultFeatures);
			layerSaveTransaction.commit();

		} catch (IOException ex) {
			ex.printStackTrace();
			try {
				layerSaveTransaction.rollback();
			} catch (IOException dubleBeek) {

			}
			throw new IllegalStateException("Writing the shapefile failed", ex);
		} finally {
			try {
				// The transaction is closed whether the commit succeeded or not.
				layerSaveTransaction.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Checks frames in the application's order and stops at the first visible one; it returns that
	 * frame's content only when it is a ProductSceneView, and null otherwise.
	 */
	private ProductSceneView getCurrentProductSceneView() {
		ProductSceneView sceneView = null;
		JInternalFrame[] frames = LDatApp.getApp().getAllInternalFrames();
		JInternalFrame selected = null;

		// take the first visible frame
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isVisible()) {
				selected = frames[i];
				break;
			}
		}
		if (selected != null) {
			Object content = selected.getContentPane();
			if (content instanceof ProductSceneView) {
				sceneView = (ProductSceneView) content;
			}
		}
		return sceneView;
	}

	/**
	 * Yellow filled circle of size 10 with a 1-wide yellow outline, used for Point and MultiPoint
	 * selections.
	 */
	private Style createPointStyle() {
		Graphic graphic = styleFactory.createDefaultGraphic();
		Mark mark = styleFactory.getCircleMark();
		mark.setStroke(styleFactory.createStroke(filterFactory.literal(Color.YELLOW), filterFactory.literal(1)));
		mark.setFill(styleFactory.createFill(filterFactory.literal(Color.YELLOW)));

		graphic.graphicalSymbols().clear();
		graphic.graphicalSymbols().add(mark);
		graphic.setSize(filterFactory.literal(10));

		PointSymbolizer symbolizer = styleFactory.createPointSymbolizer(graphic, null);
		SLD.setPointColour(symbolizer, Color.YELLOW);
		symbolizer.getGraphic().setSize(filterFactory.literal(10));

		Rule rule = styleFactory.createRule();
		rule.setSymbolizers(new Symbolizer[] { symbolizer });
		FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
		fts.setRules(new Rule[] { rule });

		Style style = styleFactory.createStyle();
		style.addFeatureTypeStyle(fts);
		return style;
	}

	private Style createLineStyle() {
		LineSymbolizer symbolizer = styleFactory.createLineSymbolizer();
		SLD.setLineColour(symbolizer, Color.YELLOW);
		symbolizer.getStroke().setWidth(filterFactory.literal(2.0f));

		Rule rule = styleFactory.createRule();
		rule.setSymbolizers(new Symbolizer[] { symbolizer });
		FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
		fts.setRules(new Rule[] { rule });

		Style style = styleFactory.createStyle();
		style.addFeatureTypeStyle(fts);
		return style;
	}

	/**
	 * Yellow outline 4 wide, used for Polygon and MultiPolygon selections.
	 */
	private Style createPolygonStyle() {
		Stroke stroke = styleFactory.createStroke(filterFactory.literal(Color.YELLOW), filterFactory.literal(4.0f));
		styleFactory.createFill(filterFactory.literal(Color.YELLOW), filterFactory.literal(1.0f));

		// outline only, no fill
		PolygonSymbolizer symbolizer = styleFactory.createPolygonSymbolizer(stroke, null, null);

		Rule rule = styleFactory.createRule();
		rule.setSymbolizers(new Symbolizer[] { symbolizer });
		FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
		fts.setRules(new Rule[] { rule });

		Style style = styleFactory.createStyle();
		style.addFeatureTypeStyle(fts);
		return style;
	}

	/**
	 * Rebuilds the table for a scene view frame that is opened, activated or iconified; the other
	 * frame events are ignored.
	 */
	private class ProductSceneListener implements InternalFrameListener {

		@Override
		public void internalFrameActivated(InternalFrameEvent e) {
			// Only frames whose content pane is a ProductSceneView trigger a rebuild.
			if (e.getInternalFrame().getContentPane() instanceof ProductSceneView) {
				ProductSceneView view = (ProductSceneView) e.getInternalFrame().getContentPane();
				initComponent(view);
				System.out.println("Frame Activated ...");
			}
		}

		@Override
		public void internalFrameClosed(InternalFrameEvent e) {
		}

		@Override
		public void internalFrameClosing(InternalFrameEvent e) {

		}

		@Override
		public void internalFrameDeactivated(InternalFrameEvent e) {

		}

		@Override
		public void internalFrameDeiconified(InternalFrameEvent e) {
		}

		@Override
		public void internalFrameIconified(InternalFrameEvent e) {
			if (e.getInternalFrame().getContentPane() instanceof ProductSceneView) {
				ProductSceneView view = (ProductSceneView) e.getInternalFrame().getContentPane();
				initComponent(view);
				System.out.println("Frame Activated ...");
			}
		}

		@Override
		public void internalFrameOpened(InternalFrameEvent e) {
			if (e.getInternalFrame().getContentPane() instanceof ProductSceneView) {
				ProductSceneView view = (ProductSceneView) e.getInternalFrame().getContentPane();
				initComponent(view);
				System.out.println("Frame Activated ...");
			}

		}

	}

	// The layer change listener
	private class LayerChangeListener implements PropertyChangeListener {
		/**
		 * Fires on any property of currSceneView, but only "selectedLayer" rebuilds, for the view
		 * the application has selected at that moment.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("selectedLayer".equals(evt.getPropertyName())) {
				System.out.println("\t\t\t\t\t\t... LayerChangeListener FeatureTableToolView ..." + evt.getSource());
				ProductSceneView newView = VisatApp.getApp().getSelectedProductSceneView();
				Layer newSelection = newView.getSelectedLayer();

				initComponent(VisatApp.getApp().getSelectedProductSceneView());
			}
		}
	}

	/**
	 * Carries a map selection into the table: ids of the selected feature figures become table
	 * rows.
	 */
	private class FeaturesSelectionChangeListener implements SelectionChangeListener {

		/**
		 * Holds the size of the last selection received.
		 */
		int oldSelectedFeatures = -1;

		public void selectionChanged(SelectionChangeEvent event) {

			try {
				// Events without a selection context are ignored.
				if (event.getSelectionContext() == null)
					return;
				Object[] selectedFeatures = event.getSelection().getSelectedValues();
				oldSelectedFeatures = selectedFeatures.length;

				ArrayList<FeatureId> FIDs = new ArrayList<FeatureId>();
				FeatureId fid;

				// Selected Value to synchronize
				for (Object o : selectedFeatures) {
					// Only feature figures give ids; other figure types in the selection are
					// skipped.
					if (o instanceof SimpleFeatureFigure) {
						fid = ((SimpleFeatureFigure) o).getSimpleFeature().getIdentifier();
						FIDs.add(fid);
					}
				}

				FeatureId[] fids = new FeatureId[FIDs.size()];
				for (int i = 0; i < fids.length; i++) {
					fids[i] = FIDs.get(i);
				}

				// Sized for the worst case of every id matching; only the first matched slots are
				// filled.
				int[] ids = new int[fids.length];
				int matched = 0;

				
				// Each selected feature id is matched by case-insensitive ID against the shown
				// collection, and the matching array position becomes the row index; ids that match
				// none are left out.
				Object[] featureArray = (queryResultFeatures != null ? queryResultFeatures : featuresAll).toArray();
				
				try{	
					for (int i = 0; i < fids.length; i++) {
						for (int j = 0; j < featureArray.length; j++) {
							if (fids[i].getID().equalsIgnoreCase(((SimpleFeature) featureArray[j]).getID())) {
								ids[matched++] = j;
								break;
							}
	
						}
					}
					// Trimmed to the filled part: three ids of which two match give [5, 2, 0], and
					// that becomes [5, 2].
					final int[] matchedIds = java.util.Arrays.copyOf(ids, matched);
					// SelectFeatures runs later on the event thread, rebuilding
					// selectionResultFeatures and informing QueryToolView; the highlight layer is
					// not redrawn on this path.
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							try {
								SelectFeatures(matchedIds);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}catch(Exception e)
				{
					e.printStackTrace();
				}
					// Runs right away, before the deferred SelectFeatures, and marks the matching
					// rows with the row listener detached.
					selectFeaturesByFIDs(fids);
					featureArray = null;
				
				FIDs = null;
				System.out.println("Selection changed...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void selectionContextChanged(SelectionChangeEvent event) {
		}
	}

	/**
	 * Registered on the current product; a node change with a missing old or new value reloads the
	 * table through refreshToolview.
	 */
	private class FeaturesAddedRemovedListener implements ProductNodeListener {
		public void nodeAdded(ProductNodeEvent event) {
		}

		public void nodeChanged(ProductNodeEvent event) {
			if ((event.getOldValue() == null) || (event.getNewValue() == null)) {
				System.out.println("ProductNode changed. FeatureTable will be in refresh");
				refreshToolview();
			}
		}

		public void nodeDataChanged(ProductNodeEvent event) {
		}

		public void nodeRemoved(ProductNodeEvent event) {
		}
	}

	/**
	 * Backs the field list: column 0 is the attribute name as a String, column 1 its visibility as
	 * a Boolean. Rows live in its own list rather than in DefaultTableModel's storage.
	 */
	private class VisibilityTableModel extends DefaultTableModel {

		private String[] columnNames = { "Attribute name", "Visible" };
		private List<Object[]> data = new ArrayList<Object[]>();

		/**
		 * Adds rows only while the list is empty, so a model with columns [geom, NAME, Area]
		 * yields rows [NAME, true] and [Area, true]; later calls leave the rows as they are.
		 */
		public void updateFieldList(FeatureCollectionTableModel featureModel) {
			if (featureModel != null) {
				if (featureModel.getColumnCount() > 0) {
					int length = featureModel.getColumnCount();
					if (data.size() == 0) {
						// add the columns from the model, skip geom first
						// column
						for (int i = 1; i < length; i++) {
							data.add(new Object[] { featureModel.getColumnName(i), true });
						}
						fireTableRowsInserted(0, data.size());
					}
				}

			}

		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			// Reports no rows while the list does not exist yet.
			if (data == null)
				return 0;
			return data.size();
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Rows beyond the list give null instead of an exception.
			if (data == null || data.size() == 0)
				return null;

			if (rowIndex < data.size()) {
				Object[] row = data.get(rowIndex);
				return row[columnIndex];
			}

			return null;
		}

		/*
		 * JTable uses this method to determine the default renderer/ editor for
		 * each cell, so the visibility column is shown as a check box.
		 */
		@Override
		public Class getColumnClass(int c) {
			// Column types come from row 0: String for names and Boolean for Visible, so JTable
			// shows the Visible cells as check boxes.
			return getValueAt(0, c).getClass();
		}

		/*
		 * Only the visibility column is editable.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col < 1) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int col) {

			// Only the Visible column is stored. The update event reaches the listener from
			// initComponent, which hides or shows the table column.
			if (col > 0) {

				data.get(row)[col] = value;
				fireTableCellUpdated(row, col);
			}
		}

		public List<Object[]> getData() {
			return data;
		}

	}


	/**
	 * Hands the loaded product from the first queued task in ShowNewLayer to the second; the
	 * accessors are synchronized.
	 */
	private Product productTemp = null;

	private synchronized void setProductTemp(Product p) {
		this.productTemp = p;
	}

	private synchronized Product getProductTemp() {
		return productTemp;
	}

	/**
	 * Queues two event-thread tasks. The first reads the saved shapefile as a product and adds it
	 * to the product manager; the second, queued after it and so run after it, selects that
	 * product and its first feature data node and runs the "showImageView" command.
	 */
	private void ShowNewLayer(final String filePath) {
		System.out.println("Display saved layer !!!!!! ");
		try {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {

				public void run() {

					// check for already opened products
					File layerDiskFile = new File(filePath);
					// An already open product is only reported; the file is loaded again anyway.
					if (LDatApp.getApp().getOpenProduct(layerDiskFile) != null) {
						System.out.println("ATENTIE!!! Produsul este deja deschis");
					}

					// ShpFileFilter is not a BeamFileFilter, so getReader falls back to choosing a
					// reader from the file itself.
					FileFilter selectedFileFilter = new ShpFileFilter();


					ProductReader reader = getReader(layerDiskFile, selectedFileFilter);
					Product product = loadProduct(reader, layerDiskFile);
					LDatApp.getApp().getProductManager().addProduct(product);
					setProductTemp(product); // product will be used later to
					// select the new layer

				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		 javax.swing.SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				try {
					// Reads the product stored by the first task; any failure, such as no product
					// having loaded, is printed.
					currSceneView.getSceneImage().setSelectedProduct(getProductTemp());
					VisatApp.getApp().setSelectedProductNode(getProductTemp().getProductSource().getFeatureDataGroup().get(0));
					ExecCommand command = (ExecCommand) VisatApp.getApp().getCommandManager().getExecCommand("showImageView");
					command.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	

	

	/**
	 * A BeamFileFilter names its format directly; any other filter leaves the choice to ProductIO
	 * based on the file.
	 */
	private ProductReader getReader(File selectedFile, FileFilter selectedFileFilter) {

		if (selectedFileFilter instanceof BeamFileFilter) {
			return ProductIO.getProductReader(((BeamFileFilter) selectedFileFilter).getFormatName());
		}
		return ProductIO.getProductReaderForFile(selectedFile);
	}


	/**
	 * Reads the product with no subset; a read failure prints its message and returns null.
	 */
	private Product loadProduct(ProductReader reader, File selectedFile) {

		Product product = null;

		try {
			product = reader.readProductNodes(selectedFile, null);
		} catch (Exception e) {
			// print the error message and return null
			System.out.println(e.getMessage());
		}

		return product;

	}
	
	/**
	 * Accepts folders and names ending in ".shp" in any case, so "Roads.SHP" passes.
	 */
	private class ShpFileFilter extends FileFilter {

		/*** Whether the given file is accepted by this filter. */
		@Override
		public boolean accept(File f) {
			return f.isDirectory() || f.getName().toLowerCase().endsWith(".shp");
		}

		/*** The description of this filter. */
		@Override
		public String getDescription() {
			return ".shp files";
		}
	}

	/**
	 * Shows numbers with one decimal. DecimalFormat rounds half-even by default, so 1234.56
	 * becomes "1234.6" and 0.25 becomes ".2".
	 */
	static class DecimalFormatRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 6499871296754602727L;
		private static final DecimalFormat formatter = new DecimalFormat("#.0");

    	
        /**
         * Non-null values are cast to Number, so this renderer fits only numeric columns; null is
         * passed on unchanged.
         */
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // First format the cell value as required

            if (value != null)
                value = formatter.format((Number)value);

            // And pass it on to parent class

            return super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);
        }

    }

	/**
	 * Shows numbers with three decimals: 0.5 becomes ".500".
	 */
	static class DecimalFormatRenderer3 extends DefaultTableCellRenderer {
        private static final DecimalFormat formatter = new DecimalFormat("#.000");

        /**
         * Formats a numeric value before the default label rendering, in the same way as the
         * one-decimal renderer.
         */
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // First format the cell value as required

            if (value != null)
                value = formatter.format((Number)value);

            // And pass it on to parent class

            return super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);
        }

    }

}
