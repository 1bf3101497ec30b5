/*
 * Filters the features of the vector layer selected in the current scene view with a CQL
 * expression and lists the matches in an attribute table with per-attribute statistics. It draws
 * the matches as a yellow "SelectionResults" layer and can save them as a shapefile, which is then
 * reopened as a product. Frame, layer-selection, figure-selection and product-node listeners call
 * initComponent, refreshToolview and selectFeaturesByFIDs, while the buttons call filterFeatures,
 * clearSelectionResults and saveSelectionResults. Table model rows are positions in
 * queryResultFeatures while a query is active, else in featuresAll, and every selection path
 * relies on that.
 */
package org.esa.leoworks.toolviews.query;

import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerType;
import com.bc.ceres.glayer.LayerTypeRegistry;
import com.bc.ceres.glayer.support.LayerUtils;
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
import javax.swing.SwingUtilities;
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
import org.esa.leoworks.toolviews.featuretable.FeatureTableToolView;
import org.esa.leoworks.toolviews.featuretable.util.FeatureCollectionTableModel;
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
 * One instance keeps a single set of listener objects for its whole life, while initComponent
 * replaces the table, its models, the buttons and the field list on each rebuild.
 */
public class QueryToolView extends AbstractToolView {

    public static final String ID = QueryToolView.class.getName();


    /**
     * Scene view whose "selectedLayer" changes trigger a rebuild; initComponent moves
     * newLayerChangeListener from the previous view to the new one, so only one view is listened
     * to at a time.
     */
    ProductSceneView currSceneView = null;
    /**
     * Selection manager fetched from the application page on each rebuild;
     * featuresGraphicSelectionListener is removed from the previous one first, so it is not
     * registered twice on the same manager.
     */
    SelectionManager selectionManager;


    /**
     * Created once per instance so that the very same objects can later be passed to the remove
     * calls in initComponent and dispose; a freshly created listener would not match the
     * registered one.
     */
    LayerChangeListener newLayerChangeListener = new LayerChangeListener();
    FeaturesAddedRemovedListener featuresGraphicAddRemoveListener = new FeaturesAddedRemovedListener();
    FeaturesSelectionChangeListener featuresGraphicSelectionListener = new FeaturesSelectionChangeListener();
    ProductSceneListener productSceneListener = new ProductSceneListener();


    // the active product
    Product product = null;
    // the layer associated with the product
    MapLayer queryLayer = null;

    /**
     * Every feature of the current layer: the feature collection of the edit vector node when the
     * product is being edited, else the features of queryLayer's feature source. Queries always
     * filter this set, never a previous result.
     */
    FeatureCollection<SimpleFeatureType, SimpleFeature> featuresAll = null;

    /**
     * Null while no query is active; when set, the table shows it and row indexes refer to its
     * iteration order instead of featuresAll's.
     */
    FeatureCollection<SimpleFeatureType, SimpleFeature> queryResultFeatures = null;
    /**
     * Features drawn in the "SelectionResults" layer and written by Save: all query matches after
     * filterFeatures, only the chosen rows after SelectFeatures.
     */
    FeatureCollection<SimpleFeatureType, SimpleFeature> selectionResultFeatures = null;

    JScrollPane featureTableScrollPane = null;
    /**
     * Replaced whenever the shown collection changes; the old model is disposed first, and the
     * column renderers and visibility flags are applied again because a new model brings new
     * columns.
     */
    FeatureCollectionTableModel featureTableModel = null;
    JXTable featureTable = null;
    JScrollPane panelFieldTable = null;
    /**
     * One row per table column name with a Boolean visible flag; the flags are copied onto
     * featureTable's columns after each model swap and whenever a flag is edited.
     */
    VisibilityTableModel fieldVisibilityModel = null;
    JTable fieldTable = null;
    JTextArea statisticTextArea = null;
    // controls for the query expression
    private JTextField queryTextField;

    /**
     * Action buttons created by initComponent; their setSize calls read queryTextField's height,
     * so the text field is created before them.
     */
    JButton applyButton = null;
    JButton clearQueryButton = null;
    JButton cqlDialogButton = null;
    JButton saveButton = null;
    JButton refreshButton = null;

    /**
     * Panels created once and refilled with removeAll on each rebuild, so panelAll, returned by
     * createControl, stays the same component throughout.
     */
    private JPanel panelQueryControls = new JPanel();
    private JPanel panelStatistics = new JPanel(new BorderLayout());

    private JPanel panelAll = new JPanel();
    private LayerManagerSelectionListener eventSelection;

    MapLayer selectionMapLayer = null;


    /**
     * Shared GeoTools factories used by the style builders, including the literal colours and
     * widths inside the styles.
     */
    static StyleFactory styleFactory = CommonFactoryFinder.getStyleFactory(null);
    static FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory(null);
    /**
     * True when featuresAll came from the edit vector node; passed to each new table model so
     * cells are editable only in that case.
     */
    boolean isEditable = false;


    /**
     * Kept so selectFeaturesByFIDs can detach rowSelListener while it sets rows itself and
     * re-attach it afterwards, which stops a programmatic selection from running SelectFeatures
     * again.
     */
    ListSelectionModel rowSelectionModel = null;
    ListSelectionListener rowSelListener = null;

    /**
     * Registers for internal frame events and builds the panel for the scene view selected at
     * creation time; with no scene view open, the returned panel stays empty until a frame event
     * calls initComponent.
     */
    protected JComponent createControl() {

        VisatApp.getApp().addInternalFrameListener(productSceneListener);
        if (VisatApp.getApp().getSelectedProductSceneView() != null) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }
        return panelAll;
    }

    /**
     * Rebuilds for whatever scene view is selected when the view is shown; with none,
     * initComponent only logs a warning.
     */
    public void componentShown() {

        initComponent(VisatApp.getApp().getSelectedProductSceneView());

    }


    /**
     * Removes the listeners registered by this tool view.
     */
    public void dispose() {

        // Each listener is removed from the object it was last registered on, guarded by null
        // checks for views, managers and products that were never set.
        VisatApp.getApp().removeInternalFrameListener(productSceneListener);
        if (currSceneView != null)
            currSceneView.removePropertyChangeListener(newLayerChangeListener);
        if (selectionManager != null)
            selectionManager.removeSelectionChangeListener(featuresGraphicSelectionListener);
        if (product != null)
            product.removeProductNodeListener(featuresGraphicAddRemoveListener);

        // The layer editor tool view is fetched by its ID and cast so eventSelection can be
        // removed from it.
        AbstractLayerToolView toolview = (AbstractLayerToolView) VisatApp.getApp().getApplicationPage().getToolView(LayerEditorToolView.ID);
        toolview.removeLayerSelectionListener(eventSelection);


    }

    /**
     * Rebuilds the tool view for a scene view. It re-registers listeners, stops early when the
     * selected layer is the result layer or not a FeatureDataLayer, resolves the product that owns
     * the layer, picks featuresAll and editability, then builds the table, field list, controls
     * and layout. Each early return leaves panelAll with the contents of the previous rebuild.
     */
    public void initComponent(ProductSceneView view) {

        System.out.println(" ************************ QueryToolview Init component *****************************");

        if (view != null) {

            // The property listener moves from the old view to the new one, so layer changes in a
            // view that is no longer current do not trigger rebuilds.
            if (currSceneView != null)
                currSceneView.removePropertyChangeListener(newLayerChangeListener);
            currSceneView = view;
            currSceneView.addPropertyChangeListener(newLayerChangeListener);

            if (selectionManager == null) {
                LDatApp.getApp().getLogger().fine("SelectionManager is null");
            } else {
                // Failures while detaching from the old manager are only printed, so the new
                // manager below is still set up.
                try {
                    selectionManager.removeSelectionChangeListener(featuresGraphicSelectionListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            selectionManager = null;
            selectionManager = VisatApp.getApp().getApplicationPage().getSelectionManager();
            selectionManager.addSelectionChangeListener(featuresGraphicSelectionListener);

            // When the selected layer is the "SelectionResults" layer this view added (matched
            // ignoring case), the current query and table are kept instead of being rebuilt for
            // that layer.
            Layer layer = view.getSelectedLayer();
            if (layer != null) {
                if (layer.getName().equalsIgnoreCase("SelectionResults")) {
                    return;
                }
            }

            FeatureDataLayer featureDataLayer = null;

            if (layer instanceof FeatureDataLayer) {
                featureDataLayer = (FeatureDataLayer) layer;
                System.out.println("Layer selectat QueryToolview: " + featureDataLayer.getName() + "  source  " + featureDataLayer.getSourceName());
            }

            // Non-feature layers only reset the title; the table and controls of the previous
            // layer stay on screen.
            if (featureDataLayer == null) {
                setTitle("Query by attributes");
                return;
            }

            setTitle("Query by attributes: " + featureDataLayer.getName());

            System.out.println("QueryToolview Init component");
            try {
                // The layer's source object must be a ProductNode, and the product is looked up
                // again by its name in the product manager. Any exception here, for example from
                // the cast or a null product, logs a warning and stops before the panels are
                // touched.
                ProductNode node = (ProductNode) featureDataLayer.getSourceObject();
                product = VisatApp.getApp().getProductManager().getProduct(node.getProduct().getName());
                // Node changes on this product reach FeaturesAddedRemovedListener, which calls
                // refreshToolview.
                product.addProductNodeListener(featuresGraphicAddRemoveListener);

                System.out.println("***************   Produs in QueryToolview: " + product.getName());

            } catch (Exception ex) {
                VisatApp.getApp().getLogger().warning("QueryToolView Exception in Init(): Product is null");
                return;

            }
            panelQueryControls.setLayout(new GridBagLayout());
            panelQueryControls.setBorder(BorderFactory.createTitledBorder("Queries on attribute field values"));
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            panelAll.setLayout(new BorderLayout());

            // The text field comes first because the button factories size their buttons from its
            // height.
            createQueryTextField();

            createQueryBuilderButton();

            createExecuteQueryButton();

            // Clear removes the result layer and shows every feature again, with the query text
            // reset to "include".
            clearQueryButton = new JButton();
            clearQueryButton.setSize(50, queryTextField.getHeight());
            clearQueryButton.setText("Clear");
            clearQueryButton.setActionCommand("clearQuery");
            clearQueryButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    try {
                        clearSelectionResults();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            // Save starts disabled; showSelectionResults enables it once a result layer has been
            // added, and clearing or an empty result disables it again.
            saveButton = new JButton();
            saveButton.setSize(50, queryTextField.getHeight());
            saveButton.setText("Save Query Result");
            saveButton.setActionCommand("save");
            saveButton.setEnabled(false);
            saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        saveSelectionResults();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Refresh reloads featuresAll and rebuilds the table model with the same steps as
            // refreshToolview, dropping any active query so rows again map to featuresAll; a
            // result layer already in the scene is left there.
            refreshButton = new JButton();
            refreshButton.setSize(50, queryTextField.getHeight());
            refreshButton.setText("Refresh");
            refreshButton.setActionCommand("refresh");
            refreshButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    try {
                        System.out.println("Searching Vector source");

                        // Edit data is used only when the edited product has the same name as this
                        // product, compared ignoring case; otherwise the features come read-only
                        // from queryLayer's feature source.
                        VectorEditInfo vEdInfo = LDatApp.findVectorEditInfo(currSceneView);
                        VectorDataNode editedDataNode = null;

                        if (vEdInfo != null) {
                            if (vEdInfo.getEditedProduct().getName().equalsIgnoreCase(product.getName())) {
                                editedDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT);
                            }
                        }

                        if (editedDataNode != null) {
                            ((TitledBorder) featureTableScrollPane.getBorder()).setTitle("Attribute values: EDIT MODE");
                            ((TitledBorder) featureTableScrollPane.getBorder()).setTitleColor(Color.red);

                            featuresAll = editedDataNode.getFeatureCollection();
                            isEditable = true;
                            System.out.println("Using Feature Source for Editable product: " + product.getName());
                            System.out.println("Refresh using VectorEditDataNode with :" + featuresAll.size() + " features");
                        } else {
                            ((TitledBorder) featureTableScrollPane.getBorder()).setTitle("Attribute values: VIEW ONLY");
                            ((TitledBorder) featureTableScrollPane.getBorder()).setTitleColor(Color.red);

                            System.out.println("Using Feature Source for non editable product: " + product.getName());
                            featuresAll = queryLayer.getFeatureSource().getFeatures();
                            isEditable = false;
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    // The query result is dropped so later row indexes refer to featuresAll again.
                    queryResultFeatures = null;
                    try {
                        // The old model is disposed before the table gets a new one built on the
                        // reloaded collection.
                        featureTableModel.dispose();
                        featureTableModel = null;

                        featureTableModel = new FeatureCollectionTableModel(featuresAll);
                        featureTableModel.setEditable(isEditable);
                        featureTable.setModel(featureTableModel);
                        try {
                            // Length and Area values are shown with two decimals; getColumn throws
                            // when a layer has no such column, and that exception is caught so the
                            // remaining steps still run.
                            featureTable.getColumn("Length").setCellRenderer(new DecimalFormatRenderer());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {

                            featureTable.getColumn("Area").setCellRenderer(new DecimalFormatRenderer());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {

                        // A new model recreates all columns as visible, so the stored flags are
                        // copied back by column name; any failure ends the loop through the catch,
                        // leaving later flags unapplied.
                        if (fieldVisibilityModel != null) {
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

                }
            });

            // A fresh table on each rebuild lets several whole rows be selected at once, never
            // single cells or columns.
            featureTable = new JXTable();
            featureTable.setColumnControlVisible(false);
            featureTable.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
            featureTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            featureTable.setCellSelectionEnabled(false);
            featureTable.setRowSelectionAllowed(true);
            featureTable.setColumnSelectionAllowed(false);

            if (featureTableScrollPane != null)
                featureTableScrollPane = null;

            // The scroll pane is recreated around the new table; its titled border is what the
            // source choice below renames to EDIT MODE or VIEW ONLY.
            featureTableScrollPane = new JScrollPane(featureTable);

            featureTableScrollPane.setBorder(BorderFactory.createTitledBorder("Attribute field values"));

            // A product with no feature data returns here, after the table and buttons were
            // rebuilt but before the layout, so the previous panel stays on screen.
            if (product.getFeatureDataGroup().size() == 0)
                return;

            // queryLayer comes from the first feature data entry of the product; it supplies the
            // read-only features and is bound to the query builder's filter panel.
            queryLayer = ((FeatureData) product.getFeatureDataGroup().get(0)).getLayer();


            try {

                System.out.println("----------------- Searching Vector source for current product: " + product.getName());
                // The printed comparisons are diagnostics only; the choice below compares product
                // names.
                VectorEditInfo vEdInfo = LDatApp.findVectorEditInfo(currSceneView);

                if (vEdInfo != null) {
                    System.out.println("\t\t\tVectorEditInfo found for product: " + vEdInfo.getEditedProduct());
                    System.out.println("\t\t\tTesting for product: " + product);
                    System.out.println("\t\t\tTesting for product equality");
                    System.out.println(vEdInfo.getEditedProduct() == product);
                    System.out.println(vEdInfo.getEditedProduct().equals(product));
                }

                VectorDataNode editedDataNode = null;
                if (vEdInfo != null) {
                    if (vEdInfo.getEditedProduct().getName().equalsIgnoreCase(product.getName())) {
                        editedDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT);
                    }
                }


                // Same source choice as refreshToolview: the edit node's collection, editable, or
                // the feature source's features, read-only. An IOException from the feature source
                // is printed and featuresAll keeps its previous value.
                if (editedDataNode != null) {
                    ((TitledBorder) featureTableScrollPane.getBorder()).setTitle("Attribute values: EDIT MODE");
                    ((TitledBorder) featureTableScrollPane.getBorder()).setTitleColor(Color.red);
                    System.out.println("Using VectorEditDataNode for current product: " + product.getName());

                    featuresAll = editedDataNode.getFeatureCollection();
                    isEditable = true;
                } else {
                    ((TitledBorder) featureTableScrollPane.getBorder()).setTitle("Attribute values: VIEW ONLY");
                    ((TitledBorder) featureTableScrollPane.getBorder()).setTitleColor(Color.red);
                    System.out.println("Using Feature Sourcefor current product: " + product.getName());

                    featuresAll = queryLayer.getFeatureSource().getFeatures();
                    isEditable = false;
                }
            } catch (IOException e) {
                e.printStackTrace();

            }
            // The model is built before the field list because updateFieldList reads its column
            // names.
            featureTableModel = new FeatureCollectionTableModel(featuresAll);
            featureTableModel.setEditable(isEditable);

            featureTable.setModel(featureTableModel);
            try {
                featureTable.getColumn("Length").setCellRenderer(new DecimalFormatRenderer());

            } catch (Exception e) {
            }
            try {
                featureTable.getColumn("Area").setCellRenderer(new DecimalFormatRenderer());
            } catch (Exception e) {
            }
            // rowSelectionModel is remembered for selectFeaturesByFIDs, which must remove and
            // re-add the same listener on the same model.
            rowSelectionModel = featureTable.getSelectionModel();

            // Turns user row selections into feature selections. View rows are converted to model
            // rows first because the table may be sorted; if sorting reverses five rows, view row
            // 0 is model row 4. SelectFeatures is queued on the event thread so it runs after this
            // selection event has been handled.
            rowSelListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {

                    // Events from another selection model, or arriving while row selection is off,
                    // are ignored.
                    if (e.getSource() != featureTable.getSelectionModel() ||
                            !featureTable.getRowSelectionAllowed())
                        return;
                    final int[] selectedRows = featureTable.getSelectedRows();
                    for (int k = 0; k < selectedRows.length; k++) {
                        selectedRows[k] = featureTable.convertRowIndexToModel(selectedRows[k]);
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            SelectFeatures(selectedRows);


                        }
                    });


                }
            };

            rowSelectionModel.addListSelectionListener(rowSelListener);

            // Grid layout: row 0 holds the query text field spanning five columns; row 1 holds
            // Query, Query builder, Clear, Save, Refresh and Help in columns 0 to 5.
            panelQueryControls.removeAll();
            // Create layout controls
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

            gridBagConstraints.weightx = 0;
            gridBagConstraints.gridwidth = 5;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            panelQueryControls.add(queryTextField, gridBagConstraints);

            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.weightx = 0;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            panelQueryControls.add(applyButton, gridBagConstraints);

            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.weightx = 0;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            panelQueryControls.add(cqlDialogButton, gridBagConstraints);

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

            // The help button and the help key of the controls panel open the same help topic.
            final AbstractButton helpButton =
                    ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Help24.gif"), false);
            helpButton.setToolTipText("Help");
            helpButton.setName("helpButton");

            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.weightx = 0;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.gridx = 5;
            gridBagConstraints.gridy = 1;
            panelQueryControls.add(helpButton, gridBagConstraints);
            HelpSys.enableHelpOnButton(helpButton, "LeoworksGISQueryBuilder");
            HelpSys.enableHelpKey(panelQueryControls, "LeoworksGISQueryBuilder");


            panelStatistics.removeAll();

            // A new visibility model per rebuild; its listener applies the flag of the first row
            // named in each change event to the table column with that name. After the insert
            // event from updateFieldList that is row 0, whose flag is true.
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

            if (featureTableModel != null) {
                // Fills the field list from the current model's column names, each starting as
                // visible.
                fieldVisibilityModel.updateFieldList(featureTableModel);
            }

            statisticTextArea = new JTextArea();
            statisticTextArea.setEditable(false);
            statisticTextArea.setBorder(BorderFactory.createTitledBorder("Statistics on attribute values"));
            statisticTextArea.setPreferredSize(new Dimension(200, 100));


            // Selecting one attribute name in this list computes statistics for it from the rows
            // currently in the table.
            fieldTable = new JTable();
            fieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            fieldTable.setModel(fieldVisibilityModel);

            ListSelectionModel fieldTableSelectionModel = fieldTable.getSelectionModel();

            fieldTableSelectionModel.addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    try {
                        if (featureTableModel == null)
                            return;

                        // Without a model or schema there is nothing to compute, so the handler
                        // returns; a cleared selection, with index below 0, returns too.
                        SimpleFeatureType schema = featureTableModel.getSchema();

                        if (schema == null)
                            return;

                        int selectionIndex = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();

                        if (selectionIndex < 0)
                            return;

                        // Names the schema lacks, and attributes whose type is not a Number
                        // subclass, get a "not applicable" message instead of statistics.
                        String fieldName = (String) fieldVisibilityModel.getValueAt(selectionIndex, 0);

                        AttributeDescriptor tipDescr = schema.getDescriptor(fieldName);

                        if (tipDescr == null) {
                            statisticTextArea.setText("Statistics are not applicable for the attribute " + fieldName + "\n");

                            return;
                        }

                        Class tip = tipDescr.getType().getBinding();


                        if (!Number.class.isAssignableFrom(tip)) {
                            statisticTextArea.setText("Statistics are not applicable for the attribute " + fieldName + "\n");
                            return;
                        }


                        Statistics stats = new Statistics();

                        // Table columns are offset by one from schema attributes, so the attribute
                        // at schema index 2 is read from table column 3.
                        int colIndex = schema.indexOf(fieldName) + 1;



                        int rowCount = featureTableModel.getRowCount();

                        for (int j = 0; j < rowCount; j++) {
                            // Every row of the current model is added, so with an active query the
                            // figures cover only the matches. Example: values 2, 4 and 9 give
                            // Count 3, Min 2, Max 9, Mean 5. A null value throws, and only the
                            // stack trace is printed.
                            stats.add(((Number) featureTableModel.getValueAt(j, colIndex)).doubleValue());

                        }

                        statisticTextArea.setText("");


                        statisticTextArea.setText("Statistics computed for the attribute " + fieldName + ": \n");
                        statisticTextArea.append("Count : " + stats.count() + "\n");
                        statisticTextArea.append("Min   : " + stats.minimum() + "\n");
                        statisticTextArea.append("Max   : " + stats.maximum() + "\n");
                        statisticTextArea.append("Mean  : " + stats.mean() + "\n");



                    } catch (Exception e1) {
                        e1.printStackTrace();

                    }
                }
            });

            panelFieldTable = new JScrollPane(fieldTable);
            panelFieldTable.setPreferredSize(new Dimension(200, 100));

            panelStatistics.add(panelFieldTable, BorderLayout.WEST);
            panelStatistics.add(statisticTextArea, BorderLayout.CENTER);


            // panelAll is refilled with the controls on top and the attribute table in the centre.
            panelAll.removeAll();

            panelAll.add(panelQueryControls, BorderLayout.NORTH);
            panelAll.add(featureTableScrollPane, BorderLayout.CENTER);

            // updateUI is queued on the event thread, so the panel is refreshed after this rebuild
            // returns.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {

                    panelAll.updateUI();
                }
            });



        } else {
            LDatApp.getApp().getLogger().warning("InitComponent with null ProductSceneView");

        }
    }


    /**
     * Query runs filterFeatures. With invalid CQL, an earlier query has already been cleared when
     * the parse fails, so the table shows all features while the field keeps the rejected text.
     */
    private void createExecuteQueryButton() {
        applyButton = new JButton();
        applyButton.setSize(50, queryTextField.getHeight());
        applyButton.setText("Query");
        applyButton.setActionCommand("executeQuery");
        applyButton.addActionListener(new ActionListener() {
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
     * Query builder opens a separate frame each time it is clicked.
     */
    private void createQueryBuilderButton() {
        cqlDialogButton = new JButton();
        cqlDialogButton.setSize(50, queryTextField.getHeight());
        cqlDialogButton.setText("Query builder");
        cqlDialogButton.setActionCommand("queryBuilder");
        cqlDialogButton.addActionListener(new ActionListener() {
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
     * The frame's filter panel is bound to queryLayer. Query copies the panel's text into the main
     * field and runs filterFeatures, Done copies the text without running it, Clear empties the
     * panel, and Close hides and disposes the frame. If copying or running fails, the main field
     * falls back to "include".
     */
    protected void createQueryBuilderUI() {
        final JFrame queryDialog = new JFrame();
        queryDialog.setTitle("Query by attributes");
        queryDialog.setLayout(new BorderLayout());
        final JCQLFilterPanel filterPanel = new JCQLFilterPanel();
        filterPanel.setLayer(queryLayer);

        queryDialog.add(filterPanel, BorderLayout.NORTH);
        JPanel buttonPanel = new JPanel();
        // Add the verify button to the query panel.
        JButton checkQBButton = new JButton();
        checkQBButton.setText("Verify");
        checkQBButton.setActionCommand("qbQueryVerify");
        checkQBButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                filterPanel.getQueryText();
            }

        });

        JButton performQBButton = new JButton();
        performQBButton.setText("Query");
        performQBButton.setActionCommand("qbQueryExecuteQuery");
        performQBButton.addActionListener(new ActionListener() {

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

            public void actionPerformed(ActionEvent e) {
                filterPanel.clearQueryText();
            }
        });

        final JButton doneQBButton = new JButton();
        doneQBButton.setText("Done");
        doneQBButton.setActionCommand("qbQueryDone");
        doneQBButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                try {
                    queryTextField.setText(filterPanel.getQueryText());
                } catch (Exception e) {
                    queryTextField.setText("include");
                    System.out.println(e.getMessage());
                }
            }
        });

        JButton closeQBButton = new JButton();
        closeQBButton.setText("Close");
        closeQBButton.setActionCommand("qbClose");
        closeQBButton.addActionListener(new ActionListener() {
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
        final AbstractButton helpButton =
                ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Help24.gif"), false);
        helpButton.setToolTipText("Help");
        helpButton.setName("helpButton");
        buttonPanel.add(helpButton);
        HelpSys.enableHelpOnButton(helpButton, "LeoworksGISEditVectorData");
        HelpSys.enableHelpKey(buttonPanel, "LeoworksGISEditVectorData");

        queryDialog.add(buttonPanel, BorderLayout.CENTER);
        queryDialog.pack();
        queryDialog.setVisible(true);
    }

    /**
     * A 60-column field whose Enter key runs filterFeatures; it starts with "include", which CQL
     * parses to a filter that accepts every feature.
     */
    private void createQueryTextField() {

        queryTextField = new JTextField(60);
        queryTextField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent arg0) {

            }

            public void keyReleased(KeyEvent arg0) {

            }

            public void keyPressed(KeyEvent arg0) {

                if (arg0.getKeyCode() == KeyEvent.VK_ENTER) {
                    try {
                        filterFeatures();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        queryTextField.setText("include");
        queryTextField.setVisible(true);
    }

    /**
     * Runs the query text against featuresAll. An active query is cleared first, which removes the
     * result layer, shows all rows and resets the field to "include"; the text read beforehand is
     * written back, so the user's query survives that reset. Matches become both the table's rows
     * and selectionResultFeatures, are selected by id in the feature table tool view, and are
     * drawn by showSelectionResults.
     */
    private void filterFeatures() throws Exception {
        String queryText = queryTextField.getText();

        if (queryResultFeatures != null) {

            clearSelectionResults();
        }

        queryTextField.setText(queryText);
        // CQL.toFilter throws on a syntax error; the callers only print it.
        Filter filter = (Filter) CQL.toFilter(queryText);

        // Always filters the full set, so queries never narrow a previous result; running "A > 5"
        // after "A > 10" returns every feature above 5.
        queryResultFeatures = featuresAll.subCollection(filter);


        Object[] queryFeatures = queryResultFeatures.toArray();

        // if there is a current selection, first clear it
        if (selectionResultFeatures != null) {

            selectionResultFeatures = null;
        }


        // The feature table tool view gets the ids of all matches, so its selection mirrors the
        // query result.
        FeatureTableToolView toolView = (FeatureTableToolView) VisatApp.getApp().getApplicationPage().getToolView(FeatureTableToolView.ID);


        Object[] featureArray = queryResultFeatures.toArray();

        FeatureId[] fids = new FeatureId[featureArray.length];

        for (int i = 0; i < fids.length; i++) {
            fids[i] = ((SimpleFeature) featureArray[i]).getIdentifier();
        }
        System.out.println("Synchronize selection with feature attribute table toolview");
        toolView.selectFeaturesByFIDs(fids);


        // A separate collection holding every match, so later row selections can replace it
        // without touching queryResultFeatures.
        selectionResultFeatures = FeatureCollections.newCollection();
        for (Object o : queryFeatures) {
            selectionResultFeatures.add((SimpleFeature) o);
        }
        queryFeatures = null;

        if (featureTableModel != null) {
            featureTableModel.dispose();
            featureTableModel = null;
        }

        // From here on row indexes refer to queryResultFeatures.
        featureTableModel = new FeatureCollectionTableModel(queryResultFeatures);

        featureTable.setModel(featureTableModel);
        try {
            if (fieldVisibilityModel != null) {
                for (int i = 0; i < fieldVisibilityModel.getRowCount(); i++) {
                    featureTable.getColumnExt((String) fieldVisibilityModel.getValueAt(i, 0)).setVisible((Boolean) fieldVisibilityModel.getValueAt(i, 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            featureTable.getColumn("Length").setCellRenderer(new DecimalFormatRenderer());

        } catch (Exception e) {
        }

        try {
            featureTable.getColumn("Area").setCellRenderer(new DecimalFormatRenderer());
        } catch (Exception e) {
        }


        // Draws the matches; an empty result disables Save and adds no layer.
        showSelectionResults();

    }


    /**
     * Selects table rows for the given feature ids without triggering SelectFeatures. Each feature
     * of the shown collection that matches any id is selected at its view row. Example: shown
     * features A, B, C and ids for C and A select model rows 0 and 2, mapped through the current
     * sort. Before any table exists it does nothing.
     */
    public void selectFeaturesByFIDs(FeatureId[] fidSelection) {
        if (rowSelectionModel == null)
            return;

        try {

            rowSelectionModel.removeListSelectionListener(rowSelListener);

            rowSelectionModel.clearSelection();

            final int[] ids = new int[fidSelection.length];
            // Model rows are positions in the collection the table shows: the query result while a
            // query is active, else featuresAll. Each is selected where the sorted table shows it.
            Object[] featureArray = (queryResultFeatures != null ? queryResultFeatures : featuresAll).toArray();

            for (int i = 0; i < featureArray.length; i++) {


                for (int j = 0; j < fidSelection.length; j++) {
                    // The row count check skips positions the current model does not have; the
                    // break stops at the first id that matches a feature.
                    if (fidSelection[j].matches(featureArray[i]) && i < featureTable.getModel().getRowCount()) {
                        int viewRow = featureTable.convertRowIndexToView(i);
                        rowSelectionModel.addSelectionInterval(viewRow, viewRow);
                        break;
                    }

                }

            }


            rowSelectionModel.addListSelectionListener(rowSelListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * rowSelection holds model row indexes into the shown collection, queryResultFeatures when a
     * query is active, else featuresAll. The chosen features replace selectionResultFeatures,
     * their ids are sent to the feature table tool view and the result layer is redrawn. Example:
     * rows 1 and 3 over features A, B, C, D select B and D.
     */
    public void SelectFeatures(int[] rowSelection) {


        Object[] featureArray = null;

        if (queryResultFeatures != null) {
            featureArray = queryResultFeatures.toArray();

        } else
            featureArray = featuresAll.toArray();

        selectionResultFeatures = null;
        selectionResultFeatures = FeatureCollections.newCollection();

        for (int i : rowSelection) {

            selectionResultFeatures.add((SimpleFeature) featureArray[i]);
        }

        FeatureTableToolView toolView = (FeatureTableToolView) VisatApp.getApp().getApplicationPage().getToolView(FeatureTableToolView.ID);

        Object[] selectedFeatureArray = selectionResultFeatures.toArray();

        FeatureId[] fids = new FeatureId[selectedFeatureArray.length];

        for (int i = 0; i < fids.length; i++) {
            fids[i] = ((SimpleFeature) selectedFeatureArray[i]).getIdentifier();
        }
        System.out.println("Synchronize selection with feature attribute table toolview");


        toolView.selectFeaturesByFIDs(fids);


        showSelectionResults();

    }

    /**
     * Removes the "SelectionResults" layer, found by a case-insensitive name match, and returns
     * the view to the unfiltered state: field text "include", no query result,
     * selectionResultFeatures holding every feature and a fresh table model over featuresAll. All
     * of this is skipped when there is no scene view or product. Save is then disabled and the
     * column visibility flags applied again.
     */
    private void clearSelectionResults() {


        try {
            if ((currSceneView != null) && (product != null)) {

                // Only direct children of the product's layer are searched, and only the first
                // match is removed.
                Layer currProductRoot = currSceneView.getSceneImage().getParentProductLayer(product, false);
                int childCount = currProductRoot.getChildren().size();

                int selLayerIndex = -1;
                Layer selLayer = null;


                String name;

                for (int i = 0; i < childCount; i++) {

                    name = currProductRoot.getChildren().get(i).getName();

                    System.out.println("Layer name: " + name);
                    if (name.equalsIgnoreCase("SelectionResults")) {
                        selLayerIndex = i;
                        selLayer = currProductRoot.getChildren().get(i);
                        break;
                    }
                }

                // The result layer is removed when it exists; the query and table are reset in
                // either case.
                if (selLayerIndex > -1)
                    currSceneView.getSceneImage().remove(selLayer);
                {

                    queryTextField.setText("include");

                    if (queryResultFeatures != null) {
                        queryResultFeatures = null;
                    }


                    // selectionResultFeatures ends up holding every feature, while Save stays
                    // disabled until showSelectionResults enables it.
                    Object[] queryFeatures = featuresAll.toArray();

                    // if there is a current selection, first clear it
                    if (selectionResultFeatures != null) {

                        selectionResultFeatures = null;
                    }


                    selectionResultFeatures = FeatureCollections.newCollection();
                    for (Object o : queryFeatures) {
                        selectionResultFeatures.add((SimpleFeature) o);
                    }
                    queryFeatures = null;

                    // A new table model over featuresAll, with the stored editability, makes row
                    // indexes refer to featuresAll again.
                    featureTableModel.dispose();
                    featureTableModel = null;
                    featureTableModel = new FeatureCollectionTableModel(featuresAll);
                    featureTableModel.setEditable(isEditable);
                    featureTable.setModel(featureTableModel);

                    try {
                        featureTable.getColumn("Length").setCellRenderer(new DecimalFormatRenderer());

                    } catch (Exception e) {
                    }

                    try {
                        featureTable.getColumn("Area").setCellRenderer(new DecimalFormatRenderer());
                    } catch (Exception e) {
                    }
                }

            }
            saveButton.setEnabled(false);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {

            if (fieldVisibilityModel != null) {
                int fieldCount = fieldVisibilityModel.getRowCount();

                for (int i = 0; i < fieldCount; i++) {
                    String columnName = (String) fieldVisibilityModel.getValueAt(i, 0);
                    Boolean value = (Boolean) fieldVisibilityModel.getValueAt(i, 1);
                    featureTable.getColumnExt(columnName).setVisible(value);


                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void showSelectionResults() {
        // attempts to display the selection results as a new layer in the
        // current scene
        if (selectionResultFeatures == null) {
            // A null or empty selection only disables Save; no layer is removed or added.
            System.out.println("Null query");
            saveButton.setEnabled(false);
            return;
        }

        if (selectionResultFeatures.size() == 0) {
            System.out.println("Empty query");
            saveButton.setEnabled(false);
            return;
        }

        if (currSceneView != null) {
            try {

                // remove any existing features layer
                Layer rootLayer = currSceneView.getSceneImage().getParentProductLayer(currSceneView.getSelectedProduct());
                // The old result layer is looked up by exact name under the scene view's selected
                // product before the new one is added.
                Layer selectionLayer = LayerUtils.getChildLayerByName(rootLayer, "SelectionResults");

                if (selectionLayer != null)
                    currSceneView.getSceneImage().remove(selectionLayer);

                Style style = null;
                // The style is chosen from the geometry type's simple name: Point or MultiPoint,
                // Polygon or MultiPolygon, LineString or MultiLineString; any other type keeps a
                // null style.
                String geomName = ((SimpleFeatureType) selectionResultFeatures.getSchema()).getGeometryDescriptor().getType().getBinding().getSimpleName();

                if (geomName.equalsIgnoreCase("Point") || geomName.equalsIgnoreCase("MultiPoint"))
                    style = createPointStyle();

                if (geomName.equalsIgnoreCase("Polygon") || geomName.equalsIgnoreCase("MultiPolygon"))
                    style = createPolygonStyle();

                if (geomName.equalsIgnoreCase("LineString") || geomName.equalsIgnoreCase("MultiLineString"))
                    style = createLineStyle();


                // DefaultMapLayer pairs the features with the chosen style; its bounds give the
                // clip rectangle below.
                selectionMapLayer = new DefaultMapLayer(selectionResultFeatures, style);


                // The bounds are taken in WGS84 and widened by 0.5 on every side, degrees in this
                // CRS; longitudes 10 to 11 and latitudes 45 to 46 become 9.5 to 11.5 and 44.5 to
                // 46.5. If the transform fails, boundsWGS84 stays null, the geometry creation
                // below throws, and no layer is added.
                ReferencedEnvelope boundsWGS84 = null;
                try {
                    boundsWGS84 = selectionMapLayer.getBounds().transform(DefaultGeographicCRS.WGS84, true);
                    boundsWGS84.expandBy(0.5); // displays a little more surrounding area
                } catch (TransformException e) {
                    e.printStackTrace();
                } catch (FactoryException e) {
                    e.printStackTrace();
                }

                // The widened rectangle becomes the clip geometry set on the layer configuration.
                GeometryFactory gf = new GeometryFactory();
                Geometry fullGeometry = gf.createGeometry(gf.toGeometry(boundsWGS84));


                FeatureCollectionClipper.createGeoBoundaryPolygon(product);
                Geometry clipGeometry = fullGeometry;

                // Features are drawn in the image CRS of the scene view's product.
                CoordinateReferenceSystem targetCrs = currSceneView.getProduct().getGeoCoding().getImageCRS();

                LayerType type = LayerTypeRegistry.getLayerType(FeatureDataLayerType.class.getName());

                // The configuration comes from FeatureDataLayerType for this view and carries the
                // target CRS, clip geometry and map layer into createLayer.
                PropertyContainer configuration = (PropertyContainer) type.createLayerConfig(currSceneView);
                configuration.setValue("mapLayerTargetCrs", targetCrs);
                configuration.setValue("mapLayerClipGeometry", clipGeometry);
                configuration.setValue("mapLayer", selectionMapLayer);


                Layer featureLayer = type.createLayer(currSceneView, configuration);
                // This name is how initComponent, clearSelectionResults and the lookup above find
                // the layer again.
                featureLayer.setName("SelectionResults");
                featureLayer.setVisible(true);
                currSceneView.getSceneImage().addCustomLayer(product, featureLayer);
                // Save is enabled only after the layer was added without error; any failure above
                // is printed and leaves Save as it was.
                saveButton.setEnabled(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Asks for a target file in the product's directory, writes the selection, clears the query
     * and opens the new file as a product. A write failure throws out of this method, so clearing
     * and opening are skipped, and the Save button's handler prints the error. A null selection
     * only disables Save.
     */
    private void saveSelectionResults() {

        if (selectionResultFeatures == null) {
            saveButton.setEnabled(false);
            return;
        }


        JFileChooser chooser = null;
        File choice = null;
        chooser = new JFileChooser();
        chooser.addChoosableFileFilter(new ShapeFileFilter());
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setDialogTitle("Save query results as shapefile");
        chooser.setApproveButtonText("OK");

        chooser.setCurrentDirectory(new File(product.getFileLocation().getParent()));

        int result = chooser.showSaveDialog(null);

        if (result == JFileChooser.APPROVE_OPTION) {

            String fileName = chooser.getSelectedFile().getName();
            String filePath = chooser.getSelectedFile().getPath();
            // Only the file name is checked for a dot, so a dot in a directory name does not
            // count; "roads" becomes "roads.shp" while "roads.v2" is kept as chosen.
            int dotPos = fileName.lastIndexOf(".");

            if (dotPos == -1)
                filePath = filePath + ".shp";
            System.out.println("File to save: " + filePath + " " + fileName);


            saveSelectionResultsToShapeFile(filePath);
            clearSelectionResults();

            ShowNewLayer(filePath);

        }


    }


    /**
     * Writes selectionResultFeatures to a new indexed shapefile: it creates the store from the
     * file URL, writes the schema and its coordinate system, then adds all features in one
     * transaction. A failing step disposes the store and rethrows as IllegalStateException, and a
     * failed add is rolled back first. Once the transaction exists, it is closed and the store
     * disposed in every case.
     */
    private void saveSelectionResultsToShapeFile(String fileName) {


        File layerDiskFile = new File(fileName);


        Map params = new HashMap();
        try {
            params.put("url", layerDiskFile.toURI().toURL());
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        }


        // The factory creates the store for the file URL put under the "url" key above.
        FileDataStoreFactorySpi layerShpFactory = new IndexedShapefileDataStoreFactory();
        ShapefileDataStore dataStore = null;
        try {
            dataStore = (ShapefileDataStore) layerShpFactory.createNewDataStore(params);
        } catch (IOException e2) {
            e2.printStackTrace();
            throw new IllegalStateException(e2);
        }

        try {
            dataStore.createSchema((SimpleFeatureType) selectionResultFeatures.getSchema());
        } catch (IOException e2) {
            e2.printStackTrace();
            dataStore.dispose();
            throw new IllegalStateException(e2);
        }

        try {
            // The schema's coordinate reference system is forced onto the store, so the written
            // file carries the features' CRS.
            dataStore.forceSchemaCRS(((SimpleFeatureType) selectionResultFeatures.getSchema()).getCoordinateReferenceSystem());
        } catch (IOException e2) {
            e2.printStackTrace();
            dataStore.dispose();
            throw new IllegalStateException(e2);
        }


        FeatureStore featureStore = null;
        try {
            featureStore = (FeatureStore) dataStore.getFeatureSource();
        } catch (IOException e2) {
            e2.printStackTrace();
            dataStore.dispose();
            throw new IllegalStateException(e2);
        }


        Transaction layerSaveTransaction = new DefaultTransaction();
        try {
            featureStore.setTransaction(layerSaveTransaction);
            // All features go through one transaction, so a failed add is rolled back as a whole.
            featureStore.addFeatures(selectionResultFeatures);
            layerSaveTransaction.commit();
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                layerSaveTransaction.rollback();
            } catch (IOException doubleEeek) {
                // a failing rollback is ignored
            }
            throw new IllegalStateException(ex);
        } finally {
            try {
                layerSaveTransaction.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            dataStore.dispose();
        }

    }

    private ProductSceneView getCurrentProductSceneView() {
        ProductSceneView sceneView = null;

        JInternalFrame jif[] = LDatApp.getApp().getAllInternalFrames();

        JInternalFrame selected = null;
        for (int i = 0; i < jif.length; i++) {
            if (jif[i].isVisible()) {
                selected = jif[i];
                break;
            }
        }
        if (selected != null) {
            {
                Object o = selected.getContentPane();
                if (o instanceof ProductSceneView)
                    sceneView = (ProductSceneView) o;

                System.out.println("Nume CRS: " + sceneView.getProduct().getGeoCoding().getGeoCRS().getName());
            }
        }

        return sceneView;

    }

    /**
     * Yellow filled circles of size 10 with a yellow outline of width 5, as a single-rule style.
     */
    private Style createPointStyle() {

        Graphic gr = styleFactory.createDefaultGraphic();

        Mark mark = styleFactory.getCircleMark();

        mark.setStroke(styleFactory.createStroke(filterFactory.literal(Color.YELLOW), filterFactory.literal(5)));
        mark.setFill(styleFactory.createFill(filterFactory.literal(Color.YELLOW)));

        gr.graphicalSymbols().clear();
        gr.graphicalSymbols().add(mark);
        gr.setSize(filterFactory.literal(10));

        PointSymbolizer symbolizer = styleFactory.createPointSymbolizer(gr, null);
        SLD.setPointColour(symbolizer, Color.YELLOW);
        symbolizer.getGraphic().setSize(filterFactory.literal(10));

        Rule rule = styleFactory.createRule();
        rule.setSymbolizers(new Symbolizer[]{symbolizer});

        FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
        fts.setRules(new Rule[]{rule});
        Style style = styleFactory.createStyle();
        style.addFeatureTypeStyle(fts);

        return style;
    }

    /**
     * Yellow lines of width 2, as a single-rule style.
     */
    private Style createLineStyle() {

        LineSymbolizer symbolizer = styleFactory.createLineSymbolizer();
        SLD.setLineColour(symbolizer, Color.YELLOW);
        ((Stroke) symbolizer.getStroke()).setWidth(filterFactory.literal(2.0f));

        Rule rule = styleFactory.createRule();
        rule.setSymbolizers(new Symbolizer[]{symbolizer});

        FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
        fts.setRules(new Rule[]{rule});
        Style style = styleFactory.createStyle();
        style.addFeatureTypeStyle(fts);

        return style;
    }


    /**
     * Yellow outlines of width 4; the symbolizer gets only the stroke, so polygon interiors are
     * not filled.
     */
    private Style createPolygonStyle() {

        Stroke stroke = styleFactory.createStroke(filterFactory.literal(Color.YELLOW), filterFactory.literal(4.0f));
        styleFactory.createFill(filterFactory.literal(Color.YELLOW), filterFactory.literal(1f));

        PolygonSymbolizer symbolizer = styleFactory.createPolygonSymbolizer(stroke, null, null);


        Rule rule = styleFactory.createRule();
        rule.setSymbolizers(new Symbolizer[]{symbolizer});

        FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
        fts.setRules(new Rule[]{rule});
        Style style = styleFactory.createStyle();
        style.addFeatureTypeStyle(fts);

        return style;
    }


    /**
     * Reloads featuresAll from the edit node or the feature source, drops any active query and
     * rebuilds the table model, renderers and column visibility. Called on product node changes.
     * The result layer and the field text are left as they are.
     */
    public void refreshToolview() {

        try {
            System.out.println("Searching Vector source");
            VectorEditInfo vEdInfo = LDatApp.findVectorEditInfo(currSceneView);
            VectorDataNode editedDataNode = null;

            if (vEdInfo != null) {
                if (vEdInfo.getEditedProduct().getName().equalsIgnoreCase(product.getName())) {
                    editedDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT);
                }
            }

            if (editedDataNode != null) {

                ((TitledBorder) featureTableScrollPane.getBorder()).setTitle("Attribute values: EDIT MODE");
                ((TitledBorder) featureTableScrollPane.getBorder()).setTitleColor(Color.red);

                featuresAll = editedDataNode.getFeatureCollection();
                isEditable = true;
                System.out.println("Using Feature Source for Editable product: " + product.getName());
                System.out.println("Refresh using VectorEditDataNode with :" + featuresAll.size() + " features");
            } else {
                ((TitledBorder) featureTableScrollPane.getBorder()).setTitle("Attribute values: VIEW ONLY");
                ((TitledBorder) featureTableScrollPane.getBorder()).setTitleColor(Color.red);

                System.out.println("Using Feature Source for non editable product: " + product.getName());
                featuresAll = queryLayer.getFeatureSource().getFeatures();
                isEditable = false;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        queryResultFeatures = null;
        try {

            featureTableModel.dispose();
            featureTableModel = null;
            featureTableModel = new FeatureCollectionTableModel(featuresAll);
            featureTableModel.setEditable(isEditable);
            featureTable.setModel(featureTableModel);
            try {
                featureTable.getColumn("Length").setCellRenderer(new DecimalFormatRenderer());
            } catch (Exception ex) {

            }

            try {

                featureTable.getColumn("Area").setCellRenderer(new DecimalFormatRenderer());
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {

            if (fieldVisibilityModel != null) {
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

    }

    /**
     * Rebuilds the view when a frame showing a scene view is activated, opened or iconified; other
     * frames and other events are ignored.
     */
    private class ProductSceneListener implements InternalFrameListener {

        /**
         * Invoked when an internal frame is activated.
         */
        public void internalFrameActivated(InternalFrameEvent e) {
            if (e.getInternalFrame().getContentPane() instanceof ProductSceneView) {
                ProductSceneView view = (ProductSceneView) e.getInternalFrame().getContentPane();
                initComponent(view);
            }
        }

        /**
         * Invoked when an internal frame has been closed.
         */
        public void internalFrameClosed(InternalFrameEvent e) {

        }

        /**
         * Invoked when an internal frame is in the process of being closed. The close operation can be overridden at this
         * point.
         */
        public void internalFrameClosing(InternalFrameEvent e) {

        }

        /**
         * Invoked when an internal frame is de-activated.
         */
        public void internalFrameDeactivated(InternalFrameEvent e) {

        }

        /**
         * Invoked when an internal frame is de-iconified.
         */
        public void internalFrameDeiconified(InternalFrameEvent e) {

        }

        /**
         * Invoked when an internal frame is iconified.
         */
        public void internalFrameIconified(InternalFrameEvent e) {

            if (e.getInternalFrame().getContentPane() instanceof ProductSceneView) {
                ProductSceneView view = (ProductSceneView) e.getInternalFrame().getContentPane();
                initComponent(view);
                System.out.println("Frame Activated(1) ...");
            }
        }

        /**
         * Invoked the first time an internal frame is made visible.
         */
        public void internalFrameOpened(InternalFrameEvent e) {

            if (e.getInternalFrame().getContentPane() instanceof ProductSceneView) {
                ProductSceneView view = (ProductSceneView) e.getInternalFrame().getContentPane();
                initComponent(view);

                System.out.println("Frame Activated(2) ...");
            }
        }
    }

    /**
     * Only "selectedLayer" changes trigger a rebuild, and it uses the application's currently
     * selected scene view, not the event source.
     */
    private class LayerChangeListener implements PropertyChangeListener {

        public LayerChangeListener() {
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if ("selectedLayer".equals(evt.getPropertyName())) {
                System.out.println("\t\t\t\t\t\t... LayerChangeListener QueryTableToolView ...");
                initComponent(VisatApp.getApp().getSelectedProductSceneView());

            }

        }
    }

    /**
     * Model for the attribute visibility list. Each row is a column name and a Boolean; only the
     * second column is editable, and each edit fires a cell update that the listener in
     * initComponent applies to featureTable.
     */
    private class VisibilityTableModel extends DefaultTableModel {

        private String[] columnNames = new String[]{"Attribute name", "Visible"};
        private List<Object[]> data = new ArrayList();

        /**
         * Filled only while empty, with every column of the given model marked visible; later
         * calls on the same instance keep the existing rows and flags.
         */
        public void updateFieldList(FeatureCollectionTableModel featureModel) {

            if (featureModel != null && featureModel.getColumnCount() > 0) {


                int length = featureModel.getColumnCount();

                if (data.size() == 0) {
                    for (int i = 0; i < length; i++) {
                        data.add(new Object[]{featureModel.getColumnName(i), true});

                    }
                    fireTableRowsInserted(0, data.size());
                }
            }
        }


        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            if (data == null)
                return 0;

            return data.size();
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * Rows outside the list give null instead of throwing.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (data == null || data.size() == 0)
                return null;

            if (rowIndex < data.size()) {

                Object[] row = data.get(rowIndex);
                return row[columnIndex];
            } else
                return null;
        }

        @Override
        public Class getColumnClass(int c) {
            // The column class is taken from row 0, so the Boolean column is shown and edited as a
            // check box.
            return getValueAt(0, c).getClass();
        }

        @Override
        public boolean isCellEditable(int row, int col) {

            if (col < 1) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Writes only to the flag column; writes to column 0 are dropped.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {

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
     * Hands the product loaded by the first task in ShowNewLayer to the second; the synchronized
     * accessors make the write visible to the reader. Both tasks run on the event thread in the
     * order they were queued, so the second task sees the first one's product.
     */
    private Product productTemp = null;

    private synchronized void setProductTemp(Product p) {
        productTemp = p;
    }

    private synchronized Product getProductTemp() {
        return productTemp;
    }

    /**
     * Opens the saved shapefile as a product in two queued steps: the first reads it and adds it
     * to the product manager, the second selects it in the scene, selects its first feature data
     * node and runs the "showImageView" command.
     */
    private void ShowNewLayer(final String filePath) {

        System.out.println("Display saved layer !!!!!! ");

        try {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    File layerDiskFile = new File(filePath);

                    // An already open product is only reported; the file is still read and added
                    // again.
                    if (LDatApp.getApp().getOpenProduct(layerDiskFile) != null) {
                        System.out.println("ATTENTION!!! The product is already open");
                    }


                    FileFilter shpFilter = new ShpFileFilter();

                    // The shp filter is not a BeamFileFilter, so getReader looks up a reader for
                    // the file itself.
                    ProductReader reader = getReader(layerDiskFile, shpFilter);
                    Product product = loadProduct(reader, layerDiskFile);
                    LDatApp.getApp().getProductManager().addProduct(product);

                    setProductTemp(product);
                }
            });
        } catch (Exception e1) {

            e1.printStackTrace();
        }


        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                try {
                    currSceneView.getSceneImage().setSelectedProduct(getProductTemp());
                    VisatApp.getApp().setSelectedProductNode((ProductNode) getProductTemp().getProductSource().getFeatureDataGroup().get(0));
                    // The command is looked up by name and runs for the newly selected node; any
                    // failure in this step is printed.
                    ExecCommand command = VisatApp.getApp().getCommandManager().getExecCommand("showImageView");
                    command.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        });
    }


    /**
     * A BeamFileFilter names its format, so its reader is fetched by format name; any other filter
     * falls back to finding a reader for the file.
     */
    private ProductReader getReader(File selectedFile, FileFilter selectedFileFilter) {
        if (selectedFileFilter instanceof BeamFileFilter) {
            return ProductIO.getProductReader(((BeamFileFilter) selectedFileFilter).getFormatName());
        } else {
            return ProductIO.getProductReaderForFile(selectedFile);

        }
    }


    /**
     * Reads the product nodes with no subset; a failure prints its message and returns null.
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
     * Accepts directories, so the user can browse, and files ending in ".shp" in any letter case.
     */
    private class ShpFileFilter extends FileFilter {

        public boolean accept(File f) {
            return ((f.isDirectory()) || f.getName().toLowerCase().endsWith(".shp"));
        }

        public java.lang.String getDescription() {
            return ".shp files";
        }


    }

    // format for attribute field values ... only first 2 digits after . are displayed
    static class DecimalFormatRenderer extends DefaultTableCellRenderer {
        /**
         * Shared pattern "#.00": always two decimals, no grouping and no leading zero, so 3.14159
         * gives "3.14", 1234.5 gives "1234.50" and 0.5 gives ".50".
         */
        private static final DecimalFormat formatter = new java.text.DecimalFormat("#.00");

        /**
         * Non-null values must be Numbers; null cells are passed on unformatted.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // First format the cell value as required
            if (value != null)
                value = formatter.format((Number) value);

            // And pass it on to parent class
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Mirrors figure selections in the scene into this view. Ids of SimpleFeatureFigure objects
     * are matched, ignoring case, against the shown collection; the matched positions go to
     * SelectFeatures on the event queue, while selectFeaturesByFIDs marks the table rows. Example:
     * ids "f.3" and "F.7" against shown ids f.1, f.3, f.7 give positions 1 and 2, and an id with
     * no match is dropped.
     */
    private class FeaturesSelectionChangeListener implements SelectionChangeListener {


        int oldSelectedFeatures = -1;

        public void selectionChanged(SelectionChangeEvent event) {

            try {

                // Events without a selection context are ignored.
                if (event.getSelectionContext() == null)
                    return;
                Object[] selectedFeatures = event.getSelection().getSelectedValues();

                oldSelectedFeatures = selectedFeatures.length;


                ArrayList<FeatureId> FIDs = new ArrayList();

                for (Object o : selectedFeatures) {
                    if (o instanceof SimpleFeatureFigure) {

                        FIDs.add(((SimpleFeatureFigure) o).getSimpleFeature().getIdentifier());
                    }
                }

                FeatureId[] fids = new FeatureId[FIDs.size()];

                for (int i = 0; i < fids.length; i++) {
                    fids[i] = FIDs.get(i);
                }
                final int[] ids = new int[fids.length];
                int matched = 0;


                Object[] featureArray = (queryResultFeatures != null ? queryResultFeatures : featuresAll).toArray();

                try {
                    for (int i = 0; i < fids.length; i++) {

                        for (int j = 0; j < featureArray.length; j++) {

                            // Ids are compared without regard to case. ids gets the position of
                            // each match in the shown collection; ids that match none are left out.
                            if (fids[i].getID().equalsIgnoreCase(((SimpleFeature) featureArray[j]).getID())) {
                                ids[matched++] = j;
                                break;
                            }
                        }
                    }
                    // copyOf trims the array to the matched count, so unused trailing slots, which
                    // hold 0, are not passed on as row 0.
                    final int[] matchedIds = java.util.Arrays.copyOf(ids, matched);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                SelectFeatures(matchedIds);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs at once, while SelectFeatures above runs later on the event queue.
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
     * Only nodeChanged is handled: a change whose old or new value is null refreshes the table,
     * while other changes and added or removed nodes are ignored.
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

}
