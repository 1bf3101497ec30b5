package com.bc.ceres.glayer;

import java.awt.geom.Rectangle2D;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import com.bc.ceres.grender.Rendering;

/**
 * Stand-in for the framework's layer: a named, visible or hidden part of a scene with child
 * layers. The first child is drawn on top.
 */
public class Layer {

    private String name;
    private boolean visible = true;
    private Layer parent;
    private final List<Layer> children = new ArrayList<Layer>();
    private final List<LayerListener> listeners = new ArrayList<LayerListener>();
    private final List<Layer> childList = new AbstractList<Layer>() {
        @Override
        public Layer get(int index) {
            return children.get(index);
        }

        @Override
        public int size() {
            return children.size();
        }

        @Override
        public void add(int index, Layer layer) {
            children.add(index, layer);
            layer.parent = Layer.this;
            fireLayersAdded(layer);
        }

        @Override
        public Layer remove(int index) {
            Layer layer = children.remove(index);
            layer.parent = null;
            fireLayersRemoved(layer);
            return layer;
        }

        @Override
        public Layer set(int index, Layer layer) {
            Layer old = remove(index);
            add(index, layer);
            return old;
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        fireLayerPropertyChanged("name");
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        fireLayerPropertyChanged("visible");
    }

    public Layer getParent() {
        return parent;
    }

    /** The child layers; changes to this list are told to the listeners. */
    public List<Layer> getChildren() {
        return childList;
    }

    /**
     * The model area covered by this layer and its children, or null when there is none.
     */
    public Rectangle2D getModelBounds() {
        Rectangle2D bounds = getLayerModelBounds();
        for (Layer child : children) {
            Rectangle2D childBounds = child.getModelBounds();
            if (childBounds != null) {
                if (bounds == null) {
                    bounds = (Rectangle2D) childBounds.clone();
                } else {
                    bounds.add(childBounds);
                }
            }
        }
        return bounds;
    }

    /** The model area covered by this layer alone, or null. */
    protected Rectangle2D getLayerModelBounds() {
        return null;
    }

    /**
     * Draws this layer, when visible, under its children, the last child first.
     */
    public void render(Rendering rendering) {
        if (!visible) {
            return;
        }
        renderLayer(rendering);
        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).render(rendering);
        }
    }

    /** Draws this layer alone. */
    protected void renderLayer(Rendering rendering) {
    }

    public void addListener(LayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LayerListener listener) {
        listeners.remove(listener);
    }

    protected void fireLayerPropertyChanged(String propertyName) {
        for (Layer layer = this; layer != null; layer = layer.parent) {
            for (LayerListener listener : new ArrayList<LayerListener>(layer.listeners)) {
                listener.handleLayerPropertyChanged(this, propertyName);
            }
        }
    }

    protected void fireLayerDataChanged() {
        for (Layer layer = this; layer != null; layer = layer.parent) {
            for (LayerListener listener : new ArrayList<LayerListener>(layer.listeners)) {
                listener.handleLayerDataChanged(this);
            }
        }
    }

    private void fireLayersAdded(Layer child) {
        for (Layer layer = this; layer != null; layer = layer.parent) {
            for (LayerListener listener : new ArrayList<LayerListener>(layer.listeners)) {
                listener.handleLayersAdded(this, new Layer[]{child});
            }
        }
    }

    private void fireLayersRemoved(Layer child) {
        for (Layer layer = this; layer != null; layer = layer.parent) {
            for (LayerListener listener : new ArrayList<LayerListener>(layer.listeners)) {
                listener.handleLayersRemoved(this, new Layer[]{child});
            }
        }
    }
}
