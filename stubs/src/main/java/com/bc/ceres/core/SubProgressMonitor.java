/*
 * Scales a task's progress onto a share of its parent monitor's work, and hands task names and
 * cancellation to the parent.
 */
package com.bc.ceres.core;

/**
 * Stand-in for the framework's sub-monitor: a task whose whole work counts as a given amount of
 * its parent's work.
 */
public class SubProgressMonitor implements ProgressMonitor {

    private final ProgressMonitor parent;
    private final int parentWork;
    private int totalWork;
    private int worked;
    private int reported;

    private SubProgressMonitor(ProgressMonitor parent, int parentWork) {
        this.parent = parent;
        this.parentWork = parentWork;
    }

    public static ProgressMonitor create(ProgressMonitor parent, int parentWork) {
        return new SubProgressMonitor(parent, parentWork);
    }

    public void beginTask(String taskName, int totalWork) {
        this.totalWork = totalWork;
        parent.setSubTaskName(taskName);
    }

    public void worked(int work) {
        worked += work;
        report(totalWork > 0 ? Math.min(parentWork, parentWork * worked / totalWork) : 0);
    }

    public void done() {
        report(parentWork);
    }

    private void report(int parentWorked) {
        if (parentWorked > reported) {
            parent.worked(parentWorked - reported);
            reported = parentWorked;
        }
    }

    public void setSubTaskName(String subTaskName) {
        parent.setSubTaskName(subTaskName);
    }

    public boolean isCanceled() {
        return parent.isCanceled();
    }
}
