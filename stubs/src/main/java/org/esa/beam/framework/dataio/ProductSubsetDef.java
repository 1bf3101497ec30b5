package org.esa.beam.framework.dataio;

/**
 * Stand-in for the framework's product subset definition: the subset's name and the steps by
 * which it takes every n-th column and row.
 */
public class ProductSubsetDef {

    private String subsetName;
    private int subSamplingX = 1;
    private int subSamplingY = 1;

    public String getSubsetName() {
        return subsetName;
    }

    public void setSubsetName(String subsetName) {
        this.subsetName = subsetName;
    }

    public void setSubSampling(int subSamplingX, int subSamplingY) {
        this.subSamplingX = subSamplingX;
        this.subSamplingY = subSamplingY;
    }

    public int getSubSamplingX() {
        return subSamplingX;
    }

    public int getSubSamplingY() {
        return subSamplingY;
    }
}
