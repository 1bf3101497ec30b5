/*
 * Exercises feature selection, the query and feature table tool views, feature info and attribute
 * editing. openTownsOverImage writes a shapefile of six towns once and shows it over a 200 × 120
 * image view. Each town's point sits at easting 500000 + 30·x and northing 5000000 − 30·y, from
 * the centre of its pixel rectangle in TOWNS, so tests aim the mouse at pixel positions and can
 * say which towns they hit. Before each test, selectTownsLayer removes any SelectionResults layer,
 * raises the view and selects the towns layer, and selected() later reads the towns back from a
 * new SelectionResults layer. The table model and CQL tests work on feature collections of their
 * own, without the view.
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.bc.ceres.glayer.Layer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.leoworks.toolviews.featureattributeedit.FeatureAttributeEditToolView;
import org.esa.leoworks.toolviews.featureattributeedit.util.SimpleFeatureAttributeEditor;
import org.esa.leoworks.toolviews.featureinfo.FeatureInfoToolView;
import org.esa.leoworks.toolviews.featuretable.FeatureTableToolView;
import org.esa.leoworks.toolviews.featuretable.util.FeatureCollectionTableModel;
import org.esa.leoworks.toolviews.query.QueryToolView;
import org.esa.leoworks.toolviews.vector.process.ShapefileFeaturesTest;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.filter.text.cql2.CQL;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.referencing.CRS;
import org.jdesktop.swingx.JXTable;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Feature selection, the feature table, the query window and feature info on a shapefile of six
 * towns (NAME, POP) shown over a UTM image view.
 */
public class FeatureInspectionTest {

    /** Name, population and pixel rectangle (x, y, width, height) of each town, a point at its centre. */
    private static final Object[][] TOWNS = {{"Alba", 150, 10, 10, 30, 20}, {"Arad", 80, 60, 15, 25, 25},
            {"Bacau", 300, 110, 10, 30, 30}, {"Anina", 120, 20, 60, 30, 30}, {"Cluj", 500, 80, 70, 40, 30},
            {"Deva", 60, 150, 60, 30, 40}};

    /**
     * Started once for the class and shared by all tests.
     */
    private static LDatApp app;
    /**
     * Temporary directory holding the written shapefiles and the saved query result.
     */
    private static File dir;
    /**
     * The image view the towns are shown over; most tests send their mouse events to it.
     */
    private static ProductSceneView view;
    /**
     * The towns' layer in that view, found by the name of the shapefile product's first feature
     * data node.
     */
    private static Layer towns;

    @BeforeClass
    public static void openTownsOverImage() throws Exception {
        app = TestApp.start();
        dir = Files.createTempDirectory("towns").toFile();
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("towns");
        // The true flag forces longitude-first axis order, so a point's x coordinate is its
        // easting.
        builder.setCRS(CRS.decode("EPSG:32633", true));
        builder.add("the_geom", Point.class);
        builder.add("NAME", String.class);
        builder.add("POP", Integer.class);
        SimpleFeatureType type = builder.buildFeatureType();
        DefaultFeatureCollection features = FeatureCollections.newCollection();
        SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(type);
        GeometryFactory factory = new GeometryFactory();
        for (Object[] t : TOWNS) {
            // The centre of the town's rectangle, e.g. Alba (10, 10, 30, 20) gives (25, 20).
            double x = (Integer) t[2] + (Integer) t[4] / 2.0, y = (Integer) t[3] + (Integer) t[5] / 2.0;
            // 30 m per pixel from easting 500000 and northing 5000000, with northing falling as
            // rows go down; Alba lands at (500750, 4999400).
            featureBuilder.add(factory.createPoint(new Coordinate(500000 + 30 * x, 5000000 - 30 * y)));
            featureBuilder.add(t[0]);
            featureBuilder.add(t[1]);
            features.add(featureBuilder.buildFeature(null));
        }
        view = TestApp.showView(TestApp.product("townsImage", 200, 120, true));
        Product shapefile = TestApp.openShapefile(ShapefileFeaturesTest.write(new File(dir, "towns.shp"), type, features),
                "showImageView");
        towns = TestApp.waitFor(() -> TestApp.layer(view, shapefile.getFeatureDataGroup().get(0).getName()));
        assertNotNull("towns shown", towns);
    }

    /** The view on top with the towns layer selected and no selection shown. */
    @Before
    public void selectTownsLayer() throws Exception {
        TestApp.onEdt(() -> {
            // A selection left by an earlier test would let selected() return stale towns at once.
            Layer old = TestApp.layer(view, "SelectionResults");
            if (old != null) {
                view.getSceneImage().remove(old);
            }
            // The view's frame is raised and selected so this view is the selected one again after
            // tests that open other views.
            JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, view);
            frame.toFront();
            frame.setSelected(true);
            view.setSelectedLayer(towns);
            return null;
        });
    }

    /**
     * A TreeSet makes the comparison independent of feature order; duplicate names would merge
     * into one.
     */
    private static TreeSet<String> names(FeatureCollection<SimpleFeatureType, SimpleFeature> features) {
        TreeSet<String> names = new TreeSet<String>();
        for (Object feature : features.toArray()) {
            names.add((String) ((SimpleFeature) feature).getAttribute("NAME"));
        }
        return names;
    }

    /** The towns the yellow selection layer shows. */
    private static TreeSet<String> selected() throws Exception {
        // Polls for the selection layer and fails the assertion if none appears.
        Layer selection = TestApp.waitFor(() -> TestApp.layer(view, "SelectionResults"));
        assertNotNull("selection shown", selection);
        return names(((FeatureDataLayer) selection).getMapLayer().getFeatureSource().getFeatures());
    }

    private static void mouse(int id, double pixelX, double pixelY) {
        mouse(view, id, pixelX, pixelY);
    }

    /** Sends a mouse event at the view position of an image pixel's centre. */
    private static void mouse(ProductSceneView view, int id, double pixelX, double pixelY) {
        // The image pixel's centre goes through the base-image-to-view transform and is truncated
        // to whole view pixels.
        Point2D p = view.getBaseImageToViewTransform().transform(new Point2D.Double(pixelX + 0.5, pixelY + 0.5), null);
        // Moves carry no button and a click count of 0; presses, drags, releases and clicks carry
        // button 1 down and a count of 1.
        view.getLayerCanvas().dispatchEvent(new MouseEvent(view.getLayerCanvas(), id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, (int) p.getX(), (int) p.getY(),
                id == MouseEvent.MOUSE_MOVED ? 0 : 1, false, MouseEvent.BUTTON1));
    }

    /** The table the tool view shows, once it has loaded the rows. */
    private static JXTable loadedTable(java.awt.Container control, int rows) throws Exception {
        // Polls until the control holds a JXTable whose row count matches, since the rows arrive
        // after the tool view shows.
        JXTable table = TestApp.waitFor(() -> {
            java.util.List<JXTable> tables = TestApp.components(control, JXTable.class);
            return !tables.isEmpty() && tables.get(0).getRowCount() == rows ? tables.get(0) : null;
        });
        assertNotNull(rows + " rows shown", table);
        return table;
    }

    @Test
    public void boxSelectsTheTownsItMeetsAndAClickTheTownUnderIt() throws Exception {
        // Box from pixel (5, 5) to (90, 45): Alba's centre (25, 20) and Arad's (72.5, 27.5) lie
        // inside, while Bacau at x 125 and Anina at y 75 lie outside.
        TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand("layerSelectFeatures").execute(null);
            mouse(MouseEvent.MOUSE_MOVED, 5, 5);
            mouse(MouseEvent.MOUSE_PRESSED, 5, 5);
            mouse(MouseEvent.MOUSE_DRAGGED, 90, 45);
            mouse(MouseEvent.MOUSE_RELEASED, 90, 45);
            return null;
        });
        assertEquals(new TreeSet<String>(Arrays.asList("Alba", "Arad")), selected());

        TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand("layerSelectFeatures").execute(null);
            // A click at (125, 25), Bacau's centre, replaces the selection with that town alone.
            mouse(MouseEvent.MOUSE_MOVED, 125, 25);
            mouse(MouseEvent.MOUSE_PRESSED, 125, 25);
            mouse(MouseEvent.MOUSE_RELEASED, 125, 25);
            mouse(MouseEvent.MOUSE_CLICKED, 125, 25);
            return null;
        });
        assertEquals(new TreeSet<String>(Arrays.asList("Bacau")), selected());

        TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand("layerClearSelectedFeatures").execute(null);
            return null;
        });
        // Clearing removes the selection layer itself, not only its features.
        assertEquals(null, TestApp.layer(view, "SelectionResults"));
    }

    @Test
    public void queryTypedSelectsAndSavesTheMatchingTowns() throws Exception {
        QueryToolView query = TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand(QueryToolView.ID).execute(null);
            return (QueryToolView) app.getPage().getToolView(QueryToolView.ID);
        });
        TestApp.onEdt(() -> {
            // Of the towns starting with A, Alba (150) and Anina (120) pass POP > 100, and Arad
            // (80) does not.
            TestApp.components(query.getControl(), JTextField.class).get(0).setText("POP > 100 AND NAME LIKE 'A%'");
            TestApp.button(query.getControl(), "Query").doClick();
            return null;
        });
        assertEquals(new TreeSet<String>(Arrays.asList("Alba", "Anina")), selected());
        loadedTable(query.getControl(), 2);

        // Queued because the save button opens a modal file chooser, which TestApp.choose answers
        // with a name lacking the extension; the saved file is result.shp.
        SwingUtilities.invokeLater(() -> TestApp.button(query.getControl(), "Save Query Result").doClick());
        TestApp.choose("", new File(dir, "result"));
        File saved = new File(dir, "result.shp");
        // The files are written after the dialog closes: read them back once they are complete.
        TreeSet<String> expected = new TreeSet<String>(Arrays.asList("Alba", "Anina"));
        // Any read error is taken to mean the files are incomplete, so null is returned and the
        // poll tries again.
        TreeSet<String> readBack = TestApp.waitFor(() -> {
            try {
                Product product = ProductIO.readProduct(saved);
                TreeSet<String> n = names(((FeatureData) product.getFeatureDataGroup().get(0)).getLayer().getFeatureSource().getFeatures());
                return n.equals(expected) ? n : null;
            } catch (Exception e) {
                return null;
            }
        });
        assertEquals(expected, readBack);
    }

    @Test
    public void aRowPickedAfterRefreshingAQuerySelectsThatRowsTown() throws Exception {
        QueryToolView query = TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand(QueryToolView.ID).execute(null);
            return (QueryToolView) app.getPage().getToolView(QueryToolView.ID);
        });
        TestApp.onEdt(() -> {
            TestApp.components(query.getControl(), JTextField.class).get(0).setText("NAME LIKE 'A%'");
            TestApp.button(query.getControl(), "Query").doClick();
            // Refresh is expected to bring back all six towns, with row 2 then holding the third
            // town, Bacau.
            TestApp.button(query.getControl(), "Refresh").doClick();
            return null;
        });
        JXTable table = loadedTable(query.getControl(), TOWNS.length);
        TestApp.onEdt(() -> {
            table.setRowSelectionInterval(2, 2);
            return null;
        });
        // An empty EDT task lets the events queued by the row selection run before the selection
        // is read.
        TestApp.onEdt(() -> null);
        assertEquals(new TreeSet<String>(Arrays.asList("Bacau")), selected());
        TestApp.onEdt(() -> TestApp.button(query.getControl(), "Clear").doClick());
    }

    @Test
    public void sortedTableSelectsTheRowsOwnTownAndCountsItsPopulation() throws Exception {
        FeatureTableToolView tableView = TestApp.onEdt(() -> {
            app.getCommandManager().getExecCommand(FeatureTableToolView.ID).execute(null);
            return (FeatureTableToolView) app.getPage().getToolView(FeatureTableToolView.ID);
        });
        JXTable table = loadedTable(tableView.getControl(), TOWNS.length);
        String firstName = TestApp.onEdt(() -> {
            // Sorting by column 3, POP, is expected to move a town other than Alba to row 0, so
            // selecting view row 0 shows whether the selection follows the sorted row.
            table.toggleSortOrder(3);
            table.setRowSelectionInterval(0, 0);
            return (String) table.getValueAt(0, 2);
        });
        assertFalse("sorting moved another town first", "Alba".equals(firstName));
        assertEquals(new TreeSet<String>(Arrays.asList(firstName)), selected());

        String statistics = TestApp.onEdt(() -> {
            // JXTable is itself a JTable, so the loop skips it and keeps the last plain JTable,
            // the field list, whose row 2 is then picked for statistics.
            JTable fields = null;
            for (JTable t : TestApp.components(tableView.getControl(), JTable.class)) {
                fields = t instanceof JXTable ? fields : t;
            }
            fields.setRowSelectionInterval(2, 2);
            return TestApp.components(tableView.getControl(), JTextArea.class).get(0).getText();
        });
        Object population = table.getValueAt(0, 3);
        // With one town selected the statistics count a single value, and its minimum is that
        // town's population printed with two decimals.
        assertTrue(statistics, statistics.contains("Count : 1") && statistics.contains("Min   : " + population + ".00"));
    }

    @Test
    public void editingASortedTableChangesTheRowsOwnFeature() throws Exception {
        FeatureCollection<SimpleFeatureType, SimpleFeature> features =
                ((FeatureData) view.getSelectedProduct().getFeatureDataGroup().get(0)).getLayer().getFeatureSource().getFeatures();
        JXTable table = TestApp.onEdt(() -> {
            // An editable model of its own over the features shown in the view, so an edit should
            // reach those very features.
            FeatureCollectionTableModel model = new FeatureCollectionTableModel(features);
            model.setEditable(true);
            return new JXTable(model);
        });
        assertNotNull(TestApp.waitFor(() -> table.getRowCount() == TOWNS.length ? table : null));
        String name = TestApp.onEdt(() -> {
            // Sorting twice by column 2, NAME, reorders the view; the name at view row 5 is read
            // in the same EDT task to learn which town the edit hit.
            table.toggleSortOrder(2);
            table.toggleSortOrder(2);
            table.setValueAt("111", 5, 3);
            return (String) table.getValueAt(5, 2);
        });
        for (Object feature : features.toArray()) {
            SimpleFeature town = (SimpleFeature) feature;
            // Only that town's POP becomes 111, stored as an Integer although typed as a string;
            // every other town must keep its population.
            assertEquals(town.getAttribute("NAME") + " population", name.equals(town.getAttribute("NAME")),
                    Integer.valueOf(111).equals(town.getAttribute("POP")));
        }
    }

    /** Points named as given with a Longitude of 20, 21, ..., with ids t.1, t.2, ... */
    private static DefaultFeatureCollection points(CoordinateReferenceSystem crs, String... names) {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("points");
        builder.setCRS(crs);
        builder.add("the_geom", Point.class);
        builder.add("NAME", String.class);
        builder.add("Longitude", Double.class);
        SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(builder.buildFeatureType());
        DefaultFeatureCollection features = FeatureCollections.newCollection();
        for (int i = 0; i < names.length; i++) {
            // Points 30 m apart along northing 5000000; a null name stays a null attribute.
            featureBuilder.add(new GeometryFactory().createPoint(new Coordinate(500000 + 30 * i, 5000000)));
            featureBuilder.add(names[i]);
            featureBuilder.add(20.0 + i);
            features.add(featureBuilder.buildFeature("t." + (i + 1)));
        }
        return features;
    }

    /** The values of one column of the table model, once it holds the given number of rows. */
    private static List<Object> column(FeatureCollectionTableModel model, int rows, int column) throws Exception {
        // Rows may arrive after the model is created, so the count is polled first, and the values
        // are then read on the EDT.
        TestApp.waitFor(() -> model.getRowCount() == rows ? model : null);
        return TestApp.onEdt(() -> {
            List<Object> values = new ArrayList<Object>();
            for (int row = 0; row < model.getRowCount(); row++) {
                values.add(model.getValueAt(row, column));
            }
            return values;
        });
    }

    @Test
    public void tableLoadsPointsWithoutAReferenceSystemAndEmptyValues() throws Exception {
        // With no reference system and a null name all three rows must still load: the null stays
        // null in column 2, and column 3 holds Longitude.
        FeatureCollectionTableModel model = TestApp.onEdt(() -> new FeatureCollectionTableModel(points(null, "Alba", null, "Cluj")));
        assertEquals(Arrays.asList("Alba", null, "Cluj"), column(model, 3, 2));
        assertEquals(Arrays.asList(20.0, 21.0, 22.0), column(model, 3, 3));
    }

    @Test
    public void reloadedTableShowsEditsAndRemovesTheNewFeatures() throws Exception {
        CoordinateReferenceSystem utm = CRS.decode("EPSG:32633", true);
        DefaultFeatureCollection first = points(utm, "Alba", "Arad", "Bacau");
        DefaultFeatureCollection other = points(utm, "Cluj", "Deva");
        FeatureCollectionTableModel model = TestApp.onEdt(() -> new FeatureCollectionTableModel(first));
        assertEquals(3, column(model, 3, 2).size());
        // loadFeatures replaces the rows with those of the second collection.
        TestApp.onEdt(() -> model.loadFeatures(other));
        assertEquals(Arrays.asList("Cluj", "Deva"), column(model, 2, 2));
        TestApp.onEdt(() -> model.setValueAt("Sibiu", 1, 2));
        // The edit to row 1 reaches Deva in the loaded collection, renaming it Sibiu, and leaves
        // Arad in the first collection untouched.
        assertEquals(Arrays.asList("Arad", "Sibiu"), Arrays.asList(((SimpleFeature) first.toArray()[1]).getAttribute("NAME"),
                ((SimpleFeature) other.toArray()[1]).getAttribute("NAME")));
        // Removing row 0 takes Cluj out of the table and out of the collection itself, leaving
        // Sibiu alone.
        TestApp.onEdt(() -> model.removeFeatureAt(0));
        assertEquals(Arrays.asList("Sibiu"), column(model, 1, 2));
        assertEquals("Sibiu", ((SimpleFeature) other.toArray()[0]).getAttribute("NAME"));
        assertEquals(1, other.size());
    }

    @Test
    public void featureInfoShowsTheClickedTownAndEditsIt() throws Exception {
        FeatureInfoToolView info = TestApp.onEdt(() -> {
            app.setSelectedProductNode(view.getSelectedProduct().getFeatureDataGroup().get(0));
            app.getCommandManager().getExecCommand("showFeatureInfo").execute(null);
            return (FeatureInfoToolView) app.getPage().getToolView(FeatureInfoToolView.ID);
        });
        // (165, 80) is Deva's centre; the attribute table shows NAME in row 1 and POP in row 2,
        // with their values in column 1.
        JTable attributes = clickInfo(info, 165, 80);
        assertEquals("Deva", attributes.getValueAt(1, 1));
        assertEquals(60, attributes.getValueAt(2, 1));
        TestApp.onEdt(() -> {
            // Typed as a string but read back as the integer 65: clicking Alba and then Deva again
            // shows the edit reached the feature, not only the table.
            attributes.setValueAt("65", 2, 1);
            return null;
        });
        assertEquals("Alba", clickInfo(info, 25, 20).getValueAt(1, 1));
        assertEquals(65, clickInfo(info, 165, 80).getValueAt(2, 1));
    }

    /** Clicks the pixel with the info tool and returns the attribute table shown. */
    private static JTable clickInfo(FeatureInfoToolView info, int x, int y) throws Exception {
        return TestApp.onEdt(() -> {
            mouse(MouseEvent.MOUSE_MOVED, x, y);
            mouse(MouseEvent.MOUSE_CLICKED, x, y);
            // The attribute table is the first JTable inside the tool view's first
            // SimpleFeatureAttributeEditor.
            return TestApp.components(TestApp.components(info.getControl(), SimpleFeatureAttributeEditor.class).get(0),
                    JTable.class).get(0);
        });
    }

    @Test
    public void featureAttributesWindowShowsTheFieldClickedIn() throws Exception {
        SimpleFeatureType type = ShapefileFeaturesTest.type("fields", Polygon.class, CRS.decode("EPSG:32633", true));
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
        // The polygon spans eastings 500300 to 501200 and northings 4999700 down to 4999100, i.e.
        // pixels 10 to 40 across and 10 to 30 down, so pixel (20, 20) lies inside it.
        builder.add(new WKTReader().read("POLYGON ((500300 4999700, 501200 4999700, 501200 4999100, 500300 4999100, 500300 4999700))"));
        builder.add("wheat");
        DefaultFeatureCollection features = FeatureCollections.newCollection();
        features.add(builder.buildFeature(null));
        ProductSceneView fields = TestApp.showView(TestApp.product("fieldsImage", 200, 120, true));
        TestApp.openShapefile(ShapefileFeaturesTest.write(new File(dir, "fields.shp"), type, features), "showImageView");
        assertNotNull(TestApp.waitFor(() -> TestApp.layer(fields, "fields.shp")));
        JTable attributes = TestApp.onEdt(() -> {
            // Opens the attributes window and clicks inside the field in one EDT task; the
            // window's first table then shows the attribute value in row 1, column 1.
            app.getCommandManager().getExecCommand(FeatureAttributeEditToolView.ID + ".show").execute(null);
            mouse(fields, MouseEvent.MOUSE_MOVED, 20, 20);
            mouse(fields, MouseEvent.MOUSE_CLICKED, 20, 20);
            return TestApp.components(app.getPage().getToolView(FeatureAttributeEditToolView.ID).getControl(), JTable.class).get(0);
        });
        assertEquals("wheat", attributes.getValueAt(1, 1));
        TestApp.close(fields);
    }

    @Test
    public void cqlReadsItsOperatorsAndRefusesWhatItCannotRead() throws Exception {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("t");
        builder.add("the_geom", Polygon.class);
        builder.add("NAME", String.class);
        builder.add("POP", Integer.class);
        SimpleFeatureBuilder features = new SimpleFeatureBuilder(builder.buildFeatureType());
        features.add(new WKTReader().read("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))"));
        features.add("Sibiu");
        features.add(150);
        SimpleFeature town = features.buildFeature("t.1");
        // The town is a 10 × 10 square named Sibiu with POP 150, and each query here holds for it:
        // ILIKE 's_b%' matches regardless of case, and BBOX 9 to 20 overlaps the square's corner.
        String[] passing = {"POP BETWEEN 100 AND 200", "NAME IN ('Arad', 'Sibiu')", "NOT POP < 100 OR NAME = 'x'",
                "NAME ILIKE 's_b%'", "POP <> 151 AND (POP >= 150)", "NAME IS NOT NULL", "include",
                "INTERSECTS(the_geom, POINT (5 5))", "WITHIN(the_geom, POLYGON ((-1 -1, 11 -1, 11 11, -1 11, -1 -1)))",
                "BBOX(the_geom, 9, 9, 20, 20)"};
        for (String query : passing) {
            assertTrue(query, CQL.toFilter(query).evaluate(town));
        }
        // Each of these is false for the town: LIKE is case-sensitive, so 's%' misses Sibiu, and
        // BBOX 11 to 20 stays clear of the square.
        String[] failing = {"POP BETWEEN 151 AND 200", "NAME NOT IN ('Sibiu')", "NAME LIKE 's%'", "POP < 100",
                "DISJOINT(the_geom, POINT (5 5))", "BBOX(the_geom, 11, 11, 20, 20)", "NAME IS NULL"};
        for (String query : failing) {
            assertFalse(query, CQL.toFilter(query).evaluate(town));
        }
        // Unreadable queries must raise a CQLException that carries a message, never yield a
        // filter.
        for (String bad : new String[]{"POP >> 3", "NAME LIKE", "(POP > 1", "POP > 1 AND", "INTERSECTS(the_geom, POINT (1))"}) {
            try {
                Filter filter = CQL.toFilter(bad);
                fail(bad + " read as " + filter);
            } catch (CQLException e) {
                assertNotNull(e.getMessage());
            }
        }
    }
}
