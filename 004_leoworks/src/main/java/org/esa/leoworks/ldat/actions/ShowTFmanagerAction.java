package org.esa.leoworks.ldat.actions;

/**
 * Holds no state or behaviour beyond a no-argument constructor.
 */
public class ShowTFmanagerAction {

    public ShowTFmanagerAction() {
    }
}
