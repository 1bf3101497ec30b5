package com.bc.jexp;

/**
 * Stand-in for the framework's expression parser failure.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
