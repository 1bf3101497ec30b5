/*
 * Lists the classes of the index-coded band shown in the selected view, in one of three cards:
 * editable colours, a legend image, or a pixel report. Each show method sets the mode, flips the
 * card and calls refresh. refresh reads the band anew and fills only the current card. It also
 * runs whenever an internal frame is activated, so the form follows the selected view. A colour
 * click goes through setClassColor, which gives the view a new palette and refreshes again.
 */
package org.esa.leoworks.toolviews.imageinfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.ColorPaletteDef;
import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.IndexCoding;
import org.esa.beam.framework.datamodel.PixelPos;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;
import org.geotools.referencing.GeodeticCalculator;

/**
 * The classes of the selected view's index-coded band. It shows their colours (a colour clicked
 * is chosen anew and the view drawn in it), or, cut down, a legend image of the classes or a
 * report of each class's pixel count, share and, where the band is geocoded, area.
 */
public class ColorManipulationClassifForm extends JPanel {

    /**
     * These names serve both as CardLayout keys and as the values of mode.
     */
    private static final String COLOURS = "colours";
    private static final String LEGEND = "legend";
    private static final String REPORT = "report";

    private final CardLayout cards = new CardLayout();
    private final JPanel content = new JPanel(cards);
    private final JLabel title = new JLabel();
    private final DefaultTableModel colourModel = new ClassTableModel("Colour", "Class", "Value");
    private final JLabel legendImage = new JLabel();
    private final DefaultTableModel reportModel = new ClassTableModel("Colour", "Class", "Pixels", "Share (%)",
            "Area (km\u00b2)");
    /**
     * Colours until a show method picks another card.
     */
    private String mode = COLOURS;
    private ProductSceneView view;
    private Band band;

    public ColorManipulationClassifForm() {
        super(new BorderLayout(4, 4));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        final JTable colourTable = createTable(colourModel);
        colourTable.setToolTipText("Click a colour to change it.");
        colourTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = colourTable.rowAtPoint(e.getPoint());
                // Only the colour column opens the chooser. A cancelled chooser returns null and
                // changes nothing.
                if (row >= 0 && colourTable.columnAtPoint(e.getPoint()) == 0) {
                    Color color = JColorChooser.showDialog(ColorManipulationClassifForm.this,
                            "Colour of " + colourModel.getValueAt(row, 1), (Color) colourModel.getValueAt(row, 0));
                    if (color != null) {
                        setClassColor(row, color);
                    }
                }
            }
        });
        content.add(new JScrollPane(colourTable), COLOURS);
        content.add(new JScrollPane(legendImage), LEGEND);
        content.add(new JScrollPane(createTable(reportModel)), REPORT);
        add(title, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
        // Switching to another view's frame refills the current card with that view's classes.
        VisatApp.getApp().addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameActivated(InternalFrameEvent e) {
                refresh();
            }
        });
    }

    /** Shows the classes' colours, to be changed. */
    public void showColors() {
        show(COLOURS);
    }

    /** Shows only the legend image of the classes. */
    public void hideForLegend() {
        show(LEGEND);
    }

    /** Shows only the report of the classes. */
    public void hideForReport() {
        show(REPORT);
    }

    private void show(String mode) {
        // The mode is set before refresh, because refresh fills only the card of the current mode.
        this.mode = mode;
        cards.show(content, mode);
        refresh();
    }

    /** Takes the classes of the selected view's band anew. */
    private void refresh() {
        view = VisatApp.getApp().getSelectedProductSceneView();
        // The form is used only for a Band with an index coding; other rasters, or no view, leave
        // band null.
        band = view != null && view.getRaster() instanceof Band && ((Band) view.getRaster()).getIndexCoding() != null
                ? (Band) view.getRaster() : null;
        // The models are cleared first, so with no suitable band every card is empty under the
        // message.
        colourModel.setRowCount(0);
        reportModel.setRowCount(0);
        legendImage.setIcon(null);
        if (band == null) {
            title.setText("No view of a classified band is selected.");
            return;
        }
        title.setText(band.getProduct().getName() + " - " + band.getName());
        IndexCoding indexCoding = band.getIndexCoding();
        String[] names = indexCoding.getIndexNames();
        ImageInfo imageInfo = band.getImageInfo();
        if (COLOURS.equals(mode)) {
            for (String name : names) {
                int value = indexCoding.getIndexValue(name);
                colourModel.addRow(new Object[]{imageInfo.getColor(value), name, value});
            }
        } else if (LEGEND.equals(mode)) {
            legendImage.setIcon(new ImageIcon(createLegendImage(band.getName(), names, imageInfo, indexCoding)));
        } else {
            long[] counts = countPixels(band, indexCoding);
            // Long arithmetic keeps the total from overflowing; for example, 200 x 100 gives 20000
            // pixels, and a class of 5000 shows 25.00.
            long total = (long) band.getRasterWidth() * band.getRasterHeight();
            double pixelArea = getPixelArea(band.getGeoCoding(), band.getRasterWidth(), band.getRasterHeight());
            for (int i = 0; i < names.length; i++) {
                // With a pixel area of 900 square metres, 5000 pixels give 4500000 square metres,
                // shown as 4.5000 square kilometres. Without geo-coding the area cell stays empty.
                reportModel.addRow(new Object[]{imageInfo.getColor(indexCoding.getIndexValue(names[i])), names[i],
                        counts[i], String.format("%.2f", 100.0 * counts[i] / total),
                        Double.isNaN(pixelArea) ? "" : String.format("%.4f", counts[i] * pixelArea / 1e6)});
            }
        }
    }

    /** Gives the class of that row of the colour table a new colour and draws the view again. */
    private void setClassColor(int row, Color color) {
        // band and view come from the last refresh, and the row indexes colourModel, which that
        // refresh filled in coding order.
        IndexCoding indexCoding = band.getIndexCoding();
        ImageInfo imageInfo = band.getImageInfo();
        double[] values = new double[indexCoding.getIndexNames().length];
        for (int i = 0; i < values.length; i++) {
            values[i] = indexCoding.getIndexValue(indexCoding.getIndexNames()[i]);
        }
        // The palette points are built in ascending order of index value.
        java.util.Arrays.sort(values);
        Color[] colors = new Color[values.length];
        for (int i = 0; i < values.length; i++) {
            // Only the point whose value equals the clicked row's value (the Integer in column 2)
            // takes the new colour. All other points keep their current colours.
            colors[i] = values[i] == (Integer) colourModel.getValueAt(row, 2) ? color : imageInfo.getColor(values[i]);
        }
        view.setImageInfo(new ImageInfo(new ColorPaletteDef(values, colors)));
        view.updateImage();
        // The refresh reads back the new colours into the table.
        refresh();
    }

    /** The number of pixels of each index of the coding, in the order of its names. */
    static long[] countPixels(Band band, IndexCoding indexCoding) {
        String[] names = indexCoding.getIndexNames();
        long[] counts = new long[names.length];
        // getData copies the whole source image into one Raster, and only band 0 is sampled.
        Raster data = band.getSourceImage().getData();
        for (int y = 0; y < band.getRasterHeight(); y++) {
            for (int x = 0; x < band.getRasterWidth(); x++) {
                int value = data.getSample(x, y, 0);
                // Each pixel is tested against every index, so the work grows with width x height
                // x classes. A value outside the coding is counted nowhere, so the shares can add
                // up to less than 100.
                for (int i = 0; i < names.length; i++) {
                    if (indexCoding.getIndexValue(names[i]) == value) {
                        counts[i]++;
                    }
                }
            }
        }
        return counts;
    }

    /**
     * The area of a pixel in square metres: the scene's width and height through its centre,
     * measured on the WGS84 ellipsoid, over its pixels; NaN without geo-coding.
     */
    private static double getPixelArea(GeoCoding geoCoding, int width, int height) {
        if (geoCoding == null) {
            return Double.NaN;
        }
        // Edge-to-edge distances through the centre, divided by pixel counts, give the mean pixel
        // size. For example, 6000 m over 200 columns and 3000 m over 100 rows give 30 m x 30 m, or
        // 900 square metres.
        return distance(geoCoding, 0, height / 2f, width, height / 2f) / width
                * distance(geoCoding, width / 2f, 0, width / 2f, height) / height;
    }

    private static double distance(GeoCoding geoCoding, float x1, float y1, float x2, float y2) {
        GeoPos start = geoCoding.getGeoPos(new PixelPos(x1, y1), null);
        GeoPos end = geoCoding.getGeoPos(new PixelPos(x2, y2), null);
        GeodeticCalculator calculator = new GeodeticCalculator();
        // The calculator takes longitude before latitude; the distance comes back in metres.
        calculator.setStartingGeographicPoint(start.lon, start.lat);
        calculator.setDestinationGeographicPoint(end.lon, end.lat);
        return calculator.getOrthodromicDistance();
    }

    /** The legend: the band's name over a box of each class's colour beside its name. */
    private static BufferedImage createLegendImage(String bandName, String[] names, ImageInfo imageInfo,
                                                   IndexCoding indexCoding) {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        // This 1-pixel image only supplies font metrics for sizing.
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        int textWidth = scratch.createGraphics().getFontMetrics(font.deriveFont(Font.BOLD)).stringWidth(bandName);
        for (String name : names) {
            // Each class row needs 30 px for its colour box and gap, in addition to the name's
            // width.
            textWidth = Math.max(textWidth, scratch.createGraphics().getFontMetrics(font).stringWidth(name) + 30);
        }
        // The height is 34 px for the title and margin, plus 20 px a class; three classes make 94
        // px.
        BufferedImage image = new BufferedImage(textWidth + 20, 34 + 20 * names.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // A new TYPE_INT_RGB image starts black, so it is filled white first.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(font.deriveFont(Font.BOLD));
        g.drawString(bandName, 10, 20);
        g.setFont(font);
        for (int i = 0; i < names.length; i++) {
            // Rows start below the title's baseline at 20. Each box is 20 x 14 with a black
            // outline, and its name's baseline sits at y + 12.
            int y = 30 + 20 * i;
            g.setColor(imageInfo.getColor(indexCoding.getIndexValue(names[i])));
            g.fillRect(10, y, 20, 14);
            g.setColor(Color.BLACK);
            g.drawRect(10, y, 20, 14);
            g.drawString(names[i], 40, y + 12);
        }
        g.dispose();
        return image;
    }

    private static JTable createTable(DefaultTableModel model) {
        JTable table = new JTable(model);
        // Colour cells show no text, only their background painted in the cell's Color.
        table.setDefaultRenderer(Color.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
                setBackground((Color) value);
                return this;
            }
        });
        return table;
    }

    /** A table of classes that the user does not edit; its first column holds colours. */
    private static class ClassTableModel extends DefaultTableModel {

        ClassTableModel(String... columnNames) {
            super(columnNames, 0);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Declaring column 0 as Color is what selects the colour renderer of createTable.
            return column == 0 ? Color.class : Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // With no cell editable, a click reaches the mouse listener instead of starting an
            // editor.
            return false;
        }
    }
}
