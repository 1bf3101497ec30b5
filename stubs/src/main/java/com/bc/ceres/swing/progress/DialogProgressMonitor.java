package com.bc.ceres.swing.progress;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.bc.ceres.core.ProgressMonitor;

/**
 * Stand-in for the framework's progress monitor that shows the progress of a task in a dialog
 * with a progress bar. The dialog is opened once the event thread is free and closed by
 * {@link #done()}.
 */
public class DialogProgressMonitor implements ProgressMonitor {

    private final JDialog dialog;
    private final JLabel label = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();
    private volatile boolean done;

    public DialogProgressMonitor(Component parentComponent, String title, Dialog.ModalityType modalityType) {
        Window owner = parentComponent instanceof Window ? (Window) parentComponent
                : parentComponent != null ? SwingUtilities.getWindowAncestor(parentComponent) : null;
        dialog = new JDialog(owner, title, modalityType);
        label.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
        dialog.add(label, BorderLayout.NORTH);
        dialog.add(progressBar, BorderLayout.CENTER);
        dialog.setSize(320, 100);
        dialog.setLocationRelativeTo(owner);
    }

    public void beginTask(String taskName, int totalWork) {
        label.setText(taskName);
        progressBar.setMaximum(totalWork);
        SwingUtilities.invokeLater(() -> {
            if (!done) {
                dialog.setVisible(true);
            }
        });
    }

    public void worked(int work) {
        SwingUtilities.invokeLater(() -> progressBar.setValue(progressBar.getValue() + work));
    }

    public void done() {
        done = true;
        SwingUtilities.invokeLater(dialog::dispose);
    }

    public void setSubTaskName(String subTaskName) {
        SwingUtilities.invokeLater(() -> label.setText(subTaskName));
    }

    /**
     * Always false in this stub, as its dialog has no cancel button; the Ceres dialog monitor
     * offers one and reports true once it is pressed.
     */
    public boolean isCanceled() {
        return false;
    }
}
