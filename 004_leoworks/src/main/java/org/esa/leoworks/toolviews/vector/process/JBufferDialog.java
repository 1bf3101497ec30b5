/*
 * A dialog that buffers the features of a vector layer and saves the result as a new shapefile.
 * Picking an entry in the layer list resolves the source, which is an open product, a .shp file
 * chosen on disk, or the view's "SelectionResults" layer when that name is picked. The same step
 * proposes an output path and enables the polygon-only buffer options. OK parses the distance,
 * then queues a task on the event thread that runs bufferFeatures, saveBufferTheme and
 * showNewLayer in that order. The order matters because bufferFeatures fills the shared
 * buffFeatureType, buffCRS and fCollBuffer fields that saveBufferTheme writes out.
 */
package org.esa.leoworks.toolviews.vector.process;

import com.bc.ceres.glayer.Layer;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.dataio.ProductReader;
import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.AppContext;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.util.io.BeamFileFilter;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureStore;
import org.geotools.data.FileDataStoreFactorySpi;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class JBufferDialog extends JDialog {

    private final JPanel contentPanel = new JPanel();
    private JTextField textFieldBuffDist;
    private JTextField textFieldOutTheme;
    private JComboBox comboBox;
    private JButton okButton;
    private JPanel bufferOptionPanel;
    private AppContext appContext;
    /**
     * Captured once in the constructor from the application's selected view; null when no view is
     * selected, in which case no SelectionResults layer can be found.
     */
    private ProductSceneView selectedSceneView = null;
    boolean selectionExists = false;
    /**
     * The layer named "SelectionResults" in the selected view, or null; selectionExists is true
     * only when it was found.
     */
    Layer layerProd = null;
    /**
     * Session-wide system property holding the path last picked in the file chooser, read back as
     * the chooser's starting location.
     */
    public static String SHAPEFILE_LAST_FOLDER = "SHAPEFILE_LAST_FOLDER";
    /**
     * Preference key for the application's last open directory, used as the chooser's start when
     * the session property is unset.
     */
    public static final String PROPERTY_KEY_APP_LAST_OPEN_DIR = "app.file.lastOpenDir";
    /**
     * Source product whose first feature data entry is buffered; null means the SelectionResults
     * layer is the source.
     */
    private Product bufferedProduct = null;
    ButtonGroup grupOptiuniBuffer;
    /**
     * 0 = outside, 1 = inside, 2 = border; set by the radio buttons and reset to 0 whenever a
     * non-polygon layer is selected.
     */
    int bufferType = 0;
    ButtonModel outsideModel;
    ButtonModel insideModel;
    ButtonModel borderModel;
    /**
     * Parsed from the text field in metres on each OK press, then rescaled in place by
     * bufferFeatures when the layer's CRS is in degrees.
     */
    double bufferDist = 0.0;
    /**
     * Last .shp file picked from disk; diskProduct is the product read from it, reused while the
     * file is unchanged and disposed when replaced or when the dialog closes.
     */
    File diskProductFile;
    private Product diskProduct = null;
    /**
     * Written by bufferFeatures and read by saveBufferTheme, so bufferFeatures must run first.
     */
    private SimpleFeatureType buffFeatureType = null;
    private CoordinateReferenceSystem buffCRS = null;
    String outputFileName;
    /**
     * Output features built by bufferFeatures, one per buffered geometry part.
     */
    FeatureCollection fCollBuffer;

    /**
     * Create the dialog.
     */
    public JBufferDialog(AppContext context) {


        this.appContext = context;
        selectedSceneView = appContext.getSelectedProductSceneView();
        if (selectedSceneView != null) {
            // Searches the layer tree from the root for a layer named exactly "SelectionResults".
            Layer rootLayer = selectedSceneView.getSceneImage().getRootLayer();
            layerProd = selectedSceneView.getSceneImage().getLayerByName(rootLayer, "SelectionResults");

            if (layerProd != null) {
                selectionExists = true;
                System.out.println("SelectionResults exists in current view: " + layerProd.getName());
            }
        }


        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Buffer Layers");
        setBounds(100, 100, 432, 230);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // Null layout: every component in the content panel is placed by its explicit bounds.
        contentPanel.setLayout(null);
        {
            JLabel lblNewJgoodiesLabel = new JLabel("Layer to buffer:");
            lblNewJgoodiesLabel.setBounds(5, 11, 130, 14);
            lblNewJgoodiesLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
            contentPanel.add(lblNewJgoodiesLabel);
        }
        {
            comboBox = new JComboBox();
            comboBox.setBounds(145, 5, 193, 20);
            // Resolves the selected name to a source, reads its geometry type and proposes the
            // output path. Any failure, such as an unknown name or a product without feature data,
            // ends in the catch and disables OK.
            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    if (((JComboBox) event.getSource()).getSelectedIndex() >= 0) {
                        try {
                            String prodName = (String) ((JComboBox) event.getSource()).getSelectedItem();
                            String geomName = "";

                            // Example: a layer named "roads.shp" proposes "roads_buf.shp", with no
                            // folder, so the file is later resolved against the working directory.
                            if (prodName.equalsIgnoreCase("SelectionResults")) {
                                bufferedProduct = null;
                                geomName = ((FeatureDataLayer) layerProd).getMapLayer().getFeatureSource().getSchema().getGeometryDescriptor().getType().getBinding().getSimpleName();
                                textFieldOutTheme.setText(((FeatureDataLayer) layerProd).getName().replaceAll("\\.shp$", "") + "_buf.shp");
                            } else {
                                // An open product with this name takes priority. Only when none
                                // exists and the name matches the chosen disk file is that file
                                // read, and an earlier disk product from a different file is
                                // disposed first.
                                bufferedProduct = appContext.getProductManager().getProduct(prodName);
                                if (bufferedProduct == null && diskProductFile != null && diskProductFile.getName().equalsIgnoreCase(prodName)) {
                                    if (diskProduct == null || !diskProductFile.equals(diskProduct.getFileLocation())) {
                                        if (diskProduct != null) {
                                            diskProduct.dispose();
                                        }
                                        diskProduct = ProductIO.readProduct(diskProductFile);
                                    }
                                    bufferedProduct = diskProduct;
                                }
                                // Example: a product located at /data/roads.shp proposes
                                // /data/roads_buf.shp; a path not ending in .shp just gets
                                // "_buf.shp" appended.
                                geomName = ((FeatureData) bufferedProduct.getFeatureDataGroup().get(0)).getLayer().getFeatureSource().getSchema().getGeometryDescriptor().getType().getBinding().getSimpleName();
                                textFieldOutTheme.setText(bufferedProduct.getFileLocation().getPath().replaceAll("\\.shp$", "") + "_buf.shp");
                            }
                            // Inside and border buffers need an area, so for point or line layers
                            // the group is forced back to "Outside" and bufferType to 0 before the
                            // options are disabled.
                            if (geomName.equalsIgnoreCase("Polygon") || geomName.equalsIgnoreCase("MultiPolygon")) {
                                enablePolygonBufferPanel(true);
                            } else {
                                grupOptiuniBuffer.setSelected(outsideModel, true);
                                enablePolygonBufferPanel(false);
                                bufferType = 0;
                            }

                            okButton.setEnabled(true);
                        } catch (Exception ex) {
                            if (okButton != null) {
                                okButton.setEnabled(false);
                            }
                        }
                    } else {
                        // okButton is created later in the constructor, so it is still null when
                        // this listener fires during construction; the catch swallows that.
                        try {
                            okButton.setEnabled(false);
                        } catch (Exception ex) {
                        }
                    }
                }
            });

            if (selectionExists) {
            }

            int cntLayers = appContext.getProductManager().getProductCount();

            Product[] allProd = appContext.getProductManager().getProducts();
            // Only products whose type equals "Shapefile", ignoring case, are listed by name; the
            // listener later looks products up by that same name.
            for (Product p : allProd) {
                if (p.getProductType().equalsIgnoreCase("Shapefile")) {
                    comboBox.addItem(p.getName());
                }
            }

            // Selecting here fires the listener before the output field, radio group and OK button
            // exist, so it ends in the listener's catch; the selection at the end of the
            // constructor repeats it with every component in place.
            if (comboBox.getItemCount() > 0) {
                comboBox.setSelectedIndex(0);
            }
            contentPanel.add(comboBox);
        }
        {
            JLabel lblNewJgoodiesLabel = new JLabel("Buffer distance (m): ");
            lblNewJgoodiesLabel.setBounds(5, 36, 140, 14);
            lblNewJgoodiesLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
            contentPanel.add(lblNewJgoodiesLabel);
        }
        {
            textFieldBuffDist = new JTextField();
            textFieldBuffDist.setBounds(145, 30, 193, 20);
            contentPanel.add(textFieldBuffDist);
            textFieldBuffDist.setColumns(10);
        }
        {
            bufferOptionPanel = new JPanel();
            bufferOptionPanel.setEnabled(false);
            bufferOptionPanel.setBounds(5, 98, 333, 50);
            bufferOptionPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Buffer type for polygon layer", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
            contentPanel.add(bufferOptionPanel);
            // Zero rows and three columns puts the three radio buttons in one row.
            bufferOptionPanel.setLayout(new GridLayout(0, 3, 0, 0));

            // The group keeps the choices exclusive; the button models are stored so the list
            // listener can reset the selection to "Outside".
            grupOptiuniBuffer = new ButtonGroup();

            JRadioButton rdbtnOutsideBuffer = new JRadioButton("Outside buffer");
            rdbtnOutsideBuffer.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    bufferType = 0;
                }
            });
            rdbtnOutsideBuffer.setActionCommand("Outside");
            // Preselected to match the default bufferType of 0.
            rdbtnOutsideBuffer.setSelected(true);
            outsideModel = rdbtnOutsideBuffer.getModel();
            bufferOptionPanel.add(rdbtnOutsideBuffer);
            grupOptiuniBuffer.add(rdbtnOutsideBuffer);

            JRadioButton rdbtnInsideBuffer = new JRadioButton("Inside buffer");
            rdbtnInsideBuffer.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    bufferType = 1;
                }
            });
            rdbtnInsideBuffer.setActionCommand("Inside");
            insideModel = rdbtnInsideBuffer.getModel();
            bufferOptionPanel.add(rdbtnInsideBuffer);
            grupOptiuniBuffer.add(rdbtnInsideBuffer);

            JRadioButton rdbtnBorderBuffer = new JRadioButton("Border buffer");
            rdbtnBorderBuffer.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    bufferType = 2;
                }
            });
            rdbtnBorderBuffer.setActionCommand("Border");
            borderModel = rdbtnBorderBuffer.getModel();
            bufferOptionPanel.add(rdbtnBorderBuffer);
            grupOptiuniBuffer.add(rdbtnBorderBuffer);
            // Starts disabled until a polygon or multipolygon layer is selected.
            enablePolygonBufferPanel(false);
        }
        {
            JButton btnNewButton = new JButton("...");
            btnNewButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Start folder: the session property if set, else the application's last open
                    // directory, else the default open directory.
                    File curentFolder = SystemUtils.getUserHomeDir();
                    if (System.getProperty(SHAPEFILE_LAST_FOLDER) != null) {
                        curentFolder = new File(System.getProperty(SHAPEFILE_LAST_FOLDER));
                    } else {
                        curentFolder = new File(VisatApp.getApp().getPreferences().getPropertyString(
                                PROPERTY_KEY_APP_LAST_OPEN_DIR, SystemUtils.getDefaultOpenDir().getPath()));

                    }
                    JFileChooser chooser = new JFileChooser(curentFolder);
                    chooser.setFileFilter(new ShpFileFilter());

                    int returnVal = chooser.showOpenDialog(null);

                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        diskProductFile = chooser.getSelectedFile();
                        // Adding and selecting the file name fires the list listener; if an open
                        // product has the same name, that product is used instead of the file.
                        comboBox.addItem(chooser.getSelectedFile().getName());
                        int itemNummber = comboBox.getItemCount();
                        comboBox.setSelectedIndex(comboBox.getItemCount() - 1);
                        System.setProperty(SHAPEFILE_LAST_FOLDER, diskProductFile.getPath().toString());
                    }
                }
            });
            btnNewButton.setBounds(348, 4, 54, 23);
            contentPanel.add(btnNewButton);
        }
        {
            JLabel lblNewJgoodiesLabel_1 = new JLabel("Output layer:");
            lblNewJgoodiesLabel_1.setFont(new Font("Tahoma", Font.BOLD, 11));
            lblNewJgoodiesLabel_1.setBounds(5, 61, 92, 14);
            contentPanel.add(lblNewJgoodiesLabel_1);
        }
        {
            textFieldOutTheme = new JTextField();
            textFieldOutTheme.setColumns(10);
            textFieldOutTheme.setBounds(145, 61, 193, 20);
            contentPanel.add(textFieldOutTheme);
        }
        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, BorderLayout.SOUTH);
            {
                // Stays disabled until a layer selection completes without error.
                okButton = new JButton("OK");
                okButton.setEnabled(false);
                okButton.setActionCommand("executeBuffer");
                okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        try {
                            outputFileName = textFieldOutTheme.getText();

                            try {
                                // An empty or non-numeric distance shows a message and returns,
                                // leaving the dialog open for correction.
                                bufferDist = Double.parseDouble(textFieldBuffDist.getText());
                            } catch (NumberFormatException nfe) {
                                JOptionPane.showMessageDialog(null, "The buffer distance is missing or is incorrect");
                                return;
                            }

                            // The queued task still runs on the event thread. A RuntimeException
                            // from buffering or saving, including the IllegalStateException both
                            // throw, shows its message and keeps the dialog open; only success
                            // loads the new layer and closes the dialog.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    try {
                                        bufferFeatures();
                                        saveBufferTheme();
                                    } catch (RuntimeException ex) {
                                        ex.printStackTrace();
                                        JOptionPane.showMessageDialog(null, "The buffer operation could not be completed: " + ex.getMessage());
                                        return;
                                    }
                                    showNewLayer(outputFileName);
                                    JOptionPane.showMessageDialog(null, "Buffer operation finished");
                                    closeDialog();
                                }
                            });

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                okButton.setActionCommand("OK");
                buttonPane.add(okButton);
                // Pressing Enter in the dialog triggers OK.
                getRootPane().setDefaultButton(okButton);
            }
            {
                JButton cancelButton = new JButton("Cancel");
                cancelButton.setActionCommand("cancelBuffer");
                cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        closeDialog();
                    }
                });
                cancelButton.setActionCommand("Cancel");
                buttonPane.add(cancelButton);
            }
            {
                // The help button and the button panel both open the "LWGISBufferZone" help topic.
                final AbstractButton helpButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Help24.gif"),
                        false);
                helpButton.setToolTipText("Help");
                helpButton.setName("helpButton");
                buttonPane.add(helpButton);
                HelpSys.enableHelpOnButton(helpButton, "LWGISBufferZone");
                HelpSys.enableHelpKey(buttonPane, "LWGISBufferZone");
            }
        }

        // Reselecting the first entry now that all components exist runs the list listener fully,
        // setting the source, output path, option state and OK state.
        if (comboBox.getItemCount() > 0) {
            comboBox.setSelectedIndex(0);
        }
    }

    /**
     * Builds a feature type with one Polygon attribute "the_geom" in the source CRS, then buffers
     * each part of each source geometry on its own, yielding one output feature per part. It does
     * nothing when neither a product nor the SelectionResults layer is available.
     */
    void bufferFeatures() {
        if (bufferedProduct == null && layerProd == null) {
            return;
        }
        FeatureCollection origFeaturesCollection = null;
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("Buffer");

        // The SelectionResults layer is used only when no product was resolved by the list
        // listener.
        if (bufferedProduct == null && layerProd != null) {
            try {
                origFeaturesCollection = ((FeatureDataLayer) layerProd).getMapLayer().getFeatureSource().getFeatures();
                builder.setCRS(((FeatureDataLayer) layerProd).getMapLayer().getFeatureSource().getSchema().getCoordinateReferenceSystem());
                buffCRS = ((FeatureDataLayer) layerProd).getMapLayer().getFeatureSource().getSchema().getCoordinateReferenceSystem();
                builder.add("the_geom", Polygon.class);
                buffFeatureType = builder.buildFeatureType();

            } catch (IOException ex) {
                ex.printStackTrace();
                origFeaturesCollection = null;
            }
        }

        if (bufferedProduct != null) {
            try {
                origFeaturesCollection = ((FeatureData) bufferedProduct.getFeatureDataGroup().get(0)).getLayer().getFeatureSource().getFeatures();
                builder.setName("Buffer");

                builder.setCRS(((FeatureData) bufferedProduct.getFeatureDataGroup().get(0)).getLayer().getFeatureSource().getSchema().getCoordinateReferenceSystem());

                builder.add("the_geom", Polygon.class);
                buffCRS = ((FeatureData) bufferedProduct.getFeatureDataGroup().get(0)).getLayer().getFeatureSource().getSchema().getCoordinateReferenceSystem();
                buffFeatureType = builder.buildFeatureType();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        FeatureIterator fi = null;
        try {
            // Single-character degree unit string compared with the unit of the CRS's first axis;
            // with no CRS the unit is empty and the distance is left in metres.
            String unit = new String(new char[]{'\u00B0'});
            String um = unit;
            if (buffCRS != null) {
                um = buffCRS.getCoordinateSystem().getAxis(0).getUnit().toString();
            } else {
                um = "";
            }
            // convert metres to degrees for geographic coordinate systems
            if (um.equalsIgnoreCase(unit)) {
                // Example: 900 m becomes 900 / 90000 = 0.01 degrees.
                bufferDist = bufferDist * (1.0 / 90000);
            }
            // The builder is reused; each buildFeature(null) builds a feature with a generated ID
            // from the values added since the previous build.
            SimpleFeatureBuilder bufferFeatureBuilder = new SimpleFeatureBuilder(buffFeatureType);
            fCollBuffer = FeatureCollections.newCollection();
            GeometryFactory geomFactory = JTSFactoryFinder.getGeometryFactory(null);
            fi = origFeaturesCollection.features();

            while (fi.hasNext()) {
                SimpleFeature feat = (SimpleFeature) fi.next();
                Geometry geom = (Geometry) feat.getDefaultGeometry();
                // A Polygon has one part and a MultiPolygon has one per member, so parts are
                // buffered separately and never merge.
                int numGeometries = geom.getNumGeometries();
                for (int i = 0; i < numGeometries; i++) {
                    Geometry buffGeom1 = null;
                    // A positive distance grows a shape and a negative one shrinks it. Example: a
                    // 100 m square with distance 10 gives an outside buffer about 120 m across
                    // with rounded corners, or an 80 m inside square.
                    if (bufferType == 0 || bufferType == 2) {
                        buffGeom1 = geom.getGeometryN(i).buffer(bufferDist);
                    }
                    if (bufferType == 1) {
                        buffGeom1 = geom.getGeometryN(i).buffer(-bufferDist);
                    }
                    Geometry buffGeom = null;
                    // Border = outward buffer minus inward buffer, a band of width twice the
                    // distance around the outline; in the square example it runs from the 80 m
                    // square to the 120 m shape. Only the first geometry of the difference is
                    // kept.
                    if (bufferType == 2) {
                        Geometry buffGeom2 = geom.getGeometryN(i).buffer(-bufferDist);
                        buffGeom = (buffGeom1.difference(buffGeom2)).getGeometryN(0);
                    } else {
                        buffGeom = buffGeom1;
                    }
                    Polygon poly = geomFactory.createPolygon(geomFactory.createLinearRing(((Polygon) buffGeom.getGeometryN(0)).getExteriorRing().getCoordinateSequence()), null);
                    // The buffered geometry is the feature's only attribute value.
                    bufferFeatureBuilder.add(buffGeom);

                    SimpleFeature sf = bufferFeatureBuilder.buildFeature(null);
                    fCollBuffer.add(sf);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Wrapping the failure in an unchecked exception lets the OK task's RuntimeException
            // handler report it to the user.
            throw new IllegalStateException("Buffering failed", ex);
        } finally {
            // The iterator is closed on every exit path, including failures.
            if (fi != null) {
                fi.close();
            }
        }
    }

    /**
     * Disabling the panel alone does not change its children, so each radio button is switched as
     * well.
     */
    void enablePolygonBufferPanel(boolean enabled) {
        bufferOptionPanel.setEnabled(enabled);
        for (Component c : bufferOptionPanel.getComponents()) {
            c.setEnabled(enabled);
        }
    }

    /**
     * Creates an indexed shapefile store at outputFileName, writes the schema and CRS from
     * bufferFeatures, then adds fCollBuffer in a single transaction. Only failure to create the
     * store is rethrown; other I/O errors are printed and the method carries on.
     */
    synchronized void saveBufferTheme() {
        File layerDiskFile = new File(outputFileName);
        Map params = new HashMap();

        try {
            // File.toURI makes the path absolute, so a bare output name lands in the working
            // directory.
            params.put("url", layerDiskFile.toURI().toURL());
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        FileDataStoreFactorySpi layerShpFactory = new IndexedShapefileDataStoreFactory();
        ShapefileDataStore dataStore = null;

        try {
            dataStore = (ShapefileDataStore) layerShpFactory.createNewDataStore(params);
        } catch (IOException e1) {
            e1.printStackTrace();
            throw new IllegalStateException("Unable to create the output data store", e1);
        }

        try {
            dataStore.createSchema(buffFeatureType);
        } catch (IOException e) {
            System.out.println("***************************************");
            System.out.println("ERROR: Unable to create new schema !!!!");
            e.printStackTrace();
            System.out.println("***************************************");
        }

        try {
            // Sets the source layer's CRS on the new shapefile's schema.
            dataStore.forceSchemaCRS(buffCRS);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        FeatureStore featureStore = null;
        try {
            featureStore = (FeatureStore) dataStore.getFeatureSource();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // The transaction commits on success, rolls back on an I/O error, and is always closed,
        // after which the store is disposed.
        Transaction layerSaveTransaction = new DefaultTransaction();

        try {
            featureStore.setTransaction(layerSaveTransaction);
            featureStore.addFeatures(fCollBuffer);
            layerSaveTransaction.commit();
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                layerSaveTransaction.rollback();
            } catch (IOException doubleEeek) {

            }
        } finally {
            try {
                layerSaveTransaction.close();
            } catch (IOException eek) {
                eek.printStackTrace();
            }
            dataStore.dispose();
        }
    }

    /**
     * Used by Cancel and after a successful run; disposes the product read from disk, if any,
     * before disposing the dialog.
     */
    void closeDialog() {
        if (diskProduct != null) {
            diskProduct.dispose();
        }
        this.dispose();
    }

    /**
     * Queues another event-thread task that reads the written shapefile and adds it to the product
     * manager; a file already open only prints a warning and is still added.
     */
    private synchronized void showNewLayer(final String filePath) {
        System.out.println("Load buffer layer !!!!!! ");
        try {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    File layerDiskFile = new File(filePath);
                    if (LDatApp.getApp().getOpenProduct(layerDiskFile) != null) {
                        System.out.println("WARNING!!! The product is already opened.");

                    }

                    // ShpFileFilter is not a BeamFileFilter, so getReader chooses the reader by
                    // inspecting the file.
                    FileFilter shpFilter = new ShpFileFilter();
                    ProductReader reader = getReader(layerDiskFile, shpFilter);

                    Product product = loadProduct(reader, layerDiskFile);

                    LDatApp.getApp().getProductManager().addProduct(product);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A BeamFileFilter names its format directly; any other filter falls back to finding a reader
     * for the file itself.
     */
    private ProductReader getReader(File selectedFile, FileFilter selectedFileFilter) {
        if (selectedFileFilter instanceof BeamFileFilter) {
            final BeamFileFilter beamFileFilter = (BeamFileFilter) selectedFileFilter;
            return ProductIO.getProductReader(beamFileFilter.getFormatName());
        } else {

            return ProductIO.getProductReaderForFile(selectedFile);
        }
    }

    /**
     * Returns null when reading fails, after printing the error message.
     */
    private Product loadProduct(ProductReader reader, File selectedFile) {

        Product product = null;

        try {

            product = reader.readProductNodes(selectedFile, null);

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return product;
    }


    /**
     * Accepts directories so the chooser can navigate, plus any file whose name ends in ".shp",
     * ignoring case.
     */
    private class ShpFileFilter extends FileFilter {

        @Override
        public boolean accept(File f) {

            return f.isDirectory() || f.getName().toLowerCase().endsWith(".shp");
        }

        @Override
        public String getDescription() {
            return ".shp files";
        }
    }

}
