/*
 * Placemark manager tool view for ground photo annotations, which lists them with the same table
 * model as text annotations. Editing the selected placemark opens a ground photo dialog. When that
 * dialog returns true, the placemark's name is made unique and the view is refreshed.
 */
package org.esa.leoworks.toolviews.placemark.groundphoto;

import org.esa.beam.framework.datamodel.AnnotationGroundPhotoDescriptor;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.PlacemarkDescriptor;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.TiePointGrid;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.placemark.PlacemarkManagerToolView;
import org.esa.beam.visat.toolviews.placemark.TableModelFactory;
import org.esa.leoworks.toolviews.placemark.GroundPhotoPlacemarkDialog;
import org.esa.leoworks.toolviews.placemark.annotation.AnnotationTableModel;

/**
 * GroundPhoto ToolView (upper part), uses a {@link AnnotationTableModel}
 */
public class GroundPhotoManagerToolView extends PlacemarkManagerToolView {

    /**
     * The fully qualified class name serves as the tool view identifier.
     */
    public static final String ID = GroundPhotoManagerToolView.class.getName();

    public GroundPhotoManagerToolView() {

        // Lists ground photo annotations, with an AnnotationTableModel as the table model.
        super(AnnotationGroundPhotoDescriptor.INSTANCE, new TableModelFactory() {
            @Override
            public AnnotationTableModel createTableModel(PlacemarkDescriptor placemarkDescriptor, Product product, Band[] selectedBands, TiePointGrid[] selectedGrids) {
                return new AnnotationTableModel(placemarkDescriptor, product, selectedBands, selectedGrids);
            }
        });
    }

    public void editActivePin() {

        // Expects a row to be selected, because the placemark is taken from the table selection
        // and used right away.
        Placemark activePlacemark = getSelectedPlacemarkFromTable();
        PlacemarkDescriptor placemarkDescriptor = activePlacemark.getPlacemarkDescriptor();
        // The cast relies on this view's placemarks carrying the ground photo descriptor; the
        // edits are followed up only when the dialog returns true.
        if (GroundPhotoPlacemarkDialog.showEditPlacemarkDialog(this.getPaneWindow(),
                getProduct(),
                activePlacemark,
                (AnnotationGroundPhotoDescriptor) placemarkDescriptor)) {
            // The name is made unique before the refresh, so the table shows the final name.
            makePlacemarkNameUnique(activePlacemark);
            updateUIState();
        }
    }


    public void newPin() {
        VisatApp.getApp().showWarningDialog("Warning", "This function is not implemented");
    }

    public void copyActivePlacemark() {
        VisatApp.getApp().showWarningDialog("Warning", "This function is not implemented");
    }


}
