package org.esa.beam.framework.gpf;

import org.esa.beam.framework.gpf.annotations.OperatorMetadata;

/**
 * Stand-in for the framework's operator service provider: names an operator class and creates its
 * instances. Providers are registered in META-INF/services/org.esa.beam.framework.gpf.OperatorSpi.
 */
public abstract class OperatorSpi {

    private final Class<? extends Operator> operatorClass;

    protected OperatorSpi(Class<? extends Operator> operatorClass) {
        this.operatorClass = operatorClass;
    }

    public Class<? extends Operator> getOperatorClass() {
        return operatorClass;
    }

    /** The alias of the operator's metadata, else the operator's simple class name. */
    public String getOperatorAlias() {
        OperatorMetadata metadata = operatorClass.getAnnotation(OperatorMetadata.class);
        return metadata != null && !metadata.alias().isEmpty() ? metadata.alias() : operatorClass.getSimpleName();
    }

    public Operator createOperator() throws OperatorException {
        try {
            return operatorClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new OperatorException("Operator " + getOperatorAlias() + " cannot be created", e);
        }
    }
}
