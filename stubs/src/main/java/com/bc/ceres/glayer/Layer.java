package com.bc.ceres.glayer;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.bc.ceres.grender.Rendering;
import com.bc.ceres.grender.Viewport;

/**
 * Stand-in for the framework's layer: a named, visible or hidden part of a scene with child
 * layers. The first child is drawn on top.
 */
public class Layer {

    private static final AtomicInteger LAST_ID = new AtomicInteger();

    private String id = "layer" + LAST_ID.incrementAndGet();
    private String name;
    private double transparency;
    private Object sourceObject;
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

    /** An id unique among the layers, unless one is set. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        fireLayerPropertyChanged("name", old, name);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        fireLayerPropertyChanged("visible", old, visible);
    }

    /** What the layer is used for at the moment, e.g. editing; nothing here asks for it. */
    public void setOperation(String operation) {
    }

    /** How much this layer lets the layers below show through: 0 opaque, 1 invisible. */
    public double getTransparency() {
        return transparency;
    }

    public void setTransparency(double transparency) {
        double old = this.transparency;
        this.transparency = transparency;
        fireLayerPropertyChanged("transparency", old, transparency);
    }

    /** The node whose data this layer shows, or null. */
    public Object getSourceObject() {
        return sourceObject;
    }

    public void setSourceObject(Object sourceObject) {
        this.sourceObject = sourceObject;
    }

    /** Whether this layer only groups other layers. */
    public boolean isCollectionLayer() {
        return false;
    }

    public Layer getParent() {
        return parent;
    }

    /** The child layers; changes to this list are told to the listeners. */
    public List<Layer> getChildren() {
        return childList;
    }

    /** The index of the child with that id, or -1. */
    public int getChildIndex(String childId) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).getId().equals(childId)) {
                return i;
            }
        }
        return -1;
    }

    /** Lets go of the listeners and of the children, which are disposed as well. */
    public void dispose() {
        listeners.clear();
        for (Layer child : children) {
            child.dispose();
        }
        children.clear();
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
     * Draws this layer, when visible, under its children, the last child first, with its
     * transparency.
     */
    public void render(final Rendering rendering) {
        if (!visible) {
            return;
        }
        final Graphics2D g = (Graphics2D) rendering.getGraphics().create();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparency)));
        Rendering own = new Rendering() {
            public Graphics2D getGraphics() {
                return g;
            }

            public Viewport getViewport() {
                return rendering.getViewport();
            }
        };
        renderLayer(own);
        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).render(own);
        }
        g.dispose();
    }

    /** Draws this layer alone. */
    protected void renderLayer(Rendering rendering) {
    }

    /** Adds the listener, unless it is there already. */
    public void addListener(LayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LayerListener listener) {
        listeners.remove(listener);
    }

    protected void fireLayerPropertyChanged(String propertyName, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        for (Layer layer = this; layer != null; layer = layer.parent) {
            for (LayerListener listener : new ArrayList<LayerListener>(layer.listeners)) {
                listener.handleLayerPropertyChanged(this, event);
            }
        }
    }

    protected void fireLayerDataChanged() {
        for (Layer layer = this; layer != null; layer = layer.parent) {
            for (LayerListener listener : new ArrayList<LayerListener>(layer.listeners)) {
                listener.handleLayerDataChanged(this, getModelBounds());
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
