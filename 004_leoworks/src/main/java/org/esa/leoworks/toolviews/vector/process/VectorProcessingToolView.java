/*
 * Provides a four-button tool panel that creates, edits and re-fields vector layers, with shared
 * fields carrying state from one button action to the next. New layer opens a dialog, and its
 * callback builds a feature type, one sample feature, a style and a map layer, then writes them to
 * a shapefile. Start edit must run before Stop edit and field updates: it finds the feature data
 * layer in the current scene view, sets originalLayer, featureProduct and featureType, and adds a
 * vector data node named "Test". Stop edit and the field update both rebuild a collection from
 * "Test" and install it as entry 0 of featureProduct's feature data group.
 */
package org.esa.leoworks.toolviews.vector.process;

import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerFilter;
import com.bc.ceres.glayer.support.LayerUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import org.esa.beam.framework.datamodel.FeatureData;
import org.esa.beam.framework.datamodel.FeatureDataLayer;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.product.VectorDataLayerFilterFactory;
import org.esa.beam.framework.ui.product.tree.ProductNodeNode;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.visat.VisatApp;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.LWi18nSupport;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.data.FileDataStoreFactorySpi;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.map.DefaultMapLayer;
import org.geotools.map.MapLayer;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Fill;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.geotools.styling.SLD;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.Symbolizer;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.FeatureType;
import org.opengis.feature.type.Name;
import org.opengis.filter.FilterFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * The fields hold state between separate button clicks, so a method here may depend on another one
 * having run first.
 */
public class VectorProcessingToolView extends AbstractToolView {
	private JPanel buttonPanel = new JPanel();
	private AbstractButton newLayerButton;
	private AbstractButton editLayerFieldsButton;
	private AbstractButton startEditButton;
	private AbstractButton saveEditButton;
	private AbstractButton stopEditButton;

	/**
	 * Refreshed by init(); currProduct is also overwritten by StartEditVectorProduct for each
	 * feature data layer it finds.
	 */
	ProductSceneView currSceneView;
	Product currProduct = null;

	/**
	 * Set by the New layer callback; saveLayerToShapefile reads the target folder from it.
	 */
	LayerDefinition lyrDef = null;
	/**
	 * Built by CreateMapLayer; saveLayerToShapefile reads the schema and features to write from
	 * its feature source.
	 */
	MapLayer newMapLayer = null;

	/**
	 * Shared by the three style builders; null hints select the library's default factories.
	 */
	static StyleFactory styleFactory = CommonFactoryFinder.getStyleFactory(null);
	static FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory(null);

	/**
	 * createNewFeature relies on these four, so CreateMapLayer must set them before it calls that
	 * method.
	 */
	GeometryTypes layerGeometryType;
	SimpleFeatureTypeBuilder featureTypeBuilder;
	/**
	 * Set by CreateMapLayer and overwritten by StartEditVectorProduct; EditVectorProductFields
	 * hands it to the field editor.
	 */
	SimpleFeatureType featureType;
	SimpleFeatureBuilder featureBuilder;
	FeatureCollection featureCollection;

	/**
	 * Stays null until Start edit finds a feature data layer, and StopEditVectorProduct returns at
	 * once while it is null.
	 */
	MapLayer originalLayer = null;
	/** The product of the feature data that Start edit took originalLayer from. */
	Product featureProduct = null;
	/** IDs of the drawn features that Stop edit has already converted. */
	private Set<String> convertedFeatureIds = new HashSet<String>();

	@Override
	protected JComponent createControl() {
		// Each button is added at an explicit container index, so the panel shows them in creation
		// order, 0 to 3.
		buttonPanel.setLayout(new GridBagLayout());
		newLayerButton = createButton("icons/NewLayer.png");
		newLayerButton.setName("NewLayerButton");
		newLayerButton.setToolTipText(LWi18nSupport.i18n_str("creates.a.new.layer"));
		newLayerButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CreateNewVectorProduct();
			}
		});
		buttonPanel.add(newLayerButton, 0);

		startEditButton = createButton("icons/Edit24.gif");
		startEditButton.setName("StartEditButton");
		startEditButton.setToolTipText(LWi18nSupport.i18n_str("starts.editing.of.the.selected.vector.dataset"));
		startEditButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				StartEditVectorProduct();
			}
		});
		startEditButton.setEnabled(true);
		buttonPanel.add(startEditButton, 1);

		stopEditButton = createButton("icons/Stop24.gif");
		stopEditButton.setName("StopEditButton");
		stopEditButton.setToolTipText(LWi18nSupport.i18n_str("stops.and.saves.editing.of.the.selected.vector.dataset"));
		stopEditButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				StopEditVectorProduct();
			}
		});
		stopEditButton.setEnabled(true);
		buttonPanel.add(stopEditButton, 2);

		editLayerFieldsButton = createButton("icons/Help24.gif");
		editLayerFieldsButton.setName("editLayerFieldsButton");
		editLayerFieldsButton.setToolTipText("Stops and saves editing of the selected vector dataset.");
		editLayerFieldsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				EditVectorProductFields();
			}
		});
		editLayerFieldsButton.setEnabled(true);
		buttonPanel.add(editLayerFieldsButton, 3);

		return buttonPanel;
	}

	public static AbstractButton createButton(String iconPath) {
		return ToolButtonFactory.createButton(UIUtils.loadImageIcon(iconPath), false);
	}

	public void dispose() {
	}

	/**
	 * Opens the new-layer dialog; the layer is built only when the dialog fires its create action,
	 * not when this method returns.
	 */
	void CreateNewVectorProduct() {
		final NewLayerFrameUI nlfUI = new NewLayerFrameUI();

		nlfUI.setCreateLayerAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("Set(1) new layer definition");
				lyrDef = nlfUI.GetLayerDefinition();
				CreateMapLayer(lyrDef);
			}
		});
		// The dialog's values are reset before it is shown, so a second use starts from its
		// defaults.
		nlfUI.resetValues();
		nlfUI.setVisible(true);
	}

	/**
	 * Runs the whole new-layer pipeline in order: feature type, collection, sample feature, styled
	 * map layer, then shapefile.
	 */
	void CreateMapLayer(LayerDefinition layerDef) {
		// 1. create feature type
		layerGeometryType = layerDef.getNewGeometryType();

		featureTypeBuilder = new SimpleFeatureTypeBuilder();
		featureTypeBuilder.setName(layerDef.getLayerName());
		featureTypeBuilder.setNamespaceURI("http://localhost/");

		// A CRS failure is only printed, and the type is then built without that CRS.
		try {
			featureTypeBuilder.setCRS(layerDef.getLayerCRS());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fields are added in definition order; an exception stops the loop, but the type is still
		// built from the fields added so far.
		int fieldCount = layerDef.getLayerFields().size();
		try {
			for (int i = 0; i < fieldCount; i++) {
				featureTypeBuilder.add(layerDef.getFieldName(i), layerDef.getFieldType(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// createNewFeature fills values by position (geometry first, then the id), so they land in
		// the first two attributes in field order.
		featureType = featureTypeBuilder.buildFeatureType();

		// 2. create feature collection
		featureBuilder = new SimpleFeatureBuilder(featureType);
		// The cast ties featureCollection to the default in-memory collection that
		// createNewFeature adds into.
		featureCollection = (DefaultFeatureCollection) FeatureCollections.newCollection();

		Style style = null;

		// 3. populate with features
		ArrayList<Coordinate> vertexList = new ArrayList<Coordinate>();
		vertexList.clear();
		Coordinate p = new Coordinate(0, 0);
		vertexList.add(p);
		Coordinate p1 = new Coordinate(1, 3);
		vertexList.add(p1);
		Coordinate p2 = new Coordinate(5, 7);
		vertexList.add(p2);
		// The style follows the geometry type; any other type leaves the style null.
		switch (layerGeometryType) { // depending on geometry type
		case POINT:
			style = createPointStyle();
			break; // create point styling
		case LINESTRING:
			style = createLineStyle();
			break; // create line styling
		case POLYGON:
			style = createPolygonStyle();
			break; // create polygon styling
		default:
			break;
		}
		// One feature with id 0 is added; the attribute list is passed as null.
		createNewFeature(0, vertexList, null);

		// 4. create map layer
		newMapLayer = new DefaultMapLayer(featureCollection, style, layerDef.getLayerName());

		// 5. save it to disk
		saveLayerToShapefile();
	}

	/**
	 * Builds one geometry from the vertex list according to layerGeometryType and appends it, with
	 * its id, to featureCollection.
	 */
	private void createNewFeature(int featureId, ArrayList<Coordinate> featurePos, ArrayList<Object> attributes) {
		Object o = null;

		// This changes the caller's list: [(0,0),(1,3),(5,7)] becomes four entries ending with
		// (0,0) again, the closed ring of at least four points that a JTS LinearRing needs. An
		// empty list throws here.
		if (layerGeometryType == GeometryTypes.POLYGON)
			featurePos.add(featurePos.get(0)); // we need to add closing vertex here

		int coordCount = featurePos.size();
		Coordinate[] coordArray = new Coordinate[coordCount];
		featurePos.toArray(coordArray);

		for (int i = 0; i < coordArray.length; i++) {
			// The Coordinate objects are shared with the caller's list, so the caller sees z set
			// to 0 as well.
			coordArray[i].z = 0; // for 2D views only!!!
		}

		GeometryFactory fac = new GeometryFactory();

		switch (layerGeometryType) { // depending on geometry type, create different new features

		case POINT:
			o = new GeometryFactory().createPoint(coordArray[0]);
			break; // -- create a point
		case LINESTRING:
			o = new GeometryFactory().createLineString(coordArray);
			break; // -- create a linestring
		case POLYGON:
			LinearRing ring = new GeometryFactory().createLinearRing(coordArray);
			o = new GeometryFactory().createPolygon(ring, null);
			break; // -- create a polygon
		// Any other type leaves o null, so the feature gets a null geometry.
		default:
			break;
		}

		featureBuilder.add(o);
		featureBuilder.add(featureId);

		// A null id lets the builder generate one, and buildFeature clears the builder, so the
		// next call starts again at the first attribute.
		featureCollection.add(featureBuilder.buildFeature(null));
	}

	/**
	 * Writes newMapLayer's features into a new indexed shapefile inside lyrDef's folder; every
	 * path returns null.
	 */
	public MapLayer saveLayerToShapefile() {
		FeatureSource layerFeatureSource = newMapLayer.getFeatureSource();
		FeatureType layerFeatureType = layerFeatureSource.getSchema();
		// The CRS is taken from the geometry descriptor of the layer's schema and forced onto the
		// new store below.
		CoordinateReferenceSystem layerCRS = layerFeatureType.getGeometryDescriptor().getCoordinateReferenceSystem();
		String layerFeatureName = layerFeatureType.getName().getLocalPart();

		// Without a folder only a warning is printed and nothing is saved.
		if (lyrDef.getLayerDiskFolder() == null) {
			System.out.println("Warning: cannot save layer, you did not defined a path");
			return null;
		}
		// The file name is the feature type's local name, joined to the folder with the system's
		// separator.
		File layerDiskFile = new File(lyrDef.getLayerDiskFolder() + File.separator + layerFeatureName + ".shp");

		Map params = new HashMap();
		// If the URL cannot be formed, the failure is only printed and params stays without a
		// "url" entry.
		try {
			params.put("url", layerDiskFile.toURI().toURL());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		FileDataStoreFactorySpi layerShpFactory = new IndexedShapefileDataStoreFactory();
		ShapefileDataStore dataStore = null;
		try {
			// If the store cannot be created, the method returns before anything is written.
			dataStore = (ShapefileDataStore) layerShpFactory.createNewDataStore(params);
		} catch (IOException e2) {
			e2.printStackTrace();
			return null;
		}
		try {
			// Schema and CRS failures are printed, and the method goes on to write features
			// anyway.
			dataStore.createSchema((SimpleFeatureType) layerFeatureType);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		try {
			dataStore.forceSchemaCRS(layerCRS);
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		FeatureStore featureStore = null;
		try {
			featureStore = (FeatureStore) dataStore.getFeatureSource();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		Transaction layerSaveTransaction = new DefaultTransaction();

		// All features are added inside one transaction: commit makes them persistent, and an
		// IOException rolls back, with a failed rollback ignored.
		try {
			FeatureCollection collection = layerFeatureSource.getFeatures();
			featureStore.setTransaction(layerSaveTransaction);
			featureStore.addFeatures(collection);
			layerSaveTransaction.commit();
		} catch (IOException eek) {
			eek.printStackTrace();
			try {
				layerSaveTransaction.rollback();
			} catch (IOException doubleEeek) {
			}
		} finally {
			// The transaction is closed and the store disposed whether or not the commit
			// succeeded.
			try {
				layerSaveTransaction.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dataStore.dispose();
		}
		return null;
	}

	/**
	 * Changes the given type's descriptor list in place rather than building a new type.
	 */
	void AddAtribute(SimpleFeatureType tip, AttributeDescriptor aD) {
		tip.getAttributeDescriptors().add(aD);
	}

	void RemoveAttibute(SimpleFeatureType tip, AttributeDescriptor aD) {
		tip.getAttributeDescriptors().remove(aD);
	}

	/**
	 * The int parameter selects List.remove(int), which removes by position, whereas the overload
	 * above removes by descriptor equality.
	 */
	void RemoveAttibute(SimpleFeatureType tip, int attrDescriptorId) {
		tip.getAttributeDescriptors().remove(attrDescriptorId);
	}

	void StartEditVectorProduct() {
		// init() refreshes currSceneView and currProduct from the frontmost visible frame before
		// the search.
		init();
		if (currSceneView != null) {
			Layer pn = null;
			FeatureDataLayer fdl = null;
			Layer localRootLayer;
			// The root's children, as they are before the block adds layers, and their direct
			// children are searched (j = -1 is the child itself). Every FeatureDataLayer found
			// repeats the whole block, so the last match decides originalLayer and featureType.
			Layer[] rootChildren = currSceneView.getRootLayer().getChildren().toArray(new Layer[0]);
			for (int i = 0; i < rootChildren.length; i++) {
				localRootLayer = rootChildren[i];
				for (int j = -1; j < localRootLayer.getChildren().size(); j++) {
					pn = j < 0 ? localRootLayer : (Layer) localRootLayer.getChildren().get(j);
					if (pn instanceof FeatureDataLayer) {
						fdl = (FeatureDataLayer) pn;
						currProduct = this.currSceneView.getProduct();
						MapLayer selectedLayer = fdl.getMapLayer();

						// Get the product that contains the selected layer
						TreePath treePath = VisatApp.getApp().getProductTree().findByName(new String[] { fdl.getName() });
						ProductNodeNode nodeNode = (ProductNodeNode) treePath.getLastPathComponent();
						ProductNode node = nodeNode.getProductNode();
						featureProduct = node.getProduct();

						// originalLayer always comes from entry 0 of that product's feature data
						// group, whichever feature data layer matched.
						originalLayer = ((FeatureData) featureProduct.getFeatureDataGroup().get(0)).getLayer();
						// Create new VectorData node
						try {
							// The new node, named "Test", wraps the original layer's features and
							// goes into the scene product; each match adds another node with that
							// name.
							VectorDataNode vectorDataNode = new VectorDataNode("Test", originalLayer.getFeatureSource().getFeatures());

							currProduct.getVectorDataGroup().add(vectorDataNode);

							// Find layer for vector data node and show it
							LayerFilter nodeFilter = VectorDataLayerFilterFactory.createNodeFilter(vectorDataNode);
							// A deep search of the layer tree finds the layer that displays the
							// new node; it is shown only if one is found.
							Layer vecDataLayer = LayerUtils.getChildLayer(currSceneView.getRootLayer(), LayerUtils.SEARCH_DEEP, nodeFilter);
							if (vecDataLayer != null)
								vecDataLayer.setVisible(true);

							// remember the schema of the original layer
							featureType = (SimpleFeatureType) originalLayer.getFeatureSource().getFeatures().getSchema();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Merges the features drawn in the "geometry" node into the "Test" features and installs the
	 * result as featureProduct's feature data.
	 */
	void StopEditVectorProduct() {
		if (originalLayer == null || currProduct == null)
			return;
		boolean result = false;
		SimpleFeatureType editedLayerSFT = null;
		try {
			editedLayerSFT = (SimpleFeatureType) originalLayer.getFeatureSource().getFeatures().getSchema();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(editedLayerSFT);
		// Only this geometry attribute is set on converted features, so their other attributes
		// keep the builder's defaults.
		Name numeGeometrieLayerEditat = editedLayerSFT.getGeometryDescriptor().getName();

		// 1. Get the features and the feature types from the new added layer

		SimpleFeatureType newFeaturesSFT = (SimpleFeatureType) ((VectorDataNode) (currProduct.getVectorDataGroup().get("geometry"))).getFeatureCollection().getSchema();

		Object[] features = ((VectorDataNode) (currProduct.getVectorDataGroup().get("geometry"))).getFeatureCollection().toArray();
		ArrayList<SimpleFeature> featuresArrayList = new ArrayList<SimpleFeature>();
		// The existing "Test" features are copied first so that they stay in the merged result.
		int count = ((VectorDataNode) (currProduct.getVectorDataGroup().get("Test"))).getFeatureCollection().size(); // colectie actuala
		for (int counter = 0; counter < count; counter++) {
			featuresArrayList.add((SimpleFeature) (((VectorDataNode) (currProduct.getVectorDataGroup().get("Test"))).getFeatureCollection().toArray()[counter]));
		}

		// 2. Convert the drawn features to the schema of the edited layer
		for (int i = 0; i < features.length; i++) {
			SimpleFeature sf = ((SimpleFeature) features[i]);
			// Set.add returns false for an ID seen in any earlier call, because the set lives as
			// long as the view: drawing A, stopping, drawing B and stopping again converts only B
			// the second time.
			if (!convertedFeatureIds.add(sf.getID()))
				continue;
			featureBuilder.set(numeGeometrieLayerEditat, (Geometry) sf.getDefaultGeometry());
			SimpleFeature newSF = featureBuilder.buildFeature(null);
			featuresArrayList.add(newSF);
			// The converted feature also goes into the "Test" collection, so the next Stop edit
			// counts and copies it from there.
			result = (((VectorDataNode) (currProduct.getVectorDataGroup().get("Test"))).getFeatureCollection()).add(newSF);
		}

		// 3. Add the features in both collections, to the feature data from the original layer
		FeatureCollection newFeatureCollection = FeatureCollections.newCollection();
		for (int i = 0; i < featuresArrayList.size(); i++) {
			newFeatureCollection.add(featuresArrayList.get(i));
		}
		((FeatureData) featureProduct.getFeatureDataGroup().get(0)).setFeatureCollection(newFeatureCollection);
	}

	/**
	 * Picks the first visible internal frame in array order; null comes back when no frame is
	 * visible or its content pane is not itself a ProductSceneView.
	 */
	private ProductSceneView getCurrentProductSceneView() {
		ProductSceneView sceneView = null;
		JInternalFrame[] jif = LDatApp.getApp().getAllInternalFrames();
		JInternalFrame selected = null;
		for (int i = 0; i < jif.length; i++) {
			if (jif[i].isVisible()) {
				selected = jif[i];
				break;
			}
		}
		if (selected != null) {
			Object o = selected.getContentPane();
			if (o instanceof ProductSceneView) {
				sceneView = (ProductSceneView) o;
			}
		}
		return sceneView;
	}

	/**
	 * Red points of size 8; a rule created without a filter applies to every feature.
	 */
	private Style createPointStyle() {
		PointSymbolizer symbolizer = styleFactory.createPointSymbolizer();
		symbolizer.getGraphic().setSize(filterFactory.literal(8));
		SLD.setPointColour(symbolizer, Color.RED);

		Rule rule = styleFactory.createRule();
		rule.setSymbolizers(new Symbolizer[] { symbolizer });

		FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
		fts.setRules(new Rule[] { rule });

		Style style = styleFactory.createStyle();
		style.addFeatureTypeStyle(fts);
		return style;
	}

	private Style createLineStyle() {
		LineSymbolizer symbolizer = styleFactory.createLineSymbolizer();
		// Magenta lines with a stroke width of 0.5.
		SLD.setLineColour(symbolizer, Color.MAGENTA);
		symbolizer.getStroke().setWidth(filterFactory.literal(0.5));

		Rule rule = styleFactory.createRule();
		rule.setSymbolizers(new Symbolizer[] { symbolizer });

		FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
		fts.setRules(new Rule[] { rule });

		Style style = styleFactory.createStyle();
		style.addFeatureTypeStyle(fts);
		return style;
	}

	private Style createPolygonStyle() {
		PolygonSymbolizer symbolizer = styleFactory.createPolygonSymbolizer();
		// A #FFAA00 fill at 0.5 opacity; no stroke is set here.
		Fill fill = styleFactory.createFill(filterFactory.literal("#FFAA00"), filterFactory.literal(0.5));
		symbolizer.setFill(fill);

		Rule rule = styleFactory.createRule();
		rule.setSymbolizers(new Symbolizer[] { symbolizer });

		FeatureTypeStyle fts = styleFactory.createFeatureTypeStyle();
		fts.setRules(new Rule[] { rule });

		Style style = styleFactory.createStyle();
		style.addFeatureTypeStyle(fts);
		return style;
	}

	/**
	 * The editor starts from featureType as last set by CreateMapLayer or StartEditVectorProduct,
	 * and its update action passes back a builder for the new schema.
	 */
	void EditVectorProductFields() {
		final VectorLayerFieldEditorUI vlfUI = new VectorLayerFieldEditorUI();
		vlfUI.setUpdateLayerFieldsAction(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SimpleFeatureTypeBuilder newSimpleFeatureBuilder = vlfUI.getLayerNewFeatureTypeBuilder();
				UpdateVectorProductFields(newSimpleFeatureBuilder);
			}
		});
		vlfUI.setLayerFeatureType(featureType);
		vlfUI.FillFieldList();
		vlfUI.setVisible(true);
	}

	/**
	 * Rebuilds every "Test" feature under the new schema and installs the result as feature data
	 * entry 0; the "Test" node itself keeps its old features.
	 */
	void UpdateVectorProductFields(SimpleFeatureTypeBuilder newFeatureType) {
		SimpleFeatureBuilder newFeatureBuilder = new SimpleFeatureBuilder(newFeatureType.buildFeatureType());
		SimpleFeature newSF;
		ArrayList<Object> oldFV = new ArrayList<Object>();
		ArrayList<SimpleFeature> newFeaturesArrayList = new ArrayList<SimpleFeature>();
		Object[] features = ((VectorDataNode) (currProduct.getVectorDataGroup().get("Test"))).getFeatureCollection().toArray(); // current collection

		// The old schema is read from the "Test" collection itself.
		SimpleFeatureType oldFeatureType = (SimpleFeatureType) ((VectorDataNode) (currProduct.getVectorDataGroup().get("Test"))).getFeatureCollection().getSchema();

		int featureCount = features.length;
		int attrCount;
		for (int j = 0; j < featureCount; j++) {
			// Each new feature starts with every attribute at its default and is filled only from
			// matching old attributes.
			newSF = newFeatureBuilder.buildFeature(null);
			attrCount = newSF.getFeatureType().getAttributeCount();

			for (int k = 0; k < attrCount; k++) {

				AttributeDescriptor currAttrDescriptor = ((AttributeDescriptor) newSF.getFeatureType().getAttributeDescriptors().get(k));
				// Matching uses descriptor equality, so a renamed or retyped field is not copied:
				// with old {geom, id} and new {geom, id, name}, geom and id are copied and name
				// stays null.
				if (oldFeatureType.getAttributeDescriptors().contains(currAttrDescriptor)) {
					// copy the value of the same attribute from the old feature
					newSF.setAttribute(k, ((SimpleFeature) features[j]).getAttribute(currAttrDescriptor.getName()));
				}
			}
			newFeaturesArrayList.add(newSF);
		}
		FeatureCollection newFeatureCollection = FeatureCollections.newCollection();
		for (int i = 0; i < newFeaturesArrayList.size(); i++)
			newFeatureCollection.add(newFeaturesArrayList.get(i));
		((FeatureData) featureProduct.getFeatureDataGroup().get(0)).setFeatureCollection(newFeatureCollection);
	}

	/**
	 * When no scene view is found, currProduct keeps its previous value.
	 */
	public void init() {
		currSceneView = getCurrentProductSceneView();
		if (currSceneView != null) {
			currProduct = currSceneView.getProduct();
		}
	}
}
