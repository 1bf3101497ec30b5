/*
 * Names the states of a vector layer editor, from no layer to deletion.
 */
package org.esa.leoworks.toolviews.vector.process;

public enum EDITOR_STATUS {

    NO_LAYER_DEFINED,
    LAYER_DEFINED,
    LAYER_EDIT_START,
    LAYER_EDIT_STOP,
    LAYER_EDIT_DELETE;

}
