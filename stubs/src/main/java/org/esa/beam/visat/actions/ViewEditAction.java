package org.esa.beam.visat.actions;

import java.util.ArrayList;
import java.util.List;

import com.vividsolutions.jts.geom.Geometry;

import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataLayer;
import org.esa.beam.visat.VisatApp;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.opengis.feature.simple.SimpleFeature;

/**
 * Stand-in for the host's edit commands of scene views, told apart by their ids: "cutViewAction",
 * "copyViewAction" and "deleteViewAction" work on the figures selected in the selected view,
 * "pasteViewAction" adds copies of the figures last cut or copied to the node of the view's
 * selected vector data layer.
 */
public class ViewEditAction extends ExecCommand {

    private static final List<Geometry> copied = new ArrayList<Geometry>();

    @Override
    public void actionPerformed(CommandEvent event) {
        ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        if (view == null) {
            return;
        }
        String id = getCommandID();
        if (id.startsWith("cut") || id.startsWith("copy")) {
            copied.clear();
            for (Object feature : view.getSelectionContext().getSelection().getSelectedValues()) {
                copied.add((Geometry) ((SimpleFeature) feature).getDefaultGeometry());
            }
        }
        if (id.startsWith("cut") || id.startsWith("delete")) {
            view.getSelectionContext().deleteSelection();
        }
        if (id.startsWith("paste") && view.getSelectedLayer() instanceof VectorDataLayer) {
            VectorDataNode node = ((VectorDataLayer) view.getSelectedLayer()).getVectorDataNode();
            for (Geometry geometry : copied) {
                SimpleFeatureBuilder builder = new SimpleFeatureBuilder(node.getFeatureType());
                builder.set(node.getFeatureType().getGeometryDescriptor().getLocalName(), geometry.clone());
                node.getFeatureCollection().add(builder.buildFeature(null));
            }
            node.fireFeaturesChanged();
        }
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProductSceneView() != null);
    }
}
