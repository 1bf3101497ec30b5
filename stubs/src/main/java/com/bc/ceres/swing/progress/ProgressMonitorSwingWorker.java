package com.bc.ceres.swing.progress;

import java.awt.Component;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import com.bc.ceres.core.ProgressMonitor;

/**
 * Stand-in for the framework's worker whose background task reports to a progress dialog. The
 * dialog shows up only for tasks that take a while.
 */
public abstract class ProgressMonitorSwingWorker<T, V> extends SwingWorker<T, V> {

    private final Component parent;
    private final String title;

    protected ProgressMonitorSwingWorker(Component parent, String title) {
        this.parent = parent;
        this.title = title;
    }

    protected abstract T doInBackground(ProgressMonitor pm) throws Exception;

    @Override
    protected final T doInBackground() throws Exception {
        final javax.swing.ProgressMonitor dialog = new javax.swing.ProgressMonitor(parent, title, null, 0, 100);
        ProgressMonitor pm = new ProgressMonitor() {
            private int total = 1;
            private int worked;

            public void beginTask(String taskName, int totalWork) {
                total = Math.max(1, totalWork);
                SwingUtilities.invokeLater(() -> dialog.setNote(taskName));
            }

            public void worked(int work) {
                worked += work;
                final int percent = Math.min(99, 100 * worked / total);
                SwingUtilities.invokeLater(() -> dialog.setProgress(percent));
            }

            public void done() {
                SwingUtilities.invokeLater(dialog::close);
            }

            public void setSubTaskName(String subTaskName) {
                SwingUtilities.invokeLater(() -> dialog.setNote(subTaskName));
            }

            public boolean isCanceled() {
                return dialog.isCanceled();
            }
        };
        try {
            return doInBackground(pm);
        } finally {
            SwingUtilities.invokeLater(dialog::close);
        }
    }
}
