/*
 * Shows a feature's attributes in a table inside a scroll pane that fills a frame, which is
 * disposed on close. Every constructor ends in initialize, which builds the content pane and the
 * scroll pane. The table itself is only created on the first UpdateTable call, which also puts it
 * in the scroll pane, so until then the frame shows an empty scroll pane. Each lazy getter creates
 * its component once and returns the same instance afterwards.
 */
package org.esa.leoworks.ldat.commands.processing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import org.esa.leoworks.ldat.LWi18nSupport;

@SuppressWarnings({ "deprecation" })
public class SimpleFeatureInfoUI extends JFrame {

    private static final long serialVersionUID = 1L;

    // UI content
    private JPanel jContentPane = null;

    private JScrollPane jScrollPaneFeatureAttributes = null;
    private JTable jTableFeatureAttributes = null;

    // model for the table
    private GTSimpleFeatureTableModel model;

    public SimpleFeatureInfoUI() throws HeadlessException {
        super();
        initialize();
    }


    // The stored model only reaches a table if UpdateTable is called, and that call replaces it
    // with its own argument.
    public SimpleFeatureInfoUI(final GTSimpleFeatureTableModel tableModel) {
        super();
        model = tableModel;
        initialize();
    }


    public SimpleFeatureInfoUI(final GraphicsConfiguration gc) {
        super(gc);
        initialize();
    }


    public SimpleFeatureInfoUI(final String title) throws HeadlessException {
        super(title);
        initialize();
    }


    public SimpleFeatureInfoUI(final String title, final GraphicsConfiguration gc) {
        super(title, gc);
        initialize();
    }


    /**
     * This method initializes this
     */
    private void initialize() {

        this.setSize(320, 350);
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setLayout(new BorderLayout());

        this.setContentPane(getJContentPane());
        // The title text is looked up through LWi18nSupport by key.
        this.setTitle(LWi18nSupport.i18n_str("fa1012c2"));
    }


    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            // A null constraint places the scroll pane in the BorderLayout centre, so it fills the
            // panel.
            jContentPane.add(getJScrollPaneFeatureAttributes(), null);
        }
        return jContentPane;
    }


    /**
     * This method initializes jScrollPaneFeatureAttributes
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPaneFeatureAttributes() {
        if (jScrollPaneFeatureAttributes == null) {
            jScrollPaneFeatureAttributes = new JScrollPane();
            jScrollPaneFeatureAttributes.setBounds(new Rectangle(4, 10, 304, 310));
            jScrollPaneFeatureAttributes.setBorder(BorderFactory.createLineBorder(Color.black, 1));
            // Both scroll bars stay visible even when the whole table fits.
            jScrollPaneFeatureAttributes.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
            jScrollPaneFeatureAttributes.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            jScrollPaneFeatureAttributes.setViewportBorder(BorderFactory.createLineBorder(Color.darkGray, 2));
        }
        return jScrollPaneFeatureAttributes;
    }


    /**
     * This method initializes jTableFeatureAttributes
     *
     * @return javax.swing.JTable
     */
    private JTable getJTableFeatureAttributes() {
        if (jTableFeatureAttributes == null) {
            jTableFeatureAttributes = new JTable(model);
            jTableFeatureAttributes.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        return jTableFeatureAttributes;
    }


    /**
     * Just fill the table model given a new feature
     *
     * @param newModel
     *            table model for feature properties
     */
    public void UpdateTable(final GTSimpleFeatureTableModel newModel) {
        model = newModel;
        // On the first call, the getter builds the table from the previously stored model,
        // possibly null, and setModel then swaps in newModel; later calls reuse that same table.
        getJTableFeatureAttributes().setModel(model);
        jTableFeatureAttributes.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // This is the only place the table is put into the scroll pane, so nothing is shown before
        // the first update.
        getJScrollPaneFeatureAttributes().setViewportView(jTableFeatureAttributes);

    }

}
