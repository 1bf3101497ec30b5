package org.esa.beam.framework.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stand-in for the host's modal dialog: a content component above a row of buttons chosen by a
 * mask; show() returns the id of the button that closed it.
 */
public class ModalDialog {

    public static final int ID_OK = 0x01;
    public static final int ID_CANCEL = 0x20;
    public static final int ID_HELP = 0x80;

    public static final int ID_OK_CANCEL = ID_OK | ID_CANCEL;
    public static final int ID_OK_CANCEL_HELP = ID_OK | ID_CANCEL | ID_HELP;

    private final JDialog dialog;
    private final JPanel contentPane = new JPanel(new BorderLayout());
    private final int buttonMask;
    private int buttonId;

    /** A dialog whose content is set later with setContent. */
    public ModalDialog(Window parent, String title, int buttonMask, String helpID) {
        this(parent, title, null, buttonMask, helpID);
    }

    public ModalDialog(Window parent, String title, Object content, int buttonMask, String helpID) {
        this.buttonMask = buttonMask;
        dialog = new JDialog(parent, title, JDialog.DEFAULT_MODALITY_TYPE);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        addButton(buttons, ID_OK, "OK");
        addButton(buttons, ID_CANCEL, "Cancel");
        addButton(buttons, ID_HELP, "Help");
        contentPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        if (content != null) {
            setContent(content);
        }
        contentPane.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(contentPane);
    }

    /** Puts the content above the buttons. */
    public void setContent(Object content) {
        contentPane.add(content instanceof Component ? (Component) content : new JLabel(String.valueOf(content)),
                BorderLayout.CENTER);
    }

    private void addButton(JPanel buttons, final int id, String text) {
        if ((buttonMask & id) != 0) {
            JButton button = new JButton(text);
            button.addActionListener(e -> {
                buttonId = id;
                if (id != ID_HELP) {
                    dialog.dispose();
                }
            });
            buttons.add(button);
            if (id == ID_OK) {
                dialog.getRootPane().setDefaultButton(button);
            }
        }
    }

    /** The content above the buttons, or null. */
    public Component getContent() {
        return ((BorderLayout) contentPane.getLayout()).getLayoutComponent(BorderLayout.CENTER);
    }

    public JDialog getJDialog() {
        return dialog;
    }

    /**
     * Shows the dialog and waits until it is closed.
     *
     * @return the id of the button that closed it, ID_CANCEL when the window was closed
     */
    public int show() {
        buttonId = ID_CANCEL;
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
        return buttonId;
    }
}
