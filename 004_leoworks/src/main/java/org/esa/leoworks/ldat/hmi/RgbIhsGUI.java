/*
 * Holds button, progress-bar and panel fields. The constructor attaches a MouseAdapter that
 * overrides nothing to each of four buttons, so btnOpen, btnSave, btnHisto and btnHelp must
 * already be non-null when it runs, as nothing here assigns them.
 */
package org.esa.leoworks.ldat.hmi;

import java.awt.event.MouseAdapter;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class RgbIhsGUI {

    private JButton btnOpen;
    private JButton btnSave;
    private JButton btnHisto;
    private JProgressBar progressBar1;
    private JButton btnHelp;
    private JPanel redPanel;
    private JPanel greenPanel;
    private JPanel bluePanel;
    private JPanel iPanel;
    private JPanel hPanel;
    private JPanel sPanel;
    private JPanel panPanel;
    private JPanel rgbPanel;
    private JPanel pshPanel;

    public RgbIhsGUI(){

        btnOpen.addMouseListener(new MouseAdapter(){
        });

        btnSave.addMouseListener(new MouseAdapter(){
        });

        btnHisto.addMouseListener(new MouseAdapter() {
        });

        btnHelp.addMouseListener(new MouseAdapter() {
        });
    }
}
