package com.bc.ceres.glayer.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerListener;
import com.bc.ceres.grender.Rendering;
import com.bc.ceres.grender.DefaultViewport;
import com.bc.ceres.grender.Viewport;

/**
 * Stand-in for the framework's layer canvas: paints a layer tree through a viewport and repaints
 * when either changes, then paints its overlays on top. The whole model is fitted into the canvas
 * when it is first shown, or when its first layer with an area is added.
 */
public class LayerCanvas extends JPanel {

    /** Paints on top of the layers, in view coordinates. */
    public interface Overlay {

        void paintOverlay(LayerCanvas canvas, Rendering rendering);
    }

    private final Layer layer;
    private final Viewport viewport = new DefaultViewport();
    private final LayerCanvasModel model = new LayerCanvasModel(viewport);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private boolean fitted;

    public LayerCanvas(Layer layer) {
        this.layer = layer;
        setOpaque(true);
        setBackground(Color.DARK_GRAY);
        viewport.addListener(v -> repaint());
        layer.addListener(new LayerListener() {
            public void handleLayerPropertyChanged(Layer l, PropertyChangeEvent event) {
                repaint();
            }

            public void handleLayerDataChanged(Layer l, Rectangle2D modelRegion) {
                repaint();
            }

            public void handleLayersAdded(Layer parentLayer, Layer[] childLayers) {
                if (!fitted && getWidth() > 0) {
                    fitted = zoomAll();
                }
                repaint();
            }

            public void handleLayersRemoved(Layer parentLayer, Layer[] childLayers) {
                repaint();
            }
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                viewport.setViewBounds(new Rectangle(0, 0, getWidth(), getHeight()));
                if (!fitted && getWidth() > 0 && getHeight() > 0) {
                    fitted = zoomAll();
                }
            }
        });
    }

    public Viewport getViewport() {
        return viewport;
    }

    public LayerCanvasModel getModel() {
        return model;
    }

    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
        repaint();
    }

    public void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        repaint();
    }

    /** Fits the whole model area of the layer into the canvas; false when there is none. */
    public boolean zoomAll() {
        Rectangle2D bounds = layer.getModelBounds();
        if (bounds != null) {
                        viewport.zoom(bounds);
        }
        return bounds != null;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rendering rendering = new Rendering() {
            public Graphics2D getGraphics() {
                return g2;
            }

            public Viewport getViewport() {
                return viewport;
            }
        };
        layer.render(rendering);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.paintOverlay(this, rendering);
        }
        g2.dispose();
    }
}
