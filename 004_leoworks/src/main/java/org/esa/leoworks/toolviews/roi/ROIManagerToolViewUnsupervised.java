/*
 * Shows the vector data nodes of the selected scene view's products in a table, with tool buttons
 * beside it, a statistics panel below it and a classification method chooser at the bottom.
 * Internal frame events, layer events and product node events all lead to initComponent. That
 * method enables or disables the buttons, registers the listeners and installs one cached
 * PlacemarkTable per view. PlacemarkTableModel builds its rows from each registered product's
 * vector data group. A one-shot skip flag lets a table click select a placemark without the
 * refresh that may follow replacing the table; dispose unregisters what initComponent registered.
 */
package org.esa.leoworks.toolviews.roi;

import com.bc.ceres.core.Assert;
import com.bc.ceres.glayer.Layer;
import com.bc.ceres.glayer.support.AbstractLayerListener;
import com.bc.ceres.swing.figure.Interactor;
import com.sun.media.jai.widget.DisplayJAI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.AbstractTableModel;

import org.esa.beam.framework.datamodel.AnnotationGroundPhotoDescriptor;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Placemark;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductNode;
import org.esa.beam.framework.datamodel.ProductNodeEvent;
import org.esa.beam.framework.datamodel.ProductNodeGroup;
import org.esa.beam.framework.datamodel.ProductNodeListener;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.application.support.AbstractToolView;
import org.esa.beam.framework.ui.command.Command;
import org.esa.beam.framework.ui.command.CommandManager;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.beam.framework.ui.command.ToolCommand;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.util.Guardian;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.visat.VisatActivator;
import org.esa.beam.visat.VisatApp;
import org.esa.beam.visat.toolviews.placemark.PlacemarkDialog;
import org.esa.leoworks.ldat.LDatApp;
import org.esa.leoworks.ldat.actions.ColorManipulationClassifAction;
import org.esa.leoworks.ldat.actions.CreateTFDataNodeAction;
import org.esa.leoworks.ldat.actions.MaskStatisticsAction;
import org.esa.leoworks.ldat.actions.OpenLayerEditorAction;
import org.esa.leoworks.toolviews.imageinfo.ColorManipulationClassifToolView;

public class ROIManagerToolViewUnsupervised extends AbstractToolView
{
    public static final String ID = ROIManagerToolViewUnsupervised.class.getName();
    /**
     * One table per scene view. It is created on the first initComponent for that view and
     * refreshed on later calls; internalFrameClosed removes the entry and dispose empties the map.
     */
    HashMap<ProductSceneView, PlacemarkTable> contents = new HashMap<ProductSceneView, PlacemarkTable>();

    /**
     * Each listener is created once and kept, so the same instance can be found by equals in
     * initComponent and removed again in dispose and internalFrameClosed.
     */
    PTInternalFrameListener ptListener = null;
    ProductNodeListener productNodeListener = null;
    PTLayerListener ptLayerListener = new PTLayerListener();
    private JPanel masterContent = new JPanel();
    private JPanel tableContent = new JPanel();
    private JPanel buttonContent = new JPanel();
    private PlacemarkTable placemarkTable;
    /**
     * One-shot flag: enableTemporarySkipRefresh sets it, and the next initComponent call clears it
     * and returns without touching the panel.
     */
    private Boolean skipRefresh = false;
    private ROIStatisticsPanel statsPanel;
    private JComboBox comboMethods;
    /**
     * Null until the first non-null view reaches initComponent, which passes that view's product
     * to setProduct.
     */
    private Product product;
    private JPanel methodsPanel;
    private AbstractButton buttonLegend;
    private AbstractButton buttonReport;
    private JSplitPane splitPane;

    private AbstractButton statisticsButton;
    private AbstractButton drawPolylineButton;
    private AbstractButton drawPolygonButton;
    private AbstractButton createTFButton;

    /**
     * Builds the whole panel up front and registers the frame listener with the application;
     * dispose must run to remove it again.
     */
    public ROIManagerToolViewUnsupervised()
	{
		ptListener = new PTInternalFrameListener();
		productNodeListener = new PlacemarkTableProductNodeListener();
		VisatApp.getApp().addInternalFrameListener(ptListener);

		masterContent.setLayout(new BorderLayout(4, 4));
		masterContent.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		masterContent.add(BorderLayout.EAST, buttonContent);
		buttonContent.setLayout(new BoxLayout(buttonContent, BoxLayout.PAGE_AXIS));
		buttonContent.setPreferredSize(new Dimension(30, 200));
		masterContent.setPreferredSize(new Dimension(420, 200));
		tableContent.setLayout(new BorderLayout(4, 4));

        Command command = null;
        AbstractButton toolBarButton = null;

        toolBarButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Remove24.gif"), false);
        toolBarButton.setName("removeButton");
        toolBarButton.setToolTipText("Remove selected TF.");
        toolBarButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                removePlacemarks();
            }
        });
        buttonContent.add(toolBarButton);

        toolBarButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Edit24.gif"), false);
        toolBarButton.setName("editButton");
        toolBarButton.setToolTipText("Edit selected Place mark.");
        toolBarButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                editPlacemark();
            }
        });
        buttonContent.add(toolBarButton);

        // Stops with an assertion message naming the command ID when the polyline tool command is
        // not registered.
        command = VisatApp.getApp().getCommandManager().getCommand("drawTFPolylineTool");
        Assert.state(command != null, "commandID=drawTFPolylineTool");
        drawPolylineButton = command.createToolBarButton();
        buttonContent.add(drawPolylineButton);

        command = VisatApp.getApp().getCommandManager().getCommand("drawTFPolygonTool");
        drawPolygonButton = command.createToolBarButton();
        buttonContent.add(drawPolygonButton);

        command = VisatApp.getApp().getCommandManager().getCommand("createTFDataNode");
        createTFButton = command.createToolBarButton();
        buttonContent.add(createTFButton);

        statisticsButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Statistics24.gif"), false);
        statisticsButton.setName("statisticsButton");
        statisticsButton.setToolTipText("View Classification Statistics.");
        statisticsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                maskStatistics();
            }
        });
        buttonContent.add(statisticsButton);

        // The product field is still null at this point; setProduct hands the real product to the
        // panel once a view is shown.
        statsPanel = new ROIStatisticsPanel(-1, product, 0);

        methodsPanel = new JPanel(new BorderLayout(4,4));

        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
        methodsPanel.add(buttons, BorderLayout.EAST);
        JButton buttonClassify = new JButton("Classify");
        buttons.add(buttonClassify);

        buttonLegend = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Remove24.gif"), false);
        buttonLegend.setName("legendButton");
        buttonLegend.setToolTipText("Legend.");
        buttons.add(buttonLegend);

        buttonReport = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Remove24.gif"), false);
        buttonReport.setName("reportButton");
        buttonReport.setToolTipText("Report.");
        buttons.add(buttonReport);

        // classify maps the selected index to a command ID, so the order of this array must match
        // its switch: index 0 runs kmeansClusterAnalysis.
        String[] methods = { "KMeans classification" };
        comboMethods = new JComboBox(methods);
        methodsPanel.add(comboMethods, BorderLayout.CENTER);

        buttonClassify.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                classify();
            }
        });

        buttonLegend.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                legend();
            }
        });

        buttonReport.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                report();
            }
        });

        // Table on top, statistics below; initComponent hides the whole split pane while a
        // discrete single-band image is shown.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableContent, statsPanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(250);
        masterContent.add(BorderLayout.CENTER, splitPane);
        masterContent.add(BorderLayout.SOUTH, methodsPanel);
	}

    public PlacemarkTable getPlacemarkTable() {
        return placemarkTable;
    }

    /**
     * Calls refresh so that the first control built already shows the currently selected view.
     */
    protected JComponent createControl() {
        refresh();
        return masterContent;
    }

    public void refresh() {
		ProductSceneView view = VisatApp.getApp().getSelectedProductSceneView();
		initComponent(view);
    }

	/**
	 * Removes the frame listener, the layer listener on each cached view's root layer and the node
	 * listener on each product registered with those views, then forgets all cached tables.
	 */
	public void dispose() {
		VisatApp.getApp().removeInternalFrameListener(ptListener);
		for (ProductSceneView view : contents.keySet()) {
			view.getRootLayer().removeListener(ptLayerListener);
			for (Product p : view.getSceneImage().getRegisteredProducts())
				p.removeProductNodeListener(productNodeListener);
		}
		contents.clear();
	}

	/**
	 * Acts on the first selected row only. A ground photo placemark is left alone, any other
	 * placemark opens the edit dialog, and a vector data node is passed as the event source to a
	 * new layer editor action.
	 */
	private void editPlacemark()
    {
        if (getPlacemarkTable() == null)
            return;
        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable().getModel();
        final int[] rowIndexes = getPlacemarkTable().getTable().getSelectedRows();
        if (rowIndexes.length > 0)
        {
            ProductNode activeNode = ptm.get(rowIndexes[0]);
            if ( activeNode instanceof Placemark)
            {
                Placemark activePlacemark = (Placemark) activeNode;
                Guardian.assertNotNull("activePlacemark", activePlacemark);
                System.out.println( activePlacemark );
                if ( activePlacemark.getPlacemarkDescriptor() instanceof AnnotationGroundPhotoDescriptor )
                {

                }
                else if ( PlacemarkDialog.showEditPlacemarkDialog(getPaneWindow(), activePlacemark.getProduct(), activePlacemark, activePlacemark.getPlacemarkDescriptor()))
                {

                }
            }
            else if ( activeNode instanceof VectorDataNode)
            {
                OpenLayerEditorAction action = new OpenLayerEditorAction();
                action.actionPerformed(new ActionEvent(activeNode, 0, activeNode.getName()));
           }
        }
    }

    /**
     * Removes each selected node from the product group that holds it. Row indexes stay valid
     * through the loop because ptm.remove changes only the product groups, not the model's row
     * map.
     */
    private void removePlacemarks()
    {
        if (getPlacemarkTable() == null)
            return;
        PlacemarkTable.PlacemarkTableModel ptm = (PlacemarkTable.PlacemarkTableModel) getPlacemarkTable().getTable().getModel();
        final int[] rowIndexes = getPlacemarkTable().getTable().getSelectedRows();
        Product product = null;
        // With no selected rows, product stays null, so no node is selected, but the select tool
        // is still made active.
        for(int i=0; i<rowIndexes.length; i++)
        {
            ProductNode p = ptm.get(rowIndexes[i]);
            product = p.getProduct();
            ptm.remove( p );
        }

        if ( product != null )
        {
            VisatApp.getApp().setSelectedProductNode(product);
        }
        // Scans all commands for selectTool; the last match wins, and if none is found, null is
        // passed as the interactor.
        Interactor selectionInteractor = null;
        Command[] commands = VisatActivator.getInstance().getCommands();
        for (Command command : commands)
        {
            if ("selectTool".equals(command.getCommandID()))
            {
                ToolCommand toolCommand = (ToolCommand) command;
                selectionInteractor = toolCommand.getInteractor();
            }
        }
        VisatApp.getApp().setActiveInteractor(selectionInteractor);
    }

    /**
     * Called by the table's mouse handler before it selects a placemark in the view, so the next
     * initComponent call, whatever triggers it, keeps the current table and its selection.
     */
    public void enableTemporarySkipRefresh() {
        skipRefresh = true;
    }

	/**
	 * Central refresh: consumes the skip flag, sets the buttons for the kind of image shown,
	 * clears the table area and, for a non-null view, registers listeners and installs that view's
	 * cached table.
	 */
	public void initComponent( ProductSceneView view ) {
		if ( skipRefresh ) {
			skipRefresh = false;
			return;
		}

        // A band with an index coding counts as a classified image: legend and report are enabled,
        // while drawing, node creation and statistics are disabled. A null view falls into the
        // else branch.
        if (isDiscrete1BandImage(view))
        {
            buttonLegend.setEnabled(true);
            buttonReport.setEnabled(true);
            drawPolygonButton.setEnabled(false);
            drawPolylineButton.setEnabled(false);
            createTFButton.setEnabled(false);
            statisticsButton.setEnabled(false);
            splitPane.setVisible(false);
        }
        else
        {
            buttonLegend.setEnabled(false);
            buttonReport.setEnabled(false);
            drawPolygonButton.setEnabled(true);
            drawPolylineButton.setEnabled(true);
            createTFButton.setEnabled(true);
            statisticsButton.setEnabled(true);
            splitPane.setVisible(true);
        }

		// Cleared before the null check, so a null view leaves the table area empty while the
		// button states above still apply.
		tableContent.removeAll();

		if ( view == null )
			return;
        setProduct(view.getProduct());
		view.getRootLayer().addListener(ptLayerListener);
		// Adds the node listener to each registered product only when no listener equal to it is
		// present, so repeated refreshes do not register it twice.
		for(int i=0;i< view.getSceneImage().getRegisteredProducts().length;i++)
		{
			ProductNodeListener[] list = view.getSceneImage().getRegisteredProducts()[i].getProductNodeListeners();
			boolean found = false;
			for (int j = 0; j < list.length; j++ )
			{
				if(list[j].equals(productNodeListener)) 
				{
					found = true;
					break;
				}
			}
			if (!found)
				view.getSceneImage().getRegisteredProducts()[i].addProductNodeListener(productNodeListener);				
		}

		// A new table builds its model in its constructor; a cached one rebuilds its model through
		// refresh.
		PlacemarkTable content = contents.get( view );

		if ( content == null )
        {
			content = new PlacemarkTable( view, ROIManagerToolViewUnsupervised.this );
			contents.put( view, content );
		}  else {
			content.refresh();
		}
        this.placemarkTable = content;
		tableContent.add( BorderLayout.CENTER, content );
		// The revalidation and repaint of the whole panel are queued on the event thread instead
		// of running inside the current callback.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				masterContent.updateUI();
			}
		});
	}

	/**
	 * Scroll-wrapped JTable for one scene view, together with the mouse handling that links the
	 * table selection to the view and the application.
	 */
	class PlacemarkTable extends JPanel {
		private boolean DEBUG = false;
		private ProductSceneView view = null;
		/**
		 * Replaced by every PlacemarkTableModel.init, so it holds the groups of the most recently
		 * built model; remove searches this list.
		 */
		private List<ProductNodeGroup> list = new ArrayList<ProductNodeGroup>();
		JTable table = null;
        ROIManagerToolViewUnsupervised parentToolView;

        public PlacemarkTable(final ProductSceneView view, ROIManagerToolViewUnsupervised parentToolView) {
			super(new GridLayout(1, 0));
            this.parentToolView = parentToolView;
			this.view = view;
			table = new JTable(new PlacemarkTableModel(view));
			// Two mouse listeners are added: one opens the context menu and the other syncs the
			// selection with the view and the statistics panel.
			table.addMouseListener(new PopupListener(this));
			table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
		    table.addMouseListener(new MouseAdapter() {
		        @Override
		        public void mousePressed(MouseEvent me) {
		        	final Point pt = me.getPoint();
                    // Both indexes are -1 when nothing is selected; they are captured now so the
                    // range can be restored after the view selection runs later.
                    int rowMin = table.getSelectionModel().getMinSelectionIndex();
                    int rowMax = table.getSelectionModel().getMaxSelectionIndex();
                    final int idxMin = rowMin;
                    final int idxMax = rowMax;

                    // Hands the first selected row index to the statistics panel as its ROI, or -1
                    // when no row is selected.
                    statsPanel.setRoi(rowMin);
                    if (statsPanel != null)
                        statsPanel.repaint();

                    // Runs after the current event is handled. The node is looked up from the
                    // pressed point rather than from the selection; a point below the last row
                    // gives row -1, for which get returns null, so neither branch below runs.
                    SwingUtilities.invokeLater(new Runnable() {
		        	  public void run() {
		        		  final ProductNode p = ((PlacemarkTable.PlacemarkTableModel)table.getModel()).get(table.rowAtPoint(pt));

		        		  VisatApp.getApp().setSelectedProductNode(p);

		        		  if (p instanceof Placemark)
		        		  {
                              Product product = p.getProduct();
                              final Placemark p2 = (Placemark) p;

                              // Keeps the refresh that may follow the view selection from
                              // rebuilding the table and losing the selection restored below.
                              parentToolView.enableTemporarySkipRefresh();

                              VisatApp.getApp().getSelectedProductSceneView().selectPlacemarks(p2.getPlacemarkDescriptor().getPlacemarkGroup(product), new Placemark[]{p2});
                              // Restores the selection range captured at press time.
                              table.getSelectionModel().setSelectionInterval(idxMin, idxMax);

		        		      System.out.println("Selecting placemark " + p2);
		        		  }
		        		  else if (p instanceof VectorDataNode)
                          {
		        		      final VectorDataNode v = (VectorDataNode) p;
		        			  VisatApp.getApp().getSelectedProductSceneView().selectVectorDataLayer(v);
                              // Only layers of the TF annotation type enable the two drawing
                              // tools.
                              if (v.getCollectionType().equals(CreateTFDataNodeAction.TF_ANNOTATION))
                              {
                                  LDatApp.getApp().getCommandManager().getCommand("drawTFPolylineTool").setEnabled(true);
                                  LDatApp.getApp().getCommandManager().getCommand("drawTFPolygonTool").setEnabled(true);
                              }
		        		  }
		        		  if ( p instanceof Mask )
		        		  {
		        		  }
		        	  }
		        	});
		        }
		    });
			JScrollPane scrollPane = new JScrollPane(table);
			add(scrollPane);
		}

		public PlacemarkTableModel getModel() {
			return (PlacemarkTableModel)table.getModel();
		}

		public JTable getTable() {
			return table;
		}

		/**
		 * Always builds a new model, which also replaces list. The model is installed only when
		 * the view has a selected layer; otherwise the table keeps its old model. The row whose
		 * name matches the layer name is then selected.
		 */
		public void refresh() {
			PlacemarkTableModel model = new PlacemarkTableModel(view);
			Layer layer = view.getSelectedLayer();
			if ( layer != null ) {
				table.setModel(model);
				int row = model.getIndexOf(layer.getName());
				if ( row != -1 ) {
					ListSelectionModel selectionModel = table.getSelectionModel();
					selectionModel.setSelectionInterval(row, row);
				}
			}
			VisatApp.getApp().updateState();
		}

        /**
         * Reacts to press, release and click because whether isPopupTrigger is true on press or on
         * release depends on the platform.
         */
        private class PopupListener extends MouseAdapter
		{

			PlacemarkTable parent = null;
			public PopupListener( PlacemarkTable placemarkTable )
			{
				parent = placemarkTable;
			}

		    @Override
			public void mousePressed(MouseEvent e) {
				action(e);
		    }

		    @Override
			public void mouseReleased(MouseEvent e) {
		    	action(e);
		    }

            @Override
			public void mouseClicked(MouseEvent e) {
		    	action(e);
		    }

			private void action(MouseEvent e)
			{
				if ( e.isPopupTrigger() )
				{
					System.out.println( e.getSource() );
					// The menu is only shown while at least one row is selected.
					if ( parent.getTable().getSelectedRowCount() > 0 )
					{
						final JPopupMenu popupMenu = new JPopupMenu();
						final JMenuItem menuItem = new JMenuItem("Copy selected data to clipboard");
						menuItem.addActionListener(new ActionListener() {

							public void actionPerformed(ActionEvent actionEvent) {
								StringWriter stringWriter = new StringWriter();
								// Writes one line per selected row: name, tab, description.
								for (int row : parent.getTable().getSelectedRows()) {
									stringWriter.write(parent.getModel().getValueAt(row, 0) + "\t" + parent.getModel().getValueAt(row, 1) + "\n");
								}
								String text = stringWriter.toString();
								// CRLF is replaced first so that it becomes a single newline
								// before any lone CR is converted.
								text = text.replaceAll("\r\n", "\n");
								text = text.replaceAll("\r", "\n");
								SystemUtils.copyToClipboard(text);
							}
						});
						ProductNode productNode = parent.getModel().get(parent.getTable().getSelectedRows()[0]);
						if ( productNode instanceof Placemark )
						{
							Placemark activePlacemark = (Placemark) productNode;
							// The photo entry is offered only when the first selected node is a
							// placemark with a file descriptor; JAI's fileload operation reads the
							// image from that descriptor.
							if ( activePlacemark.getFileDescriptor() != null )
							{
								JMenuItem menuItem1 = new JMenuItem("View photo");
								menuItem1.addActionListener(new ActionListener() {
									@Override
									public void actionPerformed(ActionEvent actionEvent) {

										PlanarImage iRed = JAI.create("fileload", activePlacemark.getFileDescriptor());
										JDialog frame = new JDialog((Window) VisatApp.getApp().getApplicationWindow());
										frame.setSize(new Dimension(200, 200));
										Container contentPane = frame.getContentPane();
										DisplayJAI dj1 = new DisplayJAI(iRed);
										JScrollPane jsp1 = new JScrollPane(dj1);
										contentPane.add(jsp1);
										frame.setVisible(true);
									}
								});
								popupMenu.add(menuItem1);
							}
						}
						popupMenu.add(menuItem);
						// placemarkTable here is the tool view's field, the table last installed
						// by initComponent, not parent.
						final Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), placemarkTable);
						popupMenu.show(placemarkTable, point.x, point.y);
					}
				}
		    }
		}

		/**
		 * Read-only two-column model (name, description) over the filtered nodes of the view's
		 * products.
		 */
		class PlacemarkTableModel extends AbstractTableModel
		{
			ProductSceneView view;
			private String[] columnNames =
			{
					"Name",
					"Description"
			};
			/**
			 * Maps row numbers 0 to n-1 onto nodes in the order of the groups and their members;
			 * its size is the row count.
			 */
			private HashMap<Integer,ProductNode> indexData = new HashMap<Integer,ProductNode>();

			public PlacemarkTableModel(ProductSceneView view)
			{
				this.view = view;
				init( view );
			}

			/**
			 * A null view leaves both the map and the group list empty, which gives a table with
			 * no rows.
			 */
			private void init( ProductSceneView view )
			{
				indexData = new HashMap<Integer,ProductNode>();
				list = new ArrayList<ProductNodeGroup>();
				if ( view != null )
				{
					Product[] products = view.getSceneImage().getRegisteredProducts();
					for(int i=0; i<products.length; i++)
					{
						Product product = products[i];
						list.add( product.getVectorDataGroup());
					}
					add(list);
				}
			}

			/**
			 * Removes the node from every group that contains it and logs each successful removal.
			 * The rows are unchanged until a new model is built.
			 */
			private void remove( ProductNode p )
			{
				Iterator<ProductNodeGroup> i = list.iterator();
				while( i.hasNext() )
				{
					ProductNodeGroup pg = i.next();
					if ( pg.contains(p) )
					{
						boolean r = pg.remove(p);
						if (r)
							VisatApp.getApp().getLogger().fine( p.getName() + " delete from " + pg.getProductRefString() );
					}
				}
			}

			private void add( List<ProductNodeGroup> list )
			{
				Iterator<ProductNodeGroup> i = list.iterator();
				while( i.hasNext() )
				{
					ProductNodeGroup pg = i.next();
					add( pg);
				}
			}

			/**
			 * A vector data node gets a row only when its collection type is the TF annotation
			 * type, and any node whose name is in skip is dropped. For example, a group holding TF
			 * node "A", a non-TF node "pins" and TF node "GCPs" yields only "A" as row 0.
			 */
			private void add( ProductNodeGroup pg )
			{
				String[] skip = {"Spectre","GCPs","Text Annotations","Ground Photos Annotations"};
				for (int i = 0; i < pg.size(); i++ )
				{
					ProductNode p = pg.get(i);
					boolean found = false;
					if(p instanceof  VectorDataNode)
                    {
                        VectorDataNode vdn = (VectorDataNode) p;
                        if (!vdn.getCollectionType().equals(CreateTFDataNodeAction.TF_ANNOTATION))
                            found = true;
                    }
					for (int j = 0; j < skip.length; j++) {
						if ( p.getName().equals(skip[j]) )
						{
							found = true;
							break;
						}
					}
					// Using the current size as the key keeps the row numbers consecutive: 0, 1, 2
					// and so on.
					if (!found)
						indexData.put(indexData.size(), p);
				}
			}

			public int getColumnCount() {
				return columnNames.length;
			}

			public int getRowCount() {
				return indexData.size();
			}

			@Override
			public String getColumnName(int col) {
		        return columnNames[col];
			}

			/**
			 * Returns the first row whose name column equals name, or -1; Objects.equals allows a
			 * null name.
			 */
			public int getIndexOf(String name) {
				for(int i=0;i<getRowCount();i++)
				{
					Object o = (String)getValueAt(i,0);
					if (Objects.equals(name, o))
						return i;
				}
				return -1;
			}

			public ProductNode get( int row )
			{
				ProductNode p = indexData.get( row );
				return p;
			}

			private Boolean isProductNode( Object o )
			{
				if ( o instanceof ProductNode )
					return true;
				return false;
			}

			private Boolean isPlacemark( Object o  )
			{
				if ( o instanceof Placemark )
					return true;
				return false;
			}

			/**
			 * An unknown row gives a null node, and so null for both columns.
			 */
			public Object getValueAt(int row, int col) {

				ProductNode p = indexData.get( row );

				switch (col) {
				case 0:
					if ( p instanceof org.esa.beam.framework.datamodel.Placemark )
						return ((org.esa.beam.framework.datamodel.Placemark)p).getName();
					else if ( p instanceof ProductNode )
						return p.getDisplayName();
					return null;
				case 1:
					if ( p instanceof org.esa.beam.framework.datamodel.Placemark )
						return ((org.esa.beam.framework.datamodel.Placemark)p).getDescription();
					else if ( p instanceof ProductNode )
						return p.getDescription();
					return null;
				}

				return null;
			}

			/**
			 * Takes the class from row 0; an empty table or a null value falls back to String.
			 */
			public Class getColumnClass(int c) {
				Object value = getValueAt(0, c);
				return value == null ? String.class : value.getClass();
			}

			/**
			 * Only columns 0 and 1 exist, so no cell is ever editable.
			 */
			public boolean isCellEditable(int row, int col) {
				//Note that the data/cell address is constant,
				//no matter where the cell appears onscreen.
				if (col < 2) {
					return false;
				} else {
					return true;
				}
			}

			/**
			 * Nothing is stored; the method only fires a cell update and prints debug output when
			 * DEBUG is set.
			 */
			public void setValueAt(Object value, int row, int col) {
				if (DEBUG) {
					System.out.println("Setting value at " + row + "," + col
							+ " to " + value
							+ " (an instance of "
							+ value.getClass() + ")");
				}

				fireTableCellUpdated(row, col);

				if (DEBUG) {
					System.out.println("New value of data:");
					printDebugData();
				}
			}

			private void printDebugData() {
				int numRows = getRowCount();
				int numCols = getColumnCount();

				for (int i=0; i < numRows; i++) {
					System.out.print("    row " + i + ":");
					for (int j=0; j < numCols; j++) {
						System.out.print("  " + getValueAt(i, j));
					}
					System.out.println();
				}
				System.out.println("--------------------------");
			}
		}
	}

	/**
	 * Added, changed and data-changed events rebuild the table for the selected view; nodeRemoved
	 * does nothing.
	 */
	class PlacemarkTableProductNodeListener implements ProductNodeListener
	{

		public void nodeAdded(ProductNodeEvent event) {
			initComponent( VisatApp.getApp().getSelectedProductSceneView());
		}

		public void nodeChanged(ProductNodeEvent event) {
			// Changes to the sourceImage property are ignored, so image recomputation does not
			// rebuild the table.
			if ( !event.getPropertyName().equals("sourceImage") ) {
				initComponent( VisatApp.getApp().getSelectedProductSceneView());
			}
		}

		public void nodeDataChanged(ProductNodeEvent event) {
			initComponent( VisatApp.getApp().getSelectedProductSceneView());
		}

		public void nodeRemoved(ProductNodeEvent event) { // Not implemented
		}
	}

	/**
	 * Property changes and added or removed layers rebuild the table for the selected view; data
	 * changes inside a layer are ignored.
	 */
	private class PTLayerListener extends AbstractLayerListener {
		public void handleLayerPropertyChanged(Layer layer, PropertyChangeEvent event) {
			initComponent( VisatApp.getApp().getSelectedProductSceneView());
		}

		public void handleLayerDataChanged(Layer layer, Rectangle2D  modelRegion) {
		}

		public void handleLayersAdded(Layer  parentLayer, Layer[]  childLayers) {
			initComponent( VisatApp.getApp().getSelectedProductSceneView());
		}

		public void handleLayersRemoved(Layer  parentLayer, Layer[]  childLayers) {
			initComponent( VisatApp.getApp().getSelectedProductSceneView());
		}
	}

	/**
	 * Activating, opening, iconifying or deiconifying a frame shows the selected view; closing and
	 * deactivating clear the table by passing null.
	 */
	class PTInternalFrameListener implements InternalFrameListener
	{
		public void internalFrameActivated(InternalFrameEvent e) {
			initComponent( VisatApp.getApp().getSelectedProductSceneView());
		}

		public void internalFrameClosed(InternalFrameEvent e) {
			// On close, the closed view also loses the layer listener and its cached table, so a
			// reopened view gets a new table.
			Container contentPane = e.getInternalFrame().getContentPane();
			if (contentPane instanceof ProductSceneView) {
				((ProductSceneView) contentPane).getRootLayer().removeListener(ptLayerListener);
				contents.remove(contentPane);
			}
			initComponent(null);
		}

		public void internalFrameClosing(InternalFrameEvent e) {
			initComponent(null);
		}

		public void internalFrameDeactivated(InternalFrameEvent e) {
			initComponent(null);
		}

		public void internalFrameDeiconified(InternalFrameEvent e) {
			initComponent( VisatApp.getApp().getSelectedProductSceneView());
		}

		public void internalFrameIconified(InternalFrameEvent e) {
			initComponent(VisatApp.getApp().getSelectedProductSceneView());
		}

		public void internalFrameOpened(InternalFrameEvent e) {
			initComponent( VisatApp.getApp().getSelectedProductSceneView());
		}

	}

	/**
	 * A repeated product is ignored; a null product is stored but not passed to the statistics
	 * panel.
	 */
	public void setProduct(Product product)
	{
		if (this.product == product)
			return;
		this.product = product;
		if (statsPanel != null)
			if (product != null)
				statsPanel.setProduct(product);
	}

    /**
     * An index with no mapped case, such as -1, leaves the command empty, so nothing runs. A
     * mapped command is cast to ExecCommand and executed.
     */
    private void classify()
    {
        String command = "";
        int i = comboMethods.getSelectedIndex();
        switch(i)
        {
            case 0:
                command = "kmeansClusterAnalysis";
                break;

            default:
                break;
        }
        if (!command.isEmpty())
            ((ExecCommand)VisatApp.getApp().getCommandManager().getCommand(command)).execute();
    }

	public void componentShown() {
		updateTools();
	}

	/**
	 * Switches the application back to the select tool's interactor, using the same search as
	 * removePlacemarks.
	 */
	public void componentHidden() {
		Interactor selectionInteractor = null;
		final Command[] commands = VisatActivator.getInstance().getCommands();
		for (Command command : commands) {
			if ("selectTool".equals(command.getCommandID())) {
				final ToolCommand toolCommand = (ToolCommand) command;
				selectionInteractor = toolCommand.getInteractor();
			}
		}
		VisatApp.getApp().setActiveInteractor(selectionInteractor);
	}

	public void componentFocusGained() {
		updateTools();
	}

	/**
	 * Deselects every tool command, then, only when selectTool has an action, marks it selected
	 * and clicks a newly created toolbar button for it.
	 */
	public void updateTools()
	{
		CommandManager mng = VisatApp.getApp().getCommandManager();
		int commands = mng.getNumCommands();
		for(int i=0;i<commands;i++)
		{
			if (mng.getCommandAt(i) instanceof ToolCommand)
				((ToolCommand)mng.getCommandAt(i)).setSelected(false);
		}
		Command command = mng.getCommand("selectTool");
		if (command.getAction() != null)
		{
			((ToolCommand)command).setSelected(true);
			((ToolCommand)command).createToolBarButton().doClick();
		}
	}

    /**
     * True only for a band with an index coding; a null view or raster gives false.
     */
    private boolean isDiscrete1BandImage(ProductSceneView psv)
    {
        if (psv != null && psv.getRaster() != null)
        {
            return psv.getRaster() instanceof Band && ((Band) psv.getRaster()).getIndexCoding() != null;
        }
        return false;
    }

    /**
     * Looks up the classification color tool view, runs the action, then puts that view's form
     * into legend mode; report does the same with report mode.
     */
    private void legend()
    {
        ColorManipulationClassifAction cma = new ColorManipulationClassifAction();
        ColorManipulationClassifToolView cmtv = (ColorManipulationClassifToolView) LDatApp.getApp().getPage().getToolView(ColorManipulationClassifToolView.ID);
        cma.execute();
        cmtv.colorManipulationForm.hideForLegend();
    }

    private void report()
    {
        ColorManipulationClassifAction cma = new ColorManipulationClassifAction();
        ColorManipulationClassifToolView cmtv = (ColorManipulationClassifToolView) LDatApp.getApp().getPage().getToolView(ColorManipulationClassifToolView.ID);
        cma.execute();
        cmtv.colorManipulationForm.hideForReport();
    }

    /**
     * Runs a new mask statistics action each time the statistics button is pressed.
     */
    private void maskStatistics()
    {
        MaskStatisticsAction msa = new MaskStatisticsAction();
        msa.execute();
    }

}
