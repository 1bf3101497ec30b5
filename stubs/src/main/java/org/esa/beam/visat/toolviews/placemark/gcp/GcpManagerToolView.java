/*
 * The stub supplies no south extension. The form that BEAM's GCP manager shows below the table,
 * for fitting a geo-coding to the points, is therefore absent. A point without a geo-position
 * shows NaN for longitude and latitude.
 */
package org.esa.beam.visat.toolviews.placemark.gcp;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.GeoPos;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.TiePointGrid;
import org.esa.beam.framework.datamodel.GcpDescriptor;
import org.esa.beam.visat.toolviews.placemark.AbstractPlacemarkTableModel;
import org.esa.beam.visat.toolviews.placemark.PlacemarkManagerToolView;
import org.esa.beam.visat.toolviews.placemark.TableModelFactory;

/**
 * Stand-in for the host's GCP manager: the ground control points of the selected product in a
 * table of their pixel position, longitude, latitude and label.
 */
public class GcpManagerToolView extends PlacemarkManagerToolView {

    public static final String ID = GcpManagerToolView.class.getName();

    public GcpManagerToolView() {
        super(GcpDescriptor.INSTANCE, new TableModelFactory() {
            public AbstractPlacemarkTableModel createTableModel(PlacemarkDescriptor descriptor, Product product,
                                                                Band[] selectedBands, TiePointGrid[] selectedGrids) {
                return new AbstractPlacemarkTableModel(descriptor, product, selectedBands, selectedGrids) {
                    @Override
                    public String[] getStandardColumnNames() {
                        return new String[]{"X", "Y", "Lon", "Lat", "Label"};
                    }

                    @Override
                    public Class<?> getColumnClass(int columnIndex) {
                        return columnIndex < 4 ? Float.class : String.class;
                    }

                    @Override
                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        return true;
                    }

                    @Override
                    protected Object getStandardColumnValueAt(int rowIndex, int columnIndex) {
                        Placemark placemark = getPlacemarkAt(rowIndex);
                        GeoPos geoPos = placemark.getGeoPos();
                        switch (columnIndex) {
                            case 0:
                                return placemark.getPixelPos().x;
                            case 1:
                                return placemark.getPixelPos().y;
                            case 2:
                                return geoPos != null ? geoPos.lon : Float.NaN;
                            case 3:
                                return geoPos != null ? geoPos.lat : Float.NaN;
                            default:
                                return placemark.getLabel();
                        }
                    }
                };
            }
        });
    }
}
