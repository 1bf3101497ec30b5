/*
 * Presets a modal OK/Cancel dialog from the product's scene size and a subset definition: spinners
 * for the region, a band list that selects each band the definition accepts, scale spinners from 1
 * to 1000 percent and a resampling choice. getProductSubsetDef reads the controls back into a new
 * definition, shrinking width and height so that the region ends inside the scene; with a scene
 * 100 pixels wide, start 90 and width 50 give width 10.
 */
package org.esa.beam.framework.ui.product;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.esa.beam.framework.dataio.ProductSubsetDef;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.ModalDialog;

/**
 * Stand-in for the framework's subset dialog with resampling: the user chooses the pixel region,
 * the bands, the scale of each axis in percent and the resampling method.
 */
public class ProductSubsetDialogGeoRes extends ModalDialog {

    private final JSpinner x;
    private final JSpinner y;
    private final JSpinner width;
    private final JSpinner height;
    private final JList<String> bands;
    private final JSpinner scaleX = new JSpinner(new SpinnerNumberModel(100.0, 1.0, 1000.0, 5.0));
    private final JSpinner scaleY = new JSpinner(new SpinnerNumberModel(100.0, 1.0, 1000.0, 5.0));
    private final JComboBox<String> resMethod = new JComboBox<String>(new String[]{"Nearest", "Bilinear", "Bicubic"});

    /**
     * @param subsetDef the choice shown first: its region (null for all) and node names (null for all)
     */
    public ProductSubsetDialogGeoRes(Window parent, Product product, ProductSubsetDef subsetDef) {
        super(parent, "Subset and Resample - " + product.getName(), ID_OK_CANCEL, null);
        int w = product.getSceneRasterWidth();
        int h = product.getSceneRasterHeight();
        Rectangle region = subsetDef.getRegion() != null ? subsetDef.getRegion() : new Rectangle(w, h);
        x = new JSpinner(new SpinnerNumberModel(region.x, 0, w - 1, 1));
        y = new JSpinner(new SpinnerNumberModel(region.y, 0, h - 1, 1));
        width = new JSpinner(new SpinnerNumberModel(region.width, 1, w, 1));
        height = new JSpinner(new SpinnerNumberModel(region.height, 1, h, 1));
        bands = new JList<String>(product.getBandNames());
        List<Integer> selected = new ArrayList<Integer>();
        for (int i = 0; i < product.getNumBands(); i++) {
            if (subsetDef.isNodeAccepted(product.getBandAt(i).getName())) {
                selected.add(i);
            }
        }
        bands.setSelectedIndices(selected.stream().mapToInt(Integer::intValue).toArray());
        scaleX.setValue((double) subsetDef.getScaleX());
        scaleY.setValue((double) subsetDef.getScaleY());
        resMethod.setSelectedIndex(subsetDef.getResMethod());

        JPanel fields = new JPanel(new GridLayout(0, 2, 6, 4));
        addField(fields, "Scene start X:", x);
        addField(fields, "Scene start Y:", y);
        addField(fields, "Width:", width);
        addField(fields, "Height:", height);
        addField(fields, "Scale X (%):", scaleX);
        addField(fields, "Scale Y (%):", scaleY);
        addField(fields, "Resampling:", resMethod);
        JScrollPane bandList = new JScrollPane(bands);
        bandList.setBorder(BorderFactory.createTitledBorder("Bands"));
        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.add(fields, BorderLayout.CENTER);
        content.add(bandList, BorderLayout.EAST);
        setContent(content);
    }

    private static void addField(JPanel panel, String label, java.awt.Component field) {
        panel.add(new JLabel(label));
        panel.add(field);
    }

    /** The subset chosen: the region, clipped to the scene, the selected bands, scale and method. */
    public ProductSubsetDef getProductSubsetDef() {
        ProductSubsetDef subsetDef = new ProductSubsetDef();
        int x0 = (Integer) x.getValue();
        int y0 = (Integer) y.getValue();
        SpinnerNumberModel w = (SpinnerNumberModel) width.getModel();
        SpinnerNumberModel h = (SpinnerNumberModel) height.getModel();
        subsetDef.setRegion(x0, y0, Math.min((Integer) w.getValue(), (Integer) w.getMaximum() - x0),
                Math.min((Integer) h.getValue(), (Integer) h.getMaximum() - y0));
        subsetDef.setNodeNames(bands.getSelectedValuesList().toArray(new String[0]));
        subsetDef.setScale(((Number) scaleX.getValue()).floatValue(), ((Number) scaleY.getValue()).floatValue());
        subsetDef.setResMethod(resMethod.getSelectedIndex());
        return subsetDef;
    }
}
