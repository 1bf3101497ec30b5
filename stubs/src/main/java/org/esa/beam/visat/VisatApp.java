package org.esa.beam.visat;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductManager;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.BasicApp;
import org.esa.beam.framework.ui.application.ApplicationDescriptor;
import org.esa.beam.framework.ui.product.ProductSceneView;

import com.bc.ceres.swing.figure.Interactor;

/**
 * Stand-in for the host's main application: the products, the desktop of scene views and the
 * active interactor on top of the basic application.
 */
public class VisatApp extends BasicApp {

    private static VisatApp instance;

    private final ProductManager productManager = new ProductManager();
    private final JDesktopPane desktopPane = new JDesktopPane();
    private Interactor activeInteractor;

    public VisatApp(ApplicationDescriptor applicationDescriptor) {
        super(applicationDescriptor);
        instance = this;
    }

    /** The running application. */
    public static VisatApp getApp() {
        return instance;
    }

    @Override
    protected JComponent createMainPane() {
        return desktopPane;
    }

    public ProductManager getProductManager() {
        return productManager;
    }

    /**
     * Removes the product from the product manager.
     */
    public void closeProduct(Product product) {
        productManager.removeProduct(product);
        updateState();
    }

    public JInternalFrame[] getAllInternalFrames() {
        return desktopPane.getAllFrames();
    }

    /** The views of all internal frames that hold a scene view. */
    public ProductSceneView[] getProductSceneViews() {
        List<ProductSceneView> views = new ArrayList<ProductSceneView>();
        for (JInternalFrame frame : getAllInternalFrames()) {
            Container content = frame.getContentPane();
            if (content instanceof ProductSceneView) {
                views.add((ProductSceneView) content);
            }
        }
        return views.toArray(new ProductSceneView[views.size()]);
    }

    /** The first internal frame whose scene view shows the raster, or null. */
    public JInternalFrame findInternalFrame(RasterDataNode raster) {
        for (JInternalFrame frame : getAllInternalFrames()) {
            Container content = frame.getContentPane();
            if (content instanceof ProductSceneView && ((ProductSceneView) content).getRaster() == raster) {
                return frame;
            }
        }
        return null;
    }

    public Interactor getActiveInteractor() {
        return activeInteractor;
    }

    /** Makes interactor the one that receives the mouse events of every scene view. */
    public void setActiveInteractor(Interactor interactor) {
        activeInteractor = interactor;
        for (ProductSceneView view : getProductSceneViews()) {
            view.setInteractor(interactor);
        }
    }
}
