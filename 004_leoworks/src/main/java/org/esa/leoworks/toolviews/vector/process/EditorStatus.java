/*
 * Declares an enum with no constants, so no value of it can exist.
 */
package org.esa.leoworks.toolviews.vector.process;

public enum EditorStatus {
    ;
}
