package com.bc.ceres.core;

/**
 * Stand-in for the framework's monitor that ignores all progress.
 */
public class NullProgressMonitor implements ProgressMonitor {

    public void beginTask(String taskName, int totalWork) {
    }

    public void worked(int work) {
    }

    public void done() {
    }

    public void setSubTaskName(String subTaskName) {
    }

    public boolean isCanceled() {
        return false;
    }
}
