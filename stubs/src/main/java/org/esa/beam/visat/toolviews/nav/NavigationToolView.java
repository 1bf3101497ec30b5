package org.esa.beam.visat.toolviews.nav;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.bc.ceres.glayer.support.ImageLayer;
import com.bc.ceres.grender.Viewport;

import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.toolviews.SceneViewToolView;

/**
 * Stand-in for the host's navigation window: an overview of the selected view's image with the
 * part shown in the view outlined; clicking or dragging centres the view there.
 */
public class NavigationToolView extends SceneViewToolView {

    public static final String ID = NavigationToolView.class.getName();

    private JPanel overview;
    private final Viewport.Listener viewportListener = v -> overview.repaint();

    /**
     * The stub's panel holds only the overview; the host's navigation window also has zoom buttons
     * and a zoom-factor slider.
     */
    @Override
    protected JComponent createControl() {
        overview = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintOverview((Graphics2D) g);
            }
        };
        overview.setBackground(Color.DARK_GRAY);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                centreAt(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                centreAt(e);
            }
        };
        overview.addMouseListener(mouse);
        overview.addMouseMotionListener(mouse);
        return overview;
    }

    @Override
    protected void sceneViewChanged(ProductSceneView oldView, ProductSceneView newView) {
        if (oldView != null) {
            oldView.getViewport().removeListener(viewportListener);
        }
        if (newView != null) {
            newView.getViewport().addListener(viewportListener);
        }
        overview.repaint();
    }

    /** Takes model coordinates to the overview panel, fitting the image in. */
    private AffineTransform getModelToOverview(ImageLayer layer) {
        Rectangle2D bounds = layer.getModelBounds();
        double scale = Math.min(overview.getWidth() / bounds.getWidth(), overview.getHeight() / bounds.getHeight());
        AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);
        transform.translate(-bounds.getX(), -bounds.getY());
        return transform;
    }

    private void paintOverview(Graphics2D g) {
        ProductSceneView view = getSceneView();
        ImageLayer layer = view != null ? view.getSceneImage().getImageLayer() : null;
        if (layer == null) {
            return;
        }
        AffineTransform modelToOverview = getModelToOverview(layer);
        g.drawRenderedImage(layer.getImage(), modelToOverview);
        Viewport viewport = view.getViewport();
        Rectangle2D visible = viewport.getViewToModelTransform().createTransformedShape(viewport.getViewBounds()).getBounds2D();
        g.setColor(Color.RED);
        g.draw(modelToOverview.createTransformedShape(visible));
    }

    private void centreAt(MouseEvent e) {
        ProductSceneView view = getSceneView();
        ImageLayer layer = view != null ? view.getSceneImage().getImageLayer() : null;
        if (layer == null) {
            return;
        }
        try {
            Point2D model = getModelToOverview(layer).inverseTransform(e.getPoint(), null);
            view.getViewport().setZoomFactor(view.getViewport().getZoomFactor(), model.getX(), model.getY());
        } catch (NoninvertibleTransformException ignored) {
            // an empty overview has no model point
        }
    }
}
