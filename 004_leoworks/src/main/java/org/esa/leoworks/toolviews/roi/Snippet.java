/*
 * Declares an entry point whose main method does nothing.
 */
package org.esa.leoworks.toolviews.roi;

public class Snippet {

    public static void main(String[] args) {

    }

}
