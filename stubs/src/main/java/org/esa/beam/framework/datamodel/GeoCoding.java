package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's geo-coding: how a product's pixels lie on the earth.
 */
public interface GeoCoding {
}
