package com.bc.ceres.core;

/**
 * Stand-in for the framework's progress monitor: receives the progress of a task.
 */
public interface ProgressMonitor {

    /** A monitor that ignores all progress. */
    ProgressMonitor NULL = new NullProgressMonitor();

    void beginTask(String taskName, int totalWork);

    void worked(int work);

    void done();

    void setSubTaskName(String subTaskName);

    boolean isCanceled();
}
