package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's tie-point grid; the products here hold none, so it only names a type.
 */
public class TiePointGrid {
}
