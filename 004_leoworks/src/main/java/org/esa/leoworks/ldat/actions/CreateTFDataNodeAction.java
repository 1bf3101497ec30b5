package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.datamodel.PlainFeatureFactory;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.jai.ImageManager;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.toolviews.roi.ROIManagerToolView;

/**
 * Creates a new training field class, an empty vector data node of the selected view's product,
 * and selects its layer so that the drawing tools draw into it.
 */
public class CreateTFDataNodeAction extends ExecCommand {

    /** The collection type of training field classes. */
    public static final String TF_ANNOTATION = ROIManagerToolView.TF_ANNOTATION;

    @Override
    public void actionPerformed(CommandEvent event) {
        run();
    }

    @Override
    public void updateState(CommandEvent event) {
        setEnabled(VisatApp.getApp().getSelectedProductSceneView() != null);
    }

    /** Adds a class named "class_N" (the first free N) to the selected view's product. */
    public void run() {
        ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        if (view == null) {
            return;
        }
        Product product = view.getProduct();
        int n = 1;
        while (product.getVectorDataGroup().contains("class_" + n)) {
            n++;
        }
        VectorDataNode node = createDefaultVectorDataNode(product, "class_" + n, "Training field class " + n);
        view.selectVectorDataLayer(node);
    }

    /**
     * Adds an empty training field class to the product, its features in the product's model
     * coordinates.
     */
    public static VectorDataNode createDefaultVectorDataNode(Product product, String name, String description) {
        VectorDataNode node = new VectorDataNode(name,
                PlainFeatureFactory.createDefaultFeatureType(ImageManager.getModelCrs(product.getGeoCoding())));
        node.setDescription(description);
        node.setCollectionType(TF_ANNOTATION);
        product.getVectorDataGroup().add(node);
        return node;
    }
}
