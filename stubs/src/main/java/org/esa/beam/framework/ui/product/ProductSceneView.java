package org.esa.beam.framework.ui.product;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.AbstractLayerListener;
import com.bc.ceres.glayer.support.ImageLayer;
import com.bc.ceres.glayer.swing.LayerCanvas;
import com.bc.ceres.grender.Viewport;
import com.bc.ceres.swing.figure.FigureEditor;
import com.bc.ceres.swing.figure.Interactor;
import com.bc.ceres.swing.selection.Selection;
import com.bc.ceres.swing.selection.SelectionContext;

import org.esa.beam.framework.datamodel.AnnotationGroundPhotoDescriptor;
import org.esa.beam.framework.datamodel.AnnotationTextDescriptor;
import org.esa.beam.framework.datamodel.ColorPaletteDef;
import org.esa.beam.framework.datamodel.CrsGeoCoding;
import org.esa.beam.framework.datamodel.GcpDescriptor;
import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.datamodel.ProductNodeListenerAdapter;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.PixelPositionListener;
import org.esa.beam.framework.ui.command.CommandUIFactory;
import org.esa.beam.util.PropertyMap;
import org.esa.beam.visat.VisatApp;

/**
 * Stand-in for the framework's scene view: a panel whose layer canvas shows a scene image, passes
 * its mouse events to the active interactor and tells listeners the pixel under the cursor.
 */
public class ProductSceneView extends JPanel {

    private final ProductSceneImage sceneImage;
    private final LayerCanvas layerCanvas;
    private final List<PixelPositionListener> pixelPositionListeners = new ArrayList<PixelPositionListener>();
    private Interactor interactor;
    private Layer selectedLayer;
    private final java.util.Set<Product> productsShowingVectorData = new java.util.HashSet<Product>();
    private final FigureEditor figureEditor = new VectorDataFigureEditor(this);

    public ProductSceneView(ProductSceneImage sceneImage) {
        super(new BorderLayout());
        this.sceneImage = sceneImage;
        setName(sceneImage.getProduct() != null && getRaster() != null
                ? sceneImage.getProduct().getName() + " - " + sceneImage.getName() : sceneImage.getName());
        layerCanvas = new LayerCanvas(sceneImage.getRootLayer());
        add(layerCanvas, BorderLayout.CENTER);
        if (getProduct() != null) {
            addPlacemarkLayers();
        }
        MouseInputAdapter mouseHandler = new MouseInputAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (interactor != null) {
                    interactor.mousePressed(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (interactor != null) {
                    interactor.mouseReleased(e);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (interactor != null) {
                    interactor.mouseClicked(e);
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                firePixelPos(e);
                if (interactor != null) {
                    interactor.mouseDragged(e);
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                firePixelPos(e);
                if (interactor != null) {
                    interactor.mouseMoved(e);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                for (PixelPositionListener listener : new ArrayList<PixelPositionListener>(pixelPositionListeners)) {
                    listener.pixelPosNotAvailable();
                }
            }
        };
        layerCanvas.addMouseListener(mouseHandler);
        layerCanvas.addMouseMotionListener(mouseHandler);
        VisatApp app = VisatApp.getApp();
        setInteractor(app != null ? app.getActiveInteractor() : null);
        if (getProduct() != null) {
            showVectorData(getProduct());
        }
        // Layers of another product's nodes, e.g. a shapefile's, show that product's vector data too.
        // A removed layer is no longer the selected one.
        getRootLayer().addListener(new AbstractLayerListener() {
            @Override
            public void handleLayersAdded(Layer parentLayer, Layer[] childLayers) {
                for (Layer child : childLayers) {
                    if (child.getSourceObject() instanceof ProductNode && !(child instanceof VectorDataLayer)) {
                        showVectorData(((ProductNode) child.getSourceObject()).getProduct());
                    }
                }
            }

            @Override
            public void handleLayersRemoved(Layer parentLayer, Layer[] childLayers) {
                if (java.util.Arrays.asList(childLayers).contains(selectedLayer)) {
                    setSelectedLayer(null);
                }
            }
        });
    }

    /** Shows the product's vector data nodes, those added later included, as layers of the view. */
    private void showVectorData(Product product) {
        if (product == null || !productsShowingVectorData.add(product)) {
            return;
        }
        for (int i = 0; i < product.getVectorDataGroup().getNodeCount(); i++) {
            getRootLayer().getChildren().add(0, createVectorDataLayer(product.getVectorDataGroup().get(i)));
        }
        product.addProductNodeListener(new ProductNodeListenerAdapter() {
            @Override
            public void nodeAdded(ProductNodeEvent event) {
                if (event.getSourceNode() instanceof VectorDataNode) {
                    getRootLayer().getChildren().add(0, createVectorDataLayer((VectorDataNode) event.getSourceNode()));
                }
            }

            @Override
            public void nodeRemoved(ProductNodeEvent event) {
                VectorDataLayer layer = getVectorDataLayer(event.getSourceNode());
                if (layer != null) {
                    getRootLayer().getChildren().remove(layer);
                }
            }

            @Override
            public void nodeDataChanged(ProductNodeEvent event) {
                VectorDataLayer layer = getVectorDataLayer(event.getSourceNode());
                if (layer != null) {
                    layer.featuresChanged();
                }
            }
        });
    }

    /** The layer of a node, drawing its features in the view's model (pixel) coordinates. */
    private VectorDataLayer createVectorDataLayer(VectorDataNode node) {
        VectorDataLayer layer = new VectorDataLayer(node);
        layer.setModelCrs(getProduct() != null && getProduct().getGeoCoding() != null
                ? getProduct().getGeoCoding().getImageCRS() : null);
        return layer;
    }

    private VectorDataLayer getVectorDataLayer(Object node) {
        for (Layer layer : getRootLayer().getChildren()) {
            if (layer instanceof VectorDataLayer && ((VectorDataLayer) layer).getVectorDataNode() == node) {
                return (VectorDataLayer) layer;
            }
        }
        return null;
    }

    /** Makes the layer of the vector data node the selected layer. */
    public void selectVectorDataLayer(VectorDataNode vectorDataNode) {
        VectorDataLayer layer = getVectorDataLayer(vectorDataNode);
        if (layer != null) {
            setSelectedLayer(layer);
        }
    }

    /** Selects placemarks of the group; no view here draws placemarks, so there is none to select. */
    public void selectPlacemarks(ProductNodeGroup<Placemark> placemarkGroup, Placemark[] placemarks) {
    }

    /**
     * The figures selected in the view's vector data layers; deleting them removes their features
     * from the vector data nodes.
     */
    public SelectionContext getSelectionContext() {
        final List<VectorDataLayer> layers = new ArrayList<VectorDataLayer>();
        for (Layer layer : getRootLayer().getChildren()) {
            if (layer instanceof VectorDataLayer) {
                layers.add((VectorDataLayer) layer);
            }
        }
        return new SelectionContext() {
            public Selection getSelection() {
                final List<Object> selected = new ArrayList<Object>();
                for (VectorDataLayer layer : layers) {
                    selected.addAll(layer.getSelectedFeatures());
                }
                return new Selection() {
                    public boolean isEmpty() {
                        return selected.isEmpty();
                    }

                    public Object[] getSelectedValues() {
                        return selected.toArray();
                    }
                };
            }

            public void deleteSelection() {
                for (VectorDataLayer layer : layers) {
                    VectorDataNode node = layer.getVectorDataNode();
                    for (Object feature : layer.getSelectedFeatures().toArray()) {
                        node.getFeatureCollection().remove(feature);
                    }
                    if (!layer.getSelectedFeatures().isEmpty()) {
                        layer.getSelectedFeatures().clear();
                        node.fireFeaturesChanged();
                    }
                }
            }
        };
    }

    /** The factory of the view's pop-up menu items; this view has no such menu. */
    public void setCommandUIFactory(CommandUIFactory commandUIFactory) {
    }

    /**
     * Takes the view's settings from the preferences: the background colour behind the image,
     * "image.background.color" as red,green,blue.
     */
    public void setLayerProperties(PropertyMap preferences) {
        String color = preferences.getPropertyString("image.background.color");
        if (color != null) {
            String[] rgb = color.split(",");
            layerCanvas.setBackground(new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
                    Integer.parseInt(rgb[2].trim())));
        }
    }

    public void setImageInfo(ImageInfo imageInfo) {
        if (sceneImage.getImageInfo() != null) {
            sceneImage.setImageInfo(imageInfo);
        } else {
            getRaster().setImageInfo(imageInfo);
        }
    }

    /** Draws the view's image again from its image information. */
    public void updateImage() {
        sceneImage.updateImage();
    }

    public ProductSceneImage getSceneImage() {
        return sceneImage;
    }

    public String getSceneName() {
        return getName();
    }

    public Product getProduct() {
        return sceneImage.getProduct();
    }

    /** The first raster shown, or null for a scene without rasters. */
    public RasterDataNode getRaster() {
        RasterDataNode[] rasters = sceneImage.getRasters();
        return rasters.length > 0 ? rasters[0] : null;
    }

    public RasterDataNode[] getRasters() {
        return sceneImage.getRasters();
    }

    /** Whether the view shows the product or one of its rasters. */
    public boolean isPresent(Product product) {
        if (getProduct() == product) {
            return true;
        }
        for (RasterDataNode raster : getRasters()) {
            if (raster.getProduct() == product) {
                return true;
            }
        }
        return false;
    }

    /** Makes layer the one the layer tools work on; tells the "selectedLayer" listeners. */
    public void setSelectedLayer(Layer layer) {
        Layer old = selectedLayer;
        selectedLayer = layer;
        firePropertyChange("selectedLayer", old, layer);
    }

    public Layer getSelectedLayer() {
        return selectedLayer;
    }

    /**
     * The product worked on: that of the selected layer's node, else the one chosen on the scene
     * image, else the product shown.
     */
    public Product getSelectedProduct() {
        if (selectedLayer != null && selectedLayer.getSourceObject() instanceof ProductNode) {
            return ((ProductNode) selectedLayer.getSourceObject()).getProduct();
        }
        return sceneImage.getSelectedProduct() != null ? sceneImage.getSelectedProduct() : getProduct();
    }

    /** The node shown: the first raster, or null. */
    public ProductNode getVisibleProductNode() {
        return getRaster();
    }

    /** The figures drawn on the view. */
    public FigureEditor getFigureEditor() {
        return figureEditor;
    }

    /** Shows the whole model area in the view. */
    public void zoom(Rectangle2D modelArea) {
        getViewport().zoom(modelArea);
    }

    public Layer getRootLayer() {
        return sceneImage.getRootLayer();
    }

    public LayerCanvas getLayerCanvas() {
        return layerCanvas;
    }

    public Viewport getViewport() {
        return layerCanvas.getViewport();
    }

    /** The layer showing the rasters, or null for a scene without rasters. */
    public ImageLayer getBaseImageLayer() {
        return sceneImage.getImageLayer();
    }

    /** Takes pixel coordinates of the rasters to view coordinates. */
    public AffineTransform getBaseImageToViewTransform() {
        AffineTransform transform = getViewport().getModelToViewTransform();
        transform.concatenate(getBaseImageLayer().getImageToModelTransform(0));
        return transform;
    }

    /** The part of the raster's image shown, in image pixels, or an empty rectangle. */
    public Rectangle getVisibleImageBounds() {
        RasterDataNode raster = getRaster();
        return raster != null ? getVisibleImageArea().getBounds()
                .intersection(new Rectangle(raster.getRasterWidth(), raster.getRasterHeight())) : new Rectangle();
    }

    /**
     * The area the view shows in model coordinates: map coordinates when the raster has a map
     * geo-coding, else image pixels.
     */
    public Rectangle2D getVisibleModelBounds() {
        Shape shown = getVisibleImageArea();
        RasterDataNode raster = getRaster();
        if (raster != null && raster.getGeoCoding() instanceof CrsGeoCoding) {
            shown = ((CrsGeoCoding) raster.getGeoCoding()).getImageToMapTransform().createTransformedShape(shown);
        }
        return shown.getBounds2D();
    }

    private Shape getVisibleImageArea() {
        Shape shown = getViewport().getViewToModelTransform().createTransformedShape(getViewport().getViewBounds());
        return getBaseImageLayer().getModelToImageTransform().createTransformedShape(shown);
    }

    /**
     * How the view shows its rasters: an RGB view's image information; else the colours the
     * raster's values are shown with: its own, else its grey stretch.
     */
    public ImageInfo getImageInfo() {
        if (sceneImage.getImageInfo() != null) {
            return sceneImage.getImageInfo();
        }
        ImageInfo imageInfo = getRaster().getImageInfo();
        return imageInfo != null ? imageInfo
                : new ImageInfo(new ColorPaletteDef(sceneImage.getMinSample(0), sceneImage.getMaxSample(0)));
    }

    public void setInteractor(Interactor interactor) {
        this.interactor = interactor;
        layerCanvas.setCursor(interactor != null ? interactor.getCursor() : Cursor.getDefaultCursor());
    }

    public void addPixelPositionListener(PixelPositionListener listener) {
        pixelPositionListeners.add(listener);
    }

    public void removePixelPositionListener(PixelPositionListener listener) {
        pixelPositionListeners.remove(listener);
    }

    private void firePixelPos(MouseEvent e) {
        Point2D model = getViewport().getViewToModelTransform().transform(e.getPoint(), null);
        int x = (int) Math.floor(model.getX());
        int y = (int) Math.floor(model.getY());
        RasterDataNode raster = getRaster();
        boolean valid = raster != null && x >= 0 && y >= 0
                && x < raster.getRasterWidth() && y < raster.getRasterHeight();
        for (PixelPositionListener listener : new ArrayList<PixelPositionListener>(pixelPositionListeners)) {
            listener.pixelPosChanged(getBaseImageLayer(), x, y, 0, valid, e);
        }
    }

    /** Shows or hides the text annotations of the product. */
    public void setAnnotationOverlayEnabled(boolean enabled) {
        setPlacemarkOverlayEnabled(AnnotationTextDescriptor.INSTANCE, enabled);
    }

    public boolean isAnnotationOverlayEnabled() {
        return isPlacemarkOverlayEnabled(AnnotationTextDescriptor.INSTANCE);
    }

    /** Shows or hides the ground photos of the product. */
    public void setGroundPhotoOverlayEnabled(boolean enabled) {
        setPlacemarkOverlayEnabled(AnnotationGroundPhotoDescriptor.INSTANCE, enabled);
    }

    public boolean isGroundPhotoOverlayEnabled() {
        return isPlacemarkOverlayEnabled(AnnotationGroundPhotoDescriptor.INSTANCE);
    }

    private void setPlacemarkOverlayEnabled(PlacemarkDescriptor descriptor, boolean enabled) {
        PlacemarkLayer layer = getPlacemarkLayer(descriptor, true);
        if (layer != null) {
            layer.setVisible(enabled);
        }
    }

    /** Whether the placemarks of that kind are shown; true while there is no layer for them yet. */
    private boolean isPlacemarkOverlayEnabled(PlacemarkDescriptor descriptor) {
        PlacemarkLayer layer = getPlacemarkLayer(descriptor, false);
        return layer == null || layer.isVisible();
    }

    /** The layer of the placemarks of that kind, made on top when create says so and there is none. */
    private PlacemarkLayer getPlacemarkLayer(PlacemarkDescriptor descriptor, boolean create) {
        for (Layer layer : getRootLayer().getChildren()) {
            if (layer instanceof PlacemarkLayer && ((PlacemarkLayer) layer).getPlacemarkDescriptor() == descriptor) {
                return (PlacemarkLayer) layer;
            }
        }
        if (!create || getProduct() == null) {
            return null;
        }
        PlacemarkLayer layer = new PlacemarkLayer(this, descriptor);
        getRootLayer().getChildren().add(0, layer);
        return layer;
    }

    /** Placemarks of a kind get their layer once the product holds one of them. */
    private void addPlacemarkLayers() {
        for (PlacemarkDescriptor descriptor : new PlacemarkDescriptor[]{AnnotationTextDescriptor.INSTANCE,
                AnnotationGroundPhotoDescriptor.INSTANCE, GcpDescriptor.INSTANCE}) {
            if (descriptor.getPlacemarkGroup(getProduct()).getNodeCount() > 0) {
                getPlacemarkLayer(descriptor, true);
            }
        }
        getProduct().addProductNodeListener(new ProductNodeListenerAdapter() {
            @Override
            public void nodeAdded(ProductNodeEvent event) {
                if (event.getSourceNode() instanceof Placemark) {
                    getPlacemarkLayer(((Placemark) event.getSourceNode()).getPlacemarkDescriptor(), true);
                }
            }
        });
    }
}
