/*
 * Choosing an attribute reads every feature of the layer set by setLayer and lists its distinct
 * non-null values: numbers come first in numeric order, with whole ones shown as longs, then texts
 * in sorted order. A read failure shows its message in the status line. Each insertion replaces
 * the selection, with a space before it unless the query is empty or already ends in one. Inserted
 * texts double their single quotes so each stays one CQL string, and clearQueryText empties both
 * the query and the status.
 */
package org.geotools.gui.swing.filter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.geotools.feature.FeatureIterator;
import org.geotools.filter.text.cql2.CQL;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.map.MapLayer;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

/**
 * Stand-in for GeoTools' query builder panel: the layer's attributes, the values of the chosen
 * attribute and the CQL operators, each put into the query text by a click (values by a double
 * click, texts quoted). getQueryText checks the text with the CQL parser and says below whether
 * it is valid.
 */
public class JCQLFilterPanel extends JPanel {

    private static final String[] OPERATORS = {"=", "<>", "<", ">", "<=", ">=", "LIKE", "BETWEEN", "IN (",
            "IS NULL", "AND", "OR", "NOT", "(", ")", ","};

    private final DefaultListModel<String> attributes = new DefaultListModel<String>();
    private final DefaultListModel<Object> values = new DefaultListModel<Object>();
    private final JList<String> attributeList = new JList<String>(attributes);
    private final JList<Object> valueList = new JList<Object>(values);
    private final JTextArea queryText = new JTextArea(4, 40);
    private final JLabel status = new JLabel(" ");
    private MapLayer layer;

    public JCQLFilterPanel() {
        super(new BorderLayout(4, 4));
        JPanel operators = new JPanel(new GridLayout(4, 4, 2, 2));
        for (final String op : OPERATORS) {
            JButton button = new JButton(op);
            button.addActionListener(e -> insert(op));
            operators.add(button);
        }
        attributeList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && attributeList.getSelectedValue() != null) {
                showValues(attributeList.getSelectedValue());
            }
        });
        attributeList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (attributeList.getSelectedValue() != null) {
                    insert(attributeList.getSelectedValue());
                }
            }
        });
        valueList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Object value = valueList.getSelectedValue();
                if (e.getClickCount() == 2 && value != null) {
                    insert(value instanceof Number ? value.toString() : "'" + value.toString().replace("'", "''") + "'");
                }
            }
        });
        JPanel lists = new JPanel(new GridLayout(1, 3, 4, 4));
        lists.add(titled(new JScrollPane(attributeList), "Attributes"));
        lists.add(titled(operators, "Operators"));
        lists.add(titled(new JScrollPane(valueList), "Values"));
        queryText.setLineWrap(true);
        add(lists, BorderLayout.NORTH);
        add(titled(new JScrollPane(queryText), "Query (CQL)"), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
    }

    private static JPanel titled(java.awt.Component component, String title) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(title));
        panel.add(component);
        return panel;
    }

    /** Lists the attributes of the layer's features, the geometry left out. */
    public void setLayer(MapLayer layer) {
        this.layer = layer;
        attributes.clear();
        values.clear();
        if (layer != null) {
            for (AttributeDescriptor descriptor : layer.getFeatureSource().getSchema().getAttributeDescriptors()) {
                if (!(descriptor instanceof GeometryDescriptor)) {
                    attributes.addElement(descriptor.getLocalName());
                }
            }
        }
    }

    private void showValues(String attribute) {
        values.clear();
        TreeSet<String> texts = new TreeSet<String>();
        TreeSet<Double> numbers = new TreeSet<Double>();
        try {
            FeatureIterator<SimpleFeature> features = layer.getFeatureSource().getFeatures().features();
            while (features.hasNext()) {
                Object value = features.next().getAttribute(attribute);
                if (value instanceof Number) {
                    numbers.add(((Number) value).doubleValue());
                } else if (value != null) {
                    texts.add(value.toString());
                }
            }
            features.close();
        } catch (IOException e) {
            status.setText(e.getMessage());
        }
        for (Double number : numbers) {
            values.addElement(number % 1 == 0 ? (Object) number.longValue() : number);
        }
        for (String text : texts) {
            values.addElement(text);
        }
    }

    private void insert(String part) {
        String text = queryText.getText();
        queryText.replaceSelection((text.isEmpty() || text.endsWith(" ") ? "" : " ") + part + " ");
        queryText.requestFocusInWindow();
    }

    /** The query typed or built; the panel says below whether CQL reads it. */
    public String getQueryText() {
        String text = queryText.getText().trim();
        try {
            CQL.toFilter(text);
            status.setForeground(new Color(0, 128, 0));
            status.setText("Valid query");
        } catch (CQLException e) {
            status.setForeground(Color.RED);
            status.setText(e.getMessage());
        }
        return text;
    }

    public void clearQueryText() {
        queryText.setText("");
        status.setText(" ");
    }
}
