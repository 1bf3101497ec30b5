package org.esa.beam.visat.toolviews.placemark;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.TableColumnModel;

import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.datamodel.ProductNodeListenerAdapter;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.VisatApp;

/**
 * Stand-in for the host's placemark manager: a table of the placemarks of one kind of the product
 * of the selected scene view, with buttons to add, copy, edit and remove them and to copy the
 * selected rows (all rows when none is selected) to the clipboard as tab-separated text.
 */
public class PlacemarkManagerToolView extends AbstractToolView {

    private final PlacemarkDescriptor placemarkDescriptor;
    private final TableModelFactory tableModelFactory;
    private final JTable table = new JTable();
    private Product product;

    private final ProductNodeListenerAdapter productListener = new ProductNodeListenerAdapter() {
        @Override
        public void nodeAdded(ProductNodeEvent event) {
            nodeChanged(event);
        }

        @Override
        public void nodeRemoved(ProductNodeEvent event) {
            nodeChanged(event);
        }

        @Override
        public void nodeChanged(ProductNodeEvent event) {
            if (event.getSourceNode() instanceof Placemark
                    && ((Placemark) event.getSourceNode()).getPlacemarkDescriptor() == placemarkDescriptor) {
                updateUIState();
            }
        }
    };

    public PlacemarkManagerToolView(PlacemarkDescriptor placemarkDescriptor, TableModelFactory tableModelFactory) {
        this.placemarkDescriptor = placemarkDescriptor;
        this.tableModelFactory = tableModelFactory;
        VisatApp.getApp().addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameActivated(InternalFrameEvent e) {
                ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
                setProduct(view != null ? view.getProduct() : null);
            }
        });
    }

    @Override
    protected JComponent createControl() {
        JPanel buttons = new JPanel(new GridLayout(0, 1, 2, 2));
        addButton(buttons, "New", () -> newPin());
        addButton(buttons, "Copy", () -> copyActivePlacemark());
        addButton(buttons, "Edit", () -> editActivePin());
        addButton(buttons, "Remove", () -> removeSelectedPins());
        addButton(buttons, "Copy to clipboard", () -> SystemUtils.copyToClipboard(getTableText()));
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        JPanel control = new JPanel(new BorderLayout(4, 4));
        control.add(new JScrollPane(table), BorderLayout.CENTER);
        control.add(east, BorderLayout.EAST);
        Component south = getSouthExtension();
        if (south != null) {
            control.add(south, BorderLayout.SOUTH);
        }
        ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
        setProduct(view != null ? view.getProduct() : null);
        return control;
    }

    private static void addButton(JPanel panel, String text, final Runnable runnable) {
        JButton button = new JButton(text);
        button.addActionListener(e -> runnable.run());
        panel.add(button);
    }

    /** A component shown below the table, or null. */
    protected Component getSouthExtension() {
        return null;
    }

    /** Sets the renderers of the table's columns; the host's defaults here. */
    protected void addCellRenderer(TableColumnModel columnModel) {
    }

    public Product getProduct() {
        return product;
    }

    /** Shows the placemarks of the product, or none for null. */
    public void setProduct(Product product) {
        if (this.product != null) {
            this.product.removeProductNodeListener(productListener);
        }
        this.product = product;
        if (product != null) {
            product.addProductNodeListener(productListener);
        }
        table.setModel(tableModelFactory.createTableModel(placemarkDescriptor, product, null, null));
        addCellRenderer(table.getColumnModel());
        updateUIState();
    }

    /** Shows the placemarks again as they are now. */
    protected void updateUIState() {
        ((AbstractPlacemarkTableModel) table.getModel()).fireTableDataChanged();
    }

    public JTable getPlacemarkTable() {
        return table;
    }

    /** The placemark of the first selected row, or null. */
    public Placemark getSelectedPlacemarkFromTable() {
        int row = table.getSelectedRow();
        return row >= 0 ? ((AbstractPlacemarkTableModel) table.getModel()).getPlacemarkAt(row) : null;
    }

    /** Appends "_2", "_3" … to the placemark's name while another placemark of its group has it. */
    public void makePlacemarkNameUnique(Placemark placemark) {
        ProductNodeGroup<Placemark> group = placemarkDescriptor.getPlacemarkGroup(placemark.getProduct());
        String name = placemark.getName();
        for (int n = 2; group.get(name) != null && group.get(name) != placemark; n++) {
            name = placemark.getName() + "_" + n;
        }
        placemark.setName(name);
    }

    /** Edits the selected placemark in the host's placemark dialog. */
    public void editActivePin() {
        Placemark placemark = getSelectedPlacemarkFromTable();
        if (placemark != null && PlacemarkDialog.showEditPlacemarkDialog(getPaneWindow(), product, placemark,
                placemarkDescriptor)) {
            makePlacemarkNameUnique(placemark);
            updateUIState();
        }
    }

    /** Adds a placemark in the middle of the scene, once the placemark dialog accepts it. */
    public void newPin() {
        if (product == null) {
            return;
        }
        ProductNodeGroup<Placemark> group = placemarkDescriptor.getPlacemarkGroup(product);
        String name = "placemark_" + (group.getNodeCount() + 1);
        Placemark placemark = new Placemark(name, name, new PixelPos(product.getSceneRasterWidth() / 2f,
                product.getSceneRasterHeight() / 2f), placemarkDescriptor);
        if (PlacemarkDialog.showEditPlacemarkDialog(getPaneWindow(), product, placemark, placemarkDescriptor)) {
            group.add(placemark);
            makePlacemarkNameUnique(placemark);
        }
    }

    /** Adds a copy of the selected placemark at the same pixel. */
    public void copyActivePlacemark() {
        Placemark placemark = getSelectedPlacemarkFromTable();
        if (placemark != null) {
            Placemark copy = new Placemark(placemark.getName(), placemark.getLabel(), placemark.getPixelPos(),
                    placemarkDescriptor);
            copy.setFileDescriptor(placemark.getFileDescriptor());
            placemarkDescriptor.getPlacemarkGroup(product).add(copy);
            makePlacemarkNameUnique(copy);
        }
    }

    /** Removes the placemarks of the selected rows from their group. */
    public void removeSelectedPins() {
        AbstractPlacemarkTableModel model = (AbstractPlacemarkTableModel) table.getModel();
        int[] rows = table.getSelectedRows();
        Placemark[] placemarks = new Placemark[rows.length];
        for (int i = 0; i < rows.length; i++) {
            placemarks[i] = model.getPlacemarkAt(rows[i]);
        }
        for (Placemark placemark : placemarks) {
            placemarkDescriptor.getPlacemarkGroup(product).remove(placemark);
        }
    }

    /** The column names and the selected rows, or all rows when none is selected, tab-separated. */
    public String getTableText() {
        StringBuilder text = new StringBuilder();
        for (int column = 0; column < table.getColumnCount(); column++) {
            text.append(column > 0 ? "\t" : "").append(table.getColumnName(column));
        }
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < (rows.length > 0 ? rows.length : table.getRowCount()); i++) {
            text.append('\n');
            for (int column = 0; column < table.getColumnCount(); column++) {
                text.append(column > 0 ? "\t" : "").append(table.getValueAt(rows.length > 0 ? rows[i] : i, column));
            }
        }
        return text.append('\n').toString();
    }
}
