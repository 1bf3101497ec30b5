package org.esa.beam.framework.datamodel;

/**
 * Stand-in for the framework's sample coding of a band: what its sample values stand for.
 */
public abstract class SampleCoding extends ProductNode {

    protected SampleCoding(String name) {
        super(name);
    }
}
