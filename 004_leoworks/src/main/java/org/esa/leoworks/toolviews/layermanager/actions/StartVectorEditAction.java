/*
 * Starts a vector edit session on the product shown in a scene view. updateState enables the
 * command only when a scene view is selected, its selected layer is a feature or vector-data
 * layer, and no edit info is found for that view and product. actionPerformed runs
 * StartEditVectorProduct, which copies the features of the product's first feature data into a new
 * edit vector node in the view's map CRS, attaches and selects it, and hides the layer that was
 * selected. The state gathered in the instance fields then goes to LDatApp.startEditSession, after
 * which the feature table is refreshed and feature selection is disabled.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerFilter;
import com.bc.ceres.glayer.support.LayerUtils;

import java.io.IOException;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.layer.LayerConstants;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataLayer;
import org.esa.beam.framework.ui.product.VectorDataLayerFilterFactory;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.featuretable.FeatureTableToolView;
import org.esa.leoworks.toolviews.vector.process.FeatureCollectionReprojecter;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.map.MapLayer;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * The fields carry state from StartEditVectorProduct to actionPerformed. Each run overwrites only
 * the ones it reaches, so readyToEdit alone tells whether they belong to the current attempt.
 */
public class StartVectorEditAction extends ExecCommand {
    ProductSceneView currSceneView = null;
    Product currProduct = null;
    MapLayer originalLayer = null;
    Layer selectedProductLayer = null;
    SimpleFeatureType featureType = null;
    String selectedLayerName = "";
    /**
     * Set by init, cleared again on an IOException or a product that is not a shapefile;
     * actionPerformed stops when it is false.
     */
    boolean readyToEdit = false;

    public void updateState(final CommandEvent event) {

        // With no selected scene view the command stays disabled; otherwise the kind of the
        // selected layer decides.
        if (VisatApp.getApp().getSelectedProductSceneView() == null) {
            this.setEnabled(false);
            return;
        } else {

            Layer layer = VisatApp.getApp().getSelectedProductSceneView().getSelectedLayer();
            if (layer instanceof FeatureDataLayer) {
                // For a feature data layer the edit info is looked up with the view's selected
                // product.
                if (LDatApp.findVectorEditInfo(VisatApp.getApp().getSelectedProductSceneView(), VisatApp.getApp().getSelectedProductSceneView().getSelectedProduct()) == null) {
                    // Also check we are not in an existing edit session
                    this.setEnabled(true);
                } else
                    this.setEnabled(false);

            }
            else if (layer instanceof VectorDataLayer) {
                // A vector data layer's source object is cast to ProductNode, so the lookup uses
                // the product owning that node.
                ProductNode productNode = (ProductNode) layer.getSourceObject();
                productNode.getProduct();
                if (LDatApp.findVectorEditInfo(VisatApp.getApp().getSelectedProductSceneView(), productNode.getProduct()) == null) {
                    // Also check we are not in an existing edit session
                    this.setEnabled(true);
                } else
                    this.setEnabled(false);
            } else
                this.setEnabled(false);
        }
        System.out.println("UpdateState apelat pentru StartEdit");
    }

    @Override
    public void actionPerformed(final CommandEvent e) {

        // Fills the fields and sets readyToEdit; the session must start only after this succeeds.
        StartEditVectorProduct();

        if (readyToEdit == false)
            return;

        // Hands the state collected above to LDatApp to open the session.
        LDatApp.startEditSession(currSceneView, currProduct, originalLayer, selectedProductLayer, featureType);

        // call initComponent of FeatureTableToolview to refresh the feature table
        try {
            // The feature table is re-initialised from the scene view; a missing tool view is
            // skipped and any exception is only printed, leaving the session open.
            FeatureTableToolView toolview = (FeatureTableToolView) VisatApp.getApp().getApplicationPage().getToolView(FeatureTableToolView.ID);
            if (toolview != null) {
                toolview.initComponent(currSceneView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // initial, disable selection
            Command command = LDatApp.getApp().getCommandManager().getCommand("layerSelectFeatures");
            if (command != null)
                ((SelectFeaturesAction) command).disableSelection();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Enables the draw tools that match the geometry type's local name. Point types get the point
     * tool, line types the line and polyline tools, polygon types the polygon tool, and the other
     * tools are disabled. Any other name leaves all four commands as they were.
     */
    void EnableEditCommands(final SimpleFeatureType sft) {
        String s = sft.getGeometryDescriptor().getType().getName().getLocalPart();
        System.out.println("************  " + s);
        if (s.equalsIgnoreCase("Point") || s.equalsIgnoreCase("MultiPoint")) {
            LDatApp.getApp().getCommandManager().getCommand("drawGISPointTool").setEnabled(true);
            LDatApp.getApp().getCommandManager().getCommand("drawGISLineTool").setEnabled(false);
            LDatApp.getApp().getCommandManager().getCommand("drawGISPolylineTool").setEnabled(false);
            LDatApp.getApp().getCommandManager().getCommand("drawGISPolygonTool").setEnabled(false);
        } else if (s.equalsIgnoreCase("Line") || s.equalsIgnoreCase("LineString") || s.equalsIgnoreCase("MultiLineString")) {
            LDatApp.getApp().getCommandManager().getCommand("drawGISPointTool").setEnabled(false);
            LDatApp.getApp().getCommandManager().getCommand("drawGISLineTool").setEnabled(true);
            LDatApp.getApp().getCommandManager().getCommand("drawGISPolylineTool").setEnabled(true);
            LDatApp.getApp().getCommandManager().getCommand("drawGISPolygonTool").setEnabled(false);
        } else if (s.equalsIgnoreCase("Polygon") || s.equalsIgnoreCase("MultiPolygon")) {
            LDatApp.getApp().getCommandManager().getCommand("drawGISPointTool").setEnabled(false);
            LDatApp.getApp().getCommandManager().getCommand("drawGISLineTool").setEnabled(false);
            LDatApp.getApp().getCommandManager().getCommand("drawGISPolylineTool").setEnabled(false);
            LDatApp.getApp().getCommandManager().getCommand("drawGISPolygonTool").setEnabled(true);
        }
    }

    /**
     * Finds the scene view and checks that no edit session exists for its selected product,
     * showing a message if one does. Returns false without a dialog when no scene view is found,
     * and stores the result in readyToEdit.
     */
    private boolean init() {
        boolean result = false;
        currSceneView = getCurrentProductSceneView();
        if (currSceneView != null) {
            result = true;
            boolean editAllowed = this.editAllowed(this.currSceneView, currSceneView.getSelectedProduct());
            if (!editAllowed) {
                result = false;
                JOptionPane.showMessageDialog(null, "Edit operation not allowed !!!");
            }
        }

        readyToEdit = result;
        return result;
    }

    /**
     * Editing is allowed exactly when LDatApp reports no session for this view and product.
     */
    private boolean editAllowed(ProductSceneView sceneView, Product product) {
        boolean result = true; // default is editing possible
        if (LDatApp.editSessionExists(sceneView, product)) {
            return false;
        }
        return result;
    }

    /**
     * Takes the first visible internal frame in the order LDatApp returns them, not VisatApp's
     * selected view. Returns null when no frame is visible or the content pane of the first
     * visible frame is not a ProductSceneView.
     */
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
            Object o = selected.getContentPane();
            if (o instanceof ProductSceneView) {
                sceneView = (ProductSceneView) o;
                System.out.println("Nume CRS: " + sceneView.getProduct().getGeoCoding().getGeoCRS().getName());
            }
        }
        return sceneView;
    }

    // Funcție de editare produs vectorial -------------------------------------------------------
    void StartEditVectorProduct() {

        // init has already set readyToEdit, so an early return here leaves it false for
        // actionPerformed.
        boolean res = init();
        if (!res || currSceneView == null)
            return;

        currProduct = currSceneView.getSelectedProduct();

        // Only products whose type equals shapefile, ignoring case, can be edited; any other
        // product shows a message and clears readyToEdit.
        if (currProduct.getProductType().equalsIgnoreCase("shapefile")) {

            // The first entry of the feature data group is the source; its map layer is kept as
            // originalLayer for the session.
            originalLayer = ((FeatureData) currProduct.getFeatureDataGroup().get(0)).getLayer();
            try {

                // The original features are reprojected into the scene view's map CRS, and the
                // node is given the edit layer name and type constants.
                VectorDataNode vectorDataNode = new VectorDataNode(LayerConstants.LAYER_NAME_EDIT,
                        FeatureCollectionReprojecter.reProject(originalLayer.getFeatureSource().getFeatures(), currSceneView.getProduct().getGeoCoding().getMapCRS()),
                        LayerConstants.LAYER_TYPE_EDIT);

                System.out.println("\t*****\t\tCreat VectorNode VectorEditDataNode    ");

                // If the node's feature type has no attributes, it is replaced by the data store
                // schema retyped to the map CRS, so the node keeps the source's attribute layout.
                if (vectorDataNode.getFeatureType().getAttributeCount() == 0) {
                    SimpleFeatureType schema = (SimpleFeatureType) ((FeatureData) currProduct.getFeatureDataGroup().get(0)).getLayerDataStore().getFeatureSource().getSchema();
                    vectorDataNode.setFeatureType(SimpleFeatureTypeBuilder.retype(schema, currSceneView.getProduct().getGeoCoding().getMapCRS()));
                }

                System.out.println(":::::::::::::::::::::::::::::::  Trying to attach " + vectorDataNode.getName() + " to " + currProduct.getName());

                // The node is attached to the product before it is selected and before its layer
                // is searched for in the view.
                currProduct.getVectorDataGroup().add(vectorDataNode);    // Attach VectorDataNode to product

                System.out.println("                        Parent of vectorDataNode is " + vectorDataNode.getProduct().hashCode());

                System.out.println(":::::::::::::::::::::::::::::::  " + vectorDataNode.getName() + " is now attached to " + currProduct.getName());

                System.out.println(":::::::::::::::::::::::::::::::  Trying to select " + vectorDataNode.getName());

                VisatApp.getApp().setSelectedProductNode(vectorDataNode);   // Make VectorDataNode selected

                System.out.println(":::::::::::::::::::::::::::::::  " + vectorDataNode.getName() + " is selected now ");

                // Searches the view's layer tree, nested layers included, for the layer showing
                // the new node; when none is found, nothing is made visible.
                final LayerFilter nodeFilter = VectorDataLayerFilterFactory.createNodeFilter(vectorDataNode);
                final Layer vecDataLayer = LayerUtils.getChildLayer(currSceneView.getRootLayer(), LayerUtils.SEARCH_DEEP, nodeFilter);
                // The layer selected in the view is the one being edited. It is put in edit mode,
                // hidden, and set as the node's original layer.
                final Layer currProdLayer = currSceneView.getSelectedLayer();

                if (currProdLayer != null) {
                    selectedProductLayer = currProdLayer;
                    currProdLayer.setOperation(LayerConstants.LAYER_MODE_EDIT);
                    currProdLayer.setVisible(false);
                    vectorDataNode.setOriginalLayer(currProdLayer);
                }
                if (vecDataLayer != null) {
                    vecDataLayer.setVisible(true);  // Make vectorEdit node layer visible
                    System.out.println("Afisat VectorNode VectorEditDataNode");
                }

                // featureType comes from the data store schema in the source CRS, not from the
                // reprojected node, and is passed to startEditSession.
                featureType = (SimpleFeatureType) ((FeatureData) currProduct.getFeatureDataGroup().get(0)).getLayerDataStore().getFeatureSource().getSchema();
                System.out.println("Geometrie editata de tip: " + featureType.getGeometryDescriptor().getType().getName().getLocalPart());

            } catch (IOException e) {
                // An IOException clears readyToEdit, so actionPerformed returns before starting a
                // session.
                e.printStackTrace();
                readyToEdit = false;
            }
        } else {
            JOptionPane.showMessageDialog(null, "Operation allowed only for vector layers");
            readyToEdit = false;
        }
    }
}
