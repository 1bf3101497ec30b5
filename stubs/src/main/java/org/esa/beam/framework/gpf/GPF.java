package org.esa.beam.framework.gpf;

import java.util.ServiceLoader;

/**
 * Stand-in for the framework's operator registry: finds the operator service providers listed in
 * the class path's META-INF/services/org.esa.beam.framework.gpf.OperatorSpi files.
 */
public final class GPF {

    private GPF() {
    }

    /** The provider of the operator with this alias or class name, or null when none is registered. */
    public static OperatorSpi getOperatorSpi(String operatorName) {
        for (OperatorSpi spi : ServiceLoader.load(OperatorSpi.class, GPF.class.getClassLoader())) {
            if (spi.getOperatorAlias().equals(operatorName) || spi.getOperatorClass().getName().equals(operatorName)) {
                return spi;
            }
        }
        return null;
    }
}
