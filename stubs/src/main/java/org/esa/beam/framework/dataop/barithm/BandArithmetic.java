package org.esa.beam.framework.dataop.barithm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bc.jexp.ParseException;

import org.esa.beam.framework.datamodel.Product;

/**
 * Stand-in for the framework's band arithmetic. Parsing checks that every name in an expression
 * is a band of the default product; the expression is not evaluated here.
 */
public final class BandArithmetic {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

    private BandArithmetic() {
    }

    public static void parseExpression(String expression, Product[] products, int defaultProductIndex)
            throws ParseException {
        Product product = products[defaultProductIndex];
        Matcher names = NAME.matcher(expression);
        while (names.find()) {
            String name = names.group();
            if (product.getBand(name) == null) {
                throw new ParseException("Undefined symbol '" + name + "'.");
            }
        }
    }
}
