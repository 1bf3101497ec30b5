/*
 * Declares eight button fields and an empty constructor; no code in the class assigns, lays out or
 * listens to them.
 */
package org.esa.leoworks.ldat.hmi;

import javax.swing.JButton;

public class RectifyGUI {
    private JButton button1;
    private JButton button2;
    private JButton button3;
    private JButton button4;
    private JButton shiftButton;
    private JButton transposeButton;
    private JButton flipButton;
    private JButton button5;

    public RectifyGUI() {

    }


}
