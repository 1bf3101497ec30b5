package org.esa.beam.util.math;

/**
 * Stand-in for the framework's test of which indexes of an array are valid.
 */
public interface IndexValidator {

    boolean validateIndex(int index);
}
