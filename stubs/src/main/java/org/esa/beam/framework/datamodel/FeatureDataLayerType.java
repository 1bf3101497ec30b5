package org.esa.beam.framework.datamodel;

import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.LayerType;
import com.vividsolutions.jts.geom.Geometry;

import org.esa.beam.framework.ui.product.ProductSceneImage;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.geotools.map.MapLayer;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for the framework's layer type of feature data. Its layers draw a map layer's
 * features in an image's coordinates; the configuration names "mapLayer", "mapLayerTargetCrs"
 * (the image's reference system; by default that of the scene's product) and
 * "mapLayerClipGeometry" (in WGS84 longitude/latitude; none by default).
 */
public class FeatureDataLayerType extends LayerType {

    @Override
    public PropertyContainer createLayerConfig(Object ctx) {
        return new PropertyContainer();
    }

    @Override
    public Layer createLayer(Object ctx, PropertyContainer configuration) {
        CoordinateReferenceSystem targetCrs = (CoordinateReferenceSystem) configuration.getValue("mapLayerTargetCrs");
        Product product = ctx instanceof ProductSceneView ? ((ProductSceneView) ctx).getProduct()
                : ctx instanceof ProductSceneImage ? ((ProductSceneImage) ctx).getProduct() : null;
        if (targetCrs == null && product != null && product.getGeoCoding() != null) {
            targetCrs = product.getGeoCoding().getImageCRS();
        }
        return new FeatureDataLayer((MapLayer) configuration.getValue("mapLayer"), targetCrs,
                (Geometry) configuration.getValue("mapLayerClipGeometry"));
    }
}
