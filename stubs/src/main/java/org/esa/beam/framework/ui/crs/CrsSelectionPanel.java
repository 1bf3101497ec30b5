package org.esa.beam.framework.ui.crs;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.esa.beam.framework.datamodel.GeoPos;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the host's panel that offers several ways to define a reference system, one
 * chosen by a radio button; the first is chosen at start.
 */
public class CrsSelectionPanel extends JPanel {

    private final CrsForm[] forms;
    private final JRadioButton[] buttons;

    public CrsSelectionPanel(CrsForm[] forms) {
        super(new GridLayout(0, 2, 4, 4));
        this.forms = forms.clone();
        buttons = new JRadioButton[forms.length];
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < forms.length; i++) {
            buttons[i] = new JRadioButton(forms[i].getLabel(), i == 0);
            group.add(buttons[i]);
            add(buttons[i]);
            add(forms[i].getEditor() != null ? forms[i].getEditor() : new JPanel());
        }
    }

    /** The reference system of the chosen form. */
    public CoordinateReferenceSystem getCrs(GeoPos referencePos) throws FactoryException {
        for (int i = 0; i < forms.length; i++) {
            if (buttons[i].isSelected()) {
                return forms[i].getCrs(referencePos);
            }
        }
        return null;
    }
}
