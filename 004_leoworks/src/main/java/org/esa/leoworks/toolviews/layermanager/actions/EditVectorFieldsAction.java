/*
 * Lets the user rework the attribute fields of the vector product being edited in a scene view. It
 * opens a field editor seeded with the current feature type, and when the editor fires its update
 * listener it rebuilds the features under the new type. The scene view is captured into a shared
 * field when the command runs, and both the dialog set-up and the later rebuild read it. The
 * rebuild first rewrites the product's first feature data collection and changes the edit session
 * schema. It then rebuilds the edit vector node and its layer, and finally refreshes an open
 * feature table.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.LayerUtils;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.ArrayList;

import javax.swing.JInternalFrame;

import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.layer.LayerConstants;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataLayer;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.featuretable.FeatureTableToolView;
import org.esa.leoworks.toolviews.vector.process.VectorLayerFieldEditorUI;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

public class EditVectorFieldsAction extends ExecCommand {

    /**
     * Set on each run of the command and read later by the field editor's listener, so that
     * listener works on whatever view the most recent run picked.
     */
    ProductSceneView currSceneView = null;

    /**
     * Enables the command only when there is a selected scene view whose selected layer is a
     * FeatureDataLayer and LDatApp reports edit info for that view and its selected product; every
     * other case disables it.
     */
    public void updateState(final CommandEvent event) {
        if (VisatApp.getApp().getSelectedProductSceneView() == null) {
            setEnabled(false);
            return;

        }
        if (VisatApp.getApp().getSelectedProductSceneView().getSelectedLayer() instanceof FeatureDataLayer) {
            if (LDatApp.findVectorEditInfo(VisatApp.getApp().getSelectedProductSceneView(), VisatApp.getApp().getSelectedProductSceneView().getSelectedProduct())
                    != null)
                setEnabled(true);
            else
                setEnabled(false);
        } else
            setEnabled(false);
    }

    @Override
    public void actionPerformed(CommandEvent e) {
        // The view comes from the first visible internal frame rather than from the selected view
        // that updateState checked; it must be stored before the editor is built because every
        // later step looks up the edit info through it.
        currSceneView = getCurrentProductSceneView();
        EditVectorProductFields();
    }

    /**
     * Builds the field editor, wires its update action to the rebuild, picks the feature type to
     * show and opens it; nothing is rewritten here, changes happen only when the editor fires the
     * listener set below.
     */
    void EditVectorProductFields() {
        final VectorLayerFieldEditorUI vlfUI = new VectorLayerFieldEditorUI();
        vlfUI.setUpdateLayerFieldsAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The editor supplies a type builder describing the fields as the user left them;
                // it is passed on unbuilt and turned into a feature type at the start of the
                // rebuild.
                SimpleFeatureTypeBuilder newSimpleFeatureBuilder = vlfUI.getLayerNewFeatureTypeBuilder();
                updateVectorProductFields(newSimpleFeatureBuilder);
                // update feature table if open
                FeatureTableToolView toolview = (FeatureTableToolView) VisatApp.getApp().getApplicationPage().getToolView(FeatureTableToolView.ID);
                if (toolview != null) {
                    // The table is re-initialised with the same view the rebuild worked on, which
                    // runs even when the rebuild ended early for lack of an edit node.
                    toolview.initComponent(currSceneView);
                }
            }
        });

        // The edit vector node decides which type the editor starts from: with at least one
        // feature its own feature type is shown, and with none the schema of the edited product's
        // first feature data store is used instead.
        int featureCount = ((VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT)).getFeatureCollection().toArray().length;
        if (featureCount > 0) {
            vlfUI.setLayerFeatureType(((VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT)).getFeatureType());
        } else {

            vlfUI.setLayerFeatureType((SimpleFeatureType) ((FeatureData) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getFeatureDataGroup().get(0)).getLayerDataStore().getFeatureSource().getSchema());

        }
        vlfUI.FillFieldList();
        vlfUI.setVisible(true);


    }

    private void removeVectorEditNodes() {
        try {
            VectorDataNode selectionResultsVectorDataNode = null;

            selectionResultsVectorDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT);
            if (selectionResultsVectorDataNode != null) {
                LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().remove(selectionResultsVectorDataNode);
            }

            VectorDataNode newFeaturesVectorDataNode = null;
            newFeaturesVectorDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get("Unnamed");
            if (newFeaturesVectorDataNode != null) {
                LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().remove(newFeaturesVectorDataNode);
            }
            LDatApp.stopEditSession(currSceneView);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method that updates product fields
     *
     * @param newFeatureTypeBuilder the feature type builder for the new layer fields configuration
     */
    private void updateVectorProductFields(SimpleFeatureTypeBuilder newFeatureTypeBuilder) {
        // Every rebuilt feature in both passes below comes from this one builder, so all of them
        // share the feature type built here from the editor's fields.
        SimpleFeatureBuilder newFeatureBuilder = new SimpleFeatureBuilder(newFeatureTypeBuilder.buildFeatureType());
        //create arraylist for modified features
        ArrayList<SimpleFeature> newFeaturesArrayList = new ArrayList<SimpleFeature>();
        // First pass: the features of the edited product's first feature data group are taken into
        // an array so each can be rebuilt before the collection is replaced further down.
        Object[] features = ((FeatureData) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getFeatureDataGroup().get(0)).getFeatureCollection().toArray();
        int featureCount = features.length;
        SimpleFeatureType oldFeatureType = null;

        if (featureCount > 0) {
            // The first feature's type stands for the old schema of all features; a field of the
            // new type counts as kept only if an equal descriptor is found in it.
            oldFeatureType = ((SimpleFeature) features[0]).getFeatureType();
            for (int j = 0; j < featureCount; j++) {
                // Each new feature keeps the old feature's ID and default geometry, so identity
                // and shape survive the change of fields.
                SimpleFeature newSF = (SimpleFeature) newFeatureBuilder.buildFeature(((SimpleFeature) features[j]).getID());
                newSF.setDefaultGeometryProperty(((SimpleFeature) features[j]).getDefaultGeometryProperty());
                newSF.setDefaultGeometry(((SimpleFeature) features[j]).getDefaultGeometry());

                //copy attributes data from existing feature to newly created one
                int attrCount = newSF.getFeatureType().getAttributeCount();
                for (int k = 0; k < attrCount; k++) {
                    AttributeDescriptor currAttrDescriptor = (AttributeDescriptor) newSF.getFeatureType().getAttributeDescriptors().get(k);
                    // Descriptor equality decides whether a field is kept. Its value is read by
                    // name from the old feature, wherever the field stood there.
                    if (oldFeatureType.getAttributeDescriptors().contains(currAttrDescriptor)) {
                        newSF.setAttribute(k, ((SimpleFeature) features[j]).getAttribute(currAttrDescriptor.getLocalName()));
                    } else {
                        // A field new to the schema gets its descriptor's default value when it
                        // has one; otherwise a zero of its binding type is chosen. Example: old
                        // fields [the_geom, name], new fields [the_geom, name, code as Integer]
                        // keeps geometry and name by name and gives code the value 0; a field
                        // bound to String gets a new empty string from its no-argument
                        // constructor.
                        if (currAttrDescriptor.getDefaultValue() == null) {
                            Class c = currAttrDescriptor.getType().getBinding();
                            String className = c.getName();
                            System.out.println("Class type: " + className);
                            Object o = null;
                            try {
                                if (c == Integer.class) {
                                    o = 0;
                                    newSF.setAttribute(k, o);
                                } else if (c == BigInteger.class) {
                                    o = BigInteger.valueOf(0);
                                    newSF.setAttribute(k, o);

                                } else if (c == Long.class) {
                                    o = 0L;
                                    newSF.setAttribute(k, o);

                                } else if (c == Float.class) {
                                    o = 0.0f;
                                    newSF.setAttribute(k, o);

                                } else if (c == Double.class) {
                                    o = 0.0d;
                                    newSF.setAttribute(k, o);

                                } else if ((c == MultiPolygon.class) ||
                                        (c == Polygon.class) || (c == MultiLineString.class) || (c == LineString.class) ||
                                        (c == MultiPoint.class) || (c == Point.class)) {
                                    // geometry attributes are left empty
                                } else {
                                    // Any other binding is created through its public no-argument
                                    // constructor; a class without an accessible one throws, the
                                    // trace is printed and o stays null.
                                    o = c.newInstance();
                                    newSF.setAttribute(k, o);
                                }

                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            // o is written once more after the try, so a geometry binding or a
                            // failed instantiation leaves the field null in this pass.
                            newSF.setAttribute(k, o);

                        } else {
                            newSF.setAttribute(k, currAttrDescriptor.getDefaultValue());
                        }


                    }
                }
                newFeaturesArrayList.add(newSF);
            }

        } else {
            // With no features to rebuild, the list stays empty and an empty collection is written
            // below.
            oldFeatureType = (SimpleFeatureType) ((FeatureData) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getFeatureDataGroup().get(0)).getLayerDataStore().getFeatureSource().getSchema();
        }

        // The rebuilt list is copied into a fresh collection, which is stored in the first feature
        // data group reached through the edited product's getProductSource().
        FeatureCollection newFeatureCollection = FeatureCollections.newCollection();
        for (int i = 0; i < newFeaturesArrayList.size(); i++)
            newFeatureCollection.add(newFeaturesArrayList.get(i));
        ((FeatureData) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getProductSource().getFeatureDataGroup().get(0)).setFeatureCollection(newFeatureCollection);
        // With at least one feature, the edit session takes its new schema from the collection
        // just stored; with none, both the edit session and the stored feature data are switched
        // to the builder's type directly.
        if (newFeaturesArrayList.size() > 0)
            LDatApp.findVectorEditInfo(currSceneView).changeSchema((SimpleFeatureType) ((FeatureData) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getProductSource().getFeatureDataGroup().get(0)).getFeatureCollection().getSchema());
        else {
            LDatApp.findVectorEditInfo(currSceneView).changeSchema(newFeatureBuilder.getFeatureType());
            ((FeatureData) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getProductSource().getFeatureDataGroup().get(0)).updateSchema(newFeatureBuilder.getFeatureType());
        }

        VectorDataNode editVectorDataNode = null;
        // Second pass: the edit vector node, when present, holds its own features, which are
        // rebuilt the same way; without it the method ends once the product data has been updated.
        editVectorDataNode = (VectorDataNode) LDatApp.findVectorEditInfo(currSceneView).getEditedProduct().getVectorDataGroup().get(LayerConstants.LAYER_NAME_EDIT);
        if (editVectorDataNode == null) {
            return;
        }
        //create arraylist for modified features
        ArrayList<SimpleFeature> newEdFeaturesArrayList = new ArrayList<SimpleFeature>();
        Object[] edFeatures = editVectorDataNode.getFeatureCollection().toArray();
        int edFeatureCount = edFeatures.length;
        SimpleFeatureType oldEdFeatureType = null;
        if (edFeatureCount > 0) {
            oldEdFeatureType = ((SimpleFeature) edFeatures[0]).getFeatureType();
            for (int j = 0; j < edFeatureCount; j++) {
                // Same rebuild as the first pass: ID and geometry are kept, fields with equal
                // descriptors copy their value by name, and new fields get a default or a typed
                // zero.
                SimpleFeature newSF = (SimpleFeature) newFeatureBuilder.buildFeature(((SimpleFeature) edFeatures[j]).getID());

                newSF.setDefaultGeometryProperty(((SimpleFeature) edFeatures[j]).getDefaultGeometryProperty());
                newSF.setDefaultGeometry(((SimpleFeature) edFeatures[j]).getDefaultGeometry());

                //copy attributes data from existing feature to newly created one
                for (int k = 0; k < newSF.getFeatureType().getAttributeCount(); k++) {
                    AttributeDescriptor currAttrDescriptor = (AttributeDescriptor) newSF.getFeatureType().getAttributeDescriptors().get(k);
                    if (oldEdFeatureType.getAttributeDescriptors().contains(currAttrDescriptor)) {
                        newSF.setAttribute(k, ((SimpleFeature) edFeatures[j]).getAttribute(currAttrDescriptor.getLocalName()));
                    } else {
                        if (currAttrDescriptor.getDefaultValue() == null) {
                            Class c = currAttrDescriptor.getType().getBinding();
                            String className = c.getName();
                            System.out.println("Class type: " + className);
                            Object o = null;
                            try {
                                if (c == Integer.class) {
                                    o = 0;
                                    newSF.setAttribute(k, o);
                                } else if (c == BigInteger.class) {
                                    o = BigInteger.valueOf(0);
                                    newSF.setAttribute(k, o);

                                } else if (c == Long.class) {
                                    o = 0L;
                                    newSF.setAttribute(k, o);

                                } else if (c == Float.class) {
                                    o = 0.0f;
                                    newSF.setAttribute(k, o);

                                } else if (c == Double.class) {
                                    o = 0.0d;
                                    newSF.setAttribute(k, o);

                                } else if ((c == MultiPolygon.class) ||
                                        (c == Polygon.class) || (c == MultiLineString.class) || (c == LineString.class) ||
                                        (c == MultiPoint.class) || (c == Point.class)) {
                                } else {
                                    // Unlike the first pass, nothing is written after the try, so
                                    // a failed instantiation leaves the field with whatever value
                                    // the builder gave it.
                                    o = c.newInstance();
                                    newSF.setAttribute(k, o);
                                }

                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }

                        } else {
                            newSF.setAttribute(k, currAttrDescriptor.getDefaultValue());
                        }
                    }
                }
                newEdFeaturesArrayList.add(newSF);
            }
        }
        FeatureCollection newEdFeatureCollection = FeatureCollections.newCollection();
        for (int i = 0; i < newEdFeaturesArrayList.size(); i++)
            newEdFeatureCollection.add(newEdFeaturesArrayList.get(i));
        // The node gets both the new collection and the new type, and the layer named by
        // LAYER_NAME_EDIT under the edited product's layer is given the type as well, so its
        // display matches the rebuilt data.
        editVectorDataNode.setFeatureCollection(newEdFeatureCollection);
        editVectorDataNode.setFeatureType(newFeatureBuilder.getFeatureType());
        Layer rootLayer = currSceneView.getSceneImage().getParentProductLayer(LDatApp.findVectorEditInfo(currSceneView).getEditedProduct());
        VectorDataLayer vectorDataLayer = (VectorDataLayer) LayerUtils.getChildLayerByName(rootLayer, LayerConstants.LAYER_NAME_EDIT);
        vectorDataLayer.updateFeatureType(newFeatureBuilder.getFeatureType());
    }

    /**
     * Method that returns the product scene view of the first visible internal frame.
     * If no such frame is available return null.
     *
     * @return the product scene view
     */
    private ProductSceneView getCurrentProductSceneView() {
        // Frames are checked in the order getAllInternalFrames returns them; the first visible one
        // is taken even when its content pane is not a ProductSceneView, and then null is returned
        // without looking at later frames.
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
            }
            if (sceneView != null) {
                System.out.println("Nume CRS: " + sceneView.getProduct().getGeoCoding().getGeoCRS().getName());
            }
        }
        return sceneView;
    }
}
