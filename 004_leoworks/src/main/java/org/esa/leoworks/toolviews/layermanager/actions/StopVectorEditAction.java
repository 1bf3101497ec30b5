/*
 * Ends a vector-editing session on a scene view, either writing the edited features to a shapefile
 * or throwing the edits away. updateState shows or hides the command depending on whether the
 * selected layer belongs to a product with an edit session. actionPerformed calls init to capture
 * the scene view into fields, asks the user, then runs stopAndSaveEditVectorProduct or
 * discardChanges. Both remove the edit layers at once and leave ending the session to a Runnable
 * on the Swing event queue. On save, the merged features are reprojected and written through a
 * GeoTools shapefile data store by saveEdits, and the written file is then reopened by
 * ShowNewLayer through two queued Runnables that share productTemp.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.swing.figure.FigureCollection;
import com.bc.ceres.swing.figure.Interactor;
import com.vividsolutions.jts.geom.Geometry;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.dataio.ProductReader;
import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.command.ToolCommand;
import org.esa.beam.framework.ui.layer.LayerConstants;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataLayer;
import org.esa.beam.util.io.BeamFileFilter;
import org.esa.beam.visat.VisatActivator;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.VectorEditInfo;
import org.esa.leoworks.toolviews.featuretable.FeatureTableToolView;
import org.esa.leoworks.toolviews.vector.process.FeatureCollectionReprojecter;
import org.esa.leoworks.toolviews.vector.process.ShapeFileFilter;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.data.FileDataStoreFactorySpi;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.identity.FeatureId;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * The fields below carry state from actionPerformed into Runnables it queues, and those Runnables
 * read the fields only when they run, not when they are queued.
 */
public class StopVectorEditAction extends ExecCommand {
    /**
     * Set by init at the start of each actionPerformed; every edit-info lookup and the deferred
     * Runnables key on this view.
     */
    ProductSceneView currSceneView = null;
    Product currProduct = null;
    /**
     * Target shapefile path set by saveEdits; the save Runnable passes it to ShowNewLayer and then
     * sets it back to null.
     */
    String filePath = null;
    /**
     * System property key under which the 5-argument saveEdits stores the last saved path; the
     * value is the full file path, not only its folder.
     */
    public static String SHAPEFILE_LAST_FOLDER = "SHAPEFILE_LAST_FOLDER";

    /**
     * Turning this command on or off shows or hides it; super.setEnabled is not called from here,
     * so updateState's results change visibility.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setVisible(enabled);
    }

    /**
     * The command is shown only when a scene view is selected and its selected layer belongs to a
     * product that has an edit session for that view.
     */
    public void updateState(CommandEvent event) {
        if (VisatApp.getApp().getSelectedProductSceneView() == null) {
            setEnabled(false);
            System.out.println("UpdateState apelat pentru StopEdit. SelectedProductSceneView null. Enabled = false");
            return;
        }

        Layer layer = VisatApp.getApp().getSelectedProductSceneView().getSelectedLayer();
        // A FeatureDataLayer counts when an edit session exists for the view together with the
        // view's selected product.
        if (layer instanceof FeatureDataLayer) {

            VectorEditInfo vEI = LDatApp.findVectorEditInfo(VisatApp.getApp().getSelectedProductSceneView(), VisatApp.getApp().getSelectedProductSceneView().getSelectedProduct());

            if (vEI != null) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }
        } else {
            // For a VectorDataLayer the product comes from the node behind the layer; if it
            // differs from the application's selected product the command is hidden even when that
            // product has a session.
            if (layer instanceof VectorDataLayer) {
                Product selectedProduct = VisatApp.getApp().getSelectedProduct();
                ProductNode productNode = (ProductNode) layer.getSourceObject();
                Product p = productNode.getProduct();
                if (p != selectedProduct) {
                    setEnabled(false);
                    return;
                }
                VectorEditInfo vEI = LDatApp.findVectorEditInfo(VisatApp.getApp().getSelectedProductSceneView(), productNode.getProduct());
                if (vEI != null) {
                    setEnabled(true);
                } else {
                    setEnabled(false);
                }

            } else {
                // Any other layer type, or no selected layer at all (null fails both instanceof
                // tests), hides the command.
                setEnabled(false);
            }
            System.out.println("UpdateState apelat pentru StopEdit. SelectedLayer nu e FeatureDataLayer. Enabled = false");
        }
        System.out.println("UpdateState apelat pentru StopEdit");
    }

    /**
     * Captured in actionPerformed before saving, because the product they come from is closed and
     * disposed inside the save Runnable before saveEdits reads them for the chooser's start
     * location and preset file name.
     */
    String originalPath = null;
    String originalFileName = null;

    @Override
    public void actionPerformed(CommandEvent e) {
        // Refreshes currSceneView and currProduct; every edit-info lookup below goes through
        // currSceneView.
        init();
        int reply = JOptionPane.showConfirmDialog(null, "Do you want to keep changes? If you choose No, all attribute and geometry changes will be lost!", "Stop edit", JOptionPane.YES_NO_OPTION);
        // Closing the dialog leaves the session and its layers untouched; only Yes saves, and No
        // discards.
        if (reply == JOptionPane.CLOSED_OPTION) {
            return;
        }
        if (reply == JOptionPane.YES_OPTION) {
            // Read now because stopAndSaveEditVectorProduct later closes and disposes this product
            // before its path is needed.
            originalPath = LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getFileLocation().getPath();
            originalFileName = LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getFileLocation().getName();
            stopAndSaveEditVectorProduct();
        } else {
            discardChanges();
            //sa apara layerul de vectori care s-a ascuns !!
            Layer currProdLayer = currSceneView.getSelectedLayer();
            // Runs immediately, while the rest of discardChanges is still waiting on the event
            // queue.
            if (currProdLayer != null) {
                currProdLayer.setVisible(true);
            }
        }

        //reset the selection tool and the FeatureTableToolView DataTable
        try {
            // Switches back to the select tool and rebuilds the feature table for the view; both
            // run right away, before the Runnables queued by the save or discard path.
            resetUICommandToSelect();
            FeatureTableToolView toolview = (FeatureTableToolView) VisatApp.getApp().getApplicationPage().getToolView(FeatureTableToolView.ID);
            if (toolview != null) {
                toolview.initComponent(currSceneView);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //Remove all selected figures after drawing or editing of figures is done
        VisatApp.getApp().getSelectedProductSceneView().getFigureEditor().getFigureSelection().removeAllFigures();
    }

    /**
     * Scans every registered command for the ID selectTool and activates its interactor; if
     * several match the last one wins, and with none the active interactor is left as it is.
     */
    void resetUICommandToSelect() {
        Interactor selectionInteractor = null;
        Command commands[] = VisatActivator.getInstance().getCommands();
        for (final Command command : commands) {
            if ("selectTool".equals(command.getCommandID())) {
                ToolCommand toolCommand = (ToolCommand) command;
                selectionInteractor = toolCommand.getInteractor();
            }
        }
        if (selectionInteractor != null) {
            VisatApp.getApp().setActiveInteractor(selectionInteractor);
        }
    }

    /**
     * Disables the four GIS drawing tools by their command IDs.
     */
    void ResetEditCommands() {
        LDatApp.getApp().getCommandManager().getCommand("drawGISPointTool").setEnabled(false);
        LDatApp.getApp().getCommandManager().getCommand("drawGISLineTool").setEnabled(false);
        LDatApp.getApp().getCommandManager().getCommand("drawGISPolylineTool").setEnabled(false);
        LDatApp.getApp().getCommandManager().getCommand("drawGISPolygonTool").setEnabled(false);
    }

    /**
     * Throws away the session's edits: removes the newly drawn and the edited vector nodes now,
     * then on the event thread reloads the stored features, ends the session and reopens the view.
     */
    void discardChanges() {
        VectorDataNode newFeaturesVectorDataNode = null;
        try {
            // A lookup that throws only leaves the node null, so the matching removal below is
            // skipped for it.
            newFeaturesVectorDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get("Unnamed");
        } catch (Exception e) {
            e.printStackTrace();
        }
        VectorDataNode existingFeaturesVectorDataNode = null;
        try {
            existingFeaturesVectorDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (newFeaturesVectorDataNode != null) {
            LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().remove(newFeaturesVectorDataNode);
        }
        if (existingFeaturesVectorDataNode != null) {
            LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().remove(existingFeaturesVectorDataNode);
        }

        // The reload and the node selection both call findVectorEditInfo before stopEditSession
        // runs; showImageView and updateState come last.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Replaces the first FeatureData's in-memory collection with a fresh read of every
                // feature from its data store, so geometry and attribute edits held in memory are
                // dropped.
                try {
                    //Reload the feature collection from the layer's data store
                    ((FeatureData) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct()
                            .getProductSource().getFeatureDataGroup()
                            .get(0))
                            .setFeatureCollection(((FeatureData) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct()
                                    .getProductSource().getFeatureDataGroup()
                                    .get(0))
                                    .getLayerDataStore().getFeatureSource().getFeatures());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Selects the reloaded feature node so that showImageView below opens its view.
                VisatApp.getApp().setSelectedProductNode(LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getProductSource().getFeatureDataGroup().get(0));
                LDatApp.stopEditSession(currSceneView);

                ExecCommand command = VisatApp.getApp().getCommandManager().getExecCommand("showImageView");
                command.execute();

                LDatApp.getApp().updateState();
            }
        });
    }


    /**
     * Merges the edited existing features with newly drawn shapes into one collection, removes the
     * edit nodes and figures, reprojects the result to the product's map CRS, then on the event
     * thread closes the product, writes the shapefile and reopens it.
     */
    void stopAndSaveEditVectorProduct() {
        boolean result = false;
        SimpleFeatureType editedLayerSFT = null;
        SimpleFeatureType newFeaturesSFT = null;
        Object[] newFeatures = null;

        VectorDataNode newFeaturesVectorDataNode = null;
        try {
            // A lookup that throws leaves the node null, and every later step for that node is
            // skipped.
            newFeaturesVectorDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get("Unnamed");
        } catch (Exception e) {
            e.printStackTrace();
        }

        VectorDataNode existingFeaturesVectorDataNode = null;
        try {
            existingFeaturesVectorDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Feature type of the edited shapefile; every saved feature, old or newly drawn, is
            // built or written with this schema.
            editedLayerSFT = LDatApp.findVectorEditInfo(currSceneView).getVectorProductFeatureType();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //Feature types and builders
        SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(editedLayerSFT);

        // Geometry attribute of the edited schema; each new shape is copied into this attribute
        // whatever its own schema calls its geometry.
        Name numeGeometrieLayerEditat = editedLayerSFT.getGeometryDescriptor().getName();

        //Newly drawn layer
        if (newFeaturesVectorDataNode != null) {
            newFeaturesSFT = (SimpleFeatureType) ((VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get("Unnamed")).getFeatureCollection().getSchema();
            // Snapshot array of the newly drawn features, read before their node is removed below.
            newFeatures = ((VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get("Unnamed")).getFeatureCollection().toArray();
        }

        ArrayList<SimpleFeature> featuresArrayList = new ArrayList();
        //existing edit layer
        if (existingFeaturesVectorDataNode != null) {
            // Copies exactly count features from the snapshot, e.g. 12 edited features give
            // indices 0 to 11; these keep their attributes and IDs as edited.
            int count = ((VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT)).getFeatureCollection().size();
            Object[] existingFeatures = ((VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT)).getFeatureCollection().toArray();
            for (int counter = 0; counter < count; counter++) {
                featuresArrayList.add((SimpleFeature) existingFeatures[counter]);
            }
            existingFeatures = null;
        }
        //newly drawn layer
        if (newFeaturesVectorDataNode != null) {
            //ADD new created features to the array list
            for (int i = 0; i < newFeatures.length; i++) {
                SimpleFeature sf = (SimpleFeature) newFeatures[i];
                // Only the geometry is set, so every other attribute of a newly drawn feature
                // keeps the builder's default; buildFeature resets the builder, so no value
                // carries over to the next feature.
                featureBuilder.set(numeGeometrieLayerEditat, (Geometry) sf.getDefaultGeometry());
                // The new feature keeps the ID its draw layer gave it.
                SimpleFeature newSF = (SimpleFeature) featureBuilder.buildFeature(sf.getID());
                featuresArrayList.add(newSF);
                result = false;
            }
            newFeatures = null;
        }
        // The merged collection holds the existing features first, then the newly drawn ones.
        FeatureCollection newFeatureCollection = FeatureCollections.newCollection();
        for (int i = 0; i < featuresArrayList.size(); i++) {
            newFeatureCollection.add(featuresArrayList.get(i));
        }

        featuresArrayList.clear();
        featuresArrayList = null;

        //Remove draw layers from the current edit product
        if (newFeaturesVectorDataNode != null) {
            LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().remove(newFeaturesVectorDataNode);
        }
        if (existingFeaturesVectorDataNode != null) {
            try {
                // Figures for the edit layer are deleted from the editor before its node is
                // removed; a failure here is printed and the node is still removed.
                FigureCollection figures = currSceneView.getFigureEditor().getFigureCollection();
                currSceneView.getFigureEditor().deleteFigures(true, figures.getFigures());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().remove(existingFeaturesVectorDataNode);
        }

        //Reproject features
        FeatureCollection featuresToSave = FeatureCollectionReprojecter.reProject(newFeatureCollection, LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getGeoCoding().getMapCRS());

        // These values are read now, before the Runnable below stops the edit session and closes
        // and disposes the product they come from.
        SimpleFeatureType featureType = LDatApp.findVectorEditInfo(currSceneView).getVectorProductFeatureType();

        CoordinateReferenceSystem crs = LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getGeoCoding().getMapCRS();
        // A count of 0 makes saveEdits write straight to the session path without showing a
        // dialog.
        int featureCount = LDatApp.findVectorEditInfo(currSceneView).getFeatureCount();
        String path = LDatApp.findVectorEditInfo(currSceneView).getFilePath();

        // Runs on the event thread after the current event, so the removals above are done before
        // the product is closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Product prod = LDatApp.findVectorEditInfo(currSceneView).getEditedProduct();
                LDatApp.stopEditSession(currSceneView);
                Layer rootLayer = currSceneView.getSceneImage().getRootLayer();
                // The map layer is found by product name plus .shp, e.g. product roads gives layer
                // roads.shp.
                Layer layerProd = currSceneView.getSceneImage().getLayerByName(rootLayer, prod.getName() + ".shp");
                System.out.println("Stop edit layer remove " + layerProd.getName());
                currSceneView.getSceneImage().remove(layerProd);
                layerProd.dispose();
                // Vector data and masks are emptied before the product is closed without a prompt
                // and disposed.
                prod.getVectorDataGroup().removeAll();
                prod.getMaskGroup().removeAll();
                LDatApp.getApp().closeProductNoWarning(prod);
                prod.dispose();
                System.gc();
                // Writes the merged, reprojected features; it may show a save dialog, and it runs
                // on the event thread.
                saveEdits(featureCount, path, featuresToSave, featureType, crs);
                // saveEdits always leaves filePath set. It holds the chosen file, or the session
                // path on cancel or when featureCount is 0.
                if (filePath != null) {
                    //reload shapefile in the map and in the product manager
                    ShowNewLayer(filePath);
                    filePath = null;
                }
            }
        });
    }

    /**
     * Stores the scene view of the first visible frame and that view's selected product; returns
     * true only when both are non-null.
     */
    private boolean init() {
        boolean result = false;
        currSceneView = getCurrentProductSceneView();
        if (currSceneView != null) {
            currProduct = currSceneView.getSelectedProduct();
            if (currProduct != null) {
                result = true;
            }
        }
        return result;
    }

    //checks whether an edit session exists for the product in the scene view
    private boolean editAllowed(ProductSceneView sceneView, Product product) {
        // Delegates to LDatApp with the given view and product.
        return LDatApp.editSessionExists(sceneView, product);
    }

    /**
     * Takes the first visible frame in getAllInternalFrames order, not necessarily the focused
     * one. Returns null when its content pane is not a ProductSceneView.
     */
    private ProductSceneView getCurrentProductSceneView() {
        ProductSceneView sceneView = null;
        JInternalFrame[] jif = LDatApp.getApp().getAllInternalFrames();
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

    /**
     * Swaps the contents of the product's first feature source: reads every feature, builds a
     * filter of all their IDs, then in one transaction removes those and adds newFeatures, e.g. 5
     * stored and 3 new leave 3 after the commit.
     */
    private void replaceFeatures(Product p, FeatureCollection newFeatures) {
        FilterFactory2 ff = (FilterFactory2) CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());
        Set<FeatureId> fidSet = new HashSet();
        FeatureId fid = null;
        try {
            FeatureSource source = ((FeatureData) p.getProductSource().getFeatureDataGroup()
                    .get(0))
                    .getLayerDataStore().getFeatureSource();
            ShapefileDataStore store = (ShapefileDataStore) source.getDataStore();

            SimpleFeature[] simpleFeatures = (SimpleFeature[]) ((FeatureData) p.getProductSource().getFeatureDataGroup()
                    .get(0))
                    .getLayerDataStore().getFeatureSource().getFeatures().toArray();

            int count = simpleFeatures.length;
            for (int i = 0; i < count; i++) {
                fid = ff.featureId(simpleFeatures[i].getID());
                fidSet.add(fid);
            }

            // Identity filter matching every feature read above.
            Filter fidFilter = ff.id(fidSet);

            // Removal and addition share this transaction, so the commit applies both together.
            Transaction t = new DefaultTransaction("AttrUpdate");

            FeatureStore fs = (FeatureStore) store.getFeatureSource();
            fs.setTransaction(t);

            fs.removeFeatures(fidFilter); // delete original features
            fs.addFeatures(newFeatures); // add new features

            t.commit(); // transaction is applied
            t.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the first FeatureData's collection straight to the session path when the feature
     * count is 0, otherwise to a file picked in a save dialog; cancelling writes nothing and
     * leaves filePath as it was.
     */
    private void saveEdits() {
        int count = LDatApp.findVectorEditInfo(currSceneView).getFeatureCount();
        if (count == 0) {
            filePath = LDatApp.findVectorEditInfo(currSceneView).getFilePath();
            saveEditsToShapeFile(filePath);
            return;
        }

        JFileChooser chooser = null;
        File choice = null;
        chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.addChoosableFileFilter(new ShapeFileFilter());
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setDialogTitle("Save edit results as shapefile");
        chooser.setApproveButtonText("OK");
        int dialogResult = chooser.showSaveDialog(null);
        if (dialogResult == JFileChooser.APPROVE_OPTION) {
            String fileName = chooser.getSelectedFile().getName();
            String filePath = chooser.getSelectedFile().getPath();
            // No dot in the chosen name means .shp is appended: roads becomes roads.shp, while
            // roads.v2 is kept unchanged.
            int dotPos = fileName.lastIndexOf(".");
            if (dotPos == -1) {
                filePath += ".shp";
            }
            System.out.println("File to save: " + filePath + " " + fileName);
            this.filePath = filePath;
            saveEditsToShapeFile(filePath);
        }
    }

    /**
     * Writes the edited product's first FeatureData collection to a new shapefile at fileName,
     * with the session's feature type as schema and its CRS; the steps match the 4-argument writer
     * below.
     */
    private void saveEditsToShapeFile(String fileName) {
        FeatureCollection<SimpleFeatureType, SimpleFeature> featuresToSave = ((FeatureData) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct()
                .getProductSource().getFeatureDataGroup()
                .get(0))
                .getFeatureCollection();

        File layerDiskFile = new File(fileName);
        Map params = new HashMap();
        try {
            params.put("url", layerDiskFile.toURI().toURL());
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        }
        FileDataStoreFactorySpi layerShpFactory = new IndexedShapefileDataStoreFactory();
        ShapefileDataStore dataStore = null;
        try {
            dataStore = (ShapefileDataStore) layerShpFactory.createNewDataStore(params);
        } catch (IOException e2) {
            e2.printStackTrace();
            return;
        }
        try {
            dataStore.createSchema(LDatApp.findVectorEditInfo(currSceneView).getVectorProductFeatureType());
        } catch (IOException e2) {
            System.out.println("***************************************");
            System.out.println("ERROR: Unable to create new schema !!!!");
            e2.printStackTrace();
            System.out.println("***************************************");
        }
        try {
            dataStore.forceSchemaCRS(LDatApp.findVectorEditInfo(currSceneView).getVectorProductFeatureType().getCoordinateReferenceSystem());
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        FeatureStore featureStore = null;
        try {
            featureStore = (FeatureStore) dataStore.getFeatureSource();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        Transaction layerSaveTransaction = new DefaultTransaction();
        try {
            featureStore.setTransaction(layerSaveTransaction);
            featureStore.addFeatures(featuresToSave);
            layerSaveTransaction.commit();
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                layerSaveTransaction.rollback();
            } catch (IOException doubleEeek) {
            }
        } finally {
            try {
                layerSaveTransaction.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            dataStore.dispose();
        }
    }


    /**
     * With no recorded features the collection goes back to the session path; otherwise the user
     * picks a target in LWFileChooser, and cancelling writes to the session path instead. Either
     * way this.filePath ends up holding the written path.
     */
    private synchronized void saveEdits(int featureCount, String path, FeatureCollection<SimpleFeatureType, SimpleFeature> featuresToSave, SimpleFeatureType featureType, CoordinateReferenceSystem crs) {

        int count = featureCount;
        if (count == 0) {
            filePath = path;
            saveEditsToShapeFile(featuresToSave, featureType, crs, filePath);
            return;
        }

        JFileChooser chooser = null;
        File choice = null;
        // Starts in originalPath; the reflective call below presets the name field with
        // originalFileName.
        chooser = new LWFileChooser(originalPath);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.addChoosableFileFilter(new ShapeFileFilter());
        // Only the shapefile filter is offered, with no all-files choice.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogTitle("Save edit results as shapefile");
        chooser.setApproveButtonText("OK");

        try {
            //preset the file name field through the look-and-feel UI
            FileChooserUI fcUi = chooser.getUI();
            Class<? extends FileChooserUI> fcClass = fcUi.getClass();
            // getMethod finds only public methods; if the current look-and-feel UI has no public
            // setFileName(String), the exception is printed and the name field stays empty.
            Method setFileName = fcClass.getMethod("setFileName", String.class);
            setFileName.invoke(fcUi, originalFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int dialogResult = chooser.showSaveDialog(null);
        if (dialogResult == JFileChooser.APPROVE_OPTION) {
        String fileName = chooser.getSelectedFile().getName();
        String filePath = chooser.getSelectedFile().getPath();
        // No dot in the chosen name means .shp is appended: roads becomes roads.shp, while
        // roads.v2 or roads.shp are kept as typed.
        int dotPos = fileName.lastIndexOf(".");
        if (dotPos == -1) {
            filePath += ".shp";
        }
        System.out.println("File to save: " + filePath + " " + fileName);
        // The field, not this local, is what the save Runnable passes to ShowNewLayer afterwards.
        this.filePath = filePath;
        saveEditsToShapeFile(featuresToSave, featureType, crs, filePath);
        System.setProperty(SHAPEFILE_LAST_FOLDER, filePath);
    } else {
        // On cancel the kept edits are written to the session file, which the caller reloads.
        this.filePath = path;
        saveEditsToShapeFile(featuresToSave, featureType, crs, filePath);
    }
}

/**
 * Creates a new shapefile at fileName, gives it featureType as schema and crs as its CRS, then
 * adds every feature of featuresToSave in one transaction.
 */
private synchronized void saveEditsToShapeFile(FeatureCollection<SimpleFeatureType, SimpleFeature> featuresToSave, SimpleFeatureType featureType, CoordinateReferenceSystem crs, String fileName) {
    File layerDiskFile = new File(fileName);
    Map params = new HashMap();
    try {
        params.put("url", layerDiskFile.toURI().toURL());
    } catch (MalformedURLException e2) {
        e2.printStackTrace();
    }
    // If creating the data store fails, nothing is written and the method returns.
    FileDataStoreFactorySpi layerShpFactory = new IndexedShapefileDataStoreFactory();
    ShapefileDataStore dataStore = null;
    try {
        dataStore = (ShapefileDataStore) layerShpFactory.createNewDataStore(params);
    } catch (IOException e2) {
        e2.printStackTrace();
        return;
    }
    try {
        // A schema error is only printed; the CRS and feature steps below still run.
        dataStore.createSchema(featureType);
    } catch (IOException e2) {
        System.out.println("***************************************");
        System.out.println("ERROR: Unable to create new schema !!!!");
        e2.printStackTrace();
        System.out.println("***************************************");
    }
    try {
        // Sets the schema CRS to the product's map CRS, the same CRS the features were reprojected
        // to.
        dataStore.forceSchemaCRS(crs);
    } catch (IOException e2) {
        e2.printStackTrace();
    }
    FeatureStore featureStore = null;
    try {
        featureStore = (FeatureStore) dataStore.getFeatureSource();
    } catch (IOException e2) {
        e2.printStackTrace();
    }
    // On an IOException the transaction is rolled back; close and dispose run in every case
    // through the finally block.
    Transaction layerSaveTransaction = new DefaultTransaction();
    try {
        featureStore.setTransaction(layerSaveTransaction);
        featureStore.addFeatures(featuresToSave);
        layerSaveTransaction.commit();
    } catch (IOException ex) {
        ex.printStackTrace();
        try {
            layerSaveTransaction.rollback();
        } catch (IOException doubleEeek) {
        }
    } finally {
        try {
            layerSaveTransaction.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        dataStore.dispose();
    }
}

    /**
     * Save chooser that asks before overwriting an existing file; only Yes accepts that file.
     */
    private class LWFileChooser extends JFileChooser {

        public LWFileChooser() {
            super();
        }

        public LWFileChooser(String s) {
            super(s);
        }

        @Override
        public void approveSelection() {
            File f = getSelectedFile();
            // A file that does not exist yet, or any non-save dialog, is approved at once without
            // asking.
            if (f.exists() && getDialogType() == SAVE_DIALOG) {
                int result = JOptionPane.showConfirmDialog(this,
                        "The file exists, overwrite?",
                        "Existing file",
                        JOptionPane.YES_NO_CANCEL_OPTION);
                // No, Cancel and closing the confirm dialog all keep the chooser open.
                switch (result) {
                    case JOptionPane.YES_OPTION:
                        super.approveSelection();
                        return;
                    case JOptionPane.NO_OPTION:
                        return;
                    case JOptionPane.CANCEL_OPTION:
                        return;
                    case JOptionPane.CLOSED_OPTION:
                        return;
                }
            }
            super.approveSelection();
        }
    }

    /**
     * Handed from the loading Runnable in ShowNewLayer to the selecting Runnable queued after it.
     */
    private Product productTemp = null;

    /**
     * Synchronized so the write and the later read use the same lock on this command.
     */
    private synchronized void setProductTemp(Product p) {
        productTemp = p;
    }

    private synchronized Product getProductTemp() {
        return productTemp;
    }

    /**
     * Reopens the saved shapefile in two queued Runnables: the first reads it as a product and
     * registers it, the second selects it in the view and runs showImageView.
     */
    private void ShowNewLayer(final String filePath) {
        System.out.println("Display saved layer !!!!!! ");
        try {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    File layerDiskFile = new File(filePath);
                    // An already open product only triggers a console message; the file is still
                    // read and added again.
                    if (LDatApp.getApp().getOpenProduct(layerDiskFile) != null) {
                        System.out.println("ATENTIE!!! Produsul este deja deschis");
                    }
                    FileFilter shpFilter = new ShpFileFilter();
                    // ShpFileFilter extends the Swing FileFilter, not BeamFileFilter, so getReader
                    // picks the reader by probing the file.
                    ProductReader reader = getReader(layerDiskFile, shpFilter);
                    // A null reader or a read failure makes loadProduct return null; then nothing
                    // is added and productTemp becomes null, so the second Runnable returns at
                    // once.
                    Product product = loadProduct(reader, layerDiskFile);
                    if (product != null) {
                        LDatApp.getApp().getProductManager().addProduct(product);
                    }
                    setProductTemp(product);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Queued after the loading runnable. The event queue runs them in order, so productTemp is
        // already set here.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    if (getProductTemp() == null) {
                        return;
                    }
                    // Makes the reloaded product the view's selected product and selects its first
                    // feature node before showImageView opens it.
                    currSceneView.getSceneImage().setSelectedProduct(getProductTemp());
                    VisatApp.getApp().setSelectedProductNode(getProductTemp().getProductSource().getFeatureDataGroup().get(0));

                    ExecCommand command = VisatApp.getApp().getCommandManager().getExecCommand("showImageView");
                    command.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A BeamFileFilter names the format to use directly; any other filter leaves the choice to
     * ProductIO, which looks for a reader that accepts the file.
     */
    private ProductReader getReader(File selectedFile, FileFilter selectedFileFilter) {
        if (selectedFileFilter instanceof BeamFileFilter) {
            return ProductIO.getProductReader(((BeamFileFilter) selectedFileFilter).getFormatName());
        } else {
            return ProductIO.getProductReaderForFile(selectedFile);
        }
    }

    /**
     * Any exception, including the one from a null reader, is printed as its message and yields
     * null; null is passed as the subset definition.
     */
    private Product loadProduct(ProductReader reader, File selectedFile) {
        Product product = null;
        try {
            product = reader.readProductNodes(selectedFile, null);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return product;
    }

    /**
     * Accepts directories and files ending in .shp in any letter case, e.g. ROADS.SHP.
     */
    private class ShpFileFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            return f.isDirectory() || f.getName().toLowerCase().endsWith(".shp");
        }

        @Override
        public String getDescription() {
            return ".shp files";
        }
    }
}
