/*
 * Declares a GPF operator, registered by its metadata under the PanSharpening alias, with a
 * no-argument constructor and an initialize method whose body is empty, so it builds no target
 * product.
 */
package org.esa.leoworks.operator.colorspacetrans;

import org.esa.beam.framework.gpf.Operator;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.beam.framework.gpf.annotations.OperatorMetadata;

/**
 * To do implement the pansharpening
 */
@OperatorMetadata(alias = "PanSharpening",
                  version = "1.0",
                  authors = "Sam Example",
                  copyright = "(c) 2010-2011 Example Institute",
                  description = "Perform a pan-sharpening using JAI ")
public class PanSharpOp extends Operator {
    public PanSharpOp(){}
    
    public void initialize() throws OperatorException {
    }

}
