/*
 * Draws a histogram of the raster's source image, recounted only when the model's view range
 * changes. It puts the slider markers and an optional curve over it, and keeps a dragged slider
 * between its neighbours. The 100 % and 95 % commands spread the sliders evenly across the chosen
 * value range.
 */
package org.esa.beam.framework.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

import org.esa.beam.framework.datamodel.RasterDataNode;

/**
 * Stand-in for the framework's image-info editor: the histogram of a raster over the model's view
 * range, with the model's sliders under it, which the mouse drags unless the editor is read-only,
 * and the gradation curve they give. Whenever its model changes, the editor asks its listeners to
 * update with an action event of id {@link #UPDATE_COMPONENT_REQUEST}.
 */
public class ImageInfoEditor extends JPanel {

    /** The id of the action events the editor sends when its model changed. */
    public static final int UPDATE_COMPONENT_REQUEST = ActionEvent.RESERVED_ID_MAX + 1;

    private static final int BINS = 100;
    private static final int MARGIN = 6;
    private static final int TITLE_HEIGHT = 16;
    private static final int SLIDER_HEIGHT = 22;

    private final RasterDataNode raster;
    private final boolean readOnly;
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();
    private final ChangeListener modelListener = e -> {
        repaint();
        fireUpdateRequest();
    };
    private ImageInfoEditorModel model;
    private String title = "";
    private String toTitle = "";
    private boolean drawSliders = true;
    private boolean drawGradationCurve;
    private int draggedSlider = -1;
    private double shownMin = Double.NaN;
    private double shownMax = Double.NaN;
    private int[] shownCounts;

    /**
     * @param readOnly whether the sliders stay where the model puts them
     */
    public ImageInfoEditor(String name, RasterDataNode raster, boolean readOnly) {
        setName(name);
        this.raster = raster;
        this.readOnly = readOnly;
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(170, 120));
        MouseInputAdapter mouse = new MouseInputAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                draggedSlider = readOnly || !drawSliders || model == null ? -1 : findSlider(e.getX());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (draggedSlider >= 0) {
                    double lower = draggedSlider > 0 ? model.getSliderSample(draggedSlider - 1) : -Double.MAX_VALUE;
                    double upper = draggedSlider < model.getSliderCount() - 1
                            ? model.getSliderSample(draggedSlider + 1) : Double.MAX_VALUE;
                    model.setSliderSample(draggedSlider, Math.max(lower, Math.min(upper, toSample(e.getX()))));
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                draggedSlider = -1;
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public ImageInfoEditorModel getModel() {
        return model;
    }

    /** Shows the model, or nothing for null. */
    public void setModel(ImageInfoEditorModel model) {
        if (this.model != null) {
            this.model.removeChangeListener(modelListener);
        }
        this.model = model;
        if (model != null) {
            model.addChangeListener(modelListener);
        }
        repaint();
    }

    public void setTitle(String title) {
        this.title = title;
        repaint();
    }

    /** The text shown after the title, e.g. the stretch applied. */
    public String getToTitle() {
        return toTitle;
    }

    public void addToTitle(String text) {
        toTitle = text;
        repaint();
    }

    public void setDrawSlidersEnabled(boolean drawSliders) {
        this.drawSliders = drawSliders;
        repaint();
    }

    public boolean getDrawGradationCurve() {
        return drawGradationCurve;
    }

    public void setDrawGradationCurve(boolean drawGradationCurve) {
        this.drawGradationCurve = drawGradationCurve;
        repaint();
    }

    public void addListener(ActionListener listener) {
        listeners.add(listener);
    }

    /** Spreads the sliders evenly from the raster's least to its greatest value. */
    public void compute100Percent() {
        spreadSliders(raster.getStx().getMin(), raster.getStx().getMax());
    }

    /** Spreads the sliders evenly over the middle 95 % of the raster's values. */
    public void compute95Percent() {
        double min = raster.getStx().getMin();
        double max = raster.getStx().getMax();
        int[] counts = histogram(min, max, 1000);
        long total = 0;
        for (int count : counts) {
            total += count;
        }
        long sum = 0;
        int low = -1;
        int high = counts.length - 1;
        for (int i = 0; i < counts.length; i++) {
            sum += counts[i];
            if (low < 0 && sum > 0.025 * total) {
                low = i;
            }
            if (sum >= 0.975 * total) {
                high = i;
                break;
            }
        }
        double binWidth = (max - min) / counts.length;
        spreadSliders(min + Math.max(0, low) * binWidth, min + (high + 1) * binWidth);
    }

    /** Shows the histogram from the first to the last slider. */
    public void computeZoomInToSliderLimits() {
        double first = model.getSliderSample(0);
        double last = model.getSliderSample(model.getSliderCount() - 1);
        double margin = last > first ? (last - first) * 0.05 : 1.0;
        model.setMinHistogramViewSample(first - margin);
        model.setMaxHistogramViewSample(last + margin);
        repaint();
    }

    /** As computeZoomInToSliderLimits. */
    public void computeZoomInToSliderLimits2() {
        computeZoomInToSliderLimits();
    }

    private void spreadSliders(double min, double max) {
        int n = model.getSliderCount();
        for (int i = 0; i < n; i++) {
            model.setSliderSample(i, n > 1 ? min + (max - min) * i / (n - 1) : min);
        }
    }

    private void fireUpdateRequest() {
        ActionEvent event = new ActionEvent(this, UPDATE_COMPONENT_REQUEST, "update");
        for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
            listener.actionPerformed(event);
        }
    }

    /** Counts the raster's values in bins equal parts of [min, max]. */
    private int[] histogram(double min, double max, int bins) {
        int[] counts = new int[bins];
        Raster data = raster.getSourceImage().getData();
        double[] row = new double[data.getWidth()];
        for (int y = 0; y < data.getHeight(); y++) {
            data.getSamples(data.getMinX(), data.getMinY() + y, row.length, 1, 0, row);
            for (double value : row) {
                if (value >= min && value <= max) {
                    counts[max > min ? Math.min(bins - 1, (int) ((value - min) / (max - min) * bins)) : 0]++;
                }
            }
        }
        return counts;
    }

    private int plotWidth() {
        return Math.max(1, getWidth() - 2 * MARGIN);
    }

    private int toX(double sample) {
        double min = model.getMinHistogramViewSample();
        double max = model.getMaxHistogramViewSample();
        return MARGIN + (int) Math.round((sample - min) / (max > min ? max - min : 1) * plotWidth());
    }

    private double toSample(int x) {
        double min = model.getMinHistogramViewSample();
        double max = model.getMaxHistogramViewSample();
        return min + (x - MARGIN) * (max - min) / plotWidth();
    }

    /** The slider within five pixels of x, or -1. */
    private int findSlider(int x) {
        for (int i = model.getSliderCount() - 1; i >= 0; i--) {
            if (Math.abs(toX(model.getSliderSample(i)) - x) <= 5) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(Color.BLACK);
        g.drawString(title + toTitle, MARGIN, TITLE_HEIGHT - 4);
        if (model == null) {
            return;
        }
        int bottom = getHeight() - SLIDER_HEIGHT;
        int plotHeight = Math.max(1, bottom - TITLE_HEIGHT);
        if (shownMin != model.getMinHistogramViewSample() || shownMax != model.getMaxHistogramViewSample()) {
            shownMin = model.getMinHistogramViewSample();
            shownMax = model.getMaxHistogramViewSample();
            shownCounts = histogram(shownMin, shownMax, BINS);
        }
        int[] counts = shownCounts;
        int maxCount = 1;
        for (int count : counts) {
            maxCount = Math.max(maxCount, count);
        }
        boolean log = model.getImageInfo().isLogScaled();
        g.setColor(Color.GRAY);
        for (int i = 0; i < BINS; i++) {
            double fraction = log ? Math.log1p(counts[i]) / Math.log1p(maxCount) : (double) counts[i] / maxCount;
            int h = (int) Math.min(plotHeight, Math.round(fraction * plotHeight * model.getHistogramViewGain()));
            int x0 = MARGIN + i * plotWidth() / BINS;
            int x1 = MARGIN + (i + 1) * plotWidth() / BINS;
            g.fillRect(x0, bottom - h, Math.max(1, x1 - x0), h);
        }
        g.setColor(Color.BLACK);
        g.drawLine(MARGIN, bottom, MARGIN + plotWidth(), bottom);
        int n = model.getSliderCount();
        if (drawGradationCurve && n > 1) {
            g.setColor(Color.BLUE);
            int previousX = MARGIN;
            int previousY = bottom;
            for (int i = 0; i < n; i++) {
                int x = toX(model.getSliderSample(i));
                int y = bottom - plotHeight * i / (n - 1);
                g.drawLine(previousX, previousY, x, y);
                previousX = x;
                previousY = y;
            }
            g.drawLine(previousX, previousY, MARGIN + plotWidth(), previousY);
        }
        if (drawSliders) {
            for (int i = 0; i < n; i++) {
                int x = toX(model.getSliderSample(i));
                g.setColor(readOnly ? Color.GRAY : Color.RED);
                g.fillPolygon(new int[]{x, x - 5, x + 5}, new int[]{bottom + 1, bottom + 9, bottom + 9}, 3);
                g.setColor(Color.BLACK);
                String label = String.format("%.4g", model.getSliderSample(i));
                int labelWidth = g.getFontMetrics().stringWidth(label);
                g.drawString(label, Math.max(0, Math.min(getWidth() - labelWidth, x - labelWidth / 2)), bottom + 20);
            }
        }
    }
}
