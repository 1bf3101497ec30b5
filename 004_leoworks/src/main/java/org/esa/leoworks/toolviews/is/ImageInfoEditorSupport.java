/*
 * Builds the row of buttons shown beside one channel's histogram editor and wires each one, in the
 * constructor, to the editor's model. The zoom buttons only change how the histogram is drawn:
 * they scale the model's view gain or view range by a fixed factor, then repaint the editor. The
 * stretch buttons hand off to the editor's own 95 % and 100 % computations. The matching buttons
 * and the log toggle change the image information itself and then fire the model's state change,
 * so its listeners react. The buttons are public fields, and the caller lays them out.
 */
package org.esa.leoworks.toolviews.is;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;

import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.ImageInfoEditor;
import org.esa.beam.framework.ui.ImageInfoEditorModel;

/**
 * The buttons beside one channel's editor: zoom the histogram vertically and horizontally,
 * stretch to 95 % or 100 % of the values, equalize the histogram or spread linearly, draw the
 * histogram log-scaled, and help.
 */
public class ImageInfoEditorSupport {

    /**
     * Each vertical click multiplies or divides the gain by 1.4. Horizontal zoom-in shrinks the
     * shown range to 1/1.4, about 71 %, so the histogram looks wider.
     */
    private static final double ZOOM = 1.4;

    public final AbstractButton zoomInVButton = button("V+", "Stretch the histogram vertically");
    public final AbstractButton zoomOutVButton = button("V-", "Compress the histogram vertically");
    public final AbstractButton zoomInHButton = button("H+", "Zoom into the histogram");
    public final AbstractButton zoomOutHButton = button("H-", "Zoom out of the histogram");
    public final AbstractButton autoStretch95Button = button("95%", "Stretch over the middle 95 % of the values");
    public final AbstractButton autoStretch100Button = button("100%", "Stretch over all values");
    public final AbstractButton histogramMatchingEQ = button("EQ", "Equalize the histogram");
    public final AbstractButton histogramMatchingNone = button("Lin", "Spread the values linearly");
    /**
     * The log toggle is not made by button(), so it keeps the default margin and gets its tooltip
     * in the constructor.
     */
    public final AbstractButton logScale = new JToggleButton("Log");
    public final AbstractButton helpButton = button("?", "Help");

    private final ImageInfoEditor editor;

    /**
     * @param parent the tool view whose help the help button names
     * @param editor the channel's editor the buttons act on
     */
    public ImageInfoEditorSupport(InteractiveStretchingToolView parent, ImageInfoEditor editor) {
        this.editor = editor;
        zoomInVButton.addActionListener(e -> setGain(ZOOM));
        zoomOutVButton.addActionListener(e -> setGain(1 / ZOOM));
        // Zooming in narrows the visible sample range, so it passes the inverse factor.
        zoomInHButton.addActionListener(e -> zoomHorizontally(1 / ZOOM));
        zoomOutHButton.addActionListener(e -> zoomHorizontally(ZOOM));
        autoStretch95Button.addActionListener(e -> editor.compute95Percent());
        autoStretch100Button.addActionListener(e -> editor.compute100Percent());
        histogramMatchingEQ.addActionListener(e -> setHistogramMatching(ImageInfo.HistogramMatching.Equalize));
        histogramMatchingNone.addActionListener(e -> setHistogramMatching(ImageInfo.HistogramMatching.None));
        logScale.setToolTipText("Draw the histogram log-scaled");
        // The toggle starts out matching the model's log setting. With no model yet, it starts
        // unselected.
        logScale.setSelected(editor.getModel() != null && editor.getModel().getImageInfo().isLogScaled());
        // The toggle's new state is written into the image information, and a change is fired so
        // listeners draw with it.
        logScale.addActionListener(e -> {
            editor.getModel().getImageInfo().setLogScaled(logScale.isSelected());
            editor.getModel().fireStateChanged();
        });
        // Help is tied to the stretching tool view's ID, while the tooltip uses the parent's
        // title.
        HelpSys.enableHelpOnButton(helpButton, InteractiveStretchingToolView.ID);
        helpButton.setToolTipText("Help on " + parent.getTitle());
    }

    private static AbstractButton button(String text, String toolTip) {
        JButton button = new JButton(text);
        button.setToolTipText(toolTip);
        // A small margin keeps the short text buttons compact.
        button.setMargin(new java.awt.Insets(1, 3, 1, 3));
        return button;
    }

    private void setGain(double factor) {
        // Gain compounds: two V+ clicks from 1.0 give 1.0 × 1.4 × 1.4 = 1.96.
        editor.getModel().setHistogramViewGain(editor.getModel().getHistogramViewGain() * factor);
        // Only a repaint follows, and no change event is fired, so model listeners are not told of
        // view-only changes.
        editor.repaint();
    }

    /** Shows factor times the histogram's range around its centre. */
    private void zoomHorizontally(double factor) {
        ImageInfoEditorModel model = editor.getModel();
        // For example, a view of 0 to 100 with factor 1/1.4 gives centre 50 and half 50/1.4 ≈
        // 35.7, so the new view is about 14.3 to 85.7.
        double centre = (model.getMinHistogramViewSample() + model.getMaxHistogramViewSample()) / 2;
        double half = (model.getMaxHistogramViewSample() - model.getMinHistogramViewSample()) / 2 * factor;
        model.setMinHistogramViewSample(centre - half);
        model.setMaxHistogramViewSample(centre + half);
        editor.repaint();
    }

    private void setHistogramMatching(ImageInfo.HistogramMatching matching) {
        editor.getModel().getImageInfo().setHistogramMatching(matching);
        // The change is fired after the matching is set, so listeners see the new value.
        editor.getModel().fireStateChanged();
    }
}
