package org.esa.beam.framework.gpf.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.esa.beam.framework.datamodel.RasterDataNode;

/**
 * Stand-in for the framework's annotation of an operator parameter field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {

    String label() default "";

    String description() default "";

    /** The value set when none is given; empty for none. */
    String defaultValue() default "";

    /** The allowed range, as "[min,max]"; empty for any. */
    String interval() default "";

    /** For a String[] parameter: the kind of source raster whose names it takes. */
    Class<? extends RasterDataNode> rasterDataNodeType() default RasterDataNode.class;
}
