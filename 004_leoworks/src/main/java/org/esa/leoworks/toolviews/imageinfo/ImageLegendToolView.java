package org.esa.leoworks.toolviews.imageinfo;

import javax.swing.JComponent;

import org.esa.beam.framework.ui.application.support.AbstractToolView;

/**
 * Tool view of the legend image of a classification's classes.
 */
public class ImageLegendToolView extends AbstractToolView {

    public static final String ID = ImageLegendToolView.class.getName();

    public final ColorManipulationClassifForm imageLegendForm = new ColorManipulationClassifForm();

    protected JComponent createControl() {
        return imageLegendForm;
    }
}
