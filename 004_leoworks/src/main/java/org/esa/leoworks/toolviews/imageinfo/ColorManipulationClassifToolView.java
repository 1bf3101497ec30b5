package org.esa.leoworks.toolviews.imageinfo;

import javax.swing.JComponent;

import org.esa.beam.framework.ui.application.support.AbstractToolView;

/**
 * Tool view of the colours of a classification's classes. Its form can be cut down to a legend
 * or a report.
 */
public class ColorManipulationClassifToolView extends AbstractToolView {

    public static final String ID = ColorManipulationClassifToolView.class.getName();

    public final ColorManipulationClassifForm colorManipulationForm = new ColorManipulationClassifForm();

    protected JComponent createControl() {
        return colorManipulationForm;
    }

    /** Opened anew, the view shows the classes' colours of the selected view. */
    @Override
    public void componentShown() {
        colorManipulationForm.showColors();
    }
}
