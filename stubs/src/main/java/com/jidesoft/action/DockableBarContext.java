package com.jidesoft.action;

/**
 * Stand-in for JIDE's placement of a dockable bar: the side of the frame and the row it starts in.
 */
public class DockableBarContext {

    private int initSide;
    private int initIndex;

    public int getInitSide() {
        return initSide;
    }

    public void setInitSide(int initSide) {
        this.initSide = initSide;
    }

    public int getInitIndex() {
        return initIndex;
    }

    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }
}
