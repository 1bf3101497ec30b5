/*
 * Lists the training-field classes of the products shown in the selected scene view and lets the
 * user create, edit, remove, import and export them, view their statistics and start a
 * classification. Internal-frame, layer and product-node events all lead to initComponent. It
 * reuses or creates the PlacemarkTable cached for the view in `contents`, refreshes its model and
 * updates the statistics panel below it. Export copies the selected classes into one GeoTools
 * feature collection and writes a shapefile on a background worker. Import loads a shapefile,
 * clips it to the product boundary, reprojects it to the product's model CRS and adds its features
 * to existing or newly created class nodes. The static sftNou, selectionManager, selectionContext
 * and deleteButton are shared, and the collection writer reads sftNou, so exportVectorDataNodes
 * must build that type before its worker runs.
 */
package org.esa.leoworks.toolviews.roi;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.AbstractLayerListener;
import com.bc.ceres.swing.TableLayout;
import com.bc.ceres.swing.figure.Interactor;
import com.bc.ceres.swing.progress.ProgressMonitorSwingWorker;
import com.bc.ceres.swing.selection.SelectionContext;
import com.bc.ceres.swing.selection.SelectionManager;
import com.sun.media.jai.widget.DisplayJAI;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.AbstractTableModel;

import org.esa.beam.framework.datamodel.AnnotationGroundPhotoDescriptor;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlainFeatureFactory;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.datamodel.ProductNodeListener;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.CommandManager;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.command.ToolCommand;
import org.esa.beam.framework.ui.crs.CrsForm;
import org.esa.beam.framework.ui.crs.CrsSelectionPanel;
import org.esa.beam.framework.ui.crs.CustomCrsForm;
import org.esa.beam.framework.ui.crs.PredefinedCrsForm;
import org.esa.beam.framework.ui.crs.ProductCrsForm;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.jai.ImageManager;
import org.esa.beam.util.FeatureCollectionClipper;
import org.esa.beam.util.Guardian;
import org.esa.beam.util.ProductUtils;
import org.esa.beam.util.PropertyMap;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.util.io.BeamFileChooser;
import org.esa.beam.util.io.BeamFileFilter;
import org.esa.beam.visat.VisatActivator;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.layermanager.layersrc.shapefile.ShapefileUtils;
import org.esa.beam.visat.toolviews.placemark.PlacemarkDialog;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.actions.ColorManipulationClassifAction;
import org.esa.leoworks.ldat.actions.CreateTFDataNodeAction;
import org.esa.leoworks.ldat.actions.MaskStatisticsAction;
import org.esa.leoworks.ldat.actions.OpenLayerEditorAction;
import org.esa.leoworks.toolviews.imageinfo.ColorManipulationClassifToolView;
import org.geotools.data.DataStore;
import org.geotools.data.DataUtilities;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.store.ReprojectingFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * The constructor registers a frame listener with the application, and dispose unregisters it
 * together with the layer and product-node listeners added for each cached view, so both must run
 * for a created instance.
 */
public class ROIManagerToolView extends AbstractToolView {

    private static final String ESRI_SHAPEFILE = "ESRI Shapefile";
    private static final String DLG_TITLE_EXPORT = "Export TFs as ESRI Shapefile";
    private static final String FILE_EXTENSION_SHAPEFILE = ".shp";
    private static final String DLG_TITLE_IMPORT = "Import Geometry";
    /**
     * Preference key that setIODir writes and getIODir reads, so both import dialogs open in the
     * folder of the last chosen shapefile.
     */
    private static final String PROPERTY_SHAPE_IO_DIR = "shape.io.dir";

    public static String TF_ANNOTATION = "TFA";

    /**
     * One table panel per scene view, created on first use in initComponent and reused afterwards.
     * internalFrameClosed drops a view's entry when its frame closes. dispose walks the keys to
     * detach listeners and then clears the map.
     */
    HashMap<ProductSceneView, PlacemarkTable> contents = new HashMap<ProductSceneView, PlacemarkTable>();

    PTInternalFrameListener ptListener = null;
    ProductNodeListener productNodeListener = null;
    /**
     * A single layer-listener instance is added to each view's root layer, so the same object can
     * be removed again in dispose and in internalFrameClosed.
     */
    PTLayerListener ptLayerListener = new PTLayerListener();

    public static final String ID = ROIManagerToolView.class.getName();

    private JPanel masterContent = new JPanel();
    private JPanel tableContent = new JPanel();
    private JPanel buttonContent = new JPanel();
    private PlacemarkTable placemarkTable;

    /**
     * One-shot flag. The next initComponent call clears it and runs refresh, so that pass also
     * goes through updateTools.
     */
    private Boolean skipRefresh = false;

    /**
     * Lower half of the split pane. It is told the row of the first selected class through setRoi
     * and gets the product through setProduct.
     */
    private ROIStatisticsPanel statsPanel;

    /**
     * The selected index picks the classification command in classify, so the order of its labels
     * must match that switch.
     */
    private JComboBox comboMethods;
    private Product product;

    private JPanel methodsPanel;

    private AbstractButton buttonClassify;

    private JSplitPane splitPane;

    private AbstractButton statisticsButton;
    private AbstractButton drawPolygonButton;
    private AbstractButton createTFButton;
    private AbstractButton buttonSelect;
    private AbstractButton helpButton;
    private AbstractButton importButton;
    private AbstractButton loadButton;
    private AbstractButton exportButton;

    /**
     * Static, so they are shared by every instance. updateTools re-reads the manager from the
     * application page each time it runs.
     */
    protected static SelectionManager selectionManager;
    protected static SelectionContext selectionContext;
    protected static AbstractButton deleteButton;
    ArrayList<String> classesList = new ArrayList<String>();
    /**
     * Refilled by exportVectorDataNodes with the classes of the selected rows, in row order. The
     * first entry supplies the CRS of the export type.
     */
    ArrayList<VectorDataNode> vectorNodeList = new ArrayList<VectorDataNode>();
    /**
     * Attribute that carries the class name in exported shapefiles. importGeometries reads it back
     * to send each feature to its class, and creates any class that does not exist yet.
     */
    static String TRAINING_FIELD_NAME_ATTRIBUTE = "fieldNameP";
    /**
     * Export feature type, built anew by each exportVectorDataNodes call. The collection writer
     * takes both schema and type name from it, so it must be set before that writer runs.
     */
    static SimpleFeatureType sftNou;
    /**
     * The collection handed to the last export worker. It holds copies of the selected classes'
     * features tagged with their class names.
     */
    FeatureCollection Fc;

    /**
     * Builds the tool-button column on the east side, the class table over the statistics panel in
     * a split pane, and the classification row on the south side. The commands "drawTFPolygonTool"
     * and "selectTool" are dereferenced directly, so both must be registered before this view is
     * created.
     */
    public ROIManagerToolView() {
        ptListener = new PTInternalFrameListener();
        productNodeListener = new PlacemarkTableProductNodeListener();
        org.esa.beam.visat.VisatApp.getApp().addInternalFrameListener(ptListener);

        masterContent.setLayout(new BorderLayout(4, 4));
        masterContent.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        masterContent.add(BorderLayout.EAST, buttonContent);
        buttonContent.setLayout(new BoxLayout(buttonContent, BoxLayout.PAGE_AXIS));
        buttonContent.setPreferredSize(new Dimension(30, 200));
        masterContent.setPreferredSize(new Dimension(420, 200));

        tableContent.setLayout(new BorderLayout(4, 4));

        Command command = null;
        AbstractButton toolBarButton = null;

        createTFButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/NewVectorDataNode16.gif"), false);
        createTFButton.setName("createClassButton");
        createTFButton.setToolTipText("Create class");
        createTFButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CreateTFDataNodeAction ctfdn = new CreateTFDataNodeAction();
                ctfdn.run();
                if (placemarkTable != null) {
                    // The new class is assumed to be the last row: with 3 rows, row 2 gets
                    // selected. updateTools is queued so it runs after the events already waiting
                    // on the dispatch thread, which may rebuild the table.
                    int last = placemarkTable.table.getModel().getRowCount();
                    placemarkTable.table.getSelectionModel().setSelectionInterval(last - 1, last - 1);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            updateTools();
                            VisatApp.getApp().updateState();
                        }
                    });
                }
            }
        });
        buttonContent.add(createTFButton);

        toolBarButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Edit24.gif"), false);
        toolBarButton.setName("editButton");
        toolBarButton.setToolTipText("Edit class display properties");
        toolBarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editPlacemark();
            }
        });
        buttonContent.add(toolBarButton);

        importButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Import24.gif"), false);
        importButton.setName("importButton");
        importButton.setToolTipText("Import TF from shapefile for all classes");
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Import errors are only printed. refresh still runs, so any class created
                    // before the failure appears in the table.
                    importGeometries(VisatApp.getApp());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                refresh();
            }
        });
        buttonContent.add(importButton);

        loadButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Load24.png"), false);
        loadButton.setName("importButton");
        loadButton.setToolTipText("Import TF from shapefile for selected class");
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                try {
                    importGeometry(VisatApp.getApp());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                refresh();
            }
        });
        buttonContent.add(loadButton);

        exportButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Export24.gif"), false);
        exportButton.setName("exportButton");
        exportButton.setToolTipText("Export TF to shapefile");
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportVectorDataNodes();
            }
        });
        buttonContent.add(exportButton);

        toolBarButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Remove24.gif"), false);
        toolBarButton.setName("removeButton");
        toolBarButton.setToolTipText("Remove selected class");
        toolBarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removePlacemarks();
            }
        });
        buttonContent.add(toolBarButton);

        JSeparator sep = new JSeparator();
        sep.setPreferredSize(new Dimension(1, 1));
        buttonContent.add(sep);

        command = VisatApp.getApp().getCommandManager().getCommand("drawTFPolygonTool");
        // The button comes from the shared command. initComponent disables it, and updateTools
        // enables it again only while a class row is selected.
        drawPolygonButton = command.createToolBarButton();
        drawPolygonButton.setToolTipText("Draw polygon TF");
        buttonContent.add(drawPolygonButton);


        command = VisatApp.getApp().getCommandManager().getCommand("selectTool");
        buttonSelect = command.createToolBarButton();

        buttonSelect.setName("selectButtonTF");
        buttonSelect.setToolTipText("Select TF");
        buttonContent.add(buttonSelect);

        // Captured here for the delete button. updateTools replaces it with the page's current
        // manager each time it runs.
        selectionManager = VisatApp.getApp().getApplicationPage().getSelectionManager();

        deleteButton = ToolButtonFactory.createButton(
                UIUtils.loadImageIcon("icons/edit-delete.png"), false);
        deleteButton.setName("deleteButtonTF");
        deleteButton.setToolTipText("Delete selected TF");
        deleteButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // The product node selected before the deletion is stored and reselected
                // afterwards. The view's selection context is installed in the manager first, so
                // the delete acts on the figures selected in the active view.
                if (VisatApp.getApp().getSelectedProductSceneView() != null) {
                    ProductNode p = VisatApp.getApp().getSelectedProductNode();

                    selectionContext = VisatApp.getApp().getSelectedProductSceneView().getSelectionContext();
                    selectionManager.setSelectionContext(selectionContext);
                    selectionContext.deleteSelection();

                    VisatApp.getApp().setSelectedProductNode(p);
                }
            }
        });
        // Starts disabled. updateTools enables it once the selection manager reports a non-null
        // selection.
        deleteButton.setEnabled(false);
        buttonContent.add(deleteButton);


        statisticsButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Statistics24.gif"), false);
        statisticsButton.setName("statisticsButton");
        statisticsButton.setToolTipText("View statistics for a single TF");
        statisticsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                maskStatistics();
            }
        });
        buttonContent.add(statisticsButton);

        helpButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Help24.gif"), false);
        helpButton.setToolTipText("Help.");
        helpButton.setName("helpButton");
        HelpSys.enableHelpOnButton(helpButton, "LeoworksSupervisedClassification");
        HelpSys.enableHelpKey(masterContent, "LeoworksSupervisedClassification");
        sep = new JSeparator();
        buttonContent.add(sep);
        buttonContent.add(helpButton);

        // At construction this.product is still null and statsPanel has not been created, so a
        // panel is always made here. Its row index of -1 is the value a JTable selection model
        // reports when nothing is selected.
        if (statsPanel == null || statsPanel.getProduct() != this.product)
            statsPanel = new ROIStatisticsPanel(-1, this.product, 0);


        methodsPanel = new JPanel(new BorderLayout(4, 4));
        JLabel metLabel = new JLabel("Classification method:");
        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
        methodsPanel.add(metLabel, BorderLayout.WEST);
        methodsPanel.add(buttons, BorderLayout.EAST);
        buttonClassify = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Gears24.gif"), false);
        buttonClassify.setName("classifyButton");
        buttonClassify.setToolTipText("Start classification");
        buttons.add(buttonClassify);

        // Index 0, 1 and 2 map to the three command ids in classify.
        String[] methods = {"Minimum distance", "Paralelipiped", "Maximum likelihood"};

        //create a combo box with the objects to select from
        comboMethods = new JComboBox(methods);

        methodsPanel.add(comboMethods, BorderLayout.CENTER);

        // add event listeners to the classify button
        buttonClassify.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                classify();
            }
        });

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                tableContent, statsPanel);
        splitPane.setOneTouchExpandable(true);
        // The table gets the top 100 pixels. The one-touch arrows let the user collapse either
        // half.
        splitPane.setDividerLocation(100);

        masterContent.add(BorderLayout.CENTER, splitPane);
        masterContent.add(BorderLayout.SOUTH, methodsPanel);

        JLabel tfLabel = new JLabel("Existing classes / training fields");

        masterContent.add(BorderLayout.NORTH, tfLabel);


    }

    /**
     * Null until initComponent has run with a non-null view. Every caller that dereferences it
     * checks for null first, except the layer-data listener and exportVectorDataNode.
     */
    public PlacemarkTable getPlacemarkTable() {
        return placemarkTable;
    }

    /**
     * Calls refresh so the table for the currently selected view is in place before the panel is
     * handed to the framework.
     */
    protected JComponent createControl() {
        refresh();
        return masterContent;
    }


    /**
     * initComponent runs first because updateTools reads the table selection that the rebuild
     * restores.
     */
    public void refresh() {
        ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        // update buttons
        initComponent(view);
        updateTools();
    }


    /**
     * Undoes what initComponent and the constructor registered. Product listeners are removed from
     * the products each cached view has registered at this moment.
     */
    public void dispose() {
        VisatApp.getApp().removeInternalFrameListener(ptListener);
        for (ProductSceneView view : contents.keySet()) {
            view.getRootLayer().removeListener(ptLayerListener);
            for (Product p : view.getSceneImage().getRegisteredProducts()) {
                p.removeProductNodeListener(productNodeListener);
            }
        }
        contents.clear();
    }

    /**
     * Acts on the first selected row only. A placemark opens the placemark edit dialog, except
     * ground-photo placemarks, which get nothing, and the dialog's result is ignored. A vector
     * data node opens the layer editor action, with the node as the event source and its name as
     * the command.
     */
    private void editPlacemark() {
        if (getPlacemarkTable() == null) {
            return;
        }
        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable().getModel();

        int rowIndexes[] = getPlacemarkTable().getTable().getSelectedRows();

        if (rowIndexes.length > 0) {

            ProductNode activeNode = ptm.get(rowIndexes[0]);

            if (activeNode instanceof Placemark) {
                Placemark activePlacemark = (Placemark) activeNode;
                Guardian.assertNotNull("activePlacemark", activePlacemark);
                if (activePlacemark.getPlacemarkDescriptor() instanceof AnnotationGroundPhotoDescriptor) {
                } else if (PlacemarkDialog.showEditPlacemarkDialog(getPaneWindow(), activePlacemark.getProduct(), activePlacemark, activePlacemark.getPlacemarkDescriptor())) {
                } else {
                }
            } else if (activeNode instanceof VectorDataNode) {
                OpenLayerEditorAction o = new OpenLayerEditorAction();
                o.actionPerformed(new ActionEvent(activeNode, 0, ((VectorDataNode) activeNode).getName()));
            }
        }
    }

    /**
     * Removes every selected row's node. Vector data nodes are taken out of their product's vector
     * data group, and then the model removes the node from any group it still holds. The indexData
     * map is not touched by ptm.remove, so row numbers stay valid during the loop. refresh
     * rebuilds the table afterwards.
     */
    private void removePlacemarks() {
        if (getPlacemarkTable() == null) {
            return;
        }

        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable().getModel();

        int rowIndexes[] = getPlacemarkTable().getTable().getSelectedRows();

        ProductNode p = null;
        Product product = null;
        for (int i = 0; i < rowIndexes.length; i++) {
            p = ptm.get(rowIndexes[i]);
            product = p.getProduct();
            if (p instanceof VectorDataNode) {
                product.getVectorDataGroup().remove((VectorDataNode) p);
            }
            ptm.remove(p);
        }
        // product is the last removed row's product. It stays null when no row was selected, and
        // then the selected node is not changed.
        if (product != null)
            VisatApp.getApp().setSelectedProductNode(product);

        // switch the view back to the selection interactor
        Interactor selectionInteractor = null;
        // Finds the interactor of the select tool. If several commands match, the last one wins;
        // if none matches, null is passed on.
        Command[] commands = VisatActivator.getInstance().getCommands();
        for (Command command : commands) {
            if ("selectTool".equals(command.getCommandID())) {
                ToolCommand toolCommand = (ToolCommand) command;
                selectionInteractor = toolCommand.getInteractor();
            }
        }
        VisatApp.getApp().setActiveInteractor(selectionInteractor);
        refresh();
    }

    /**
     * Used by the table's mouse handler before it selects placemarks in the view, so the
     * listener-driven rebuild that follows becomes a full refresh.
     */
    public void enableTemporarySkipRefresh() {
        skipRefresh = true;
    }

    /**
     * Rebuilds the panel for the given view, or empties it for null. It returns early while the
     * tool view is hidden. A view showing an index-coded band hides this tool view and disables
     * its controls. Otherwise the product is set, the layer and product-node listeners are
     * attached, and the view's cached table is reused or created, refreshed and shown. The repaint
     * is queued on the dispatch thread.
     */
    public void initComponent(ProductSceneView view) {

        if (!isVisible()) {
            return;
        }

        // The flag is cleared before refresh so the nested initComponent call does the real
        // rebuild instead of recursing again.
        if (skipRefresh) {
            skipRefresh = false;
            refresh();
            return;
        }

        // A band with an index coding, such as a classification result, returns true here.
        // Training fields are not edited on such a view.
        if (isDiscrete1BandImage(view)) {
            VisatApp.getApp().getPage().hideToolView(ID);
            drawPolygonButton.setEnabled(false);
            createTFButton.setEnabled(false);
            statisticsButton.setEnabled(false);
            splitPane.setVisible(false);
        } else {
            // The draw button is disabled in both branches. Only updateTools turns it back on when
            // a class row is selected.
            drawPolygonButton.setEnabled(false);
            createTFButton.setEnabled(true);
            statisticsButton.setEnabled(isClassSelected());
            splitPane.setVisible(true);
        }

        // Cleared before the null check, so closing or deactivating a frame (view == null) leaves
        // an empty table area.
        tableContent.removeAll();

        if (view == null) {
            return;
        }

        setProduct(view.getProduct());

        // add layer listener (to recognize changes in the VectorDataLayer)
        view.getRootLayer().addListener(ptLayerListener);

        // add product node listener
        for (int i = 0; i < view.getSceneImage().getRegisteredProducts().length; i++) {
            ProductNodeListener[] list = view.getSceneImage().getRegisteredProducts()[i].getProductNodeListeners();
            boolean found = false;
            for (int j = 0; j < list.length; j++) {
                // Matching is by equals against the single productNodeListener instance, so a
                // product is registered at most once by this loop.
                if (list[j].equals(productNodeListener)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                view.getSceneImage().getRegisteredProducts()[i].addProductNodeListener(productNodeListener);
            }
        }

        // The cache keeps one table per view across rebuilds. refresh replaces only its model.
        PlacemarkTable content = contents.get(view);
        if (content == null) {
            content = new PlacemarkTable(view, this);
            contents.put(view, content);
        }
        content.refresh();

        placemarkTable = content;
        tableContent.add(BorderLayout.CENTER, content);

        // Queued so the layout update and repaint happen after the new table has been added.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                masterContent.updateUI();
                statsPanel.repaint();
            }
        });
    }

    /**
     * Panel around a JTable for one scene view. Each refresh creates a new PlacemarkTableModel,
     * and that model writes its group list into this panel's `list` field.
     */
    class PlacemarkTable
            extends JPanel {

        private boolean DEBUG = false;

        private ProductSceneView view = null;

        /**
         * Row under the last mouse press. It is set later on the dispatch thread and returned by
         * getLastSelectedRow.
         */
        private int selectedRow;

        /**
         * The vector data groups of the view's registered products. Each new model's init
         * reassigns it, and the model's remove searches it.
         */
        private List<ProductNodeGroup> list = new ArrayList<ProductNodeGroup>();

        JTable table = null;

        ROIManagerToolView parentToolView;


        public PlacemarkTable(ProductSceneView productSceneView, ROIManagerToolView parentToolView) {
            super(new GridLayout(1, 0));

            this.parentToolView = parentToolView;
            this.view = productSceneView;

            table = new JTable();

            // Two mouse listeners are attached: one for the context menu and one that mirrors the
            // table selection into the application and the view.
            table.addMouseListener(new PopupListener(this));

            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            table.addMouseListener(new MouseAdapter() {
                // The selection range is read when the press arrives and the statistics panel is
                // pointed at its first row. Selecting the node in the application and the view is
                // queued so it runs after the table has handled the press. A press below the last
                // row gives rowAtPoint -1, for which the model returns null.
                public void mousePressed(final MouseEvent me) {
                    final Point pt = me.getPoint();
                    final int rowMin = table.getSelectionModel().
                            getMinSelectionIndex();
                    final int rowMax = table.getSelectionModel().
                            getMaxSelectionIndex();

                    statsPanel.setRoi(rowMin);
                    if (statsPanel != null) statsPanel.repaint();


                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            selectedRow = table.rowAtPoint(pt);
                            ProductNode selectedProductNode = ((PlacemarkTableModel) table.getModel())
                                    .get(table.rowAtPoint(pt));

                            VisatApp.getApp().setSelectedProductNode(selectedProductNode);
                            VisatApp.getApp().updateState();

                            if (selectedProductNode instanceof Placemark) {
                                Product product = selectedProductNode.getProduct();
                                Placemark p = (Placemark) selectedProductNode;

                                // Selecting placemarks can fire the listeners that call
                                // initComponent, so the skip flag routes that call through
                                // refresh. The range captured at press time is then restored,
                                // because the refresh sets a new model.
                                parentToolView.enableTemporarySkipRefresh();

                                VisatApp.getApp().getSelectedProductSceneView().selectPlacemarks(p.getPlacemarkDescriptor().getPlacemarkGroup(product), new Placemark[]{p});

                                table.getSelectionModel().setSelectionInterval(rowMin, rowMax);
                            } else {
                                if (selectedProductNode instanceof VectorDataNode) {
                                    VectorDataNode v = (VectorDataNode) selectedProductNode;
                                    // For a training-field class, the matching vector data layer
                                    // is made the selected layer of the view.
                                    VisatApp.getApp().getSelectedProductSceneView().selectVectorDataLayer(v);
                                }
                                if (selectedProductNode instanceof Mask) {
                                }
                            }
                        }

                    });


                }
            });
            JScrollPane scrollPane = new JScrollPane(table);
            add(scrollPane);
        }

        public PlacemarkTableModel getModel() {
            return (PlacemarkTableModel) table.getModel();
        }

        public JTable getTable() {
            return table;
        }

        public int getLastSelectedRow() {
            return selectedRow;
        }

        /**
         * Replacing the model drops the JTable selection, so it is rebuilt from the view's
         * selected layer by name. If the selected layer "Water" is row 2, row 2 is selected. A
         * name with no matching row leaves nothing selected.
         */
        public void refresh() {
            PlacemarkTableModel model = new PlacemarkTableModel(view);
            table.setModel(model);

            // set selection
            Layer layer = view.getSelectedLayer();
            if (layer != null) {
                int row = model.getIndexOf(layer.getName());
                if (row != -1) {
                    ListSelectionModel selectionModel = table.getSelectionModel();
                    selectionModel.setSelectionInterval(row, row);
                }
            }
            VisatApp.getApp().updateState();
        }


        /**
         * Checks for the popup trigger on press, release and click, because Swing reports the
         * trigger on different events depending on the platform. The menu appears only while at
         * least one row is selected.
         */
        private class PopupListener extends MouseAdapter {

            PlacemarkTable parent = null;

            public PopupListener(PlacemarkTable placemarkTable) {
                parent = placemarkTable;
            }

            public void mousePressed(MouseEvent e) {
                action(e);
            }

            public void mouseReleased(MouseEvent e) {
                action(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                action(e);
            }

            private void action(MouseEvent e) {
                if (e.isPopupTrigger() && parent.getTable().getSelectedRowCount() > 0) {
                    JPopupMenu popupMenu = new JPopupMenu();

                    JMenuItem menuItem = new JMenuItem("Copy selected data to clipboard");
                    menuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent actionEvent) {
                            // Writes one line per selected row, with the name and description
                            // separated by a tab. A row "Water"/"lake" becomes "Water\tlake\n".
                            // Any CR or CRLF inside the values is turned into LF before the text
                            // goes to the clipboard.
                            StringWriter stringWriter = new StringWriter();
                            for (int row : parent.getTable().getSelectedRows()) {
                                stringWriter.write(parent.getModel().getValueAt(row, 0) + "\t" + parent.getModel().getValueAt(row, 1) + "\n");
                            }
                            String text = stringWriter.toString();
                            text = text.replaceAll("\r\n", "\n");
                            text = text.replaceAll("\r", "\n");
                            SystemUtils.copyToClipboard(text);
                        }
                    });


                    // Only the first selected row decides whether the photo item is offered. It
                    // needs a placemark that has a file descriptor.
                    ProductNode productNode = this.parent.getModel().get(parent.getTable().getSelectedRows()[0]);

                    if (productNode instanceof Placemark) {
                        final Placemark activePlacemark = (Placemark) productNode;
                        if (activePlacemark.getFileDescriptor() != null) {
                            JMenuItem menuItem1 = new JMenuItem("View photo");
                            menuItem1.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent actionEvent) {
                                    // Opens the placemark's file with the JAI "fileload" operation
                                    // and shows it in a scrollable 200x200 dialog owned by the
                                    // application window.
                                    PlanarImage iRed = JAI.create("fileload", activePlacemark.getFileDescriptor());
                                    JDialog frame = new JDialog((Window) VisatApp.getApp().getApplicationWindow());
                                    frame.setSize(new Dimension(200, 200));
                                    Container contentPane = frame.getContentPane();
                                    DisplayJAI dj1 = new DisplayJAI(iRed);
                                    JScrollPane jsp1 = new JScrollPane(dj1);
                                    contentPane.add(jsp1);
                                    frame.setVisible(true);
                                }
                            });
                            popupMenu.add(menuItem1);
                        }
                    }

                    popupMenu.add(menuItem);
                    // The press point is converted into the table panel's coordinates so the menu
                    // opens at the cursor.
                    Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), parentToolView.placemarkTable);
                    popupMenu.show(parentToolView.placemarkTable, point.x, point.y);
                }
            }

        }

        /**
         * Read-only two-column model of name and description. Rows are the filtered nodes of the
         * view's vector data groups, in group order.
         */
        class PlacemarkTableModel extends AbstractTableModel {
            ProductSceneView view;

            private String[] columnNames = {"Name",
                    "Description"};

            /**
             * Keys are consecutive from 0 because add uses the current size as the next key. That
             * makes the key equal to the row number.
             */
            private HashMap<Integer, ProductNode> indexData = new HashMap<Integer, ProductNode>();

            public PlacemarkTableModel(ProductSceneView view) {
                this.view = view;
                init(view);
            }

            /**
             * Gathers the vector data group of every product registered with the view and fills
             * indexData from them. A null view leaves the model empty.
             */
            private void init(ProductSceneView view) {
                indexData = new HashMap<Integer, ProductNode>();
                list = new ArrayList<ProductNodeGroup>();
                if (view != null) {
                    Product products[] = view.getSceneImage().getRegisteredProducts();
                    for (int i = 0; i < products.length; i++) {
                        Product product = products[i];
                        list.add(product.getVectorDataGroup());
                    }
                    add(list);
                }
            }

            /**
             * Removes the node from every group that contains it and logs a fine-level message for
             * each successful removal.
             */
            private void remove(ProductNode p) {
                Iterator i = list.iterator();
                while (i.hasNext()) {
                    ProductNodeGroup pg = (ProductNodeGroup) i.next();
                    if (pg.contains(p)) {
                        boolean r = pg.remove(p);
                        if (r) {
                            VisatApp.getApp().getLogger().fine(p.getName() + " delete from " + pg.getProductRefString());
                        }
                    }
                }
            }

            private void add(List<ProductNodeGroup> list) {
                Iterator i = list.iterator();
                while (i.hasNext()) {
                    ProductNodeGroup pg = (ProductNodeGroup) i.next();
                    add(pg);
                }
            }

            /**
             * A vector data node whose collection type is not the training-field type is skipped,
             * and so is any node named in the skip list. A class "Forest" of the training-field
             * type, met first, gets key 0. A node named "GCPs" is never listed.
             */
            private void add(ProductNodeGroup pg) {
                String skip[] = {"Spectre", "GCPs", "Text Annotations", "Ground Photos Annotations"};

                for (int i = 0; i < pg.size(); i++) {
                    ProductNode p = pg.get(i);
                    boolean found = false;
                    if (p instanceof VectorDataNode) {
                        VectorDataNode vdn = (VectorDataNode) p;
                        // only training field vector data nodes are listed
                        if (!vdn.getCollectionType().equals(CreateTFDataNodeAction.TF_ANNOTATION))
                            found = true;
                    }
                    for (int j = 0; j < skip.length; j++) {
                        if (p.getName().equals(skip[j])) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        indexData.put(indexData.size(), p);
                    }
                }
            }

            public int getColumnCount() {
                return columnNames.length;
            }

            public int getRowCount() {
                return indexData.size();
            }

            public String getColumnName(int col) {
                return columnNames[col];
            }

            /**
             * Linear search over column 0 that returns the first row whose name equals the
             * argument, or -1 when none does.
             */
            public int getIndexOf(String name) {
                for (int i = 0; i < getRowCount(); i++) {
                    String o = (String) getValueAt(i, 0);
                    if (name.equals(o)) {
                        return i;
                    }
                }
                return -1;

            }

            /**
             * Returns null for any row outside 0..rowCount-1, including -1.
             */
            public ProductNode get(int row) {
                ProductNode p = indexData.get(row);
                return p;
            }

            private Boolean isProductNode(Object o) {
                if (o instanceof ProductNode)
                    return true;
                return false;
            }

            private Boolean isPlacemark(Object o) {
                if (o instanceof Placemark)
                    return true;
                return false;
            }

            /**
             * Column 0 gives the node's name and column 1 its description. Any other column, or a
             * row with no node, gives null.
             */
            public Object getValueAt(int row, int col) {
                ProductNode p = indexData.get(row);
                switch (col) {
                    case 0:
                        if (p instanceof Placemark) {
                            return ((Placemark) p).getName();
                        } else if (p instanceof ProductNode) {
                            return p.getName();
                        }
                        break;
                    case 1:
                        if (p instanceof Placemark) {
                            return ((Placemark) p).getDescription();
                        } else if (p instanceof ProductNode) {
                            return p.getDescription();
                        }
                        break;

                    default:
                        break;
                }
                return null;
            }

            /**
             * Derived from row 0. An empty model or a null value in row 0 falls back to String.
             */
            public Class getColumnClass(int c) {
                Object value = getValueAt(0, c);
                return value == null ? String.class : value.getClass();
            }

            /**
             * With only two columns, col < 2 holds for every column, so no cell is ever editable.
             */
            public boolean isCellEditable(int row, int col) {
                if (col < 2) {
                    return false;
                } else {
                    return true;
                }
            }

            /**
             * Stores nothing. It only notifies listeners of the cell, and prints the model when
             * DEBUG is on.
             */
            public void setValueAt(Object value, int row, int col) {
                if (DEBUG) {
                    System.out.println("Setting value at " + row + "," + col
                            + " to " + value
                            + " (an instance of "
                            + value.getClass() + ")");
                }

                fireTableCellUpdated(row, col);

                if (DEBUG) {
                    System.out.println("New value of data:");
                    printDebugData();
                }
            }

            private void printDebugData() {
                int numRows = getRowCount();
                int numCols = getColumnCount();

                for (int i = 0; i < numRows; i++) {
                    System.out.print("    row " + i + ":");
                    for (int j = 0; j < numCols; j++) {
                        System.out.print("  " + getValueAt(i, j));
                    }
                    System.out.println();
                }
                System.out.println("--------------------------");
            }

        }

    }

    /**
     * Added, changed and data-changed events rebuild the panel for the selected view. Changes of
     * the "sourceImage" property are ignored, so image updates do not rebuild the table. Removals
     * made from this view call refresh themselves.
     */
    class PlacemarkTableProductNodeListener
            implements ProductNodeListener {

        public void nodeAdded(ProductNodeEvent event) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        public void nodeChanged(ProductNodeEvent event) {
            if (!event.getPropertyName().equals("sourceImage")) {
                initComponent(VisatApp.getApp().getSelectedProductSceneView());
            }
        }

        public void nodeDataChanged(ProductNodeEvent event) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        public void nodeRemoved(ProductNodeEvent event) {
        }
    }

    /**
     * Layer property changes and added or removed layers rebuild the panel. Data changes, such as
     * edited geometry, only point the statistics panel at the first selected row again, on the
     * dispatch thread.
     */
    private class PTLayerListener
            extends AbstractLayerListener {

        public void handleLayerPropertyChanged(Layer layer, PropertyChangeEvent event) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        public void handleLayerDataChanged(Layer layer, Rectangle2D modelRegion) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int rowMin = getPlacemarkTable().getTable().getSelectionModel().
                            getMinSelectionIndex();

                    statsPanel.setRoi(rowMin);
                }
            });
        }

        public void handleLayersAdded(Layer parentLayer, Layer[] childLayers) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        public void handleLayersRemoved(Layer parentLayer, Layer[] childLayers) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

    }

    /**
     * Activation, opening and (de)iconifying rebuild the panel for the selected view. Closing and
     * deactivation empty it by passing null. Closing a view's frame also detaches the layer
     * listener and drops its cached table, so a new frame gets a fresh one.
     */
    class PTInternalFrameListener
            implements InternalFrameListener {

        public void internalFrameActivated(InternalFrameEvent e) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        public void internalFrameClosed(InternalFrameEvent e) {
            Container contentPane = e.getInternalFrame().getContentPane();
            if (contentPane instanceof ProductSceneView) {
                ((ProductSceneView) contentPane).getRootLayer().removeListener(ptLayerListener);
                contents.remove(contentPane);
            }
            initComponent(null);
        }

        public void internalFrameClosing(InternalFrameEvent e) {
            initComponent(null);
        }

        public void internalFrameDeactivated(InternalFrameEvent e) {
            initComponent(null);
        }

        public void internalFrameDeiconified(InternalFrameEvent e) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        public void internalFrameIconified(InternalFrameEvent e) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        public void internalFrameOpened(InternalFrameEvent e) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

    }

    /**
     * For the same product the statistics panel is still told about it, so a repeated call
     * refreshes it. A new non-null product is stored and passed on. A null product is stored, but
     * the panel keeps its previous product.
     */
    public void setProduct(Product product) {
        if (this.product == product) {
            statsPanel.setProduct(product);
            return;
        }
        this.product = product;

        if (statsPanel != null && product != null) {
            statsPanel.setProduct(product);
        }
    }

    /**
     * Index 2 maps to "maxLikelihoodClasif". An index with no case, such as -1 when nothing is
     * selected, leaves the command empty, and nothing runs.
     */
    private void classify() {
        String command = "";
        int i = comboMethods.getSelectedIndex();

        switch (i) {
            case 0:
                command = "minDistClasif";
                break;
            case 1:
                command = "parallelipClasif";
                break;
            case 2:
                command = "maxLikelihoodClasif";
                break;
        }
        if (!command.isEmpty()) {
            ((ExecCommand) VisatApp.getApp().getCommandManager().getCommand(command)).execute();
        }
    }

    /**
     * updateTools runs before and again inside refresh, so the tool state is reset even when
     * initComponent returns early.
     */
    @Override
    public void componentShown() {
        updateTools();
        refresh();
    }

    /**
     * Switches the view back to the select-tool interactor when this view is hidden, so a polygon
     * tool started from here does not stay active.
     */
    @Override
    public void componentHidden() {
        Interactor selectionInteractor = null;
        Command[] commands = VisatActivator.getInstance().getCommands();
        for (Command command : commands) {
            if ("selectTool".equals(command.getCommandID())) {
                ToolCommand toolCommand = (ToolCommand) command;
                selectionInteractor = toolCommand.getInteractor();
            }
        }

        // switch the view back to the selection interactor
        VisatApp.getApp().setActiveInteractor(selectionInteractor);
    }

    @Override
    public void componentFocusGained() {
        updateTools();
    }


    /**
     * Deselects every tool command, then selects the select tool and clicks a new toolbar button
     * for it, which activates its interactor. Finally sets the buttons: delete follows the
     * selection manager, while statistics and drawing need a selected class row.
     */
    public void updateTools() {
        // deselect all tool commands
        CommandManager mng = VisatApp.getApp().getCommandManager();
        int commands = mng.getNumCommands();
        for (int i = 0; i < commands; i++) {
            if (mng.getCommandAt(i) instanceof ToolCommand) {
                ((ToolCommand) mng.getCommandAt(i)).setSelected(false);
            }
        }
        //selectionTool toggle selector
        Command command = mng.getCommand("selectTool");
        // The select tool is only activated when its command has an action to run for the click.
        if (command.getAction() != null) {
            ((ToolCommand) command).setSelected(true);
            ((ToolCommand) command).createToolBarButton().doClick();
        }

        selectionManager = VisatApp.getApp().getApplicationPage().getSelectionManager();

        deleteButton.setEnabled(selectionManager.getSelection() != null);
        statisticsButton.setEnabled(isClassSelected());
        drawPolygonButton.setEnabled(isClassSelected());
    }

    /**
     * True only for a Band with an index coding. A null view, a null raster or any other raster
     * gives false.
     */
    private boolean isDiscrete1BandImage(ProductSceneView psv) {

        if (psv == null || psv.getRaster() == null) {
            return false;
        }
        if (psv.getRaster()
                instanceof Band
                && ((Band) psv.getRaster()).getIndexCoding() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the classification color-manipulation action, then hides that tool view's form parts
     * for a legend. The tool view is looked up before the action runs.
     */
    private void legend() {
        ColorManipulationClassifAction cma = new ColorManipulationClassifAction();
        ColorManipulationClassifToolView cmtv = ((ColorManipulationClassifToolView) LDatApp.getApp().getPage().getToolView(ColorManipulationClassifToolView.ID));
        cma.execute();
        cmtv.colorManipulationForm.hideForLegend();
    }

    /**
     * Same sequence as legend, but the form is hidden for a report.
     */
    private void report() {
        ColorManipulationClassifAction cma = new ColorManipulationClassifAction();
        ColorManipulationClassifToolView cmtv = ((ColorManipulationClassifToolView) LDatApp.getApp().getPage().getToolView(ColorManipulationClassifToolView.ID));
        cma.execute();
        cmtv.colorManipulationForm.hideForReport();
    }

    private void maskStatistics() {
        MaskStatisticsAction msa = new MaskStatisticsAction();
        msa.execute();
    }

    /**
     * True when the current table has at least one selected row. It is false while no table exists
     * yet.
     */
    private boolean isClassSelected() {
        int rowIndexes = 0;
        if (placemarkTable != null) {
            rowIndexes = getPlacemarkTable().getTable().getSelectedRowCount();
        }
        boolean classSelected = rowIndexes > 0;
        return classSelected;
    }

    /**
     * Exports only the first selected row's class, as one shapefile. It shows an error when
     * nothing is selected and an info message when the class has no features. Cancelling the file
     * prompt ends it quietly. The wait cursor and status message set here are reset by the
     * worker's done.
     */
    private void exportVectorDataNode() {
        final VisatApp app = VisatApp.getApp();

        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable().getModel();

        int rowIndexes[] = getPlacemarkTable().getTable().getSelectedRows();
        if (rowIndexes.length == 0) {
            app.showErrorDialog(DLG_TITLE_IMPORT,
                                "At least one class need to exist and be selected.\nPlease define and / or select a class" );
            return;
        }
        final VectorDataNode vectorDataNode = (VectorDataNode) ptm.get(rowIndexes[0]);

        if (vectorDataNode.getFeatureCollection().isEmpty()) {
            app.showInfoDialog(DLG_TITLE_EXPORT,
                               "The selected class is empty. Nothing to export.",
                               null);
            return;
        }

        final File file = promptForFile(app, vectorDataNode.getName());
        if (file == null) {
            return;
        }

        final SwingWorker<Exception, Object> swingWorker = new ExportVectorNodeSwingWorker(app,
                                                                                           vectorDataNode,
                                                                                           file);
        UIUtils.setRootFrameWaitCursor(VisatApp.getApp().getMainFrame());
        VisatApp.getApp().setStatusBarMessage("Exporting Geometry...");

        swingWorker.execute();
    }

    /**
     * Copies every feature of every selected class into one collection of the "TrainingFields"
     * type, which has the class-name attribute and a MultiPolygon geometry. The CRS comes from the
     * first selected class. For classes A with 2 features and B with 1, Fc gets 3 features, two
     * tagged "A" and one tagged "B". The collection is built before the file prompt, so cancelling
     * simply discards it.
     */
    private void exportVectorDataNodes() {
        final VisatApp app = VisatApp.getApp();
        if (getPlacemarkTable() == null) {
            return;
        }

        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable().getModel();

        int rowIndexes[] = getPlacemarkTable().getTable().getSelectedRows();
        if (rowIndexes.length == 0) {
            app.showErrorDialog(DLG_TITLE_IMPORT,
                                "At least one class need to exist and be selected.\nPlease define and / or select a class" );
            return;
        }

        // collect the selected classes
        vectorNodeList.clear();
        for (int i = 0; i < rowIndexes.length; i++) {
            vectorNodeList.add((VectorDataNode) ptm.get(rowIndexes[i]));
        }

        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("TrainingFields");
        builder.setNamespaceURI("http://www.geotools.org/");
        org.opengis.referencing.crs.CoordinateReferenceSystem coordinateReferenceSystem_ = vectorNodeList.get(0).getFeatureType().getCoordinateReferenceSystem();
        builder.setCRS(coordinateReferenceSystem_);

        //add some properties
        builder.add(TRAINING_FIELD_NAME_ATTRIBUTE, String.class);

        // The only geometry attribute, so the builder makes it the default geometry of sftNou. The
        // copied geometries are stored there.
        builder.add("polygonProperty", MultiPolygon.class);

        //build the type
        sftNou = builder.buildFeatureType();

        SimpleFeatureBuilder newFeatureBuilder = new SimpleFeatureBuilder(sftNou);
        Fc = FeatureCollections.newCollection();
        String numeCls;
        for (int i = 0; i < vectorNodeList.size(); i++) {
            VectorDataNode vn = vectorNodeList.get(i);
            numeCls = vn.getName();
            Object[] features = vn.getFeatureCollection().toArray();
            for (Object o : features) {
                SimpleFeature sf = (SimpleFeature) o;

                // Each copy starts empty. It then receives the source's default geometry
                // descriptor and value, plus the owning class name.
                SimpleFeature newSF = newFeatureBuilder.buildFeature(null);
                newSF.setDefaultGeometryProperty(sf.getDefaultGeometryProperty());
                newSF.setDefaultGeometry(sf.getDefaultGeometry());
                newSF.setAttribute(TRAINING_FIELD_NAME_ATTRIBUTE, numeCls);

                Fc.add(newSF);
            }
        }
        // The file is asked for after the collection is built. The suggested name is "Classes".
        final File file = promptForFile(app, "Classes");
        if (file == null) {
            return;
        }

        final SwingWorker<Exception, Object> swingWorker = new ExportVectorNodesSwingWorker(app,
                                                                                           Fc,
                                                                                           file);
        UIUtils.setRootFrameWaitCursor(VisatApp.getApp().getMainFrame());
        VisatApp.getApp().setStatusBarMessage("Exporting Geometry...");

        swingWorker.execute();
    }

    /**
     * Save dialog filtered to .shp that remembers its folder under its own preference key. Callers
     * treat a null result as cancelled.
     */
    private static File promptForFile(VisatApp visatApp, String defaultFileName) {
        return visatApp.showFileSaveDialog(DLG_TITLE_EXPORT,
                                           false,
                                           new BeamFileFilter(ESRI_SHAPEFILE, FILE_EXTENSION_SHAPEFILE, ESRI_SHAPEFILE),
                                           FILE_EXTENSION_SHAPEFILE,
                                           defaultFileName,
                                           "exportVectorDataNode.lastDir");
    }

    /**
     * Runs the single-class export under a progress dialog. An IOException is returned as the
     * result rather than thrown, and any other failure comes back from get() as an
     * ExecutionException, so done can report both.
     */
    private static class ExportVectorNodeSwingWorker extends ProgressMonitorSwingWorker<Exception, Object> {

        private final VisatApp app;
        private final VectorDataNode vectorDataNode;
        private final File file;

        private ExportVectorNodeSwingWorker(VisatApp app, VectorDataNode vectorDataNode, File file) {
            super(app.getMainFrame(), DLG_TITLE_EXPORT);
            this.app = app;
            this.vectorDataNode = vectorDataNode;
            this.file = file;
        }

        @Override
        protected Exception doInBackground(ProgressMonitor pm) throws Exception {
            try {
                ROIManagerToolView.exportVectorDataNode(vectorDataNode, file, pm);
                return null;
            } catch (IOException e) {
                return e;
            }
        }

        /**
         * Runs on the dispatch thread. It restores the cursor and status bar first, then prints
         * and shows any exception that was returned or raised.
         */
        @Override
        public void done() {
            Exception exception = null;
            try {
                UIUtils.setRootFrameDefaultCursor(VisatApp.getApp().getMainFrame());
                VisatApp.getApp().clearStatusBarMessage();
                exception = get();
            } catch (InterruptedException e) {
                exception = e;
            } catch (ExecutionException e) {
                exception = e;
            } finally {
                if (exception != null) {
                    exception.printStackTrace();
                    app.showErrorDialog(DLG_TITLE_EXPORT,
                                        "Can not export geometry.\n" + exception.getMessage());
                }
            }
        }

    }


    /**
     * Same as the single-class worker, but writes a prepared feature collection through
     * exportCollection.
     */
    private static class ExportVectorNodesSwingWorker extends ProgressMonitorSwingWorker<Exception, Object> {

        private final VisatApp app;
        private final FeatureCollection nodesCollection;
        private final File file;

        private ExportVectorNodesSwingWorker(VisatApp app, FeatureCollection collection, File file) {
            super(app.getMainFrame(), DLG_TITLE_EXPORT);
            this.app = app;
            this.nodesCollection = collection;
            this.file = file;
        }

        @Override
        protected Exception doInBackground(ProgressMonitor pm) throws Exception {
            try {
                ROIManagerToolView.exportCollection(nodesCollection, file, pm);
                return null;
            } catch (IOException e) {
                return e;
            }
        }

        @Override
        public void done() {
            Exception exception = null;
            try {
                UIUtils.setRootFrameDefaultCursor(VisatApp.getApp().getMainFrame());
                VisatApp.getApp().clearStatusBarMessage();
                exception = get();
            } catch (InterruptedException e) {
                exception = e;
            } catch (ExecutionException e) {
                exception = e;
            } finally {
                if (exception != null) {
                    exception.printStackTrace();
                    app.showErrorDialog(DLG_TITLE_EXPORT,
                                        "Can not export geometry.\n" + exception.getMessage());
                }
            }
        }

    }

    /**
     * Groups the node's features by the concrete class of their geometry, and writes only the
     * Polygon group. Each group advances the progress by one. With 3 Polygon features and 1
     * LineString, the monitor gets 2 ticks and the file gets 3 polygons. MultiPolygon features
     * form their own group and are not written.
     */
    private static void exportVectorDataNode(VectorDataNode vectorNode, File file, ProgressMonitor pm) throws
                                                                                                       IOException {
        Map<Class<?>, List<SimpleFeature>> featureListMap = createGeometryToFeaturesListMap(vectorNode);

        Set<Map.Entry<Class<?>, List<SimpleFeature>>> entries = featureListMap.entrySet();
        pm.beginTask("Writing ESRI Shapefiles...", featureListMap.size());
        try {
            for (Map.Entry<Class<?>, List<SimpleFeature>> entry : entries) {
                if (entry.getKey() == Polygon.class) {
                    writeEsriShapefile(entry.getKey(), entry.getValue(), file);
                }
                pm.worked(1);
            }
        } finally {
            pm.done();
        }
    }

    /**
     * Same as the single-node export, but accumulates the features of all nodes into one map
     * first, so polygons from every node end up in one file.
     */
    private static void exportVectorDataNodes(VectorDataNode[] vectorNodes, File file, ProgressMonitor pm) throws
                                                                                                         IOException {
        Map<Class<?>, List<SimpleFeature>> featureListMap = new HashMap<Class<?>, List<SimpleFeature>>();
        for (VectorDataNode node : vectorNodes) {
            updateGeometryToFeaturesListMap(featureListMap, node);
        }
        Set<Map.Entry<Class<?>, List<SimpleFeature>>> entries = featureListMap.entrySet();
        pm.beginTask("Writing ESRI Shapefiles...", featureListMap.size());
        try {
            for (Map.Entry<Class<?>, List<SimpleFeature>> entry : entries) {
                if (entry.getKey() == Polygon.class) {
                    writeEsriShapefile(entry.getKey(), entry.getValue(), file);
                }
                pm.worked(1);
            }
        } finally {
            pm.done();
        }
    }


    /**
     * The task size is the feature count, but the whole collection is written in one call, after
     * which progress advances once.
     */
    private static void exportCollection(FeatureCollection collection, File file, ProgressMonitor pm) throws
                                                                                                      IOException {

        pm.beginTask("Writing ESRI Shapefiles...", collection.size());
        try {
            writeEsriShapefile(collection, file);
            pm.worked(1);
        } finally {
            pm.done();
        }
    }

    /**
     * Uses the feature type's CRS, falling back to the product's image CRS when it has none.
     * Features are reprojected to the model CRS when the two differ (metadata ignored). Grouping
     * is by the exact geometry class, so Polygon and MultiPolygon features land in separate lists.
     */
    private static Map<Class<?>, List<SimpleFeature>> createGeometryToFeaturesListMap(VectorDataNode vectorNode) {
        Object featureCollection = vectorNode.getFeatureCollection();

        // Reproject to modelCRS if it differs
        CoordinateReferenceSystem crs = vectorNode.getFeatureType().getCoordinateReferenceSystem();
        if (crs == null) {
            crs = vectorNode.getProduct().getGeoCoding().getImageCRS();
        }
        CoordinateReferenceSystem modelCrs = ImageManager.getModelCrs(vectorNode.getProduct().getGeoCoding());
        if (!CRS.equalsIgnoreMetadata(crs, modelCrs)) {
            featureCollection = new ReprojectingFeatureCollection((FeatureCollection<SimpleFeatureType, SimpleFeature>) featureCollection,
                                                                  crs, modelCrs);
        }

        Map<Class<?>, List<SimpleFeature>> featureListMap = new HashMap<Class<?>, List<SimpleFeature>>();
        FeatureIterator<SimpleFeature> featureIterator = ((FeatureCollection<SimpleFeatureType, SimpleFeature>) featureCollection).features();
        while (featureIterator.hasNext()) {
            final SimpleFeature feature = featureIterator.next();
            Object defaultGeometry = feature.getDefaultGeometry();
            Class<?> geometryType = defaultGeometry.getClass();
            List<SimpleFeature> featureList = featureListMap.get(geometryType);
            if (featureList == null) {
                featureList = new ArrayList<SimpleFeature>();
                featureListMap.put(geometryType, featureList);
            }
            featureList.add(feature);
        }
        return featureListMap;
    }

    /**
     * Same reprojection and grouping as createGeometryToFeaturesListMap, but it adds to the
     * caller's map, so several nodes can share one list per geometry class.
     */
    private static void updateGeometryToFeaturesListMap(Map<Class<?>, List<SimpleFeature>> featureListMap,
                                                        VectorDataNode vectorNode) {
        Object featureCollection = vectorNode.getFeatureCollection();

        // Reproject to modelCRS if it differs
        CoordinateReferenceSystem crs = vectorNode.getFeatureType().getCoordinateReferenceSystem();
        if (crs == null) {
            crs = vectorNode.getProduct().getGeoCoding().getImageCRS();
        }
        CoordinateReferenceSystem modelCrs = ImageManager.getModelCrs(vectorNode.getProduct().getGeoCoding());
        if (!CRS.equalsIgnoreMetadata(crs, modelCrs)) {
            featureCollection = new ReprojectingFeatureCollection((FeatureCollection<SimpleFeatureType, SimpleFeature>) featureCollection,
                                                                  crs, modelCrs);
        }

        FeatureIterator<SimpleFeature> featureIterator = ((FeatureCollection<SimpleFeatureType, SimpleFeature>) featureCollection).features();
        while (featureIterator.hasNext()) {
            final SimpleFeature feature = featureIterator.next();
            Object defaultGeometry = feature.getDefaultGeometry();
            Class<?> geometryType = defaultGeometry.getClass();
            List<SimpleFeature> featureList = featureListMap.get(geometryType);
            if (featureList == null) {
                featureList = new ArrayList<SimpleFeature>();
                featureListMap.put(geometryType, featureList);
            }
            featureList.add(feature);
        }
    }


    /**
     * The name ends in ".shp" exactly once: "fields.shp" becomes "fields" and then "fields.shp",
     * and "fields" becomes "fields.shp". The schema is rebuilt from the first feature, so the list
     * must not be empty. The features are committed in a transaction, rolled back and rethrown on
     * IOException, and the transaction is always closed.
     */
    public static void writeEsriShapefile(Class<?> geomType,
                                          List<SimpleFeature> features, File file) throws IOException {
        String typeName = geomType.getSimpleName();
        String basename = file.getName();
        if (basename.endsWith(FILE_EXTENSION_SHAPEFILE)) {
            basename = basename.substring(0, basename.length() - 4);
        }
        file = new File(file.getParentFile(), basename + FILE_EXTENSION_SHAPEFILE);
        ShapefileDataStoreFactory factory = new ShapefileDataStoreFactory();
        Map map = Collections.singletonMap("url", file.toURI().toURL());
        DataStore dataStore = factory.createNewDataStore(map);
        SimpleFeature sampleFeature = features.get(0);
        SimpleFeatureType featureType = changeGeometryType(sampleFeature.getType(), geomType);
        // The store is queried by the rebuilt type's name, for example "FT_Polygon", because that
        // is the schema just created.
        typeName = featureType.getName().getLocalPart();

        dataStore.createSchema(featureType);

        FeatureStore<SimpleFeatureType, SimpleFeature> featureStore = (FeatureStore<SimpleFeatureType, SimpleFeature>) dataStore.getFeatureSource(typeName);

        DefaultTransaction transaction = new DefaultTransaction("X");
        featureStore.setTransaction(transaction);

        org.geotools.feature.FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection = DataUtilities.collection(features);
        featureStore.addFeatures(featureCollection);

        try {
            transaction.commit();
        } catch (IOException e) {
            transaction.rollback();
            throw e;
        } finally {
            transaction.close();
        }
    }

    /**
     * Writes to the chosen file as it stands, using sftNou for both the schema and the type name,
     * so exportVectorDataNodes must have built it. Adding and committing share one transaction,
     * which is rolled back and rethrown on IOException. The transaction is closed and the store
     * disposed in every case.
     */
    public static void writeEsriShapefile(FeatureCollection features, File file) throws IOException {
        String typeName;
        String basename = file.getName();
        if (basename.endsWith(FILE_EXTENSION_SHAPEFILE)) {
            basename = basename.substring(0, basename.length() - 4);
        }
        ShapefileDataStoreFactory factory = new ShapefileDataStoreFactory();
        Map map = Collections.singletonMap("url", file.toURI().toURL());
        DataStore dataStore = factory.createNewDataStore(map);
        typeName = sftNou.getName().getLocalPart();

        dataStore.createSchema(sftNou);
        FeatureStore<SimpleFeatureType, SimpleFeature> featureStore = (FeatureStore<SimpleFeatureType, SimpleFeature>) dataStore.getFeatureSource(typeName);
        DefaultTransaction transaction = new DefaultTransaction("X");
        featureStore.setTransaction(transaction);
        try {
            featureStore.addFeatures(features);
            transaction.commit();
        } catch (IOException e) {
            transaction.rollback();
            throw e;
        } finally {
            transaction.close();
            dataStore.dispose();
        }
    }

    /**
     * Builds a type that keeps only the original's geometry attribute, retyped to the given class,
     * with the same CRS. For a geometry attribute named "geometry" and Polygon, the result is
     * "FT_Polygon" with that one attribute.
     */
    private static SimpleFeatureType changeGeometryType(SimpleFeatureType original, Class<?> geometryType) {
        org.geotools.feature.simple.SimpleFeatureTypeBuilder sftb = new org.geotools.feature.simple.SimpleFeatureTypeBuilder();
        sftb.setCRS(original.getCoordinateReferenceSystem());
        sftb.setDefaultGeometry(original.getGeometryDescriptor().getLocalName());
        sftb.add(original.getGeometryDescriptor().getLocalName(),
                geometryType);
        sftb.setName("FT_" + geometryType.getSimpleName());
        return sftb.buildFeatureType();
    }

    /**
     * Adds the features of one chosen shapefile to the first selected class. The class node is
     * looked up by name in the current product's vector data group, and the file is clipped and
     * reprojected by loadShapefile first. From a MultiPolygon or MultiLineString only the first
     * component is kept. Every new feature gets the style of the class's first existing feature,
     * or a default fill when the class is empty.
     */
    private void importGeometry(VisatApp visatApp) throws IOException {
        if (getPlacemarkTable() == null) {
            return;
        }

        PropertyMap propertyMap = visatApp.getPreferences();

        BeamFileChooser fileChooser = new BeamFileChooser();

        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable().getModel();

        int rowIndexes[] = getPlacemarkTable().getTable().getSelectedRows();

        if (rowIndexes.length == 0) {
            visatApp.showErrorDialog(DLG_TITLE_IMPORT,
                                     "At least one class need to exist and be selected.\nPlease define and / or select a class" );
            return;
        }
        fileChooser.setDialogTitle(DLG_TITLE_IMPORT);
        BeamFileFilter shapefileFilter = new BeamFileFilter("SHAPEFILE",
                new String[]{FILE_EXTENSION_SHAPEFILE},
                "ESRI shapefiles");
        fileChooser.addChoosableFileFilter(shapefileFilter);
        fileChooser.setFileFilter(shapefileFilter);
        fileChooser.setCurrentDirectory(getIODir(propertyMap));
        int result = fileChooser.showOpenDialog(visatApp.getMainFrame());
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            if (file != null) {
                // The parent folder is remembered before loading, so the next dialog opens there
                // even if loading fails.
                setIODir(propertyMap, file.getAbsoluteFile().getParentFile());

                FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection = loadShapefile(visatApp, file, product);
                // add features into the class
                Object[] newFeatures = featureCollection.toArray();

                VectorDataNode vectorDataNode = (VectorDataNode) ptm.get(rowIndexes[0]);
                SimpleFeatureBuilder tfFeatureBuilder;

                FeatureCollection coll = ((VectorDataNode) product.getVectorDataGroup().get(vectorDataNode.getName())).getFeatureCollection();
                SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
                SimpleFeature tfSFeature;
                builder.setName("TF");

                String style = "fill:#00aaff; fill-opacity:0.5";
                if (coll.size() > 0) {
                    // The class's first feature sets the style for all imported ones, so they look
                    // like the existing fields.
                    style = (String) ((SimpleFeature) coll.toArray()[0]).getAttribute("style_css");
                    tfFeatureBuilder = new SimpleFeatureBuilder((SimpleFeatureType) coll.getSchema());
                } else {
                    tfFeatureBuilder = new SimpleFeatureBuilder((SimpleFeatureType) coll.getSchema());
                }


                JTSFactoryFinder.getGeometryFactory(null);

                for (Object o : newFeatures) {
                    SimpleFeature sf = (SimpleFeature) o;

                    if (sf.getDefaultGeometry().getClass().equals(MultiPolygon.class)) {
                        MultiPolygon mp = (MultiPolygon) sf.getDefaultGeometry();
                        Polygon poly = (Polygon) mp.getGeometryN(0);
                        tfFeatureBuilder.set("geometry", poly);
                    }

                    if (sf.getDefaultGeometry().getClass().equals(MultiLineString.class)) {
                        MultiLineString ml = (MultiLineString) sf.getDefaultGeometry();
                        LineString lineString = (LineString) ml.getGeometryN(0);
                        tfFeatureBuilder.set("geometry", lineString);
                    }

                    tfFeatureBuilder.set("style_css", style);
                    tfSFeature = tfFeatureBuilder.buildFeature(null);

                    ((VectorDataNode) product.getVectorDataGroup().get(vectorDataNode.getName())).getFeatureCollection().add(tfSFeature);
                }
                // After all features are added, the node fires a features-changed event with an
                // array sized to its collection, so its listeners redraw.
                SimpleFeature[] features = new SimpleFeature[((VectorDataNode) product.getVectorDataGroup().get(vectorDataNode.getName())).getFeatureCollection().size()];
                ((VectorDataNode) product.getVectorDataGroup().get(vectorDataNode.getName())).fireFeaturesChanged(features);
            }
        }
    }

    /**
     * Imports a shapefile whose features carry their class name in TRAINING_FIELD_NAME_ATTRIBUTE.
     * Missing classes are created, and each feature is added to the class it names. A single
     * feature without the attribute aborts with an error before any class is created or feature
     * added. With existing class "Water" and features tagged A, A and Water, class A is created
     * and gets 2 features, and Water gets 1.
     */
    private void importGeometries(VisatApp visatApp) throws IOException {
        if (getPlacemarkTable() == null) {
            return;
        }

        PropertyMap propertyMap = visatApp.getPreferences();

        BeamFileChooser fileChooser = new BeamFileChooser();

        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable().getModel();

        int rowCount = getPlacemarkTable().getTable().getRowCount();
        // Selecting all rows makes rowIndexes exactly 0..rowCount-1, so index i below reads row i.
        // The selection stays visible in the table afterwards.
        getPlacemarkTable().getTable().selectAll();
        int[] rowIndexes = getPlacemarkTable().getTable().getSelectedRows();

        fileChooser.setDialogTitle(DLG_TITLE_IMPORT);
        BeamFileFilter shapefileFilter = new BeamFileFilter("SHAPEFILE",
                new String[]{FILE_EXTENSION_SHAPEFILE},
                "ESRI shapefiles");
        fileChooser.addChoosableFileFilter(shapefileFilter);
        fileChooser.setFileFilter(shapefileFilter);
        fileChooser.setCurrentDirectory(getIODir(propertyMap));
        int result = fileChooser.showOpenDialog(visatApp.getMainFrame());
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            if (file != null) {
                setIODir(propertyMap, file.getAbsoluteFile().getParentFile());

                FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection = loadShapefile(visatApp, file, product);
                // add features into the class
                Object[] newFeatures = featureCollection.toArray();
                ArrayList<String> trainingClasses = new ArrayList<String>();
                VectorDataNode vectorDataNode;
                if (rowCount > 0) {
                    for (int i = 0; i < rowCount; i++) {
                        vectorDataNode = (VectorDataNode) ptm.get(rowIndexes[i]);
                        if (!trainingClasses.contains(vectorDataNode.getName())) {
                            trainingClasses.add(vectorDataNode.getName());
                        }
                    }
                }


                SimpleFeatureBuilder tfFeatureBuilder;
                CoordinateReferenceSystem modelCrs = ImageManager.getModelCrs(product.getGeoCoding());
                // Imported features use the default feature type in the product's model CRS, not
                // the schema of the target class.
                SimpleFeatureType tfSimpleFeatureType = PlainFeatureFactory.createDefaultFeatureType(modelCrs);

                FeatureCollection coll = null;
                SimpleFeature tfSFeature;
                Polygon poly;
                String style, style_;
                SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
                builder.setName("TF");

                style = "fill:#00aaff; fill-opacity:0.5";

                tfFeatureBuilder = new SimpleFeatureBuilder(tfSimpleFeatureType);

                for (Object o : newFeatures) {
                    SimpleFeature sf = (SimpleFeature) o;
                    String trainingFieldID = (String) sf.getAttribute(TRAINING_FIELD_NAME_ATTRIBUTE);
                    if (trainingFieldID == null) {
                        visatApp.showErrorDialog(DLG_TITLE_IMPORT, "A feature of this file has no class name in its "
                                + TRAINING_FIELD_NAME_ATTRIBUTE + " attribute.\nPlease import it into a selected class.");
                        return;
                    }
                    if (!trainingClasses.contains(trainingFieldID)) {
                        trainingClasses.add(trainingFieldID);
                    }
                }

                // create the classes that do not exist yet
                for (String s : trainingClasses) {
                    // Names already in the product's vector data group are skipped.
                    // createDefaultVectorDataNode gets the name for both of its string parameters.
                    if (!product.getVectorDataGroup().contains(s))
                        CreateTFDataNodeAction.createDefaultVectorDataNode(product, s, s);
                }

                for (Object o : newFeatures) {
                    SimpleFeature sf = (SimpleFeature) o;
                    String trainingFieldID = (String) sf.getAttribute(TRAINING_FIELD_NAME_ATTRIBUTE);
                    // Every name in the file was created above if missing, so this lookup finds a
                    // node for each feature.
                    coll = ((VectorDataNode) product.getVectorDataGroup().get(trainingFieldID)).getFeatureCollection();
                    // Only the first polygon of a multi-polygon is taken. Each feature keeps its
                    // own style, or gets the default fill when it has none.
                    style_ = (String) sf.getAttribute("style_css");
                    if (style_ == null) {
                        style_ = style;
                    }
                    // A MultiPolygon contributes only its first polygon. Any other geometry is
                    // copied as it is.
                    if (sf.getDefaultGeometry().getClass().equals(MultiPolygon.class)) {
                        MultiPolygon mp = (MultiPolygon) sf.getDefaultGeometry();
                        poly = (Polygon) mp.getGeometryN(0);
                        tfFeatureBuilder.set("geometry", poly);
                    } else {
                        tfFeatureBuilder.set("geometry", sf.getDefaultGeometry());
                    }
                    tfFeatureBuilder.set("style_css", style_);
                    tfSFeature = tfFeatureBuilder.buildFeature(null);
                    coll.add(tfSFeature);
                }
            }
        }
    }

    /**
     * A null folder leaves the stored preference unchanged.
     */
    private static void setIODir(PropertyMap propertyMap, File dir) {
        if (dir != null) {
            propertyMap.setPropertyString(PROPERTY_SHAPE_IO_DIR, dir.getPath());
        }
    }

    /**
     * Falls back to the user's home folder when no folder has been stored yet.
     */
    private static File getIODir(PropertyMap propertyMap) {
        File dir = SystemUtils.getUserHomeDir();
        return new File(propertyMap.getPropertyString(PROPERTY_SHAPE_IO_DIR, dir.getPath()));
    }

    /**
     * Reads the file's features and takes their CRS from the file. When the file has none, the
     * user is asked, and WGS84 is used if that gives nothing. The features are then clipped to the
     * product's boundary polygon, which is given in WGS84, and reprojected to the product's model
     * CRS. The product must have a geocoding.
     */
    private FeatureCollection<SimpleFeatureType, SimpleFeature> loadShapefile(VisatApp visatApp,
                                                                              File file,
                                                                              Product product) throws IOException {
        URL url = file.toURI().toURL();
        CoordinateReferenceSystem targetCrs = ImageManager.getModelCrs(product.getGeoCoding());

        Geometry clipGeometry = FeatureCollectionClipper.createGeoBoundaryPolygon(product);

        FeatureSource<SimpleFeatureType, SimpleFeature> featureSource = ShapefileUtils.getFeatureSource(url);
        FeatureCollection<SimpleFeatureType, SimpleFeature> featureCollection = featureSource.getFeatures();

        CoordinateReferenceSystem featureCrs = featureCollection.getSchema().getCoordinateReferenceSystem();

        if (featureCrs == null) {
            featureCrs = promptForFeatureCrs(visatApp, product);
        }

        if (featureCrs == null) {
            featureCrs = DefaultGeographicCRS.WGS84;
        }

        return FeatureCollectionClipper.doOperation(featureCollection,
                                                    featureCrs,
                                                    clipGeometry, DefaultGeographicCRS.WGS84,
                                                    null, targetCrs);
    }

    /**
     * Modal dialog offering the product's CRS, a custom CRS or a predefined one. On OK the chosen
     * form builds the CRS at the product's center geo position. A FactoryException shows an error
     * and returns null, as Cancel does, and loadShapefile then uses WGS84.
     */
    private CoordinateReferenceSystem promptForFeatureCrs(VisatApp visatApp, Product product) {
        final ProductCrsForm productCrsForm = new ProductCrsForm(visatApp, product);
        final CustomCrsForm customCrsForm = new CustomCrsForm(visatApp);
        final PredefinedCrsForm predefinedCrsForm = new PredefinedCrsForm(visatApp);
        final CrsSelectionPanel crsSelectionPanel = new CrsSelectionPanel(new CrsForm[]{productCrsForm, customCrsForm, predefinedCrsForm});

        ModalDialog dialog = new ModalDialog(visatApp.getApplicationWindow(),
                                             DLG_TITLE_IMPORT,
                                             ModalDialog.ID_OK_CANCEL, null/*helpID*/);

        // One column that fills the dialog width, with a 10-pixel left inset for the explanation
        // label and the CRS selection panel.
        final TableLayout tableLayout = new TableLayout(1);
        tableLayout.setTableWeightX(1.0);
        tableLayout.setTableFill(TableLayout.Fill.BOTH);
        tableLayout.setTablePadding(4, 4);
        tableLayout.setCellPadding(0, 0, new Insets(4, 10, 4, 4));
        final JPanel contentPanel = new JPanel(tableLayout);
        final JLabel label = new JLabel();
        label.setText("<html><b>The ESRI Shapefile you want to import does not define a CRS.<br/>Please specify the CRS in which the coordinates are defined.</b>");
        contentPanel.add(label);
        contentPanel.add(crsSelectionPanel);

        dialog.setContent(contentPanel);
        int buttonID = dialog.show();
        if (buttonID == ModalDialog.ID_OK) {
            try {
                return crsSelectionPanel.getCrs(ProductUtils.getCenterGeoPos(product));
            } catch (FactoryException e) {
                visatApp.showErrorDialog(DLG_TITLE_IMPORT, "Can not create Coordinate Reference System.\n" + e.getMessage());
                return null;
            }

        } else {
            return null;
        }
    }
}
