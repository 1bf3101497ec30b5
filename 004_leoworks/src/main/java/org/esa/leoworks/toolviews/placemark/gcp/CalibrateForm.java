package org.esa.leoworks.toolviews.placemark.gcp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.esa.beam.framework.datamodel.Product;
import org.esa.leoworks.ldat.LWi18nSupport;

/**
 * The calibration form below the GCP table: the algorithm (a polynomial of degree one to three)
 * that fits the new values against the raw values, a button that calibrates, the fit with its RMS
 * error, and a button that writes the calibrated band.
 */
public class CalibrateForm extends JPanel {

    private final CalibrateToolView toolView;
    private final JComboBox algorithmBox = new JComboBox(new String[]{LWi18nSupport.i18n_str("calibrate.linear"),
            LWi18nSupport.i18n_str("calibrate.quadratic"), LWi18nSupport.i18n_str("calibrate.cubic")});
    private final JButton calibrateButton = new JButton(LWi18nSupport.i18n_str("calibrate.text"));
    private final JButton applyButton = new JButton(LWi18nSupport.i18n_str("calibrate.apply"));
    private final JLabel fitLabel = new JLabel(" ");
    private Product product;

    public CalibrateForm(CalibrateToolView calibrateToolView) {
        super(new BorderLayout());
        toolView = calibrateToolView;
        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        controls.add(new JLabel(LWi18nSupport.i18n_str("calibrate.algorithm")));
        controls.add(algorithmBox);
        controls.add(calibrateButton);
        controls.add(applyButton);
        add(controls, BorderLayout.NORTH);
        add(fitLabel, BorderLayout.SOUTH);
        calibrateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // the combo lists the algorithms by degree, from one
                toolView.calibrate(algorithmBox.getSelectedIndex() + CalibrateToolView.LINEAR);
                updateUIState();
            }
        });
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toolView.applyCalibration();
            }
        });
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /** Calibrating needs a product, writing the band a fit of it. */
    public void updateUIState() {
        calibrateButton.setEnabled(product != null);
        applyButton.setEnabled(toolView.getFittedBand() != null);
        fitLabel.setText(toolView.getCalibrationText());
    }
}
