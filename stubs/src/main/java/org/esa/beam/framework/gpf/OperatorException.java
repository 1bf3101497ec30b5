package org.esa.beam.framework.gpf;

/**
 * Stand-in for the framework's exception thrown when an operator cannot run.
 */
public class OperatorException extends RuntimeException {

    public OperatorException(String message) {
        super(message);
    }

    public OperatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
