/*
 * Lets the user select vector features on the current scene view by clicking or by dragging a box,
 * then highlights and lists them. Running the command attaches a pixel-position listener and a
 * mouse listener to the view, and it records the feature layer's geometry kind. The pixel listener
 * keeps the latest cursor pixel and pyramid level in shared fields. On a click or a
 * press-and-release, the mouse listener turns that pixel into map coordinates, queries the first
 * feature data entry of the product with a box, draws the hits as a layer named SelectionResults
 * and passes their IDs to the feature table and query tool views. The initOk flag gates the mouse
 * handlers: running the command sets it, and each completed query clears it.
 */
package org.esa.leoworks.toolviews.layermanager.actions;

import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerType;
import com.bc.ceres.glayer.LayerTypeRegistry;
import com.bc.ceres.glayer.support.ImageLayer;
import com.bc.ceres.glayer.support.LayerUtils;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.FeatureDataLayerType;
import org.esa.beam.framework.datamodel.GeoCoding;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.PixelPositionListener;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.command.ToolCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.jai.ImageManager;
import org.esa.beam.util.FeatureCollectionClipper;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.toolviews.featuretable.FeatureTableToolView;
import org.esa.leoworks.toolviews.query.QueryToolView;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.DefaultMapLayer;
import org.geotools.map.MapLayer;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Graphic;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.Mark;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.SLD;
import org.geotools.styling.Stroke;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.Symbolizer;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.FeatureType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.identity.FeatureId;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * Holds the per-activation state that the command and its two inner listener classes share; the
 * listener callbacks below write most of these fields.
 */
public class SelectFeaturesAction extends ExecCommand {

	/**
	 * View the listeners are attached to; init() and disableSelection detach them from this view
	 * before it is replaced or cleared.
	 */
	ProductSceneView currSceneView = null;
	/**
	 * Product of the attached view, read by the query and by the steps that add or remove the
	 * highlight layer.
	 */
	Product currProduct = null;
	/**
	 * Last pixel position reported by PixelCoordsListener at pyramid level curLevel;
	 * updatePosition converts it to map coordinates.
	 */
	public int viewX, viewY;   // coordonatele din fereastra
	public int curLevel;
	PixelCoordsListener coordListener;
	MouseListener ml = null;
	/**
	 * Gate for FIMouseListener: set from init() when the command runs and cleared by
	 * grabFeaturesInBoundingBox after each query, so one activation serves one selection query.
	 */
	boolean initOk = false;
	/**
	 * Gesture points in the map coordinates of the scene's geocoding; a set click point takes
	 * precedence over the press/release pair in grabFeaturesInBoundingBox.
	 */
	Point2D pointMousePressed = null;
	Point2D pointMouseReleased = null;
	Point2D pointMouseClicked = null;
	/**
	 * Result of the latest query, null when no box could be built; read by showSelectionResults
	 * and synchronizeToolView.
	 */
	FeatureCollection selectionResultFeatures = null;
	MapLayer selectionMapLayer = null;
	/**
	 * Shared GeoTools factories used by the three highlight style builders.
	 */
	static StyleFactory styleFactory = CommonFactoryFinder.getStyleFactory(null);
	static FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory(null);
	/**
	 * Colour of the highlight styles; init() may replace it by its RGB complement when the layer's
	 * own point symbolizer already uses it.
	 */
	Color selectionColor = Color.YELLOW;

	/**
	 * Groups JTS geometry classes by kind; init() sets geomType from the schema binding, and
	 * isValidSymbolizer uses it to pick a matching symbolizer. POINT lists only Point, although
	 * init() also maps MultiPoint bindings to POINT.
	 */
	public enum GeomType {
		UNDEFINED("undefined type", (Class<? extends Geometry>) null), POINT("point", Point.class), LINE("line",
				LineString.class, MultiLineString.class), POLYGON("polygon", Polygon.class, MultiPolygon.class);

		private String desc;
		private Set<Class<? extends Geometry>> classes;

		/**
		 * The single null given for UNDEFINED reaches the varargs as a one-element array, so the
		 * null check passes and UNDEFINED's set holds one null entry.
		 */
		private GeomType(String desc, Class<? extends Geometry>... classes) {
			this.desc = desc;
			this.classes = new HashSet<Class<? extends Geometry>>();
			if (classes != null) {
				for (Class clazz : classes) {
					this.classes.add(clazz);
				}
			}
		}

		/**
		 * Returns a read-only view, so callers cannot alter the set shared by the enum constant.
		 */
		public Set<Class<? extends Geometry>> getClasses() {
			return Collections.unmodifiableSet(classes);
		}

		public String toString() {
			return desc;
		}
	}

	/**
	 * Kind of geometry of the queried layer, set by init(); UNDEFINED is never assigned here, so a
	 * binding that matches none of the three kinds leaves the previous value in place.
	 */
	private GeomType geomType;

	/**
	 * Enables the command only when a scene view is selected, no vector edit is active for its
	 * product, and the selected layer is a FeatureDataLayer. An active vector edit also detaches
	 * the selection listeners through disableSelection, so clicks stop triggering queries while
	 * editing.
	 */
	@Override
	public void updateState(CommandEvent event) {
		if (VisatApp.getApp().getSelectedProductSceneView() == null) {
			this.setEnabled(false);
			return;
		}
		ProductSceneView sceneView = VisatApp.getApp().getSelectedProductSceneView();
		Product product = sceneView.getSelectedProduct();
		if (LDatApp.findVectorEditInfo(sceneView, product) != null) {
			disableSelection();
			this.setEnabled(false);
			return;
		}

		this.setEnabled(VisatApp.getApp().getSelectedProductSceneView().getSelectedLayer() instanceof FeatureDataLayer);
		System.out.println("UpdateState apelat pentru SelectFeatures");
	}

	/**
	 * Each run re-attaches the listeners to the current view and re-arms the mouse handlers
	 * through initOk.
	 */
	@Override
	public void actionPerformed(CommandEvent e) {
		initOk = init();
	}

	/**
	 * Detaches both listeners from the view they were added to. Each removal has its own try, so a
	 * failure still clears its field and the other listener is still removed. Does nothing when no
	 * view is attached.
	 */
	public void disableSelection() {

		if (currSceneView != null) {
			if (coordListener != null) {
				try {
					currSceneView.removePixelPositionListener(coordListener);
					coordListener = null;
				} catch (Exception ex) {
					ex.printStackTrace();
					coordListener = null;
				}
			}
			if (ml != null) {
				try {
					currSceneView.getLayerCanvas().removeMouseListener(ml);
					ml = null;
				} catch (Exception ex) {
					ex.printStackTrace();
					ml = null;
				}
			}
			currSceneView = null;
		}

	}

	/**
	 * Moves the listeners from any earlier view to the currently selected one, makes the
	 * nullSelectionTool command's interactor the active one, and inspects the schema and style of
	 * the product's first feature data entry. Returns false when there is no view; exceptions from
	 * the schema and style lookups are not caught here.
	 */
	private boolean init() {
		boolean result = true;
		// Removing the old listeners first keeps a repeated run on the same view from leaving
		// duplicate listeners behind.
		if (currSceneView != null) {
			if (coordListener != null) {
				currSceneView.removePixelPositionListener(coordListener);
				coordListener = null;
			}
			if (ml != null) {
				currSceneView.getLayerCanvas().removeMouseListener(ml);
				ml = null;
			}
			currSceneView = null;
		}
		currSceneView = getCurrentProductSceneView();
		if (currSceneView != null) {
			coordListener = new PixelCoordsListener();
			ml = new FIMouseListener();
			currSceneView.addPixelPositionListener(coordListener);
			Command selCmdID = VisatApp.getApp().getCommandManager().getCommand("nullSelectionTool");
			ToolCommand toolCommand = (ToolCommand) selCmdID;
			VisatApp.getApp().setActiveInteractor(toolCommand.getInteractor());
			currSceneView.getLayerCanvas().addMouseListener(ml);
			currProduct = null;
			currProduct = currSceneView.getSelectedProduct();
			// Only the first entry of the product's feature data group is used;
			// grabFeaturesInBoundingBox queries the same entry.
			MapLayer queryLayer = ((FeatureData) currProduct.getFeatureDataGroup().get(0)).getLayer();
			SimpleFeatureType schema = (SimpleFeatureType) queryLayer.getFeatureSource().getSchema();
			Style style = queryLayer.getStyle();
			FeatureTypeStyle featureTypeStyle = null;
			// Requires the layer style to have at least one feature type style with at least one
			// rule.
			featureTypeStyle = style.getFeatureTypeStyles()[0];
			Rule rule = null;
			rule = (Rule) featureTypeStyle.rules().get(0);
			Symbolizer symbolizer = null;
			GeometryDescriptor geomDesc = schema.getGeometryDescriptor();
			@SuppressWarnings("rawtypes")
			Class geomClass = geomDesc.getType().getBinding();
			// The binding is tested against the polygon classes, then the line classes, then the
			// point classes; isAssignableFrom also accepts subclasses.
			if (Polygon.class.isAssignableFrom(geomClass) || MultiPolygon.class.isAssignableFrom(geomClass)) {
				geomType = GeomType.POLYGON;
			} else if (LineString.class.isAssignableFrom(geomClass) || MultiLineString.class.isAssignableFrom(geomClass)) {
				geomType = GeomType.LINE;
			} else if (Point.class.isAssignableFrom(geomClass) || MultiPoint.class.isAssignableFrom(geomClass)) {
				geomType = GeomType.POINT;
				// The colour checks run only in the point branch; with geomType POINT,
				// isValidSymbolizer accepts only a PointSymbolizer, so the rule's first point
				// symbolizer is the one examined.
				if (style != null) {
					if (featureTypeStyle == null) {
						throw new UnsupportedOperationException("No style method for " + geomClass.getName());
					}
					if (featureTypeStyle.rules() == null || (featureTypeStyle.rules().isEmpty())) {
						// keep the rule taken above
					} else {
						rule = (Rule) featureTypeStyle.rules().get(0);
					}
					if (rule.symbolizers() != null) {
						for (Symbolizer sym : rule.symbolizers()) {
							if (isValidSymbolizer(sym, geomType)) {
								symbolizer = sym;
								break;
							}
						}
					}
					// invert the selection colour if the layer already uses it
					if (symbolizer instanceof PolygonSymbolizer) {
						PolygonSymbolizer polySym = (PolygonSymbolizer) symbolizer;
						Color strokeColor = SLD.color(polySym.getStroke());
						Color fillColor = SLD.color(polySym.getFill());
						if (selectionColor.equals(strokeColor) || selectionColor.equals(fillColor)) {
							selectionColor = new Color(255 - selectionColor.getRed(), 255 - selectionColor.getGreen(),
									255 - selectionColor.getBlue());
						}
					}
					if (symbolizer instanceof LineSymbolizer) {
						LineSymbolizer lineSym = (LineSymbolizer) symbolizer;
						Color lineColor = SLD.color(lineSym);
						if (selectionColor.equals(lineColor)) {
							selectionColor = new Color(255 - selectionColor.getRed(), 255 - selectionColor.getGreen(),
									255 - selectionColor.getBlue());
						}
					}
					// Each channel becomes 255 minus its value, so the default yellow (255,255,0)
					// turns into blue (0,0,255) when the point stroke or fill is already yellow.
					if (symbolizer instanceof PointSymbolizer) {
						PointSymbolizer pointSym = (PointSymbolizer) symbolizer;
						Color pointLineColor = SLD.pointColor(pointSym);
						Color pointFillColor = SLD.pointFill(pointSym);
						if (selectionColor.equals(pointLineColor) || selectionColor.equals(pointFillColor)) {
							selectionColor = new Color(255 - selectionColor.getRed(), 255 - selectionColor.getGreen(),
									255 - selectionColor.getBlue());
						}
					}
				}
			}
			if (currProduct == null)
				result = false;
		} else
			result = false;
		return result;
	}

	/**
	 * True only when the symbolizer class matches the geometry kind; null or any other symbolizer
	 * class gives false.
	 */
	private boolean isValidSymbolizer(Symbolizer sym, GeomType type) {
		if (sym != null) {
			if (sym instanceof PolygonSymbolizer) {
				return type == GeomType.POLYGON;
			} else if (sym instanceof LineSymbolizer) {
				return type == GeomType.LINE;
			} else if (sym instanceof PointSymbolizer) {
				return type == GeomType.POINT;
			}
		}
		return false;
	}

	/**
	 * Reads the selected view from LDatApp, whereas updateState reads it from VisatApp.
	 */
	private ProductSceneView getCurrentProductSceneView() {
		return LDatApp.getApp().getSelectedProductSceneView();
	}

	// viewX, viewY - coordonate in sistemul de coordonate al view-ului
	private Point2D updatePosition() {
		// Converts the last pixel position to map coordinates. The pixel centre at level curLevel
		// goes to model space, then to image pixels, then through the geocoding's image-to-map
		// transform. Returns null when the geocoding's image-to-model transform cannot be inverted
		// or its image-to-map transform is not an AffineTransform.
		Point2D result = null;
		AffineTransform i2mTransform = currSceneView.getBaseImageLayer().getImageToModelTransform(curLevel);
		System.out.println("UpdatePosition... ");
		// Adding 0.5 moves to the pixel centre, e.g. pixel (10,20) becomes (10.5,20.5).
		Point2D modelP = i2mTransform.transform(new Point2D.Double(viewX + 0.5, viewY + 0.5), null);
		AffineTransform m2iTransform = currSceneView.getBaseImageLayer().getModelToImageTransform();
		// Maps the model point back to image pixels, the input the geocoding's image-to-map
		// transform takes.
		Point2D levelZeroP = m2iTransform.transform(modelP, null);
		System.out.println("Coordonate Imagine: " + levelZeroP.getX() + ":" + levelZeroP.getY());
		GeoCoding gc = currSceneView.getVisibleProductNode().getProduct().getGeoCoding();
		currSceneView.getViewport();
		AffineTransform model2imageTransform = null;
		AffineTransform image2mapTransform = null;
		try {
			model2imageTransform = ImageManager.getImageToModelTransform(gc).createInverse();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
			return result;
		}
		try {
			image2mapTransform = (AffineTransform) gc.getImageToMapTransform();
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		Point2D mapPoint = image2mapTransform.transform(levelZeroP, null);
		result = mapPoint;
		System.out.println("Coordonate Teren: " + result.getX() + ":" + result.getY());
		return result;
	}

	/**
	 * Builds a query box in map coordinates from the gesture points, reprojects it into the
	 * feature layer's CRS, and returns the features of the first feature data entry that fall in
	 * it. Returns null when neither a click point nor both press and release points are set.
	 */
	FeatureCollection grabFeaturesInBoundingBox() throws Exception {
		double queryDistance = 0.0;

		FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);
		MapLayer queryLayer = ((FeatureData) currProduct.getFeatureDataGroup().get(0)).getLayer();
		FeatureType schema = queryLayer.getFeatureSource().getSchema();
		String numeGeom = schema.getGeometryDescriptor().getType().getBinding().getName();
		System.out.println("Numele geometriei: " + numeGeom);
		String geometryPropertyName = schema.getGeometryDescriptor().getLocalName();
		CoordinateReferenceSystem mapCRS = currSceneView.getProduct().getGeoCoding().getMapCRS();// rasterul/imaginea;
		CoordinateReferenceSystem queryLayerCRS = queryLayer.getFeatureSource().getFeatures().getSchema()
				.getCoordinateReferenceSystem();
		String um = queryLayerCRS.getCoordinateSystem().getAxis(0).getUnit().toString();
		System.out.println("Unitatea de masura este: " + um);
		// The box side depends on how the unit of the layer CRS's first axis prints: 150 when it
		// is m, ignoring case, otherwise 0.05.
		if (um.equalsIgnoreCase("m"))
			queryDistance = 150;
		else
			queryDistance = 0.05;

		// Passing true asks for a lenient lookup, so a transform is still returned when datum
		// shift information is missing.
		MathTransform screen2world = CRS.findMathTransform(mapCRS, queryLayerCRS, true);
		Envelope bbox = null;

		if (pointMouseClicked != null) {
			// A click at (1000,2000) with metre units gives a box from 925 to 1075 in x and from
			// 1925 to 2075 in y. The press and release points are dropped so that a later call
			// cannot fall back to them.
			bbox = new Envelope(pointMouseClicked.getX() - queryDistance / 2, pointMouseClicked.getX() + queryDistance / 2,
					pointMouseClicked.getY() - queryDistance / 2, pointMouseClicked.getY() + queryDistance / 2);
			pointMousePressed = null;
			pointMouseReleased = null;
		} else if (pointMousePressed != null && pointMouseReleased != null) {
			// JTS Envelope sorts each coordinate pair into min and max, so a drag in any direction
			// gives the same box: press (50,80) with release (10,20) gives x 10..50 and y 20..80.
			bbox = new Envelope(pointMousePressed.getX(), pointMouseReleased.getX(), pointMousePressed.getY(),
					pointMouseReleased.getY());
		} else
			/* Daca vreunul dintre puncte e null */ return null;

		Envelope transformedBBox = JTS.transform(bbox, screen2world);
		Filter filter;
		// Polygon layers are matched by intersection with the box; point and line layers use a
		// bounding-box filter on the geometry property.
		if (numeGeom.equalsIgnoreCase("com.vividsolutions.jts.geom.Polygon")
				|| numeGeom.equalsIgnoreCase("com.vividsolutions.jts.geom.MultiPolygon")) {
			filter = ff.intersects(ff.property(geometryPropertyName), ff.literal(transformedBBox));
			System.out.println("filter intersect");
		} else {
			filter = ff.bbox(ff.property(geometryPropertyName), transformedBBox.getMinX(), transformedBBox.getMinY(),
					transformedBBox.getMaxX(), transformedBBox.getMaxY(), "Test");
			System.out.println("filter BBox");
		}
		FeatureCollection result = null;
		result = queryLayer.getFeatureSource().getFeatures(filter);
		// Clearing initOk makes the mouse handlers ignore further events until the command runs
		// again.
		initOk = false;
		return result;
	}

	/**
	 * Removes the first child of the product's layer whose name equals SelectionResults, ignoring
	 * case. Does nothing without a view or product, and any exception is printed, not rethrown.
	 */
	private void clearQueryResults() {
		int selLayerIndex = -1;
		int childCount = 0;
		String name;
		Layer selLayer = null, currProductRoot;
		try {
			if ((currSceneView != null) && (currProduct != null)) {
				currProductRoot = currSceneView.getSceneImage().getParentProductLayer(currProduct, false);
				childCount = currProductRoot.getChildren().size();
				for (int i = 0; i < childCount; i++) {
					name = ((Layer) (currProductRoot.getChildren().get(i))).getName();
					if (name.equalsIgnoreCase("SelectionResults")) {
						selLayerIndex = i;
						selLayer = (Layer) currProductRoot.getChildren().get(i);
						break;
					}
				}
				if (selLayerIndex > -1)
					currSceneView.getSceneImage().remove(selLayer);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the highlight layer with one built from selectionResultFeatures; a null or empty
	 * result leaves the view untouched. The style follows the simple name of the result schema's
	 * geometry class, and a name outside the three groups leaves the style null.
	 */
	private void showSelectionResults() {
		if (selectionResultFeatures == null) {
			System.out.println("Null selection");
			return;
		}

		if (selectionResultFeatures.size() == 0) {
			System.out.println("Empty selection");
			return;
		}

		if (currSceneView != null) {
			try {
				// Remove the previous selection layer.
				Layer rootLayer = currSceneView.getSceneImage().getParentProductLayer(currSceneView.getSelectedProduct());
				Layer selectionLayer = LayerUtils.getChildLayerByName(rootLayer, "SelectionResults");
				if (selectionLayer != null) {
					System.out.println("Selection layer found");
					rootLayer.getChildren().remove(selectionLayer);
					System.out.println("Selection layer removed");
				}
				Style style = null;
				String geomName = selectionResultFeatures.getSchema().getGeometryDescriptor().getType().getBinding()
						.getSimpleName();
				if (geomName.equalsIgnoreCase("Point") || geomName.equalsIgnoreCase("MultiPoint")) {
					style = createPointStyle();
				}
				if (geomName.equalsIgnoreCase("Polygon") || geomName.equalsIgnoreCase("MultiPolygon")) {
					style = createPolygonStyle();
				}
				if (geomName.equalsIgnoreCase("LineString") || geomName.equalsIgnoreCase("MultiLineString")) {
					style = createLineStyle();
				}
				// The map layer is kept in a field and is also wrapped into the feature layer
				// created below.
				selectionMapLayer = new DefaultMapLayer(selectionResultFeatures, style);
				ReferencedEnvelope boundsWGS84 = null;
				try {
					// The WGS84 bounds are padded by 0.5 on each side, e.g. 10..11 by 45..46
					// becomes 9.5..11.5 by 44.5..46.5, and this rectangle becomes the layer's clip
					// geometry.
					boundsWGS84 = selectionMapLayer.getBounds().transform(DefaultGeographicCRS.WGS84, true);
					boundsWGS84.expandBy(0.5);
				} catch (TransformException e1) {
					e1.printStackTrace();
				} catch (FactoryException e1) {
					e1.printStackTrace();
				}
				GeometryFactory gf = new GeometryFactory();
				Geometry fullGeometry = gf.createGeometry(gf.toGeometry(boundsWGS84));
				FeatureCollectionClipper.createGeoBoundaryPolygon(currProduct);
				Geometry clipGeometry = fullGeometry;

				// The layer is configured through FeatureDataLayerType's property container; the
				// three keys carry the target CRS (the product's image CRS), the clip geometry and
				// the source map layer.
				CoordinateReferenceSystem targetCrs = currSceneView.getProduct().getGeoCoding().getImageCRS();
				LayerType type = LayerTypeRegistry.getLayerType(FeatureDataLayerType.class.getName());
				PropertyContainer configuration = (PropertyContainer) type.createLayerConfig(currSceneView);
				configuration.setValue("mapLayerTargetCrs", targetCrs);
				configuration.setValue("mapLayerClipGeometry", clipGeometry);
				configuration.setValue("mapLayer", selectionMapLayer);

				Layer featureLayer = type.createLayer(currSceneView, configuration);
				// This fixed name is what clearQueryResults and the lookup above search for, so
				// both find this layer on the next query.
				featureLayer.setName("SelectionResults");
				featureLayer.setVisible(true);

				currSceneView.getSceneImage().addCustomLayer(currProduct, featureLayer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Refreshes the application state after the scene change, even when building the layer
			// failed.
			LDatApp.getApp().updateState();
		}
	}

	/**
	 * Passes the IDs of all result features, in the collection's array order, to the feature table
	 * tool view and the query tool view, so both show the same selection.
	 */
	private void synchronizeToolView() {
		FeatureTableToolView toolView;
		QueryToolView qtoolView;
		toolView = (FeatureTableToolView) VisatApp.getApp().getApplicationPage().getToolView(FeatureTableToolView.ID);
		qtoolView = (QueryToolView) VisatApp.getApp().getApplicationPage().getToolView(QueryToolView.ID);

		Object[] featureArray = selectionResultFeatures.toArray();
		FeatureId[] fids = new FeatureId[featureArray.length];
		for (int i = 0; i < fids.length; i++) {
			fids[i] = ((SimpleFeature) (featureArray[i])).getIdentifier();
		}
		System.out.println("Synchronize selection with feature attribute table toolview");
		toolView.selectFeaturesByFIDs(fids);
		qtoolView.selectFeaturesByFIDs(fids);
	}

	/**
	 * Enables or disables the commands for clearing and saving the selected features; each has its
	 * own try, so a failing lookup does not stop the other.
	 */
	private void toggleSelectionIcons(boolean val) {
		try {
			VisatApp.getApp().getCommandManager().getCommand("layerClearSelectedFeatures").setEnabled(val);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			VisatApp.getApp().getCommandManager().getCommand("layerSaveSelectedFeatures").setEnabled(val);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Point highlight: a circle of size 10, filled in the selection colour with a 1-wide outline
	 * of the same colour, in a single-rule style.
	 */
	private Style createPointStyle() {
		Graphic gr = styleFactory.createDefaultGraphic();
		Mark mark = styleFactory.getCircleMark();

		mark.setStroke(styleFactory.createStroke(filterFactory.literal(selectionColor), filterFactory.literal(1)));
		mark.setFill(styleFactory.createFill(filterFactory.literal(selectionColor)));

		gr.graphicalSymbols().clear();
		gr.graphicalSymbols().add(mark);
		gr.setSize(filterFactory.literal(10));

		/*
		 * Setting the geometryPropertyName arg to null signals that we want to
		 * draw the default geometry of features
		 */
		PointSymbolizer symbolizer = styleFactory.createPointSymbolizer(gr, null);
		SLD.setPointColour(symbolizer, selectionColor);
		symbolizer.getGraphic().setSize(filterFactory.literal(10));

		Rule rule = styleFactory.createRule();
		rule.setSymbolizers(new Symbolizer[] { symbolizer });

		FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
		fts.setRules(new Rule[] { rule });

		Style style = styleFactory.createStyle();
		style.addFeatureTypeStyle(fts);
		return style;
	}

	/**
	 * Line highlight: a 2-wide stroke in the selection colour, in a single-rule style.
	 */
	private Style createLineStyle() {
		LineSymbolizer symbolizer = styleFactory.createLineSymbolizer();
		SLD.setLineColour(symbolizer, selectionColor);
		symbolizer.getStroke().setWidth(filterFactory.literal(2.0F));

		Rule rule = styleFactory.createRule();
		rule.setSymbolizers(new Symbolizer[] { symbolizer });

		FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
		fts.setRules(new Rule[] { rule });

		Style style = styleFactory.createStyle();
		style.addFeatureTypeStyle(fts);
		return style;
	}

	/**
	 * Polygon highlight: a 4-wide outline, with no fill passed to the symbolizer, so the features
	 * underneath stay visible.
	 */
	private Style createPolygonStyle() {
		// outline stroke in the selection colour
		Stroke stroke = styleFactory.createStroke(filterFactory.literal(selectionColor), filterFactory.literal(4.0F));

		// the fill is created but not used: polygons are drawn as outlines only
		styleFactory.createFill(filterFactory.literal(selectionColor), filterFactory.literal(1.0F));

		/*
		 * Setting the geometryPropertyName arg to null signals that we want to
		 * draw the default geometry of features
		 */
		PolygonSymbolizer symbolizer = styleFactory.createPolygonSymbolizer(stroke, null, null);

		Rule rule = styleFactory.createRule();
		rule.setSymbolizers(new Symbolizer[] { symbolizer });

		FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
		fts.setRules(new Rule[] { rule });

		Style style = styleFactory.createStyle();
		style.addFeatureTypeStyle(fts);
		return style;
	}

	/**
	 * Copies every reported pixel position and level into viewX, viewY and curLevel, whatever
	 * pixelPosValid says; when no position is available, the last values stay.
	 */
	private class PixelCoordsListener implements PixelPositionListener {

		@Override
		public void pixelPosChanged(ImageLayer baseImageLayer, int pixelX, int pixelY, int currentLevel, boolean pixelPosValid,
				MouseEvent e) {
			viewX = pixelX;
			viewY = pixelY;
			curLevel = currentLevel;
		}

		@Override
		public void pixelPosNotAvailable() {
		}
	}

	// reacts to mouse clicks, presses and releases on the layer canvas
	private class FIMouseListener implements MouseListener {
		/**
		 * A click queries a box centred on the point. The press and release points are cleared
		 * first, so grabFeaturesInBoundingBox takes the click branch. Any exception from the steps
		 * is printed, and the remaining steps are skipped.
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			if (initOk) {
				System.out.println("Feature Selection: MouseClicked Start");
				// The old highlight is removed before querying, so a click that finds nothing
				// leaves no highlight.
				clearQueryResults();
				pointMousePressed = null;
				pointMouseReleased = null;
				try {
					pointMouseClicked = updatePosition();

					selectionResultFeatures = grabFeaturesInBoundingBox();
					showSelectionResults();
					synchronizeToolView();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				System.out.println("Feature Selection: MouseClicked End");
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		/**
		 * Records where a drag starts and clears the other points, so an earlier click cannot
		 * override the coming box; a failed conversion leaves the press point null.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			if (initOk) {
				System.out.println("Feature Selection: MousePressed Start");
				try {
					pointMousePressed = updatePosition();
				} catch (Exception e1) {
					e1.printStackTrace();
					pointMousePressed = null;
				}

				pointMouseReleased = null;
				pointMouseClicked = null;
				System.out.println("Feature Selection: MousePressed End");
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (initOk) {
				System.out.println("Feature Selection: MouseReleased Start");
				// The release queries the box between the press point and this point. A null press
				// point makes the query return null. A release where the press was is a plain
				// click: mouseClicked, which follows, queries around the point.
				clearQueryResults();
				// Clearing the click point makes grabFeaturesInBoundingBox use the press/release
				// branch.
				pointMouseClicked = null;

				try {
					pointMouseReleased = updatePosition();
					// Point2D.equals compares coordinates, so a release exactly at the press
					// location returns before querying and leaves initOk set for the click event.
					if (pointMouseReleased != null && pointMouseReleased.equals(pointMousePressed)) {
						return;
					}
					selectionResultFeatures = grabFeaturesInBoundingBox();
					showSelectionResults();
					synchronizeToolView();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				System.out.println("Feature Selection: MouseReleased End");
			}
		}
	}
}
