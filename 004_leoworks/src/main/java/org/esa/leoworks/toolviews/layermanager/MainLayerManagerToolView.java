/*
 * Builds the main layer manager panel for a product scene view. createTree wraps the view's root
 * layer in a MainLayerTreeModel and hands it to a tree form. It also wires listeners so that
 * selection changes in the view and edits to the model both refresh the form. createTools fills
 * the shared button panel with five layer commands, an add-layer button and a help button. Each
 * command re-reads the application's selected scene view whenever its state is updated, so the
 * buttons follow that view rather than the one passed to createTree.
 */
package org.esa.leoworks.toolviews.layermanager;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.esa.beam.BeamUiActivator;
import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.layer.LayerSourceAssistantPane;
import org.esa.beam.framework.ui.layer.LayerSourceDescriptor;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.layermanager.layersrc.SelectLayerSourceAssistantPage;
import org.esa.leoworks.toolviews.layermanager.actions.MoveLayerDownCommand;
import org.esa.leoworks.toolviews.layermanager.actions.MoveLayerUpCommand;
import org.esa.leoworks.toolviews.layermanager.actions.OpenLayerEditorCommand;
import org.esa.leoworks.toolviews.layermanager.actions.RemoveLayerCommand;
import org.esa.leoworks.toolviews.layermanager.actions.ZoomToLayerCommand;

public class MainLayerManagerToolView extends AbstractLayerManagerToolView {

    @Override
    public AbstractLayerManagerTreeForm createTree(final ProductSceneView view) {
        final MainLayerTreeModel layerTreeModel = new MainLayerTreeModel(view.getRootLayer());
        final AbstractLayerManagerTreeForm form = new MainLayerManagerTreeForm(this, view, layerTreeModel);

        // Only the "selectedLayer" property is acted on. The work is queued with invokeLater, so
        // the form refresh and the node-changed event run on the Swing event thread after the
        // current property change has been processed.
        view.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if ("selectedLayer".equals(evt.getPropertyName())) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            form.refresh();
                            // Firing a node change for the newly selected layer makes the model
                            // notify its listeners, including the one registered below, so the
                            // form refreshes a second time with the model as source.
                            layerTreeModel.fireTreeNodeChanged(view.getSelectedLayer());
                            // updateUI is queued once more so that it runs after any events posted
                            // by the refresh and the node change above.
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    form.updateUI();
                                }
                            });
                        }
                    });
                }
            }
        });
        // All four kinds of model change are handled the same way, by refreshing the form with the
        // event source, so inserts, removals and structure changes need no separate code.
        layerTreeModel.addTreeModelListener(new TreeModelListener() {

            @Override
            public void treeNodesChanged(final TreeModelEvent e) {
                form.refresh(e.getSource());
            }

            @Override
            public void treeNodesInserted(final TreeModelEvent e) {
                form.refresh(e.getSource());
            }

            @Override
            public void treeNodesRemoved(final TreeModelEvent e) {
                form.refresh(e.getSource());
            }

            @Override
            public void treeStructureChanged(final TreeModelEvent e) {
                form.refresh(e.getSource());
            }
        });

        return form;
    }

    @Override
    public void createTools() {
        Command command;
        AbstractButton toolBarButton;
        AbstractAction action;

        // Each command below calls super.updateState first and can then only disable itself, never
        // enable. The base class decides enablement, and the override adds the rule that a
        // selected scene view with a selected layer must exist. The same pattern is repeated for
        // all five commands.
        command = new RemoveLayerCommand(VisatApp.getApp()) {

            @Override
            public void updateState(CommandEvent event) {
                super.updateState(event);
                // The scene view is checked first so that the short-circuit || never calls
                // getSelectedLayer on a missing view.
                if (VisatApp.getApp().getSelectedProductSceneView() == null || VisatApp.getApp()
                        .getSelectedProductSceneView()
                        .getSelectedLayer() == null) {
                    setEnabled(false);
                }
            }
        };
        command.setShortDescription("Remove selected layer");
        getButtonContent().add(command.createToolBarButton());

        command = new OpenLayerEditorCommand() {

            @Override
            public void updateState(CommandEvent event) {
                super.updateState(event);
                if (VisatApp.getApp().getSelectedProductSceneView() == null || VisatApp.getApp()
                        .getSelectedProductSceneView()
                        .getSelectedLayer() == null) {
                    setEnabled(false);
                }
            }
        };
        command.setShortDescription("Edit style of selected layer");
        getButtonContent().add(command.createToolBarButton());

        command = new ZoomToLayerCommand() {

            @Override
            public void updateState(CommandEvent event) {
                super.updateState(event);
                if (VisatApp.getApp().getSelectedProductSceneView() == null || VisatApp.getApp()
                        .getSelectedProductSceneView()
                        .getSelectedLayer() == null) {
                    setEnabled(false);
                }
            }
        };
        command.setShortDescription("Zoom to selected layer extent");
        getButtonContent().add(command.createToolBarButton());

        command = new MoveLayerUpCommand(VisatApp.getApp()) {

            @Override
            public void updateState(CommandEvent event) {
                super.updateState(event);
                if (VisatApp.getApp().getSelectedProductSceneView() == null || VisatApp.getApp()
                        .getSelectedProductSceneView()
                        .getSelectedLayer() == null) {
                    setEnabled(false);
                }
            }
        };
        command.setShortDescription("Move selected layer to front");
        getButtonContent().add(command.createToolBarButton());

        command = new MoveLayerDownCommand(VisatApp.getApp()) {

            @Override
            public void updateState(CommandEvent event) {
                super.updateState(event);
                if (VisatApp.getApp().getSelectedProductSceneView() == null || VisatApp.getApp()
                        .getSelectedProductSceneView()
                        .getSelectedLayer() == null) {
                    setEnabled(false);
                }
            }
        };
        command.setShortDescription("Move selected layer to back");
        getButtonContent().add(command.createToolBarButton());

        // add layer button
        AbstractButton addButton = createToolButton("icons/Plus24.gif");
        addButton.setToolTipText("Add layer");
        // A single listener instance stays attached to the button, so the window bounds it
        // remembers carry over from one click to the next.
        addButton.addActionListener(new AddLayerActionListener());
        getButtonContent().add(addButton);

        final AbstractButton helpButton = createToolButton("icons/Help24.gif");
        helpButton.setToolTipText("Help.");
        helpButton.setName("helpButton");
        getButtonContent().add(helpButton);
        // Registers the button with the help system under the id LWLayerManager, so a click opens
        // that help topic.
        HelpSys.enableHelpOnButton(helpButton, "LWLayerManager");
    }

    /**
     * Loads the icon at the given path through UIUtils and returns a button from the shared tool
     * button factory, which keeps all toolbar buttons in this panel alike.
     */
    public static AbstractButton createToolButton(String iconPath) {
        return ToolButtonFactory.createButton(UIUtils.loadImageIcon(iconPath), false);
    }

    /**
     * Opens the Add Layer assistant, parented to the window that holds the button panel. The
     * assistant starts on a page listing the layer sources registered with the BEAM UI activator.
     */
    private class AddLayerActionListener implements ActionListener {

        /**
         * Null on the first click, so the first assistant gets no bounds. After each show it holds
         * the assistant window's bounds, which are passed to the next show.
         */
        private Rectangle screenBounds;

        @Override
        public void actionPerformed(ActionEvent e) {
            LayerSourceAssistantPane pane = new LayerSourceAssistantPane(SwingUtilities.getWindowAncestor(
                    MainLayerManagerToolView.this.getButtonContent()),
                                                                         "Add Layer",
                                                                         VisatApp.getApp());
            LayerSourceDescriptor[] layerSourceDescriptors = BeamUiActivator.getInstance().getLayerSources();
            pane.show(new SelectLayerSourceAssistantPage(layerSourceDescriptors), screenBounds);
            screenBounds = pane.getWindow().getBounds();
        }
    }

}
