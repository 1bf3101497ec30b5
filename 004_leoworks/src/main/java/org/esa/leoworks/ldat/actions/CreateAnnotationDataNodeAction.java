package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;

/**
 * Creates a new annotation layer, an empty vector data node of the type "annotation" in the
 * selected view's product, and selects its layer so that the annotation drawing tools draw into it.
 */
public class CreateAnnotationDataNodeAction extends ExecCommand {

    /** The collection type of annotation vector data. */
    public static final String TYPE_ANNOTATION = "annotation";

    /** Adds a node named "annotation_N" (the first free N) to the selected view's product. */
    @Override
    public void actionPerformed(CommandEvent event) {
        ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        if (view == null) {
            return;
        }
        Product product = view.getProduct();
        int n = 1;
        while (product.getVectorDataGroup().contains(TYPE_ANNOTATION + "_" + n)) {
            n++;
        }
        VectorDataNode node = CreateTFDataNodeAction.createDefaultVectorDataNode(product, TYPE_ANNOTATION + "_" + n,
                "Annotation " + n);
        // The type is set once its layer is selected, so that the annotation tables listing the
        // node see the selected layer when they hear of the change.
        view.selectVectorDataLayer(node);
        node.setCollectionType(TYPE_ANNOTATION);
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProductSceneView() != null);
    }
}
