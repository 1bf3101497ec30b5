/*
 * Lets the user click points on the active product scene view and reports the length of the
 * clicked path or the area of the closed polygon, in pixels and in a chosen ground unit. A
 * pixel-position listener keeps the pointer's model coordinates current, and each single click
 * turns them into a marker point and a level-zero image pixel. Both lists then feed
 * updateMeasureInfo, which writes the totals and per-segment details. Distances come from a
 * geodetic calculation when the product has geocoding; otherwise they come from the user-entered
 * pixel size. An overlay redraws markers and segments from model coordinates, so they follow pan
 * and zoom.
 */
package org.esa.leoworks.toolviews.measure;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.ImageLayer;
import com.bc.ceres.glayer.swing.LayerCanvas;
import com.bc.ceres.glayer.swing.LayerCanvasModel;
import com.bc.ceres.grender.Rendering;
import com.bc.ceres.grender.Viewport;
import com.bc.ceres.swing.figure.Interactor;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.PixelPositionListener;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.ToolCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.visat.VisatActivator;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.framework.ui.SpringUtilities;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.LWi18nSupport;
import org.geotools.referencing.GeodeticCalculator;

public class MeasureToolView extends AbstractToolView {

    public static final String ID = MeasureToolView.class.getName();
    /**
     * Factors that turn a length in metres into the selected unit by multiplication, e.g. 1000 m
     * times feetCF gives about 3280.8 feet.
     */
    static final float meterCF = 1.0F;
    static final float feetCF = 3.28084F;
    static final float mileCF = 0.0006213712F;
    static final float kmCF = 0.001F;
    /**
     * The listener fields below are created in createControl and attached to or detached from the
     * current scene view by init and disposeSceneView.
     */
    PixelCoordsListener coordListener;
    LayerCanvasModelChangeHandler layerCanvasModelChangeChangeHandler;
    ProductSceneView currSceneView;
    Product currProduct = null;
    InternalFrameListener internalFrameListener = null;
    /**
     * Item order here (metres, feet, kilometers, miles) must match the index switch in the unit
     * combo box listener.
     */
    private String[] measUnits;
    /**
     * Multiplier applied to every metre value before display, and squared for pixel-size based
     * areas.
     */
    private float convFactor;
    /**
     * Unit label appended to output values; it starts as "m" and becomes the combo item text after
     * any selection.
     */
    private String um;
    /**
     * Updated by PixelCoordsListener on each pointer move; a click reads mapX and mapY from here,
     * not from the mouse event.
     */
    public int viewX;
    public int viewY;
    public double lat,  lon;
    public double mapX,  mapY;
    public int curLevel;
    public AffineTransform i2mTransform;
    private JPanel panel;
    /**
     * Looked up lazily on the first click from the command whose ID is "selectTool".
     */
    private Interactor selectionInteractor;
    JRadioButton pathBut;
    JRadioButton areaBut;
    private AbstractButton helpButton;
    MouseListener ml;
    private final JTextArea totDistLabel;
    private final JTextArea detailsTxt;
    private final JTextField pixelSizeX;
    private final JTextField pixelSizeY;
    /**
     * Static so the static nested DistanceData can read them; they are shared by all instances and
     * are overwritten from the text fields on each update.
     */
    private static double pixelX = 1.0;
    private static double pixelY = 1.0;
    /**
     * Marker points in model coordinates, used only for drawing.
     */
    private List<MapPoint> pointList;
    /**
     * Level-zero image pixels used for measuring; they are added and cleared together with
     * pointList, so both lists have the same length and order.
     */
    private List<Point> distPointList;
    private MapPoint currPoint;
    private Cursor cursor;
    private Cursor oldCursor;
    /**
     * Bound to one scene view's canvas; it is replaced when a click happens on a different current
     * view.
     */
    private RangeFinderOverlay overlay;
    /**
     * Set while the tool window is shown; clicks on the canvas are ignored while it is false.
     */
    private boolean twVisible;
    /**
     * Set by a double click so that the next single click empties both lists and starts a new
     * measurement.
     */
    boolean clearList;

    /**
     * The final text components must be assigned here, since final fields need a value by the end
     * of the constructor; createControl only places them in the panel.
     */
    public MeasureToolView() {
        ml = null;
        clearList = false;
        measUnits = new String[]{LWi18nSupport.i18n_str("metres"), LWi18nSupport.i18n_str("feet"), LWi18nSupport.i18n_str("kilometers"), LWi18nSupport.i18n_str("miles")};
        convFactor = 1.0F;
        um = "m";
        panel = new JPanel();
        selectionInteractor = null;
        totDistLabel = new JTextArea(LWi18nSupport.i18n_str("total.length"));
        detailsTxt = new JTextArea(LWi18nSupport.i18n_str("details"));
        pixelSizeX = new JTextField("1.0");
        pixelSizeY = new JTextField("1.0");
    }

    /**
     * Creates the listeners that init and disposeSceneView register and remove, so it has to run
     * before either of them.
     */
    protected JComponent createControl() {

        internalFrameListener = new ProductSceneViewListener();
        coordListener = new PixelCoordsListener();
        layerCanvasModelChangeChangeHandler = new LayerCanvasModelChangeHandler();
        ml = new MeasureMouseListener();

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // With this registration, activating another internal frame rebinds the tool to that
        // frame's scene view.
        VisatApp.getApp().addInternalFrameListener(internalFrameListener);

        // create the UI
        //
        ButtonGroup bgr = new ButtonGroup();
        // Path sums the segments between consecutive clicks. Area also adds the segment from the
        // last point back to the first and computes the enclosed area.
        pathBut = new JRadioButton("Path");
        pathBut.setSelected(true);
        areaBut = new JRadioButton("Area");
        areaBut.setSelected(false);
        bgr.add(pathBut);
        bgr.add(areaBut);

        JPanel radioPanel = new JPanel();
        radioPanel.add(pathBut);
        radioPanel.add(areaBut);
        panel.add(radioPanel, panel);


        final JComboBox measUnitList = new JComboBox(measUnits);
        measUnitList.setSelectedIndex(0);
        measUnitList.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {


                int selUnit = measUnitList.getSelectedIndex();
                // The localized item text becomes the unit label. For example, index 1 sets
                // convFactor to 3.28084, so a 1000 m segment is shown as 3280.8 feet.
                um = (String) measUnitList.getSelectedItem();


                switch (selUnit) {
                    case 0:
                        convFactor = meterCF;
                        break;
                    case 1:
                        convFactor = feetCF;
                        break;
                    case 2:
                        convFactor = kmCF;
                        break;
                    case 3:
                        convFactor = mileCF;
                        break;
                    default:
                        break;
                }

                // Recomputes at once so the totals and details already shown switch to the new
                // unit.
                updateMeasureInfo();
            }
        });
        // lay out the panel using spring layout

        JPanel pp = new JPanel(new SpringLayout());

        JLabel l1 = new JLabel("Masurement units:");
        l1.setLabelFor(measUnitList);
        JLabel l2 = new JLabel("Pixel Size X:");
        l2.setLabelFor(pixelSizeX);
        JLabel l3 = new JLabel("Pixel Size Y:");
        l3.setLabelFor(pixelSizeY);

        pp.add(l1);
        pp.add(measUnitList);
        pp.add(l2);
        pp.add(pixelSizeX);
        pp.add(l3);
        pp.add(pixelSizeY);

        // Three label/field rows in two columns, with 6 px offsets and padding.
        SpringUtilities.makeCompactGrid(pp,
                3, 2, //rows, cols
                6, 6, //initialX, initialY
                6, 6);//xPad, yPad

        panel.add(pp);

        JScrollPane detailsSP = new JScrollPane(detailsTxt);
        detailsSP.setBorder(BorderFactory.createTitledBorder(LWi18nSupport.i18n_str("measurement.details")));
        panel.add(detailsSP, panel);

        panel.add(totDistLabel, panel);

        JPanel helpPanel = new JPanel(new BorderLayout());
        helpButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Help24.gif"), false);
        helpButton.setToolTipText("Help.");
        helpButton.setName("helpButton");
        HelpSys.enableHelpOnButton(helpButton, "LeoworksMeasure");
        HelpSys.enableHelpKey(panel, "LeoworksMeasure");
        helpPanel.add(helpButton, BorderLayout.EAST);
        panel.add(helpPanel);


        // The cursor is built once per control from a bundled icon; see createRangeFinderCursor
        // for the hotspot.
        ImageIcon cursorIcon = UIUtils.loadImageIcon("cursors/RangeFinder.gif");
        cursor = createRangeFinderCursor(cursorIcon);
        return panel;
    }

    /**
     * Detaches the pixel, mouse and canvas-model listeners from the bound view so it stops feeding
     * positions and clicks into this tool. currSceneView and the overlay are left as they are.
     */
    public void disposeSceneView() {

        if (currSceneView != null) {

            currSceneView.removePixelPositionListener(coordListener);
            currSceneView.getLayerCanvas().removeMouseListener(ml);

            if (currSceneView.getLayerCanvas() != null && currSceneView.getLayerCanvas().getModel() != null) {

                currSceneView.getLayerCanvas().getModel().removeChangeListener(layerCanvasModelChangeChangeHandler);

            }

        }
    }

    /**
     * Takes the first visible frame in the order returned by getAllInternalFrames and returns its
     * content pane only if that is a ProductSceneView. If the first visible frame holds something
     * else, the result is null and later frames are not searched.
     */
    private ProductSceneView getCurrentProductSceneView() {

        ProductSceneView sceneView = null;
        JInternalFrame[] jif = LDatApp.getApp().getAllInternalFrames();
        JInternalFrame selected = null;
        for (int i = 0; i < jif.length; i++) {
            if (jif[i].isVisible()) {
                selected = jif[i];
                break;
            }
        }
        if (selected != null) {
            Object o = selected.getContentPane();
            if (o instanceof ProductSceneView) {
                sceneView = (ProductSceneView) o;
            }
        }

        return sceneView;
    }

    /**
     * Binds the tool to the view found by getCurrentProductSceneView, replacing whatever
     * currSceneView held, and starts a new measurement with empty lists and cleared text.
     */
    public void init() {

        currSceneView = getCurrentProductSceneView();

        if (currSceneView != null) {

            currSceneView.addPixelPositionListener(coordListener);
            // Removing before adding keeps repeated init calls on the same view from registering
            // the handler twice; the mouse listener below is handled the same way.
            currSceneView.getLayerCanvas().getModel().removeChangeListener(layerCanvasModelChangeChangeHandler);
            currSceneView.getLayerCanvas().getModel().addChangeListener(layerCanvasModelChangeChangeHandler);
            currProduct = currSceneView.getProduct();

            currSceneView.getLayerCanvas().removeMouseListener(ml);
            currSceneView.getLayerCanvas().addMouseListener(ml);
            pointList = new ArrayList<MapPoint>();
            distPointList = new ArrayList<Point>();
            currPoint = new MapPoint();

            // The editable pixel size of 1.00 only affects results when the product has no
            // geocoding, because DistanceData and areaApr use it only in that case.
            pixelSizeX.setText("1.00");
            pixelSizeX.setEnabled(true);
            pixelSizeY.setText("1.00");
            pixelSizeY.setEnabled(true);

            detailsTxt.setText("");
            totDistLabel.setText("");

            // For a CRS geocoding the pixel size is read from the image-to-map affine scale and
            // shown read-only. Absolute values are used because a scale can be negative. For
            // example, scales 30 and -30 both show as "30.000". These locals shadow the static
            // pixelX and pixelY, which change only when the fields are parsed in
            // updateMeasureInfo.
            GeoCoding geocoding = currProduct.getGeoCoding();
            if (geocoding instanceof CrsGeoCoding) {
                double pixelX = 0;
                double pixelY = 0;
                AffineTransform tr = (AffineTransform) geocoding.getImageToMapTransform();
                pixelX = Math.abs(tr.getScaleX());
                pixelY = Math.abs(tr.getScaleY());
                String pixUnit = geocoding.getMapCRS().getCoordinateSystem().getAxis(1).getUnit().toString();
                DecimalFormat threeDecimalPlaces = new DecimalFormat("0.000");
                pixelSizeX.setText(threeDecimalPlaces.format(pixelX));
                pixelSizeY.setText(threeDecimalPlaces.format(pixelY));

                pixelSizeX.setEnabled(false);
                pixelSizeY.setEnabled(false);
            }

        }
    }

    /**
     * Opening the window rebinds to the current view and discards any earlier points and text.
     */
    public void componentShown() {

        twVisible = true;
        init();
        totDistLabel.setText("");
        detailsTxt.setText("");
        if (distPointList != null) {
            distPointList.clear();
        }
        if (pointList != null) {
            pointList.clear();
        }



    }

    /**
     * Emptying the lists also makes the overlay draw nothing on its next paint, since paintOverlay
     * returns early on an empty point list.
     */
    public void componentHidden() {
        twVisible = false;
        if (distPointList != null) {

            distPointList.clear();
        }
        if (pointList != null) {
            pointList.clear();
        }
        disposeSceneView();
    }

    private class ProductSceneViewListener implements InternalFrameListener {

        public void internalFrameActivated(InternalFrameEvent e) {

            JInternalFrame frame = e.getInternalFrame();
            Object o = frame.getContentPane();
            if (o instanceof ProductSceneView) {
                // The old view is detached first; init then looks the view up again and overwrites
                // currSceneView with its result.
                disposeSceneView();
                currSceneView = (ProductSceneView) o;
                init();

            }
        }

        public void internalFrameClosed(InternalFrameEvent e) {
        }

        public void internalFrameClosing(InternalFrameEvent e) {
        }

        public void internalFrameDeactivated(InternalFrameEvent e) {
        }

        public void internalFrameDeiconified(InternalFrameEvent e) {
        }

        public void internalFrameIconified(InternalFrameEvent e) {
        }

        public void internalFrameOpened(InternalFrameEvent e) {
        }
    }

    private class PixelCoordsListener implements PixelPositionListener {

        /**
         * The pixel parameters are at the current resolution level and shadow the static pixel
         * size fields. The pixel centre (+0.5) is mapped through that level's image-to-model
         * transform, e.g. pixel (10, 20) under an identity transform becomes model (10.5, 20.5).
         */
        public void pixelPosChanged(ImageLayer baseImageLayer, int pixelX, int pixelY, int currentLevel, boolean pixelPosValid, MouseEvent e) {


            viewX = pixelX;
            viewY = pixelY;
            curLevel = currentLevel;
            i2mTransform = baseImageLayer.getImageToModelTransform(curLevel);

            Point2D modelP = i2mTransform.transform(new Point2D.Double(viewX + 0.5, viewY + 0.5), null);

            mapX = modelP.getX(); //MapUnits
            mapY = modelP.getY(); //MapUnits
        }

        /**
         * Nothing is reset here, so a click made while no position is available adds the last
         * known position.
         */
        public void pixelPosNotAvailable() {
        }
    }

    /**
     * Rebuilds both text areas from distPointList. In path mode an empty list still produces a
     * zero total, while in area mode at least one point is required.
     */
    private void updateMeasureInfo() {

        // nothing to measure without a scene view or, in area mode, without points
        if (currSceneView == null || distPointList == null || (areaBut.isSelected() && distPointList.isEmpty())) {
            return;
        }

        float distanceTotGeo = 0.0F;
        float distanceTotPix = 0.0F;
        float distanceTotApr = 0.0F;

        double areaPix = 0.0;
        double areaApr = 0.0;
        StringBuffer message1 = new StringBuffer();

        // A null geocoding selects the pixel-size approximation. Otherwise ground lengths come
        // from the geodetic distance in metres.
        GeoCoding gc = currSceneView.getProduct().getGeoCoding();

        DecimalFormat pixLen = new DecimalFormat("0.0");
        DecimalFormat threeDecimalPlaces = new DecimalFormat("0.000");

        // Keeps the previous pixel size if a field holds text that is not a number.
        try {
            // Each field is parsed separately, so if X parses and Y does not, the new X is used
            // with the previous Y.
            pixelX = Double.parseDouble(pixelSizeX.getText());
            pixelY = Double.parseDouble(pixelSizeY.getText());
        } catch (NumberFormatException ex) {
            // previous values stay in use
        }



        // One slot per point. Slots 0 to n-2 hold consecutive segments, and slot n-1 is filled
        // only in area mode, with the closing segment. Path mode never reads that slot.
        DistanceData[] distancePix = new DistanceData[distPointList.size()];
        //Points and unit distances
        for (int i = 0; i < distancePix.length - 1; i++) {

            // For example, level-zero points (0,0) and (3,4) give distancePix 5; with a 30 x 30
            // pixel size and no geocoding, distanceApr is sqrt(90² + 120²) = 150.
            DistanceData dp = new DistanceData(gc, distPointList.get(i), distPointList.get(i + 1));
            distancePix[i] = dp;
            distanceTotPix += dp.distancePix;
            distanceTotApr += dp.distanceApr;
        }
        if (areaBut.isSelected()) {
            // add distance n-1
            int n = distPointList.size();
            DistanceData dp = new DistanceData(gc, distPointList.get(0), distPointList.get(n - 1));
            distancePix[n - 1] = dp;
            distanceTotPix += dp.distancePix;
            distanceTotApr += dp.distanceApr;

            // Shoelace formula. The list is padded with the last point in front and the first at
            // the end, so indexes i-1 and i+1 wrap around. For the square (0,0),(4,0),(4,4),(0,4)
            // the terms are 0, 0, -16 and -16, and |-32| / 2 gives 16 square pixels. One or two
            // points give 0.
            List<Point> distPointList1 = new ArrayList<Point>();
            distPointList1.add(distPointList.get(n - 1));
            for (int i = 0; i < n; i++) {
                distPointList1.add(distPointList.get(i));
            }
            distPointList1.add(distPointList.get(0));

            for (int i = 1; i < distPointList.size() + 1; i++) {

                areaPix += ((distPointList1.get(i + 1).x - distPointList1.get(i - 1).x) * distPointList1.get(i).y);
            }
            areaPix = Math.abs(areaPix / 2.0);
            if (gc == null) {
                // Without geocoding the pixel area is scaled by the pixel size and the squared
                // unit factor. For example, 16 sq px at 30 x 30 m in feet is 16 · 900 · 3.28084²,
                // about 155000.
                areaApr = areaPix * pixelX * pixelY * convFactor * convFactor;
            }
        }

        // total distance

        message1.append("Total lenght:" + pixLen.format(distanceTotPix) + " pixels" + "\n");

        if (gc == null) {
            message1.append("(" + pixLen.format(distanceTotApr * convFactor) + " " + um + ")" + "\n");
        }

        //Area
        if (areaBut.isSelected()) {
            message1.append("Area: " + pixLen.format(Math.abs(areaPix)) + " sq pixels" + "\n");
            // With geocoding areaApr stays 0 here, but in area mode that branch later replaces the
            // whole label with message2.
            message1.append("(" + pixLen.format(Math.abs(areaApr)) + " sq " + um + ")" + "\n");
        }

        totDistLabel.setText(message1.toString());


        DistanceData[] distanceGround = new DistanceData[distPointList.size()];
        if (gc != null) {
            // Without geocoding do nothing
            AffineTransform mouse2model = currSceneView.getBaseImageLayer().getImageToModelTransform(0);
            AffineTransform model2image = currSceneView.getBaseImageLayer().getModelToImageTransform();
            AffineTransform model2zImage = currSceneView.getBaseImageToViewTransform();

            for (int i = 0; i < distanceGround.length - 1; i++) {

                Point2D modelP1 = mouse2model.transform(new Point2D.Double(distPointList.get(i).x + 0.5, distPointList.get(i).y + 0.5), null);
                Point2D levelZeroP1 = model2image.transform(modelP1, null);

                Point2D modelP2 = mouse2model.transform(new Point2D.Double(distPointList.get(i + 1).x + 0.5, distPointList.get(i + 1).y + 0.5), null);
                Point2D levelZeroP2 = model2image.transform(modelP2, null);

                Point2D zImageP1 = model2zImage.transform(levelZeroP1, null);


                DistanceData distanceData = new DistanceData(gc, levelZeroP1, levelZeroP2);
                distanceTotGeo += distanceData.distanceGeo;

                distanceGround[i] = distanceData;

            }

            // The path total is converted here, before the closing segment is considered, which is
            // why that segment is multiplied by convFactor on its own below.
            distanceTotGeo *= convFactor;
            message1.append("Total lenght:" + pixLen.format(distanceTotGeo) + " " + um + "\n");
            totDistLabel.setText(message1.toString());

            //Area
            if (areaBut.isSelected()) {


                int np = distanceGround.length;

                Point2D modelP1 = mouse2model.transform(new Point2D.Double(distPointList.get(0).x + 0.5, distPointList.get(0).y + 0.5), null);
                Point2D levelZeroP1 = model2image.transform(modelP1, null);

                Point2D modelP2 = mouse2model.transform(new Point2D.Double(distPointList.get(np - 1).x + 0.5, distPointList.get(np - 1).y + 0.5), null);
                Point2D levelZeroP2 = model2image.transform(modelP2, null);

                DistanceData distanceData = new DistanceData(gc, levelZeroP1, levelZeroP2);
                distanceTotGeo += distanceData.distanceGeo * convFactor;

                distanceGround[np - 1] = distanceData;



                StringBuffer message2 = new StringBuffer();
                message2.append("Total lenght: " + pixLen.format(distanceTotGeo) + " " + um + " [" + pixLen.format(distanceTotPix) + " pixels]" + "\n");
                //Area
                double areaConvFactor = distanceTotPix > 0 ? (distanceTotGeo * distanceTotGeo) / (distanceTotPix * distanceTotPix) : 0.0;
                double areaGround = areaPix * areaConvFactor;


                message1.append("Area: " + pixLen.format(areaPix) + " sq pixels" + "\n");
                message2.append("Area: " + pixLen.format(areaGround) + " sq " + um + " [" + pixLen.format(Math.abs(areaPix)) + " sq pixels]" + "\n");

                // In area mode with geocoding, this replaces the label text set earlier with a
                // combined length and area summary.
                totDistLabel.setText(message2.toString());

            }

        }



        StringBuffer message = new StringBuffer();
        int nt = distPointList.size();

        for (int i = 0; i < nt - 1; i++) {

            DistanceData dd = distancePix[i];
            // distanceGround entries exist only when geocoding is present, so dg is read only in
            // the gc != null branches.
            DistanceData dg = distanceGround[i];

            message.append("Distance between point " + (i + 1) + " and " + (i + 2) + "\n" + "- in pixels:" + pixLen.format(dd.distancePix) + "\n");
            if (gc != null) {
                message.append("- in " + um + ":" + pixLen.format(dg.distanceGeo * convFactor) + "\n");
            } else {
                message.append("- in " + um + ":" + pixLen.format(dd.distanceApr * convFactor) + "\n");
            }

        }

        // The closing segment is listed only in area mode. Without geocoding it gets a pixel line
        // but no unit line.
        if (areaBut.isSelected()) {
            // add distance n-1
            DistanceData dd = distancePix[nt - 1];
            DistanceData dg = distanceGround[nt - 1];
            message.append("Distance between point 1 and " + nt + "\n" + "- in pixels:" + pixLen.format(dd.distancePix) + "\n");
            if (gc != null) {
                message.append("- in " + um + ":" + pixLen.format(dg.distanceGeo * convFactor) + "\n");
            }
        }


        detailsTxt.setText(message.toString());

        // Queued with invokeLater, so the panel refresh runs after the current event has been
        // handled.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                panel.updateUI();
            }
        });



    }

    private class MeasureMouseListener implements MouseListener {

        public void mouseClicked(MouseEvent e) {

            // When several commands match, the last one wins. While the window is visible, every
            // click switches the application to this select-tool interactor.
            if (selectionInteractor == null) { // set default interaction 
                Command[] commands = VisatActivator.getInstance().getCommands();

                // find the interactor of the select tool command
                for (Command command : commands) {
                    if ("selectTool".equals(command.getCommandID())) {
                        ToolCommand toolCommand = (ToolCommand) command;
                        selectionInteractor = toolCommand.getInteractor();
                    }
                }

            }

            if (twVisible) {
                VisatApp.getApp().setActiveInteractor(selectionInteractor);
            } else {
                twVisible = false;
            }


            if (twVisible) {

                if (currSceneView == null) {
                    return;
                }

                // An overlay left on a previously current view is taken off that canvas before a
                // new one is attached to the current view.
                if (overlay != null && currSceneView != overlay.view) {
                    removeOverlay();
                }

                if (overlay == null) {

                    createOverlay(currSceneView);

                }


                // The first click of a double click arrives with count 1 and already adds a point.
                // The count 2 event adds nothing, and it marks the list to be cleared by the next
                // single click, so the finished figure stays drawn until then.
                if (e.getClickCount() == 1) {

                    if (clearList) {
                        pointList.clear();
                        distPointList.clear();
                        clearList = false;
                    }
                    // Model coordinates, so the marker follows pan and zoom; distPointList keeps
                    // the level zero pixel coordinates used for measuring.
                    MapPoint mPoint = new MapPoint(mapX, mapY, currSceneView);
                    currPoint = mPoint;
                    pointList.add(mPoint);
                    // The model position is mapped to a level-zero image position and floored to a
                    // whole pixel, e.g. model (10.5, 20.5) under an identity transform gives
                    // Point(10, 20).
                    Point2D levelZeroP = currSceneView.getBaseImageLayer().getModelToImageTransform().transform(new Point2D.Double(mapX, mapY), null);
                    Point nPoint = new Point((int) Math.floor(levelZeroP.getX()), (int) Math.floor(levelZeroP.getY()));
                    distPointList.add(nPoint);

                    overlay.repaint();
                    updateMeasureInfo();
                }
                if (e.getClickCount() == 2 && pointList.size() > 0) {
                    updateMeasureInfo();
                    clearList = true;
                }

            }
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }

    /**
     * Draws in view coordinates recomputed from each MapPoint on every paint. Each point gets a
     * circle of radius 4 with four ticks reaching from 4 to 8 px out, consecutive points are
     * joined, and in area mode the last point is joined back to the first.
     */
    private class RangeFinderOverlay implements LayerCanvas.Overlay {

        private final ProductSceneView view;

        RangeFinderOverlay(ProductSceneView view_) {
            this.view = view_;
        }

        void repaint() {
            view.getLayerCanvas().repaint();
        }

        public void paintOverlay(LayerCanvas canvas, Rendering rendering) {


            if (pointList.size() == 0) {
                return;
            }

            Graphics2D g2d = rendering.getGraphics();
            // Stroke and colour are saved here and restored at the end so the rest of the canvas
            // painting is not affected by the red 1 px stroke.
            Stroke strokeOld = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1.0f));
            Color colorOld = g2d.getColor();

            g2d.setColor(Color.RED);

            // The half-pixel shift puts the 1 px lines on pixel centres. It is undone by the
            // opposite translate at the end.
            g2d.translate(0.5, 0.5);
            int r = 4;
            int r2 = 2 * r;
            MapPoint p1 = null;
            MapPoint p2 = null;
            int n = pointList.size();
            for (int i = 0; i < n; i++) {

                p1 = pointList.get(i);
                g2d.drawOval(p1.getX() - r, p1.getY() - r, r2, r2);
                g2d.drawLine(p1.getX(), p1.getY() - r2, p1.getX(), p1.getY() - r);
                g2d.drawLine(p1.getX(), p1.getY() + r2, p1.getX(), p1.getY() + r);
                g2d.drawLine(p1.getX() - r2, p1.getY(), p1.getX() - r, p1.getY());
                g2d.drawLine(p1.getX() + r2, p1.getY(), p1.getX() + r, p1.getY());
                if (p2 != null) {
                    g2d.drawLine(p1.getX(), p1.getY(), p2.getX(), p2.getY());
                }
                p2 = p1;


            }
            p2 = currPoint;
            g2d.drawLine(p1.getX(), p1.getY(), p2.getX(), p2.getY());

            if (areaBut.isSelected()) {

                p1 = pointList.get(0);
                p2 = pointList.get(n - 1);
                g2d.drawLine(p1.getX(), p1.getY(), p2.getX(), p2.getY());
            }


            g2d.translate(-0.5, -0.5);
            g2d.setStroke(strokeOld);
            g2d.setColor(colorOld);

        }
    }

    private void createOverlay(ProductSceneView view) {
        overlay = new RangeFinderOverlay(view);
        view.getLayerCanvas().addOverlay(overlay);

    }

    private void removeOverlay() {

        // The overlay keeps its own view, so it is removed from the canvas it was added to even
        // after currSceneView has changed.
        overlay.view.getLayerCanvas().removeOverlay(overlay);
        overlay = null;

    }

    /**
     * The Toolkit may pick a different cursor size, so the hotspot at icon pixel (7,7) is scaled
     * to match. For example, a 16 x 16 icon drawn at 32 x 32 gets hotspot (14, 14) by integer
     * division.
     */
    private static Cursor createRangeFinderCursor(ImageIcon cursorIcon) {
        Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
        String cursorName = "rangeFinder";
        Dimension bestCursorSize = defaultToolkit.getBestCursorSize(cursorIcon.getIconWidth(),
                cursorIcon.getIconHeight());
        Point hotSpot = new Point(7 * bestCursorSize.width / cursorIcon.getIconWidth(),
                7 * bestCursorSize.height / cursorIcon.getIconHeight());
        return defaultToolkit.createCustomCursor(cursorIcon.getImage(), hotSpot, cursorName);
    }

    /**
     * Holds one segment between an H and an N endpoint, whose coordinates are truncated to whole
     * pixels. The pixel length is always computed; the approximate length is set only without
     * geocoding, and the geodetic length only with it.
     */
    private static class DistanceData {

        final int xH;
        final int yH;
        final int xN;
        final int yN;
        float lonH;
        float latH;
        float lonN;
        float latN;
        float distanceGeo;
        float distancePix;
        float distanceApr;

        public DistanceData(GeoCoding geoCoding, Point2D pH, Point2D pN) {


            // convert to image coordinates

            xH = (int) pH.getX();
            yH = (int) pH.getY();

            xN = (int) pN.getX();
            yN = (int) pN.getY();
            distancePix = (float) Math.sqrt((Math.abs(xH - xN) * Math.abs(xH - xN)) + (Math.abs(yH - yN) * Math.abs(yH - yN)));
            if (geoCoding == null) {
                distanceApr = (float) Math.sqrt((Math.abs(xH - xN) * pixelX * Math.abs(xH - xN) * pixelX) + (Math.abs(yH - yN) * pixelY * Math.abs(yH - yN) * pixelY));
            }
            if (geoCoding != null) {

                // Geo positions are taken at the truncated integer pixel positions, with no
                // half-pixel offset.
                GeoPos geoPosH = geoCoding.getGeoPos(new PixelPos(xH, yH), null);
                GeoPos geoPosN = geoCoding.getGeoPos(new PixelPos(xN, yN), null);

                lonH = (float) geoPosH.getLon();
                latH = (float) geoPosH.getLat();

                lonN = (float) geoPosN.getLon();
                latN = (float) geoPosN.getLat();

                // GeoTools' orthodromic distance is measured along the ellipsoid, which is metres
                // for the calculator's default ellipsoid, and convFactor is later applied to it.
                GeodeticCalculator calc = new GeodeticCalculator();

                calc.setStartingGeographicPoint(geoPosH.getLon(), geoPosH.getLat());
                calc.setDestinationGeographicPoint(geoPosN.getLon(), geoPosN.getLat());
                float dist = (float) calc.getOrthodromicDistance();
                distanceGeo = dist;
            }
        }
    }

    /**
     * Keeps a clicked position in model coordinates and projects it through its view's current
     * viewport on every getX or getY call, truncating to int. init uses the no-argument form,
     * which has no view, as the initial currPoint.
     */
    private class MapPoint {

        private double mapX;
        private double mapY;
        private ProductSceneView view;

        public MapPoint(double _mapX, double _mapY, ProductSceneView _view) {
            mapX = _mapX;
            mapY = _mapY;
            view = _view;
        }

        public MapPoint() {
        }

        private Point2D calculate() {

            AffineTransform model2Image = view.getViewport().getModelToViewTransform();
            return model2Image.transform(new Point2D.Double(mapX, mapY), null);
        }

        public int getX() {

            Point2D dp1 = calculate();
            return (int) dp1.getX();
        }

        public int getY() {

            Point2D dp1 = calculate();
            return (int) dp1.getY();
        }
    }

    private class LayerCanvasModelChangeHandler implements LayerCanvasModel.ChangeListener {

        public void handleLayerPropertyChanged(Layer layer, PropertyChangeEvent event) {
        }

        public void handleLayerDataChanged(Layer layer, Rectangle2D modelRegion) {
        }

        public void handleLayersAdded(Layer parentLayer, Layer[] childLayers) {
        }

        public void handleLayersRemoved(Layer parentLayer, Layer[] childLayers) {
        }

        public void handleViewportChanged(Viewport viewport, boolean orientationChanged) {
        }
    }
}
