package org.esa.leoworks.toolviews.imageinfo;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.esa.beam.framework.ui.application.support.AbstractToolView;

/**
 * Tool view of the colours of a classification's classes. Its form can be cut down to a legend
 * or a report.
 */
public class ColorManipulationClassifToolView extends AbstractToolView {

    public static final String ID = ColorManipulationClassifToolView.class.getName();

    public final ClassifForm colorManipulationForm = new ClassifForm();

    protected JComponent createControl() {
        return colorManipulationForm;
    }

    /** The form of the classes' colours. */
    public static class ClassifForm extends JPanel {

        private final JLabel mode = new JLabel("Classes");

        ClassifForm() {
            add(mode);
        }

        /** Shows the form as a legend. */
        public void hideForLegend() {
            mode.setText("Legend");
        }

        /** Shows the form as a report. */
        public void hideForReport() {
            mode.setText("Report");
        }
    }
}
