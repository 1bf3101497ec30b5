/*
 * Lists, for the currently selected product scene view, the annotation-related nodes of every
 * product registered in that view, with a column of tool buttons beside the table for drawing,
 * editing, removing and copying them. The tool view listens to internal frame events, to layer
 * changes under each view's root layer, and to node events of the registered products. Nearly
 * every such event goes through initComponent, which builds a table for the selected view or
 * refreshes the cached one. Tables are cached per view in contents, and placemarkTable refers to
 * the one last shown. Clicking a row pushes the selection back into the scene view, and
 * enableTemporarySkipRefresh lets the next initComponent call skip its rebuild.
 */
package org.esa.leoworks.toolviews.placemark;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.AbstractLayerListener;
import com.bc.ceres.swing.figure.Interactor;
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
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.AbstractTableModel;

import org.esa.beam.framework.datamodel.AnnotationGroundPhotoDescriptor;
import org.esa.beam.framework.datamodel.AnnotationTextDescriptor;
import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.datamodel.ProductNodeListener;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.ToolCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.util.Guardian;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.VisatActivator;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.actions.CreateAnnotationDataNodeAction;
import org.esa.leoworks.ldat.actions.OpenLayerEditorAction;

/**
 * Extends AbstractToolView: createControl hands out the panel the constructor builds, and dispose
 * detaches the listeners that the constructor and initComponent attach.
 */
public class AnnotationsToolView extends AbstractToolView {

    public static final String ID = AnnotationsToolView.class.getName();
    /**
     * One PlacemarkTable per scene view, created on first use in initComponent so that switching
     * back to a view reuses its table instead of building a new JTable. Entries are removed when
     * the view's internal frame closes, and the whole map is cleared in dispose.
     */
    HashMap<ProductSceneView, AnnotationsToolView.PlacemarkTable> contents = new HashMap<ProductSceneView, AnnotationsToolView.PlacemarkTable>();
    /**
     * The three listeners are kept as single instances so that the same object that was added can
     * later be removed; initComponent also compares product listener lists against
     * productNodeListener with equals to avoid adding it twice.
     */
    PTInternalFrameListener ptListener = null;
    ProductNodeListener productNodeListener = null;
    PTLayerListener ptLayerListener = new PTLayerListener();

    public AnnotationsToolView() {
        ptListener = new PTInternalFrameListener();
        productNodeListener = new PlacemarkTableProductNodeListener();
        // Registered before any control exists; its events reach initComponent, which returns at
        // once while the tool view is not visible.
        VisatApp.getApp().addInternalFrameListener(ptListener);
        masterContent.setLayout(new BorderLayout(4, 4));
        masterContent.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // The string constraints are BorderLayout area names: the table fills the centre and the
        // button column sits on the east side.
        masterContent.add("Center", tableContent);
        masterContent.add("East", buttonContent);

        // add buttons to panel
        buttonContent.setLayout(new BoxLayout(buttonContent, BoxLayout.Y_AXIS));
        // The 30 pixel width keeps the button column narrow enough for single icon buttons stacked
        // vertically by the BoxLayout.
        buttonContent.setPreferredSize(new Dimension(30, 200));
        masterContent.setPreferredSize(new Dimension(420, 200));

        tableContent.setLayout(new BorderLayout(4, 4));

        // Reused for each hand-built button below; the buttons from the command manager are added
        // directly.
        AbstractButton btn = null;

        // select (move)
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("selectTool").createToolBarButton());

        // show shape
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("showShapeOverlay").createToolBarButton());

        // Each command looked up here is used at once to create its toolbar button, so these IDs
        // must already be registered with the application's command manager when the constructor
        // runs.
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("showAnnotationOverlay").createToolBarButton());
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("showGroundPhotoOverlay").createToolBarButton());

        // Annotation Tool
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("annotationTool").createToolBarButton());
        // Ground Photo
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("groundPhotoTool").createToolBarButton());

        // CreateAnnotationDataNodeAction
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("createAnnotationDataNode").createToolBarButton());


        // remove
        btn = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Remove24.gif"), false);
        btn.setName("removeButton");
        btn.setToolTipText("Remove selected object.");
        // Deletes the nodes of all selected rows from their products, see removePlacemarks.
        btn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                removePlacemarks();
            }
        });
        buttonContent.add(btn);

        // edit
        btn = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Edit24.gif"), false);
        btn.setName("editButton");
        btn.setToolTipText("Edit selected object");
        // Opens an editor for the first selected row only, see editPlacemark.
        btn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                editPlacemark();
            }
        });
        buttonContent.add(btn);

        // 'draw line' (polyline)
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("drawAnnotationPolylineTool").createToolBarButton());
        // 'draw polygon'
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("drawAnnotationPolygonTool").createToolBarButton());
        // 'draw point'
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("drawAnnotationPointTool").createToolBarButton());
        // 'draw Rectangle'
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("drawAnnotationRectangleTool").createToolBarButton());
        // 'draw Ellipse'
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("drawAnnotationEllipseTool").createToolBarButton());

        // Cut
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("cutViewAction").createToolBarButton());
        // Copy
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("copyViewAction").createToolBarButton());
        // Paste
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("pasteViewAction").createToolBarButton());
        // Delete
        buttonContent.add(VisatApp.getApp().getCommandManager().getCommand("deleteViewAction").createToolBarButton());


        // The help button is added last, so it ends up at the bottom of the button column.
        AbstractButton button = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Help24.gif"), false);
        button.setToolTipText("Help.");
        button.setName("helpButton");

        // The same help ID is bound to the button and to the key handling of the whole button
        // panel.
        HelpSys.enableHelpOnButton(button, "LeoworksAnnotation");
        HelpSys.enableHelpKey(buttonContent, "LeoworksAnnotation");
        buttonContent.add(button);
    }

    private JPanel masterContent = new JPanel();
    private JPanel tableContent = new JPanel();
    private JPanel buttonContent = new JPanel();
    private PlacemarkTable placemarkTable;

    /**
     * Null until initComponent has shown a table for a view, and again after dispose or after the
     * shown view's frame was closed; callers in this class check for null first.
     */
    public PlacemarkTable getPlacemarkTable() {
        return placemarkTable;
    }
    
    /**
     * @return The newly created control component.
     * @see #dispose
     */
    @Override
    protected JComponent createControl() {
        // Fills the table for whichever scene view is selected at this moment; with no view
        // selected the table area stays empty.
        refresh();
        return masterContent;
    }

    /**
     * Public entry point that reloads the table for the selected scene view; it is subject to the
     * same visibility check and skip flag as every other initComponent call.
     */
    public void refresh() {
        ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        initComponent(view);
    }

    /**
     * Called once a tool view (not an editor view) is no longer needed. The method is called exactly once for a given view
     * component. Implementers may clean up any resources here.
     *
     * @see #createControl
     */
    @Override
    public void dispose() {
        VisatApp.getApp().removeInternalFrameListener(ptListener);
        // Product node listeners were added per registered product in initComponent, so they are
        // removed per product of every cached view; a product registered in several views is
        // visited once per view.
        for (ProductSceneView view : contents.keySet()) {
            view.getRootLayer().removeListener(ptLayerListener);
            for (Product product : view.getSceneImage().getRegisteredProducts()) {
                product.removeProductNodeListener(productNodeListener);
            }
        }
        contents.clear();
        // Clearing the reference makes editPlacemark and removePlacemarks return early if a button
        // is still pressed after disposal.
        placemarkTable = null;
    }

    /**
     * Called when the view becomes hidden by an external source.
     * Switches the active interactor back to the selection tool.
     */    
    public void componentHidden(){
        // Scans the activator's commands for the one with ID selectTool and takes its interactor;
        // if several commands carried that ID, the last one found would be used.
        Interactor selectionInteractor = null;           
        Command[] commands = VisatActivator.getInstance().getCommands();
        for (Command command : commands) {
                if ("selectTool".equals(command.getCommandID())) {
                        ToolCommand toolCommand = (ToolCommand) command;
                        selectionInteractor = toolCommand.getInteractor();
                }
        }                      
        // Activating the selection interactor leaves no drawing tool from this panel armed while
        // the panel is hidden.
        VisatApp.getApp().setActiveInteractor(selectionInteractor);                      
    } 
   

    /**
     * Acts on the first selected row only. Placemarks are edited in a dialog chosen by their
     * descriptor type, and vector data nodes are handed to the layer editor action; any other node
     * type is ignored.
     */
    private void editPlacemark() {
        if (getPlacemarkTable() == null) {
            return;
        }

        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable().getModel();

        int[] rowIndexes = getPlacemarkTable().getTable().getSelectedRows();


        if (rowIndexes.length > 0) {

            // The selected view row is used as a model row directly; this matches because no row
            // sorter is set on the table here.
            ProductNode activeNode = ptm.get(rowIndexes[0]);

            if (activeNode instanceof Placemark) {

                Placemark activePlacemark = (Placemark) activeNode;

                Guardian.assertNotNull("activePlacemark", activePlacemark);



                // The ground photo descriptor is tested first, then the text descriptor; any other
                // placemark descriptor falls through to the generic placemark dialog.
                if (activePlacemark.getPlacemarkDescriptor() instanceof AnnotationGroundPhotoDescriptor) {
                    GroundPhotoPlacemarkDialog.showEditPlacemarkDialog(getPaneWindow(),
                            activePlacemark.getProduct(),
                            activePlacemark,
                            (AnnotationGroundPhotoDescriptor) activePlacemark.getPlacemarkDescriptor());
                } else if (activePlacemark.getPlacemarkDescriptor() instanceof AnnotationTextDescriptor) {
                    AnnotationTextPlacemarkDialog.showEditPlacemarkDialog(getPaneWindow(),
                            activePlacemark.getProduct(),
                            activePlacemark,
                            (AnnotationTextDescriptor) activePlacemark.getPlacemarkDescriptor());
                } else {
                    if (org.esa.beam.visat.toolviews.placemark.PlacemarkDialog.showEditPlacemarkDialog(getPaneWindow(),
                                activePlacemark.getProduct(),
                                activePlacemark,
                                activePlacemark.getPlacemarkDescriptor())) {
                    }
                }
            } else if (activeNode instanceof VectorDataNode) {
                OpenLayerEditorAction o = new OpenLayerEditorAction();
                // The node itself is passed as the event source and its name as the action
                // command, which is how the layer editor action receives the node to edit.
                o.actionPerformed(new ActionEvent(activeNode, 0, activeNode.getName()));
            }

        }


    }

    /**
     * Removes every selected node from whichever vector data group of the shown view contains it.
     * The model's row map is not touched by remove, so a row index read later in the loop still
     * maps to the node that row displayed; for example with rows 1 and 3 selected, deleting the
     * node of row 1 does not shift the node of row 3.
     */
    private void removePlacemarks() {
        if (getPlacemarkTable() == null) {
            return;
        }
        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable().getModel();
        int[] rowIndexes = getPlacemarkTable().getTable().getSelectedRows();
        Product product = null;
        for (int i = 0; i < rowIndexes.length; i++) {
            ProductNode p = ptm.get(rowIndexes[i]);
            // Only the product of the last removed node is kept; it becomes the selected product
            // node below.
            product = p.getProduct();
            ptm.remove(p);
        }
        // Stays null when no row was selected, in which case the product selection is left
        // unchanged.
        if (product != null) {
            VisatApp.getApp().setSelectedProductNode(product);
        }
        // Afterwards the selection tool is activated again, found the same way as in
        // componentHidden.
        Interactor selectionInteractor = null;           
        Command[] commands = VisatActivator.getInstance().getCommands();
        for (Command command : commands) {
                if ("selectTool".equals(command.getCommandID())) {
                        ToolCommand toolCommand = (ToolCommand) command;
                        selectionInteractor = toolCommand.getInteractor();
                }
        }                      
        VisatApp.getApp().setActiveInteractor(selectionInteractor);        
    }
    /**
     * One-shot flag: set by enableTemporarySkipRefresh and cleared by the next visible
     * initComponent call, which then does nothing else.
     */
    private Boolean skipRefresh = false;

    /**
     * Called by the table's row click just before it pushes a placemark selection into the scene
     * view, so that the next refresh, which that change may cause, does not replace the table and
     * drop its row selection.
     */
    public void enableTemporarySkipRefresh() {
        skipRefresh = true;
    }

    /**
     * Shows the table for the given view. The order is fixed: visibility check, one-shot skip,
     * clearing the table area, a null check, attaching listeners, then creating or refreshing the
     * cached table and installing it. Passing null leaves the table area empty, which the frame
     * listener uses when a frame closes or is deactivated.
     */
    public void initComponent(ProductSceneView view) {
        if (!isVisible()) {
            return;
        }

        // Because the visibility check comes first, a skip requested while the view is hidden
        // stays pending until the next call made while it is visible.
        if (skipRefresh) {
            skipRefresh = false;
            return;
        }

        // Cleared before the null check so that a null view leaves an empty table area rather than
        // the previous view's table.
        tableContent.removeAll();

        if (view == null) {
            return;
        }

        // Layer additions, removals and property or data changes in this view's layer tree now
        // also reach initComponent through PTLayerListener.
        view.getRootLayer().addListener(ptLayerListener);

        for (int i = 0; i < view.getSceneImage().getRegisteredProducts().length; i++) {

            ProductNodeListener list[] = view.getSceneImage().getRegisteredProducts()[i].getProductNodeListeners();
            boolean found = false;
            // Scans the product's current listeners so that productNodeListener is added at most
            // once per product, however often initComponent runs for the same view.
            for (int j = 0; j < list.length; j++) {
                if (list[j].equals(productNodeListener)) {
                    found = true;
                    break;
                }

            }

            if (!found) {
                view.getSceneImage().getRegisteredProducts()[i].addProductNodeListener(productNodeListener);
            }
        }


        PlacemarkTable content = contents.get(view);

        // First visit of a view builds and caches a new table; later visits rebuild that table's
        // model in place so the same component can be reused.
        if (content == null) {
            content = new PlacemarkTable(view, this);
            contents.put(view, content);
        } else {
            content.refresh();
        }
        placemarkTable = content;
        tableContent.add("Center", content);

        // The panel's UI is refreshed later on the event thread, after the table area has been
        // swapped and this event has finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                masterContent.updateUI();
            }
        });


    }

    /**
     * Scrollable JTable over the nodes of one scene view, plus mouse handling that mirrors a
     * clicked row into the scene view and a context menu for copying rows and viewing photos.
     */
    class PlacemarkTable extends JPanel {

        private boolean DEBUG = false;
        private ProductSceneView view = null;
        /**
         * Vector data groups of the view's products. Each PlacemarkTableModel.init replaces this
         * list, so it belongs to the model built most recently, and remove walks that list.
         */
        private List<ProductNodeGroup> list = new ArrayList<ProductNodeGroup>();
        /**
         * Row of the last mouse press, stored on the event thread once the press has been handled;
         * getLastSelectedRow exposes it.
         */
        private int selectedRow = 0;
        JTable table = null;
        AnnotationsToolView parentToolView;

        public PlacemarkTable(final ProductSceneView sceneView, AnnotationsToolView parentToolView) {
            // A grid of one row and any number of columns, so the single scroll pane added at the
            // end fills the whole panel.
            super(new GridLayout(1, 0));

            this.parentToolView = parentToolView;


            view = sceneView;

            table = new JTable(new PlacemarkTableModel(view));

            // The popup listener is attached before the selection listener below; both receive
            // every mouse event on the table.
            table.addMouseListener(new PopupListener(this));

            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

            table.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent me) {
                    // The point and the current selection bounds are captured during the press
                    // itself, while the work that uses them is deferred to run later on the event
                    // thread.
                    final Point pt = me.getPoint();

                    final int rowMin = table.getSelectionModel().getMinSelectionIndex();
                    final int rowMax = table.getSelectionModel().getMaxSelectionIndex();
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            // A click below the last row gives -1, for which the model's map holds
                            // no entry, so the node is null and neither type branch below runs.
                            selectedRow = table.rowAtPoint(pt);
                            ProductNode selectedProductNode = ((PlacemarkTableModel) table.getModel()).get(selectedRow);

                            VisatApp.getApp().setSelectedProductNode(selectedProductNode);

                            if (selectedProductNode instanceof Placemark) {

                                Product product = selectedProductNode.getProduct();
                                Placemark p = (Placemark) selectedProductNode;

                                // Arms the one-shot skip before selecting placemarks, so the
                                // refresh that this selection may trigger does not rebuild the
                                // table.
                                parentToolView.enableTemporarySkipRefresh();
                                VisatApp.getApp().getSelectedProductSceneView().selectPlacemarks(p.getPlacemarkDescriptor().getPlacemarkGroup(product), new Placemark[]{p});

                                // Restores the selection range captured at the press; for example
                                // with rows 2 to 4 selected before the click, rows 2 to 4 are
                                // selected again after the scene view has changed its own
                                // selection.
                                table.getSelectionModel().setSelectionInterval(rowMin, rowMax);

                                System.out.println("Selecting placemark " + p);
                            } else if (selectedProductNode instanceof VectorDataNode) {
                                VectorDataNode v = (VectorDataNode) selectedProductNode;

                                VisatApp.getApp().getSelectedProductSceneView().selectVectorDataLayer(v);
                                ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
                                // The layer for the vector node is found by the node's name below
                                // the layer of its product, and is then made the view's selected
                                // layer.
                                Layer parentLayer = view.getSceneImage().getParentProductLayer(selectedProductNode.getProduct());
                                Layer vectorLayer = view.getSceneImage().getLayerByName(parentLayer, v.getName());                                
                                view.setSelectedLayer(vectorLayer);
                                
                                // For annotation collections the application's point, line,
                                // polyline and polygon drawing commands are enabled.
                                if (v.getCollectionType().equals("annotation")) {                                                                        
                                    LDatApp.getApp().getCommandManager().getCommand("drawPointTool").setEnabled(true);
                                    LDatApp.getApp().getCommandManager().getCommand("drawLineTool").setEnabled(true);
                                    LDatApp.getApp().getCommandManager().getCommand("drawPolylineTool").setEnabled(true);
                                    LDatApp.getApp().getCommandManager().getCommand("drawPolygonTool").setEnabled(true);
                                }

                            }
                            if (selectedProductNode instanceof Mask) {
                            }
                        }
                    });

                }
            });

            //Create the scroll pane and add the table to it.
            JScrollPane scrollPane = new JScrollPane(table);

            //Add the scroll pane to this panel.
            add(scrollPane);

        }

        public int getLastSelectedRow() {
            return selectedRow;
        }

        public PlacemarkTableModel getModel() {
            return (PlacemarkTableModel) table.getModel();
        }

        public JTable getTable() {
            return table;
        }

        /**
         * The model is always rebuilt, which also replaces list, and installed on the table.
         */
        public void refresh() {
            // The model is always rebuilt, which also replaces list, and installed on the table.
            // The selection is restored only when the view has a selected layer.
            PlacemarkTableModel model = new PlacemarkTableModel(view);
            table.setModel(model);
            // The selection is restored only when the view has a selected layer.
            Layer layer = view.getSelectedLayer();
            if (layer != null) {

                // Rows are matched to the layer by node name; if the selected layer's name equals
                // the name of the node in row 2, row 2 becomes selected, and with no match the
                // table is left without selection.
                int row = model.getIndexOf(layer.getName());
                if (row != -1) {
                    ListSelectionModel selectionModel = table.getSelectionModel();
                    selectionModel.setSelectionInterval(row, row);
                }
            }
            VisatApp.getApp().updateState();
        }

        /**
         * Class that provides the popup menu on the table.
         *
         */
        private class PopupListener extends MouseAdapter {

            PlacemarkTable parent = null;

            public PopupListener(PlacemarkTable placemarkTable) {                
                this.parent = placemarkTable;
            }

            public void mousePressed(MouseEvent e) {
                action(e);
            }

            public void mouseReleased(MouseEvent e) {
                action(e);
            }

            public void mouseClicked(MouseEvent e) {
                action(e);
            }

            private void action(MouseEvent e) {

                if (e.isPopupTrigger()) {

                    System.out.println(e.getSource());
                    // The menu is only shown while at least one row is selected.
                    if (parent.getTable().getSelectedRowCount() > 0) {
                        JPopupMenu popupMenu = new JPopupMenu();
                        JMenuItem menuItem = new JMenuItem("Copy selected data to clipboard");
                        menuItem.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent actionEvent) {                                
                                // Writes one line per selected row with cell values separated by
                                // tabs; a row showing P1, Pin, 45.2, 7.1 and A becomes
                                // "P1\tPin\t45.2\t7.1\tA" followed by a newline.
                                StringWriter stringWriter = new StringWriter();
                                for (int row : parent.getTable().getSelectedRows()) {
                                    for (int col = 0; col < parent.getTable().getColumnCount(); col++) {
                                        stringWriter.write((col > 0 ? "\t" : "") + parent.getTable().getValueAt(row, col));
                                    }
                                    stringWriter.write("\n");
                                }
                                String text = stringWriter.toString();
                                // CRLF is replaced before lone CR so that a Windows line ending
                                // inside a label turns into one newline instead of two.
                                text = text.replaceAll("\r\n", "\n");
                                text = text.replaceAll("\r", "\n");                                
                                SystemUtils.copyToClipboard(text);
                            }
                        });

                        // Whether a View photo entry is offered depends only on the first selected
                        // row and on its placemark having a file descriptor.
                        ProductNode productNode = parent.getModel().get(parent.getTable().getSelectedRows()[0]);
                        if (productNode instanceof Placemark) {
                            final Placemark activePlacemark = (Placemark) productNode;
                            if (activePlacemark.getFileDescriptor() != null) {
                                JMenuItem viewPhotoItem = new JMenuItem("View photo");
                                viewPhotoItem.addActionListener(new ActionListener() {

                                    public void actionPerformed(ActionEvent actionEvent) {
                                        // Loads the image named by the placemark's file descriptor
                                        // with JAI's fileload operation and shows it in a 200 by
                                        // 200 dialog owned by the application window, scrollable
                                        // when the image is larger.
                                        PlanarImage image = JAI.create("fileload", activePlacemark.getFileDescriptor());
                                        JDialog frame = new JDialog((Window) VisatApp.getApp().getApplicationWindow());
                                        frame.setSize(new Dimension(200, 200));
                                        Container contentPane = frame.getContentPane();


                                        DisplayJAI display;
                                        display = new DisplayJAI(image);
                                        JScrollPane imageScrollPane = new JScrollPane(display);
                                        contentPane.add(imageScrollPane);

                                        frame.setVisible(true);
                                    }
                                });
                                popupMenu.add(viewPhotoItem);

                            }
                        }
                        popupMenu.add(menuItem);

                                                
                        // placemarkTable here is the tool view's currently shown table; the click
                        // point is converted into its coordinates so that the menu opens at the
                        // cursor.
                        Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), placemarkTable);                        
                        popupMenu.show(placemarkTable, point.x, point.y);
                    }

                }
            }
        }

        /**
         * Read-only snapshot of the view's nodes, taken when the model is built. Rows map to nodes
         * through indexData, and getValueAt derives the five columns from the node type:
         * placemarks show their role, position and label, and other nodes show Graphic, zeros and
         * their display name.
         */
        class PlacemarkTableModel extends AbstractTableModel {

            ProductSceneView view;
            private String[] columnNames = {
                "Product",
                "Type",
                "Lat",
                "Lon",
                "Label Name"
            };
            /**
             * Keys run from 0 to the row count minus one in the order nodes were accepted, so a
             * row number is also its key.
             */
            private HashMap<Integer, ProductNode> indexData = new HashMap<Integer, ProductNode>();

            public PlacemarkTableModel(ProductSceneView view) {
                this.view = view;
                init(view);
            }

            /**
             * Collects the vector data group of each product registered in the view, in
             * registration order, and accepts their nodes into indexData; a null view yields an
             * empty model.
             */
            private void init(ProductSceneView view) {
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
             * Removes the node from each group of list that contains it and logs every successful
             * removal at fine level.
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
             * Filters one group: vector data nodes whose collection type is not the annotation
             * type are left out, as are nodes named Spectre or GCPs. Accepted nodes get the next
             * free row; if three rows exist already, the next accepted node becomes row 3.
             */
            private void add(ProductNodeGroup pg) {

                String[] skip = {"Spectre", "GCPs"};
                for (int i = 0; i < pg.size(); i++) {
                    ProductNode p = pg.get(i);
                    boolean found = false;
                    
                    // show only annotation vector data nodes
                    if (p instanceof VectorDataNode) {
                        VectorDataNode vdn = (VectorDataNode)p;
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
                        // Using the current size as key keeps the keys consecutive whatever nodes
                        // are skipped.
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
             * Linear search returning the first row whose node name equals the given name, or -1
             * when no row matches.
             */
            public int getIndexOf(String name) {
                for (int i = 0; i < getRowCount(); i++) {
                    Object o = get(i).getName();
                    if (name.equals(o)) {
                        return i;
                    }
                }
                return -1;
            }

            /**
             * Returns null for a row that has no entry, such as -1 or a row past the end.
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
             * For placemarks, Lat and Lon come from the geo-position or show N/A when there is
             * none; other nodes show 0 in both columns.
             */
            public Object getValueAt(int row, int col) {
                ProductNode p = indexData.get(row);
                switch (col) {
                    case 0:
                        return p.getProduct().getName();
                    case 1:
                        if (p instanceof Placemark) {
                            return ((Placemark) p).getPlacemarkDescriptor().getRoleLabel();
                        } else if (p instanceof ProductNode) {
                            return "Graphic";
                        }
                        return null;
                    case 2:
                        if (p instanceof Placemark) {
                            if (((Placemark) p).getGeoPos() != null) {
                                return ((Placemark) p).getGeoPos().getLat();
                            }
                            return "N/A";
                        } else if (p instanceof ProductNode) {
                            return 0;
                        }
                        return null;
                    case 3:                        
                        if (p instanceof Placemark) {
                            if (((Placemark) p).getGeoPos() != null) {
                                return ((Placemark) p).getGeoPos().getLon();
                            }
                            return "N/A";
                        }  else if (p instanceof ProductNode) {
                            return 0;
                        }
                        return null;
                    case 4:
                        if (p instanceof Placemark) {
                            return ((Placemark) p).getLabel();
                        } else if (p instanceof ProductNode) {
                            return p.getDisplayName();
                        }
                        return null;
                    default:
                        return null;
                }
            }

            @Override
            public Class getColumnClass(int c) {
                // A column's class is taken from the value in row 0, so its renderer follows the
                // first row: a first placemark without geo-position makes Lat a String column, and
                // a first graphic makes it an Integer column.
                return getValueAt(0, c).getClass();
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                // Product and Type cannot be edited; edits in the other columns reach setValueAt,
                // which only fires a cell-updated event, so the cell redisplays the node's current
                // value.
                if (col < 2) {
                    return false;
                }
                return true;
            }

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

            /**
             * Prints every cell row by row to standard output; only reached while DEBUG is true.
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
     * Rebuilds the table for the selected view when a node is added, or changed in any property
     * other than sourceImage; data changes and removals do not trigger a rebuild here.
     */
    class PlacemarkTableProductNodeListener implements ProductNodeListener {

        public void nodeAdded(ProductNodeEvent event) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());

        }

        public void nodeChanged(ProductNodeEvent event) {
            if (!event.getPropertyName().equals("sourceImage")) {
                initComponent(VisatApp.getApp().getSelectedProductSceneView());
            }
        }

        public void nodeDataChanged(ProductNodeEvent event) {
        }

        public void nodeRemoved(ProductNodeEvent event) {
        }
    }

    /**
     * Any layer property, data, addition or removal event rebuilds the table for the currently
     * selected view, not for the view the layer belongs to.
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

    /**
     * Activation, opening, iconifying and deiconifying reload the table for the selected view,
     * while closing, closed and deactivation clear the table area by passing null.
     */
    class PTInternalFrameListener implements InternalFrameListener {

        public void internalFrameActivated(InternalFrameEvent e) {
            initComponent(VisatApp.getApp().getSelectedProductSceneView());

        }

        public void internalFrameClosed(InternalFrameEvent e) {
            // When the closed frame holds a scene view, its layer listener is detached and its
            // cached table dropped; placemarkTable is cleared only when it was that view's table.
            Container pane = e.getInternalFrame().getContentPane();
            if (pane instanceof ProductSceneView) {
                ((ProductSceneView) pane).getRootLayer().removeListener(ptLayerListener);
                PlacemarkTable removed = contents.remove(pane);
                if (removed != null && removed == placemarkTable) {
                    placemarkTable = null;
                }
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
}
