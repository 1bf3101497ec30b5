package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's index coding of a band: the names of the band's index values.
 */
public class IndexCoding {
}
