package org.esa.beam.framework.dataio;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the framework's subset definition: the pixel region, the step between the pixels
 * taken, the nodes kept, and the scale in percent and resampling method the subset dialog chooses.
 */
public class ProductSubsetDef {

    private Rectangle region;
    private int subSamplingX = 1;
    private int subSamplingY = 1;
    private List<String> nodeNames;
    private String subsetName;
    private float scaleX = 100;
    private float scaleY = 100;
    private int resMethod;

    /** The pixel region, or null for the whole scene. */
    public Rectangle getRegion() {
        return region != null ? new Rectangle(region) : null;
    }

    public void setRegion(Rectangle region) {
        this.region = region != null ? new Rectangle(region) : null;
    }

    public void setRegion(int x, int y, int width, int height) {
        setRegion(new Rectangle(x, y, width, height));
    }

    public int getSubSamplingX() {
        return subSamplingX;
    }

    public int getSubSamplingY() {
        return subSamplingY;
    }

    public void setSubSampling(int subSamplingX, int subSamplingY) {
        this.subSamplingX = subSamplingX;
        this.subSamplingY = subSamplingY;
    }

    /** The names of the nodes kept, or null for all of them. */
    public String[] getNodeNames() {
        return nodeNames != null ? nodeNames.toArray(new String[0]) : null;
    }

    public void setNodeNames(String[] names) {
        nodeNames = names != null ? new ArrayList<String>(Arrays.asList(names)) : null;
    }

    public void addNodeNames(String[] names) {
        if (nodeNames == null) {
            nodeNames = new ArrayList<String>();
        }
        nodeNames.addAll(Arrays.asList(names));
    }

    /** Whether the subset keeps the node of that name. */
    public boolean isNodeAccepted(String name) {
        return nodeNames == null || nodeNames.contains(name);
    }

    /** The stand-in's products hold no metadata, so there is none to keep or leave out. */
    public void setIgnoreMetadata(boolean ignoreMetadata) {
    }

    public String getSubsetName() {
        return subsetName;
    }

    public void setSubsetName(String subsetName) {
        this.subsetName = subsetName;
    }

    /** The horizontal scale in percent; 100 keeps the resolution. */
    public float getScaleX() {
        return scaleX;
    }

    /** The vertical scale in percent; 100 keeps the resolution. */
    public float getScaleY() {
        return scaleY;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /** The resampling method: 0 nearest neighbour, 1 bilinear, 2 bicubic. */
    public int getResMethod() {
        return resMethod;
    }

    public void setResMethod(int resMethod) {
        this.resMethod = resMethod;
    }
}
