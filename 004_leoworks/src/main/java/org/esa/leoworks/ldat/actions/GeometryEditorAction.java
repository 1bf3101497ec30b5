/*
 * Lets the user rewrite the geometries of a vector data node as text. actionPerformed lists each
 * feature's default geometry as a line of well-known text in a modal dialog. On OK, setGeometries
 * parses every non-blank line into a new feature of the node's feature type and puts these in
 * place of the old features. A parse error is shown in an error dialog instead.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.ModalDialog;
import org.esa.beam.visat.VisatApp;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.opengis.feature.simple.SimpleFeature;

/**
 * Edits the geometries of the vector data node that is the event's source: one geometry a line,
 * as well-known text in the node's model coordinates. OK puts the lines' geometries in place of
 * the node's features.
 */
public class GeometryEditorAction implements ActionListener {

    public void actionPerformed(ActionEvent e) {
        // The event's source must be the VectorDataNode itself; any other source fails this cast.
        VectorDataNode node = (VectorDataNode) e.getSource();
        StringBuilder text = new StringBuilder();
        for (Object feature : node.getFeatureCollection().toArray()) {
            // A JTS geometry prints as well-known text, so each feature becomes one line that
            // WKTReader can read back.
            text.append(((SimpleFeature) feature).getDefaultGeometry()).append('\n');
        }
        JTextArea area = new JTextArea(text.toString());
        JScrollPane scrollPane = new JScrollPane(area);
        scrollPane.setPreferredSize(new Dimension(500, 200));
        ModalDialog dialog = new ModalDialog(VisatApp.getApp().getApplicationWindow(), "Geometries of " + node.getName(),
                scrollPane, ModalDialog.ID_OK | ModalDialog.ID_CANCEL, null);
        if (dialog.show() == ModalDialog.ID_OK) {
            try {
                setGeometries(node, area.getText());
            } catch (ParseException ex) {
                VisatApp.getApp().showErrorDialog("Geometry not readable: " + ex.getMessage());
            }
        }
    }

    /** Puts the geometries of the well-known text lines in place of the node's features. */
    static void setGeometries(VectorDataNode node, String text) throws ParseException {
        // Every line is parsed before any feature is removed, so a ParseException thrown here
        // leaves the node's features as they were.
        List<SimpleFeature> features = new ArrayList<SimpleFeature>();
        for (String line : text.split("\n")) {
            // Blank lines, such as the one the trailing newline leaves, add no feature.
            if (!line.trim().isEmpty()) {
                Geometry geometry = new WKTReader().read(line);
                SimpleFeatureBuilder builder = new SimpleFeatureBuilder(node.getFeatureType());
                // Only the geometry attribute is set; any other attributes of the feature type are
                // left unset.
                builder.set(node.getFeatureType().getGeometryDescriptor().getLocalName(), geometry);
                features.add(builder.buildFeature(null));
            }
        }
        // Removal walks a snapshot array, so the collection is not iterated while it shrinks.
        for (Object feature : node.getFeatureCollection().toArray()) {
            node.getFeatureCollection().remove(feature);
        }
        for (SimpleFeature feature : features) {
            node.getFeatureCollection().add(feature);
        }
        // One change event follows both the removal and the additions.
        node.fireFeaturesChanged();
    }
}
