/*
 * Shows a tool window for the selected scene view that lists the nodes of the vector data groups
 * of each product registered in that view. Non-annotation vector data and nodes named "Spectre" or
 * "GCPs" are left out, and a column of tool buttons sits beside the list for drawing, annotating,
 * editing and removing. Each scene view gets its own PlacemarkTable, kept in contents and reused;
 * initComponent swaps that table into the panel and gives it a fresh model. Frame, layer and
 * product-node listeners all call initComponent, while skipRefresh lets one programmatic selection
 * pass without a rebuild. Clicking a row selects the matching node, placemark or layer in the
 * view, and a popup menu copies the selected rows or shows a placemark's photo.
 */
package org.esa.leoworks.toolviews.roi;

import com.bc.ceres.core.Assert;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.AbstractLayerListener;
import com.sun.media.jai.widget.DisplayJAI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.AbstractTableModel;

import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.datamodel.ProductNodeListener;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.actions.CreateAnnotationDataNodeAction;
import org.esa.leoworks.ldat.actions.GeometryEditorAction;

public class ROITableToolView extends AbstractToolView {
    public static final String ID = ROITableToolView.class.getName();
    /**
     * One table per scene view, so going back to a view reuses its table; internalFrameClosed
     * removes entries and dispose clears them all.
     */
    HashMap<ProductSceneView, PlacemarkTable> contents = new HashMap<ProductSceneView, PlacemarkTable>();
    /**
     * The listeners are kept in fields so that dispose and the frame listener removal deregister
     * the same instances that were added.
     */
    PTInternalFrameListener ptListener = null;

    ProductNodeListener productNodeListener = null;

    PTLayerListener ptLayerListener = new PTLayerListener();

    private JPanel masterContent = new JPanel();
    private JPanel tableContent = new JPanel();
    private JPanel buttonContent = new JPanel();
    /**
     * The table now on display; initComponent sets it, and the edit and remove buttons return at
     * once while it is null.
     */
    private PlacemarkTable placemarkTable;

    // ------------------
    // Set true if we want to avoid refreshing the Table
    // (e.g., when programmatically selecting a row or a VecDataLayer)

    private Boolean skipRefresh = false;

    /**
     * Registers the frame listener at construction, before any control exists, then lays out the
     * table area in the centre and a vertical button strip on the east.
     */
    public ROITableToolView() {

        ptListener = new PTInternalFrameListener();
        productNodeListener = new PlacemarkTableProductNodeListener();
        VisatApp.getApp().addInternalFrameListener(ptListener);

        masterContent.setLayout(new BorderLayout(4, 4));
        masterContent.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        masterContent.add(BorderLayout.CENTER, tableContent);
        masterContent.add(BorderLayout.EAST, buttonContent);

        buttonContent.setLayout(new BoxLayout(buttonContent, BoxLayout.PAGE_AXIS));
        buttonContent.setPreferredSize(new Dimension(30, 200));

        masterContent.setPreferredSize(new Dimension(420, 200));

        tableContent.setLayout(new BorderLayout(4, 4));

        Command command = null;
        AbstractButton toolBarButton = null;

        // Assert.state fails, with the command id as its message, when the application has no
        // command of that id.
        command = VisatApp.getApp().getCommandManager().getCommand("groundPhotoTool");
        Assert.state(command != null, "commandID=groundPhotoTool");
        toolBarButton = command.createToolBarButton();

        buttonContent.add(toolBarButton);

        command = VisatApp.getApp().getCommandManager().getCommand("annotationTool");
        Assert.state(command != null, "commandID=annotationTool");
        toolBarButton = command.createToolBarButton();

        buttonContent.add(toolBarButton);

        // The remove and edit buttons are built directly rather than from commands because they
        // act on this view's own table selection.
        toolBarButton = org.esa.beam.framework.ui.tool.ToolButtonFactory.createButton(
                UIUtils.loadImageIcon("icons/Remove24.gif"), false);
        toolBarButton.setName("removeButton");
        toolBarButton.setToolTipText("Remove selected placemark.");

        toolBarButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                removePlacemarks();

            }

        });

        buttonContent.add(toolBarButton);

        toolBarButton = org.esa.beam.framework.ui.tool.ToolButtonFactory.createButton(
                UIUtils.loadImageIcon("icons/Edit24.gif"), false);
        toolBarButton.setName("editButton");
        toolBarButton.setToolTipText("Edit selected Place mark.");

        toolBarButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                editPlacemark();

            }

        });

        buttonContent.add(toolBarButton);

        // The drawing tools and the annotation-node creator are added from the command manager in
        // the same way as the tools above.
        command = VisatApp.getApp().getCommandManager().getCommand("drawTFPolylineTool");
        Assert.state(command != null, "commandID=drawTFPolylineTool");
        toolBarButton = command.createToolBarButton();

        buttonContent.add(toolBarButton);
        command = VisatApp.getApp().getCommandManager().getCommand("drawTFPolygonTool");
        toolBarButton = command.createToolBarButton();

        buttonContent.add(toolBarButton);
        command = VisatApp.getApp().getCommandManager().getCommand("drawTFPointTool");
        toolBarButton = command.createToolBarButton();

        buttonContent.add(toolBarButton);
        command = VisatApp.getApp().getCommandManager().getCommand("createAnnotationDataNode");
        toolBarButton = command.createToolBarButton();
        buttonContent.add(toolBarButton);

    }

    public PlacemarkTable getPlacemarkTable() {

        return placemarkTable;

    }

    /**
     * Fills the table for the view selected at creation time before the panel is handed to the
     * framework.
     */
    @Override
    protected JComponent createControl() {

        refresh();

        return masterContent;

    }

    /**
     * Rebuilds against whichever scene view the application has selected at the moment of the
     * call.
     */
    public void refresh() {

        ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        initComponent(view);

    }

    /**
     * Removes the layer listener from each cached view's root layer and the node listener from
     * each product registered in those views, the same places initComponent adds them, then
     * empties the cache.
     */
    @Override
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
     * Acts on the first selected row only, and only when that node is a vector data node; the node
     * is passed to GeometryEditorAction as the event source and its name as the command.
     */
    private void editPlacemark() {

        if (getPlacemarkTable() == null) {
            return;
        }

        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable()
                .getModel();

        int[] rowIndexes = getPlacemarkTable().getTable().getSelectedRows();

        if (rowIndexes.length > 0) {

            // TODO: handle multiple placemark selection

            ProductNode activeNode = ptm.get(rowIndexes[0]);

            if (activeNode instanceof VectorDataNode) {

                GeometryEditorAction editorAction = new GeometryEditorAction();

                editorAction.actionPerformed(new ActionEvent(activeNode, 0, activeNode.getName()));

            }

        }

    }

    /**
     * Removes each selected node from whichever vector data group holds it. Nodes are looked up in
     * the model's index map, which remove does not change, so each selected row index still refers
     * to the node that was selected.
     */
    private void removePlacemarks() {

        if (getPlacemarkTable() == null) {
            return;
        }

        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable()
                .getModel();

        int[] rowIndexes = getPlacemarkTable().getTable().getSelectedRows();

        for (int i = 0; i < rowIndexes.length; i++) {

            ProductNode p = ptm.get(rowIndexes[i]);

            ptm.remove(p);

        }

    }

    /**
     * Skips the next table refresh (e.g., when programmatically selecting a row or a Vec Layer)
     */
    public void enableTemporarySkipRefresh() {

        // Called by the row click handler just before it selects a placemark in the view.
        skipRefresh = true;

    }

    /**
     * Clears the panel, hooks the view's root layer and registered products, fetches or creates
     * the cached table (giving an existing one a fresh model), and lays the panel out again later
     * on the event thread. A null view leaves the panel empty but keeps placemarkTable pointing at
     * the last table shown.
     */
    public void initComponent(ProductSceneView view) {

        // ------------------
        // Used when table selection is done programmatically (e.g., when selecting a row programmatically or a
        // VecDataLayer)

        if (skipRefresh) {

            // The flag covers exactly one call; resetting it here lets the following refresh go
            // through.
            skipRefresh = false;

            return;

        }

        // Cleared before the null check so that closing or deactivating a frame leaves an empty
        // panel.
        tableContent.removeAll();

        if (view == null) {
            return;
        }

        // Layer changes in this view call initComponent again through PTLayerListener.
        view.getRootLayer().addListener(ptLayerListener);

        //
        // TODO: check this listener is not overkill
        // Will multiple listeners be added?

        for (int i = 0; i < view.getSceneImage().getRegisteredProducts().length; i++) {

            view.getSceneImage().getRegisteredProducts()[i].addProductNodeListener(productNodeListener);
        }

        // Looks up the table by view identity, so each scene view keeps the same panel across
        // activations.
        PlacemarkTable content = contents.get(view);

        if (content == null) {

            content = new PlacemarkTable(view, this);

            contents.put(view, content);

        } else {

            // An existing table gets a new model, so its rows show nodes added or removed since it
            // was last displayed.
            content.refresh();

        }

        placemarkTable = content;

        tableContent.add(BorderLayout.CENTER, content);

        // updateUI is queued on the event thread so the newly added table panel is laid out after
        // the current event finishes.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                masterContent.updateUI();

            }
        });

    }

    /**
     * Panel that wraps one JTable for a single scene view; its model reads the view's products
     * when it is built and on refresh. The list field holds the vector data groups found by the
     * most recent model init and is what removal searches.
     */
    class PlacemarkTable extends JPanel {

        private boolean DEBUG = false;

        private ProductSceneView view = null;

        private List<ProductNodeGroup> list = new ArrayList<ProductNodeGroup>();
        JTable table = null;

        ROITableToolView parentToolView;

        public PlacemarkTable(ProductSceneView view, ROITableToolView parentToolView) {

            // A single-row grid makes the scroll pane fill the whole panel.
            super(new GridLayout(1, 0));

            this.parentToolView = parentToolView;

            this.view = view;

            table = new JTable(new PlacemarkTableModel(view));

            // Two mouse listeners share the table: this one handles popup menus and the one below
            // turns a click into a selection in the view.
            table.addMouseListener(new PopupListener(this));
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            table.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent me) {

                    // Point and selection are captured now because the handler below runs later
                    // through invokeLater.
                    final Point pt = me.getPoint();

                    // Remember the current selection.
                    final int rowMin = table.getSelectionModel().getMinSelectionIndex();
                    final int rowMax = table.getSelectionModel().getMaxSelectionIndex();

                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {

                            // rowAtPoint gives -1 outside any row; the model has no entry there,
                            // so null is passed on as the selected node and neither branch below
                            // runs.
                            ProductNode selectedProductNode = ((PlacemarkTableModel) table.getModel()).get(table
                                    .rowAtPoint(pt));

                            VisatApp.getApp().setSelectedProductNode(selectedProductNode);

                            if (selectedProductNode instanceof Placemark) {

                                Product product = selectedProductNode.getProduct();
                                Placemark p = (Placemark) selectedProductNode;
                                // Makes the next initComponent call, such as one caused by the
                                // placemark selection below, return without rebuilding the table.
                                parentToolView.enableTemporarySkipRefresh();
                                VisatApp.getApp()
                                        .getSelectedProductSceneView()
                                        .selectPlacemarks(p.getPlacemarkDescriptor().getPlacemarkGroup(product),
                                                new Placemark[] { p });

                                // refreshing the table changes the table
                                // selection, so fall back on previous selection

                                table.getSelectionModel().setSelectionInterval(rowMin, rowMax);

                                // rowMin and rowMax are both -1 when nothing was selected before
                                // the press.
                                System.out.println("Selecting placemark " + p);

                            } else {

                                if (selectedProductNode instanceof org.esa.beam.framework.datamodel.VectorDataNode) {

                                    VectorDataNode v = (VectorDataNode) selectedProductNode;

                                    VisatApp.getApp().getSelectedProductSceneView().selectVectorDataLayer(v);
                                    ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();

                                    // The layer is found by the node's name under the layer of the
                                    // node's product, then made the view's selected layer.
                                    Layer parentLayer = view.getSceneImage().getParentProductLayer(
                                            selectedProductNode.getProduct());
                                    Layer layer = view.getSceneImage().getLayerByName(parentLayer, v.getName());
                                    view.setSelectedLayer(layer);

                                }

                                if (selectedProductNode instanceof Mask) {

                                }

                            }

                        }
                    });

                }

            });

            // Create a scroll panel and add the table to it
            JScrollPane scrollPane = new JScrollPane(table);

            // Add the scroll pane to this panel
            add(scrollPane);

        }

        /**
         * The cast holds because this table is only ever given PlacemarkTableModel instances, both
         * here and in refresh.
         */
        public PlacemarkTableModel getModel() {

            return (PlacemarkTableModel) table.getModel();

        }

        public JTable getTable() {

            return table;

        }

        /**
         * Replaces the model rather than updating it, which also reassigns the shared list and
         * makes JTable drop its current selection.
         */
        public void refresh() {

            table.setModel(new PlacemarkTableModel(view));

        }

        /**
         * The same check runs on press, release and click because platforms report the popup
         * trigger on different events.
         */
        private class PopupListener extends MouseAdapter {

            PlacemarkTable parent = null;

            public PopupListener(PlacemarkTable placemarkTable) {

                parent = placemarkTable;
            }

            @Override
            public void mousePressed(MouseEvent e) {

                action(e);

            }

            @Override
            public void mouseReleased(MouseEvent e) {

                action(e);

            }

            @Override
            public void mouseClicked(MouseEvent e) {

                action(e);

            }

            private void action(MouseEvent e) {

                // -- Both mouse button 3 (Windows/Linux) and the first mouse button on single button mice (OSX)
                // -- can be the popup trigger. //

                if (e.isPopupTrigger()) {

                    System.out.println(e.getSource());
                    // The menu appears only when at least one row is selected.
                    if (parent.getTable().getSelectedRowCount() > 0) {

                        final JPopupMenu popupMenu = new JPopupMenu();

                        JMenuItem menuItem = new JMenuItem("Copy selected data to clipboard");
                        menuItem.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent actionEvent) {

                                // Builds one tab-separated line per selected row, in selection
                                // order; a placemark row gives product, type, lat, lon and label
                                // joined by tabs and ending with a newline.
                                StringWriter stringWriter = new StringWriter();
                                for (int row : parent.getTable().getSelectedRows()) {
                                    for (int col = 0; col < parent.getTable().getColumnCount(); col++) {
                                        stringWriter.write((col > 0 ? "\t" : "") + parent.getTable().getValueAt(row, col));
                                    }
                                    stringWriter.write("\n");
                                }

                                String text = stringWriter.toString();
                                // Turns any CR LF or lone CR inside cell text into LF so the
                                // clipboard text uses a single line ending.
                                text = text.replaceAll("\r\n", "\n");
                                text = text.replaceAll("\r", "\n");

                                SystemUtils.copyToClipboard(text);
                            }
                        });

                        // The photo item depends on the first selected row alone: it is offered
                        // only when that node is a placemark with a file descriptor.
                        ProductNode productNode = parent.getModel().get(parent.getTable().getSelectedRows()[0]);

                        if (productNode instanceof Placemark) {

                            final Placemark activePlacemark = (Placemark) productNode;

                            if (activePlacemark.getFileDescriptor() != null) {

                                JMenuItem menuItem1 = new JMenuItem("View photo");
                                menuItem1.addActionListener(new ActionListener() {
                                    @Override
                                    public void actionPerformed(ActionEvent actionEvent) {

                                        // -- View image using JAI //

                                        PlanarImage iRed = JAI.create("fileload", activePlacemark.getFileDescriptor());

                                        // -- Load image in a simple frame //

                                        JDialog frame = new JDialog((Window) VisatApp.getApp().getApplicationWindow());
                                        // The dialog is owned by the application window and opens
                                        // at 200 by 200; the scroll pane lets a larger photo be
                                        // panned.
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

                        // The click point is converted into the coordinates of the table now
                        // shown, which is where the menu is placed.
                        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), placemarkTable);

                        popupMenu.show(placemarkTable, p.x, p.y);
                    }
                }
            }
        }

        /**
         * Rows are the kept nodes, keyed by consecutive integers from 0 in group order and then
         * node order; each cell is computed from the node every time it is read.
         */
        public class PlacemarkTableModel extends AbstractTableModel {
            ProductSceneView view;
            private String[] columnNames = { "Product", "Type", "Lat", "Lon", "Label Name" };

            /**
             * Maps row index to node; keys run without gaps from 0 because add uses the current
             * size as the next key.
             */
            private HashMap<Integer, ProductNode> indexData = new HashMap<Integer, ProductNode>();

            public PlacemarkTableModel(ProductSceneView view) {

                this.view = view;
                init(view);
            }

            private void init(ProductSceneView view) {

                // Resets the rows and reassigns the enclosing table's list, so the latest model
                // decides which groups removal searches.
                indexData = new HashMap<Integer, ProductNode>();
                list = new ArrayList<ProductNodeGroup>();
                if (view != null) {
                    Product[] products = view.getSceneImage().getRegisteredProducts();
                    for (int i = 0; i < products.length; i++) {
                        Product product = products[i];

                        list.add(product.getVectorDataGroup());
                    }
                    add(list);
                }
            }

            /**
             * Tries every group that contains the node and logs a fine-level line for each removal
             * that succeeds. The model's own rows stay as they are until the next rebuild.
             */
            private void remove(ProductNode p) {

                Iterator<ProductNodeGroup> i = list.iterator();
                while (i.hasNext()) {

                    ProductNodeGroup pg = i.next();
                    if (pg.contains(p)) {

                        boolean r = pg.remove(p);
                        if (r) {

                            VisatApp.getApp().getLogger().fine(p.getName() + " delete from " + pg.getProductRefString());
                        }
                    }
                }
            }

            private void add(List<ProductNodeGroup> list) {

                Iterator<ProductNodeGroup> i = list.iterator();
                while (i.hasNext()) {

                    ProductNodeGroup pg = i.next();
                    add(pg);

                }
            }

            /**
             * Keeps a node unless it is a vector data node whose collection type is not the
             * annotation type, or its name is "Spectre" or "GCPs". Three kept nodes get rows 0, 1
             * and 2, however many nodes were skipped between them.
             */
            private void add(ProductNodeGroup pg) {

                String[] skip = { "Spectre", "GCPs" };

                for (int i = 0; i < pg.size(); i++) {

                    ProductNode p = pg.get(i);

                    boolean found = false;

                    // -- Skip vector data that is not annotation data //

                    if (p instanceof VectorDataNode) {

                        VectorDataNode vdn = (VectorDataNode) p;

                        if (!vdn.getCollectionType().equals(CreateAnnotationDataNodeAction.TYPE_ANNOTATION)) {

                            found = true;

                        }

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

            @Override
            public int getColumnCount() {

                return columnNames.length;
            }

            @Override
            public int getRowCount() {

                return indexData.size();
            }

            @Override
            public String getColumnName(int col) {

                return columnNames[col];
            }

            /**
             * Returns null for a row index that has no entry, such as -1.
             */
            public ProductNode get(int row) {

                ProductNode p = indexData.get(row);

                return p;
            }

            private Boolean isProductNode(Object o) {

                if (o instanceof ProductNode) {

                    return true;

                }

                return false;
            }

            private Boolean isPlacemark(Object o) {

                if (o instanceof Placemark) {

                    return true;

                }

                return false;
            }

            /**
             * A placemark gives its role label, latitude, longitude and label; any other node
             * shows "Graphic", 0 for both coordinates and its display name. Column 0 is the
             * product name in both cases.
             */
            @Override
            public Object getValueAt(int row, int col) {

                ProductNode p = indexData.get(row);

                switch (col) {

                case 0:

                    return p.getProduct().getName();

                case 1:

                    if (p instanceof Placemark) {

                        return ((Placemark) p).getPlacemarkDescriptor().getRoleLabel();

                    } else {

                        if (p instanceof ProductNode) {

                            return "Graphic";
                        }
                    }

                    break;

                case 2:

                    if (p instanceof Placemark) {
                        return ((Placemark) p).getGeoPos().getLat();

                    } else {

                        if (p instanceof ProductNode) {
                            return 0;
                        }
                    }

                    break;

                case 3:

                    if (p instanceof Placemark) {

                        return ((Placemark) p).getGeoPos().getLon();

                    } else {

                        if (p instanceof ProductNode) {
                            return 0;
                        }
                    }

                    break;

                case 4:

                    if (p instanceof Placemark) {
                        return ((Placemark) p).getLabel();
                    } else {

                        if (p instanceof ProductNode) {
                            return p.getDisplayName();
                        }

                    }

                    break;

                }

                return null;
            }

            /**
             * The class is taken from the value in row 0, so when row 0 is not a placemark,
             * columns 2 and 3 report Integer because of the boxed 0.
             */
            @Override
            public Class getColumnClass(int c) {

                return getValueAt(0, c).getClass();
            }

            /**
             * Columns 0 and 1 (product and type) are read-only; the rest report as editable.
             */
            @Override
            public boolean isCellEditable(int row, int col) {

                if (col < 2) {

                    return false;

                }

                return true;
            }

            /**
             * Only notifies listeners that the cell changed and, when DEBUG is set, prints the
             * value and the whole table; the value is not stored, so the cell shows whatever
             * getValueAt works out.
             */
            @Override
            public void setValueAt(Object value, int row, int col) {

                if (DEBUG) {
                    System.out.println("Setting value at " + row + "," + col + " to " + value + " (an instance of "
                            + value.getClass() + ")");
                }

                fireTableCellUpdated(row, col);

                if (DEBUG) {
                    System.out.println("New value of data:");
                    printDebugData();
                }
            }

            /**
             * Prints every row by reading each cell through getValueAt, so it shows the computed
             * values.
             */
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
     * Rebuilds on added, changed and data-changed events against whichever view is selected when
     * the event arrives; removal events do nothing here.
     */
    class PlacemarkTableProductNodeListener implements ProductNodeListener {

        @Override
        public void nodeAdded(ProductNodeEvent event) {

            initComponent(VisatApp.getApp().getSelectedProductSceneView());

        }

        @Override
        public void nodeChanged(ProductNodeEvent event) {

            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        @Override
        public void nodeDataChanged(ProductNodeEvent event) {

            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        @Override
        public void nodeRemoved(ProductNodeEvent event) {

        }

    }

    /**
     * Any property, data or child-layer change on a hooked root layer rebuilds the table for the
     * selected view.
     */
    private class PTLayerListener extends AbstractLayerListener {

        @Override
        public void handleLayerPropertyChanged(Layer layer, PropertyChangeEvent event) {

            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        @Override
        public void handleLayerDataChanged(Layer layer, Rectangle2D modelRegion) {

            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        @Override
        public void handleLayersAdded(Layer parentLayer, Layer[] childLayers) {

            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        @Override
        public void handleLayersRemoved(Layer parentLayer, Layer[] childLayers) {

            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }
    }

    // -- Refreshes the table when the selected product scene view changes
    // //

    class PTInternalFrameListener implements InternalFrameListener {

        /**
         * Activating a frame shows the table for the view that has now become selected.
         */
        @Override
        public void internalFrameActivated(InternalFrameEvent e) {

            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {

            // Removes the cache entry keyed by the closed frame's content pane and forgets the
            // table on display if it was that entry, then empties the panel.
            if (contents.remove(e.getInternalFrame().getContentPane()) == placemarkTable) {
                placemarkTable = null;
            }
            initComponent(null);
        }

        @Override
        public void internalFrameClosing(InternalFrameEvent e) {

            // Closing and deactivating only empty the panel; the cache entry stays until the frame
            // is actually closed.
            initComponent(null);
        }

        @Override
        public void internalFrameDeactivated(InternalFrameEvent e) {

            initComponent(null);
        }

        @Override
        public void internalFrameDeiconified(InternalFrameEvent e) {

            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        @Override
        public void internalFrameIconified(InternalFrameEvent e) {

            // Iconifying and deiconifying both rebuild against the currently selected view rather
            // than emptying the panel.
            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }

        @Override
        public void internalFrameOpened(InternalFrameEvent e) {

            initComponent(VisatApp.getApp().getSelectedProductSceneView());
        }
    }
}
