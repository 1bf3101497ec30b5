package org.esa.beam.framework.gpf.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the framework's description of an operator class; the alias names it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OperatorMetadata {

    String alias();

    String version() default "";

    String authors() default "";

    String copyright() default "";

    String description() default "";
}
