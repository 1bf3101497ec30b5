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

    /**
     * Each time the page shows it, also when it is open as legend or report, the view shows the
     * classes' colours of the selected view; legend and report cut the form down afterwards.
     */
    @Override
    public void setOpen(boolean open) {
        super.setOpen(open);
        if (open) {
            colorManipulationForm.showColors();
        }
    }
}
