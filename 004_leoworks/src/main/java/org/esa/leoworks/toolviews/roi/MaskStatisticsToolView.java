/*
 * Shows per-band minimum, maximum, mean, standard deviation and pixel count for the image pixels
 * inside a vector figure picked in a product scene view, written into a ROIStatisticsPanel table.
 * Internal-frame events, layer events on the current view's root layer and node changes in that
 * view's products all call initComponent. initComponent points the panel at the view's product and
 * moves the layer and node listeners from the old current view to the new one. Each scene view
 * also gets its own pixel-position listener, kept in a map. While this tool view is visible, each
 * mouse move reruns the statistics through getMaskAndUpdate. registerEvents must run before
 * currentView is reassigned.
 */
package org.esa.leoworks.toolviews.roi;

import com.bc.ceres.core.ProgressMonitor;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.AbstractLayerListener;
import com.bc.ceres.glayer.support.ImageLayer;
import com.bc.ceres.grender.Viewport;
import com.bc.ceres.grender.ViewportAware;
import com.bc.ceres.swing.figure.AbstractShapeFigure;
import com.bc.ceres.swing.figure.Figure;
import com.bc.ceres.swing.figure.FigureEditor;
import com.bc.ceres.swing.figure.FigureEditorAware;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeListener;
import org.esa.beam.framework.datamodel.ProductNodeListenerAdapter;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.beam.framework.gpf.Tile;
import org.esa.beam.framework.gpf.internal.OperatorContext;
import org.esa.beam.framework.ui.PixelPositionListener;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.CommandManager;
import org.esa.beam.framework.ui.command.ToolCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataFigureEditor;
import org.esa.beam.framework.ui.product.VectorDataLayer;
import org.esa.beam.visat.VisatApp;

public class MaskStatisticsToolView extends AbstractToolView
{
	public static final String ID = MaskStatisticsToolView.class.getName();
	/**
	 * Attached to the application in the constructor and detached in dispose; it refreshes or
	 * clears the statistics as internal frames open, close, activate or change state.
	 */
	PTInternalFrameListener ptListener = null;
	ProductNodeListener productNodeListener = null;

	/**
	 * Attached only to the root layer of the current view; registerEvents moves it when the view
	 * changes.
	 */
	PTLayerListener ptLayerListener = new PTLayerListener();

	private JPanel masterContent = new JPanel();
	/**
	 * One-shot flag, set by enableTemporarySkipRefresh and cleared by the next initComponent call
	 * made while the tool view is visible.
	 */
	private Boolean skipRefresh = Boolean.valueOf(false);

	private ROIStatisticsPanel statsPanel;
	private Product product;
	/**
	 * Created lazily by registerPPL and holding one listener per view, so each listener can be
	 * removed again when its frame closes or in dispose.
	 */
	private HashMap<ProductSceneView, PixelInfoPPL> pixelPosListeners;

	/**
	 * The view whose root layer and registered products carry this tool view's listeners;
	 * registerEvents compares against it and detaches from it.
	 */
	private ProductSceneView currentView;

	public MaskStatisticsToolView()
	{
		this.ptListener = new PTInternalFrameListener();
		// Any node data change in a product of the current view re-reads the selected view;
		// registerEvents and unregisterEvents add and remove it per registered product.
		this.productNodeListener = new ProductNodeListenerAdapter()
		{
			public void nodeDataChanged(ProductNodeEvent event)
			{
				MaskStatisticsToolView.this.initComponent(VisatApp.getApp().getSelectedProductSceneView());
			}
		};
		VisatApp.getApp().addInternalFrameListener(this.ptListener);

		this.masterContent.setLayout(new BorderLayout(4, 4));
		this.masterContent.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		// this.product is still null here, so the panel starts with no product and no ROI (-1);
		// setProduct fills the product in later.
		this.statsPanel = new ROIStatisticsPanel(-1, this.product, 0);

		this.masterContent.add("Center", this.statsPanel);
	}

	protected JComponent createControl()
	{
		// Views opened before this tool view get their pixel-position listeners here, the selected
		// view last, so that its product is the one shown.
		ProductSceneView selected = VisatApp.getApp().getSelectedProductSceneView();
		for (ProductSceneView view : VisatApp.getApp().getProductSceneViews())
			if (view != selected)
				initView(view);
		if (selected != null)
			initView(selected);
		// Runs after every view present has its pixel listener, so that listeners get connected
		// for the selected view.
		refresh();
		return this.masterContent;
	}

	public void refresh()
	{
		ProductSceneView psview = VisatApp.getApp().getSelectedProductSceneView();
		initComponent(psview);
	}

	public void dispose()
	{
		// Undoes each registration in turn: the frame listener, the current view's layer and node
		// listeners, then each mapped view's pixel-position listener.
		VisatApp.getApp().removeInternalFrameListener(this.ptListener);
		unregisterEvents(this.currentView);
		if (this.pixelPosListeners != null)
		{
			for (ProductSceneView view : this.pixelPosListeners.keySet())
				view.removePixelPositionListener(this.pixelPosListeners.get(view));
			this.pixelPosListeners.clear();
		}
	}

	/**
	 * Lets a caller change the selected view without the next refresh reloading the product or
	 * moving listeners.
	 */
	public void enableTemporarySkipRefresh()
	{
		this.skipRefresh = Boolean.valueOf(true);
	}

	/**
	 * Returns early while hidden. currentView is updated even when the skip flag consumes the
	 * call. A null view leaves the product as it was and detaches the listeners.
	 */
	public void initComponent(final ProductSceneView psview)
	{
		if (!isVisible())
			return;

		if (this.skipRefresh.booleanValue())
		{
			this.currentView = psview;
			this.skipRefresh = Boolean.valueOf(false);
			return;
		}

		// Reached from frame closing, closed and deactivated events; the table keeps its last
		// values because neither the product nor the panel is touched.
		if (psview == null)
		{
			unregisterEvents(this.currentView);
			this.currentView = psview;
			return;
		}

		// registerEvents must run before currentView is reassigned, because it compares the new
		// view against currentView and detaches the listeners from the old one through it.
		setProduct(psview.getProduct());
		registerEvents(psview);
		this.currentView = psview;

		// updateUI is queued on the event thread, so the Swing UI refresh runs after the current
		// event has been handled.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				masterContent.updateUI();
			}
		});
	}

	/**
	 * Hooked onto the current view's root layer; any property change, data change, addition or
	 * removal among its layers re-runs initComponent for the selected view.
	 */
	private class PTLayerListener extends AbstractLayerListener
	{
		PTLayerListener()
		{
		}

		public void handleLayerPropertyChanged(Layer layer, PropertyChangeEvent event)
		{
			MaskStatisticsToolView.this.initComponent(VisatApp.getApp().getSelectedProductSceneView());
		}

		public void handleLayerDataChanged(Layer layer, Rectangle2D modelRegion)
		{
			MaskStatisticsToolView.this.initComponent(VisatApp.getApp().getSelectedProductSceneView());
		}

		public void handleLayersAdded(Layer parentLayer, Layer[] childLayers)
		{
			MaskStatisticsToolView.this.initComponent(VisatApp.getApp().getSelectedProductSceneView());
		}

		public void handleLayersRemoved(Layer parentLayer, Layer[] childLayers)
		{
			MaskStatisticsToolView.this.initComponent(VisatApp.getApp().getSelectedProductSceneView());
		}
	}

	/**
	 * Closing, closed and deactivated frames clear the current view through initComponent(null);
	 * the other events reload from whichever view is selected afterwards.
	 */
	class PTInternalFrameListener
			implements InternalFrameListener
	{
		PTInternalFrameListener()
		{
		}

		public void internalFrameActivated(InternalFrameEvent e)
		{
			MaskStatisticsToolView.this.initComponent(VisatApp.getApp().getSelectedProductSceneView());
		}

		public void internalFrameClosed(InternalFrameEvent e)
		{
			MaskStatisticsToolView.this.initComponent(null);
		}

		public void internalFrameClosing(InternalFrameEvent e)
		{
			MaskStatisticsToolView.this.initComponent(null);
			// Drops this view's pixel listener from both the map and the view, so the closed view
			// no longer holds or is held by this tool view.
			Container content = getContent(e);
			if ((content instanceof ProductSceneView))
			{
				ProductSceneView view = (ProductSceneView) content;
				view.removePixelPositionListener(MaskStatisticsToolView.this.unregisterPPL(view));
			}
		}

		public void internalFrameDeactivated(InternalFrameEvent e)
		{
			MaskStatisticsToolView.this.initComponent(null);
		}

		public void internalFrameDeiconified(InternalFrameEvent e)
		{
			MaskStatisticsToolView.this.initComponent(VisatApp.getApp().getSelectedProductSceneView());
		}

		public void internalFrameIconified(InternalFrameEvent e)
		{
			MaskStatisticsToolView.this.initComponent(VisatApp.getApp().getSelectedProductSceneView());
		}

		public void internalFrameOpened(InternalFrameEvent e)
		{
			MaskStatisticsToolView.this.initComponent(VisatApp.getApp().getSelectedProductSceneView());
			// A newly opened scene view gets its own pixel-position listener, as the views present
			// at createControl did.
			Container content = getContent(e);
			if ((content instanceof ProductSceneView))
				MaskStatisticsToolView.this.initView((ProductSceneView) content);
		}

		private Container getContent(InternalFrameEvent e)
		{
			return e.getInternalFrame().getContentPane();
		}
	}

	/**
	 * The listener is recorded in the map before it is added to the view; the view's product is
	 * then shown.
	 */
	private void initView(ProductSceneView productSceneView)
	{
		productSceneView.addPixelPositionListener(registerPPL(productSceneView));
		setProduct(productSceneView.getProduct());
	}

	/**
	 * Passing the same product changes nothing. A null product is stored but not handed to the
	 * panel, so the panel keeps its previous product.
	 */
	public void setProduct(Product product)
	{
		if (this.product == product)
		{
			return;
		}

		this.product = product;
		if ((this.statsPanel != null) && (product != null))
		{
			this.statsPanel.setProduct(product);
		}
	}

	/**
	 * Measures the first figure under the mouse, or inside the editor's selection rectangle, in
	 * the view's selected vector layer. Returns without changes when that layer is not a
	 * VectorDataLayer or no figure is found; with a null mouse event and no selection rectangle,
	 * no figure is found.
	 */
	private void getMaskAndUpdate(ProductSceneView view, MouseEvent mouseEvent)
	{
		VectorDataFigureEditor figureEditor = new VectorDataFigureEditor(view);
		Layer selectedLayer = view.getSelectedLayer();
		if ((selectedLayer instanceof VectorDataLayer))
		{
			VectorDataLayer vdp = (VectorDataLayer) selectedLayer;
			Figure[] figures = getFigures(vdp, figureEditor, mouseEvent);
			Viewport vpview = figureEditor.getViewport();
			if (figures.length <= 0)
				return;

			statsPanel.emptyTable();
			HashSet<Point> hs = new HashSet<Point>();
			// Only the first figure found is measured.
			AbstractShapeFigure fig = (AbstractShapeFigure) figures[0];
			Rectangle2D geom = fig.getShape().getBounds2D();

			// mbounds is the figure's bounding box in view (screen) pixels, rounded out to whole
			// pixels by getBounds.
			Rectangle2D mbounds = vpview.getModelToViewTransform().createTransformedShape(geom).getBounds();

			// xy and wh are the image pixels under the box's top-left and bottom-right corners,
			// and w and h count pixels inclusively: xy=(3,4) and wh=(7,9) give w=5 and h=6.
			Point xy = this.transformPointInPixels(view, vpview, new Point((int) Math.round(mbounds.getX()), (int) Math.round(mbounds.getY())));
			Point wh = this.transformPointInPixels(view,
					vpview,
					new Point((int) Math.round(mbounds.getX() + mbounds.getWidth()),
							(int) Math.round(mbounds.getY() + mbounds.getHeight())));

			int w = (int) (wh.getX() - xy.getX() + 1.);
			int h = (int) (wh.getY() - xy.getY() + 1.);
			int count = 0;

			// Hit-tests every view pixel of the box, edges included, and drops pixels outside the
			// raster. When zoomed in, several view pixels map to one image pixel, so the HashSet
			// keeps each image pixel once. At 2 view pixels per image pixel, a 10 by 10 box yields
			// about 5 by 5 image pixels.
			for (int i = 0; i <= mbounds.getWidth(); i++)
			{
				for (int j = 0; j <= mbounds.getHeight(); j++)
				{
					int px = (int) Math.floor(mbounds.getX()) + i;
					int py = (int) Math.floor(mbounds.getY()) + j;
					Point pp = new Point(px, py);
					// When the editor has a selection rectangle, this lookup ignores the point, so
					// every pixel in the box passes as long as that rectangle's first figure is
					// the chosen one.
					Figure[] fs = getFigures(vdp, figureEditor, pp);
					if ((fs.length > 0) && (fs[0].equals(figures[0])))
					{
						Point xyx = this.transformPointInPixels(view, vpview, pp);
						if (xyx.x >= 0 && xyx.y >= 0 && xyx.x < this.product.getSceneRasterWidth()
								&& xyx.y < this.product.getSceneRasterHeight() && hs.add(xyx))
						{
							count++;
						}
					}
				}
			}

			for (int b = 0; b < this.product.getNumBands(); b++)
			{
				// One tile per band covers the image rectangle starting at xy with size w by h,
				// clipped to the raster; samples are read at the collected pixels' image
				// coordinates.
				Tile sourceTile = MaskStatisticsToolView.getSourceTile(this.product.getBandAt(b),
						new Rectangle((int) Math.floor(xy.getX()), (int) Math.floor(xy.getY()), w, h).intersection(
								new Rectangle(0, 0, this.product.getSceneRasterWidth(), this.product.getSceneRasterHeight())),
						ProgressMonitor.NULL);
				double[] pixels = new double[hs.size()];
				double min = Double.POSITIVE_INFINITY;
				double max = Double.NEGATIVE_INFINITY;
				double sum = 0.0;
				double mean = 0.0;
				double stdev = 0.0;
				Iterator<Point> it = hs.iterator();
				int i = 0;
				while (it.hasNext())
				{
					Point p = it.next();
					double sample = sourceTile.getSampleDouble((int) Math.floor(p.getX()),
							(int) Math.floor(p.getY()));
					pixels[(i++)] = sample;
					if (min > sample)
						min = sample;
					if (max < sample)
						max = sample;
					sum += sample;
				}
				// Computes the mean and the population standard deviation, dividing by the count
				// and not by the count minus one. Samples 2, 4 and 6 give a mean of 4.000 and a
				// deviation of sqrt(8/3) = 1.633. With no pixels collected, both are 0/0, which is
				// NaN.
				mean = sum / hs.size();
				for (int j = 0; j < pixels.length; j++)
				{
					stdev += (mean - pixels[j]) * (mean - pixels[j]);
				}
				stdev = Math.sqrt(stdev / hs.size());

				DecimalFormat threeDecimals = new DecimalFormat("0.000");
				DecimalFormat noDecimals = new DecimalFormat("0");
				// Row b is the band, and columns 1 to 5 hold minimum, maximum, mean, deviation and
				// pixel count; minimum and maximum are rounded to whole numbers.
				this.statsPanel.setValueAt(noDecimals.format(min) + "", b, 1);
				this.statsPanel.setValueAt(noDecimals.format(max) + "", b, 2);
				this.statsPanel.setValueAt(threeDecimals.format(mean) + "", b, 3);
				this.statsPanel.setValueAt(threeDecimals.format(stdev) + "", b, 4);
				this.statsPanel.setValueAt(hs.size() + "", b, 5);
				this.statsPanel.repaint();
			}

			System.err.println(hs.size());
		}
	}

	/**
	 * Converts a view pixel to an image pixel through the viewport's view-to-model transform, then
	 * the base image layer's model-to-image transform, flooring each coordinate, so image x 12.7
	 * becomes pixel 12.
	 */
	private Point transformPointInPixels(ProductSceneView view, Viewport viewport, Point p)
	{
		AffineTransform v2mTransform = viewport.getViewToModelTransform();
		Point2D modelP = v2mTransform.transform(p, null);
		AffineTransform m2iTransform = view.getBaseImageLayer().getModelToImageTransform();
		Point2D imageP = m2iTransform.transform(modelP, null);
		return new Point((int) Math.floor(imageP.getX()), (int) Math.floor(imageP.getY()));
	}

	/**
	 * Fetches the raster data of the given rectangle as a tile through the GPF OperatorContext.
	 */
	public static Tile getSourceTile(RasterDataNode rasterDataNode, Rectangle rectangle, ProgressMonitor pm)
			throws OperatorException
	{
		return OperatorContext.getSourceTile(rasterDataNode, rectangle, pm);
	}

	/**
	 * A selection rectangle takes priority: if the editor has one, it becomes a model shape and
	 * the result is whatever figures the collection returns for that shape. Otherwise the mouse
	 * point is converted to model coordinates and at most one figure hit there is returned; a null
	 * event gives an empty array.
	 */
	private Figure[] getFigures(VectorDataLayer vectorDataLayer, VectorDataFigureEditor figureEditor,
			MouseEvent mouseEvent)
	{
		Viewport viewport = figureEditor.getViewport();
		AffineTransform v2mTransform = viewport.getViewToModelTransform();
		Rectangle rectangle = figureEditor.getSelectionRectangle();
		Figure[] figures = new Figure[0];
		if (rectangle != null)
		{
			Shape shape = v2mTransform.createTransformedShape(rectangle);
			figures = vectorDataLayer.getFigureCollection().getFigures(shape);
		} else if (mouseEvent != null)
		{
			v2mTransform.transform(mouseEvent.getPoint(), null);
			Point2D modelPoint = v2mTransform.transform(mouseEvent.getPoint(), null);
			AffineTransform m2vTransform = viewport.getModelToViewTransform();

			Figure figure = vectorDataLayer.getFigureCollection().getFigure(modelPoint, m2vTransform);
			if (figure != null)
			{
				figures = new Figure[] { figure };
			}
		}
		return figures;
	}

	/**
	 * Same lookup as the MouseEvent variant, for a view point during the pixel scan; a selection
	 * rectangle again takes priority over the point.
	 */
	private Figure[] getFigures(VectorDataLayer vectorDataLayer, VectorDataFigureEditor figureEditor, Point point)
	{
		Viewport viewport = figureEditor.getViewport();
		AffineTransform v2mTransform = viewport.getViewToModelTransform();
		Rectangle rectangle = figureEditor.getSelectionRectangle();
		Figure[] figures = new Figure[0];
		if (rectangle != null)
		{
			Shape shape = v2mTransform.createTransformedShape(rectangle);
			figures = vectorDataLayer.getFigureCollection().getFigures(shape);
		} else
		{
			v2mTransform.transform(point, null);
			Point2D modelPoint = v2mTransform.transform(point, null);
			AffineTransform m2vTransform = viewport.getModelToViewTransform();

			Figure figure = vectorDataLayer.getFigureCollection().getFigure(modelPoint, m2vTransform);
			if (figure != null)
			{
				figures = new Figure[] { figure };
			}
		}
		return figures;
	}

	public FigureEditor getFigureEditor(InputEvent inputEvent)
	{
		return getFigureEditor(inputEvent.getComponent());
	}

	/**
	 * Walks up the parent chain. A FigureEditor met on the way is returned as is, and a
	 * FigureEditorAware ancestor supplies its editor. Running out of parents, or starting from
	 * null, gives null.
	 */
	private FigureEditor getFigureEditor(Component component)
	{
		while (!(component instanceof FigureEditorAware))
		{
			if ((component instanceof FigureEditor))
			{
				return (FigureEditor) component;
			}
			if ((component == null) || (component.getParent() == null))
			{
				return null;
			}
			component = component.getParent();
		}
		return ((FigureEditorAware) component).getFigureEditor();
	}

	protected Viewport getViewport(InputEvent inputEvent)
	{
		return getViewport(inputEvent.getComponent());
	}

	protected AffineTransform getViewToModelTransform(InputEvent inputEvent)
	{
		return getViewport(inputEvent).getViewToModelTransform();
	}

	protected AffineTransform getModelToViewTransform(InputEvent inputEvent)
	{
		return getViewport(inputEvent).getModelToViewTransform();
	}

	protected Point2D toModelPoint(MouseEvent mouseEvent)
	{
		return toModelPoint(mouseEvent, mouseEvent.getPoint());
	}

	protected Point2D toModelPoint(InputEvent inputEvent, Point2D viewPoint)
	{
		return getViewToModelTransform(inputEvent).transform(viewPoint, null);
	}

	protected Shape toModelShape(InputEvent inputEvent, Shape viewShape)
	{
		return getViewToModelTransform(inputEvent).createTransformedShape(viewShape);
	}

	/**
	 * Same parent walk as getFigureEditor, for Viewport and ViewportAware.
	 */
	private Viewport getViewport(Component component)
	{
		while (!(component instanceof ViewportAware))
		{
			if ((component instanceof Viewport))
			{
				return (Viewport) component;
			}
			if ((component == null) || (component.getParent() == null))
			{
				return null;
			}
			component = component.getParent();
		}
		return ((ViewportAware) component).getViewport();
	}

	/**
	 * Creates a listener bound to this view and records it under the view, replacing any earlier
	 * entry for that view.
	 */
	private PixelInfoPPL registerPPL(ProductSceneView view)
	{
		if (this.pixelPosListeners == null)
		{
			this.pixelPosListeners = new HashMap<>();
		}
		PixelInfoPPL listener = new PixelInfoPPL(view);
		this.pixelPosListeners.put(view, listener);
		return listener;
	}

	/**
	 * Returns null when the map does not exist yet or the view has no entry.
	 */
	private PixelInfoPPL unregisterPPL(ProductSceneView view)
	{
		if (this.pixelPosListeners != null)
		{
			return this.pixelPosListeners.remove(view);
		}
		return null;
	}

	/**
	 * Bound to one view, so the statistics are computed for the view the mouse moved over, which
	 * need not be the selected one.
	 */
	private class PixelInfoPPL
			implements PixelPositionListener
	{
		private final ProductSceneView view;

		private PixelInfoPPL(ProductSceneView view)
		{
			this.view = view;
		}

		public void pixelPosChanged(ImageLayer imageLayer, int pixelX, int pixelY, int currentLevel,
				boolean pixelPosValid, MouseEvent e)
		{
			// Runs only while the tool view is visible; the pixel coordinates are not used, and
			// the mouse event alone locates the figure.
			if (isActive())
			{
				MaskStatisticsToolView.this.getMaskAndUpdate(this.view, e);
			}
		}

		public void pixelPosNotAvailable()
		{
			if (isActive())
			{
				// Without a mouse event, only the editor's selection rectangle can pick a figure.
				MaskStatisticsToolView.this.getMaskAndUpdate(this.view, null);
			}
		}

		private boolean isActive()
		{
			return MaskStatisticsToolView.this.isVisible();
		}
	}

	/**
	 * On showing, resets the tools, then passes currentView to registerEvents.
	 */
	public void componentShown()
	{
		updateTools();
		registerEvents(this.currentView);
	}

	/**
	 * Detaches the layer and node listeners but keeps currentView, so componentShown still has it.
	 */
	public void componentHidden()
	{
		unregisterEvents(this.currentView);
	}

	/**
	 * Does nothing for null or for the view that is already current. Otherwise it moves the layer
	 * listener and the node listener from the current view's root layer and registered products to
	 * psview. currentView itself is left for the caller to set.
	 */
	private void registerEvents(ProductSceneView psview)
	{
		if ((psview != null) && (psview != this.currentView))
		{
			if (this.currentView != null)
			{
				this.currentView.getRootLayer().removeListener(this.ptLayerListener);
			}
			psview.getRootLayer().addListener(this.ptLayerListener);
			if (this.currentView != null)
			{
				for (int i = 0; i < this.currentView.getSceneImage().getRegisteredProducts().length; i++)
					this.currentView.getSceneImage()
							.getRegisteredProducts()[i]
							.removeProductNodeListener(this.productNodeListener);
			}
			for (int i = 0; i < psview.getSceneImage().getRegisteredProducts().length; i++)
				psview.getSceneImage()
						.getRegisteredProducts()[i]
						.addProductNodeListener(this.productNodeListener);
		}
	}

	/**
	 * Removes both kinds of listener from the view's root layer and registered products;
	 * currentView is not changed.
	 */
	private void unregisterEvents(ProductSceneView psview)
	{
		if (psview != null)
		{
			psview.getRootLayer().removeListener(this.ptLayerListener);
			for (int i = 0; i < psview.getSceneImage().getRegisteredProducts().length; i++)
				psview.getSceneImage()
						.getRegisteredProducts()[i]
						.removeProductNodeListener(this.productNodeListener);
		}
	}

	public void componentFocusGained()
	{
		updateTools();
	}

	/**
	 * Deselects every ToolCommand. Then, if the command named selectTool has an action, selects it
	 * and clicks a toolbar button created for it, so that tool becomes the active one.
	 */
	public void updateTools()
	{
		CommandManager mng = VisatApp.getApp().getCommandManager();
		int commands = mng.getNumCommands();
		for (int i = 0; i < commands; i++)
		{
			if ((mng.getCommandAt(i) instanceof ToolCommand))
			{
				((ToolCommand) mng.getCommandAt(i)).setSelected(false);
			}
		}
		Command command = mng.getCommand("selectTool");
		if (command.getAction() != null)
		{
			((ToolCommand) command).setSelected(true);
			((ToolCommand) command).createToolBarButton().doClick();
		}
	}
}
