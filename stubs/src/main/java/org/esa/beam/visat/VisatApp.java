package org.esa.beam.visat;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.GridLayout;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.leoworks.framework.ui.product.tree.ProductTree;
import org.esa.leoworks.framework.ui.product.tree.ProductTreeModel;
import org.esa.beam.framework.datamodel.ProductManager;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.AppContext;
import org.esa.beam.framework.ui.BasicApp;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.application.ApplicationDescriptor;
import org.esa.beam.framework.ui.application.ApplicationPage;
import org.esa.beam.framework.ui.command.CommandUIFactory;
import org.esa.beam.framework.ui.product.ProductSceneView;

import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.actions.ShowImageViewAction;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.swing.figure.Interactor;

/**
 * Stand-in for the host's main application: the products, the desktop of scene views and the
 * active interactor on top of the basic application; commands and dialogs see it as their
 * AppContext.
 */
public class VisatApp extends BasicApp implements AppContext {

    private static VisatApp instance;

    private final ProductManager productManager = new ProductManager();
    private final JDesktopPane desktopPane = new JDesktopPane();
    /** At least 360 pixels wide, as wide as its widest tool view up to 640. */
    private final JPanel dock = new JPanel(new GridLayout(0, 1, 0, 2)) {
        @Override
        public Dimension getPreferredSize() {
            return new Dimension(Math.max(360, Math.min(640, super.getPreferredSize().width)), 600);
        }
    };
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    private final CommandUIFactory commandUIFactory = new CommandUIFactory();
    private final List<InternalFrameListener> internalFrameListeners = new ArrayList<InternalFrameListener>();
    private Interactor activeInteractor;
    private ApplicationPage page;
    private ProductNode selectedProductNode;

    public VisatApp(ApplicationDescriptor applicationDescriptor) {
        super(applicationDescriptor);
        instance = this;
    }

    public Window getApplicationWindow() {
        return getMainFrame();
    }

    /** Shows the message as an error; the cause goes to the log. */
    public void handleError(String message, Throwable t) {
        if (t != null) {
            getLogger().log(Level.WARNING, message, t);
        }
        showErrorDialog(message);
    }

    /** The running application. */
    public static VisatApp getApp() {
        return instance;
    }

    /** The desktop of scene views, with the dock of tool views to its right. */
    @Override
    protected JComponent createMainPane() {
        dock.setVisible(false);
        JPanel mainPane = new JPanel(new BorderLayout());
        mainPane.add(desktopPane, BorderLayout.CENTER);
        mainPane.add(dock, BorderLayout.EAST);
        return mainPane;
    }

    public ProductManager getProductManager() {
        return productManager;
    }

    /**
     * Removes the product from the product manager.
     */
    public void closeProduct(Product product) {
        closeProductNoWarning(product);
    }

    /** Removes the product from the product manager, whatever shows it. */
    public void closeProductNoWarning(Product product) {
        productManager.removeProduct(product);
        if (selectedProductNode != null && selectedProductNode.getProduct() == product) {
            selectedProductNode = null;
        }
        updateState();
    }

    /** The tree of the open products, as the products window shows it. */
    public ProductTree getProductTree() {
        ProductTree tree = new ProductTree();
        tree.setModel(new ProductTreeModel(productManager));
        return tree;
    }

    /** The open product read from the file, or null. */
    public Product getOpenProduct(File file) {
        for (Product product : productManager.getProducts()) {
            if (product.getFileLocation() != null
                    && product.getFileLocation().getAbsoluteFile().equals(file.getAbsoluteFile())) {
                return product;
            }
        }
        return null;
    }

    public JInternalFrame[] getAllInternalFrames() {
        return desktopPane.getAllFrames();
    }

    /** The selected internal frame, or null. */
    public JInternalFrame getSelectedInternalFrame() {
        return desktopPane.getSelectedFrame();
    }

    /**
     * The number of open map composers: the internal frames whose content pane is a scroll pane
     * (scene views and map documents are panels).
     */
    public int getMapCount() {
        int count = 0;
        for (JInternalFrame frame : getAllInternalFrames()) {
            if (frame.getContentPane() instanceof JScrollPane) {
                count++;
            }
        }
        return count;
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
        JInternalFrame[] frames = findInternalFrames(raster, 1);
        return frames.length > 0 ? frames[0] : null;
    }

    /** The same as getPage. */
    public ApplicationPage getApplicationPage() {
        return getPage();
    }

    /** The page that opens the tool views. */
    public ApplicationPage getPage() {
        if (page == null) {
            page = new ApplicationPage(dock);
        }
        return page;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public CommandUIFactory getCommandUIFactory() {
        return commandUIFactory;
    }

    /** Adds the product to the product manager and selects it. */
    public void addProduct(Product product) {
        productManager.addProduct(product);
        setSelectedProductNode(product);
    }

    public ProductNode getSelectedProductNode() {
        return selectedProductNode;
    }

    /**
     * Selects the node; a vector data node's layer then becomes the selected view's selected layer,
     * once the events being handled are done.
     */
    public void setSelectedProductNode(ProductNode node) {
        selectedProductNode = node;
        final ProductSceneView view = getSelectedProductSceneView();
        if (node instanceof VectorDataNode && view != null) {
            SwingUtilities.invokeLater(() -> view.selectVectorDataLayer((VectorDataNode) node));
        }
        updateState();
    }

    /** The product of the selected node, else that of the selected view, else null. */
    public Product getSelectedProduct() {
        if (selectedProductNode != null && selectedProductNode.getProduct() != null) {
            return selectedProductNode.getProduct();
        }
        ProductSceneView view = getSelectedProductSceneView();
        return view != null ? view.getProduct() : null;
    }

    /** The scene view of the selected internal frame, or null. */
    public ProductSceneView getSelectedProductSceneView() {
        JInternalFrame frame = desktopPane.getSelectedFrame();
        return frame != null && frame.getContentPane() instanceof ProductSceneView
                ? (ProductSceneView) frame.getContentPane() : null;
    }

    /**
     * Opens an internal frame on the desktop holding content, selected, with the listeners added
     * by addInternalFrameListener.
     */
    public JInternalFrame createInternalFrame(String title, Icon icon, JComponent content, String helpId) {
        final JInternalFrame frame = new JInternalFrame(title, true, true, true, true);
        frame.setFrameIcon(icon);
        frame.setContentPane(content);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameActivated(InternalFrameEvent e) {
                if (content instanceof ProductSceneView && ((ProductSceneView) content).getRaster() != null) {
                    setSelectedProductNode(((ProductSceneView) content).getRaster());
                }
                updateState();
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                updateState();
            }
        });
        for (InternalFrameListener listener : internalFrameListeners) {
            frame.addInternalFrameListener(listener);
        }
        int offset = 24 * (desktopPane.getAllFrames().length % 8);
        frame.setBounds(offset, offset, Math.max(400, desktopPane.getWidth() * 2 / 3),
                        Math.max(300, desktopPane.getHeight() * 2 / 3));
        desktopPane.add(frame);
        frame.setVisible(true);
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException ignored) {
            // the frame stays unselected
        }
        return frame;
    }

    /**
     * Lets the view follow later changes of the preferences. The stand-in's preferences that
     * views read change only before views open, so the view keeps what it took at its start.
     */
    public void addPropertyMapChangeListener(ProductSceneView view) {
    }

    public void removeInternalFrameListener(InternalFrameListener listener) {
        internalFrameListeners.remove(listener);
        for (JInternalFrame frame : getAllInternalFrames()) {
            frame.removeInternalFrameListener(listener);
        }
    }

    /** Adds a listener to every internal frame, those opened later included. */
    public void addInternalFrameListener(InternalFrameListener listener) {
        internalFrameListeners.add(listener);
        for (JInternalFrame frame : getAllInternalFrames()) {
            frame.addInternalFrameListener(listener);
        }
    }

    /** All internal frames whose scene view shows the raster. */
    public JInternalFrame[] findInternalFrames(RasterDataNode raster) {
        return findInternalFrames(raster, Integer.MAX_VALUE);
    }

    /** At most maxCount internal frames whose scene view shows the raster. */
    public JInternalFrame[] findInternalFrames(RasterDataNode raster, int maxCount) {
        List<JInternalFrame> frames = new ArrayList<JInternalFrame>();
        for (JInternalFrame frame : getAllInternalFrames()) {
            Container content = frame.getContentPane();
            if (frames.size() < maxCount && content instanceof ProductSceneView
                    && Arrays.asList(((ProductSceneView) content).getRasters()).contains(raster)) {
                frames.add(frame);
            }
        }
        return frames.toArray(new JInternalFrame[frames.size()]);
    }

    public void showOutOfMemoryErrorDialog(String message) {
        showErrorDialog(message + "\nThere is not enough memory; close some products or views.");
    }

    /** Logs an unexpected failure and tells the user. */
    public void handleUnknownException(Throwable e) {
        getLogger().log(Level.SEVERE, "Unexpected failure", e);
        showErrorDialog("An unexpected error occurred:\n" + e);
    }

    /** Opens the raster in a new scene view, as the host's image view command does. */
    public void openProductSceneView(RasterDataNode raster) {
        new ShowImageViewAction().openProductSceneView(raster);
    }

    /** True when the file does not exist or the user agrees to replace it. */
    public boolean promptForOverwrite(File file) {
        return !file.exists() || JOptionPane.showConfirmDialog(getMainFrame(), "The file " + file
                + " exists already.\nReplace it?", getAppName(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Writes the product to the file in the format (DIMAP here, always whole) and opens the
     * written product; false, after telling the user, when writing fails.
     */
    public boolean writeProduct(Product product, File file, String formatName, boolean incremental) {
        UIUtils.setRootFrameWaitCursor(getMainFrame());
        try {
            ProductIO.writeProduct(product, file, formatName, ProgressMonitor.NULL);
            addProduct(ProductIO.readProduct(file));
            return true;
        } catch (IOException e) {
            showErrorDialog("The product could not be written to " + file + ":\n" + e.getMessage());
            return false;
        } finally {
            UIUtils.setRootFrameDefaultCursor(getMainFrame());
        }
    }

    /**
     * Copies the colour palettes shipped on the class path (beam-ui/auxdata/color-palettes) into
     * the same folder of the application data dir, where the program reads them, unless there.
     */
    @Override
    public void startUp(ProgressMonitor pm) throws Exception {
        String folder = "beam-ui/auxdata/color-palettes";
        File target = new File(SystemUtils.getApplicationDataDir(), folder);
        URL source = VisatApp.class.getClassLoader().getResource(folder);
        File[] palettes = source != null && "file".equals(source.getProtocol())
                ? new File(source.toURI()).listFiles() : null;
        for (File palette : palettes != null ? palettes : new File[0]) {
            File copy = new File(target, palette.getName());
            if (!copy.exists() && (target.isDirectory() || target.mkdirs())) {
                Files.copy(palette.toPath(), copy.toPath());
            }
        }
        super.startUp(pm);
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
