/*
 * Builds a fixed-layout Swing frame where the user defines a new vector layer: a name, a geometry
 * type picked with radio buttons, and a table of attribute name and type pairs. The caller reads
 * these back as a LayerDefinition. initialize builds every component through lazy getters, then
 * groups the radio buttons, fills the attribute type list and inserts the SHAPE row, in that
 * order. Row 0 of the attribute table holds SHAPE with the selected geometry's action command, and
 * actionPerformed rewrites it whenever a geometry radio button fires. Key and selection listeners
 * switch the Add, Delete and Create buttons on and off, and the caller attaches its create action
 * with setCreateLayerAction before calling GetLayerDefinition.
 */
package org.esa.leoworks.toolviews.vector.process;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.esa.beam.util.SystemUtils;
import org.esa.leoworks.ldat.LDatApp;
import org.geotools.metadata.iso.citation.Citations;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.factory.FallbackAuthorityFactory;
import org.opengis.referencing.AuthorityFactory;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CRSAuthorityFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class NewLayerFrameUI extends JFrame implements WindowListener, ActionListener, KeyListener, ListSelectionListener {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel jPanelLayerType = null;

	private JRadioButton jRadioButtonPoint = null;

	private JRadioButton jRadioButtonPolyline = null;

	private JRadioButton jRadioButtonPolygon = null;

	private JLabel jLabelLayerType = null;

	private JLabel jLabelPointIcon = null;

	private JLabel jLabelPolyline = null;

	private JLabel jLabelPolygon = null;

	private JPanel jPanelLayerName = null;

	private JLabel jLabelLayerName = null;

	private JTextField jTextFieldLayerName = null;

	private JPanel jPanelFieldDef = null;

	private JPanel jPanelCRS = null;

	private JLabel jLabelCRS = null;

	private JComboBox jComboBoxCRS = null;

	private JButton jButtonCreateLayer = null;

	private JButton jButtonCancel = null;

	private JScrollPane jScrollPaneFields = null;

	private JTable jTableFields = null;

	private JLabel jLabelFieldDef = null;

	private JLabel jLabelFieldName = null;

	private JLabel jLabelFieldType = null;

	private JTextField jTextFieldName = null;

	private JComboBox jComboBoxFieldType = null;

	private JButton jButtonAddField = null;

	private JButton jButtonDeleteField = null;

	/**
	 * Makes the three geometry radio buttons mutually exclusive; the action command of its
	 * selected model ("Point", "LineString" or "Polygon") becomes the type shown in the SHAPE row.
	 */
	private ButtonGroup jButtonGroupLayerType = null;
	private JButton jButtonLocation = null;

	/**
	 * Folder chosen for the new layer; an empty string means none was chosen, and
	 * GetLayerDefinition then substitutes the stored last save folder.
	 */
	private String LayerDiskLocation = "";

	private boolean done = false;

	/**
	 * Table row last reported by valueChanged, -1 until a row is selected; the Delete_Field action
	 * removes this row.
	 */
	private int tableFieldsSelRow = -1;

	/**
	 * This is the default constructor
	 */
	public NewLayerFrameUI() throws HeadlessException {
		super();
		// Every constructor runs the matching JFrame constructor first and then initialize, so the
		// frame exists before its components are built and added.
		initialize();
	}

	/**
	 * @param gc
	 */
	public NewLayerFrameUI(GraphicsConfiguration gc) {
		super(gc);
		initialize();
	}

	/**
	 * @param title
	 * @throws HeadlessException
	 */
	public NewLayerFrameUI(String title) throws HeadlessException {
		super(title);
		initialize();
	}

	/**
	 * @param title
	 * @param gc
	 */
	public NewLayerFrameUI(String title, GraphicsConfiguration gc) {
		super(title, gc);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Child components are placed with absolute bounds inside this 600 by 300 frame, which is
		// why resizing is switched off below.
		this.setSize(600, 300);
		// Closing the window disposes the frame, the same result as the Cancel button.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setName("NewLayerFrameUI");

		// The group must exist before setButtonGroupButtons adds the radio buttons that
		// getJContentPane creates.
		jButtonGroupLayerType = new ButtonGroup();
		this.setContentPane(getJContentPane());
		this.setTitle("New layer");
		
		this.setResizable(false);
		
		// Order matters: setMandatoryFields reads the group's selection, which is null until
		// setButtonGroupButtons selects Point, and it also needs the table that getJContentPane
		// has built.
		setButtonGroupButtons();
		setFieldTypes();
		setMandatoryFields();

	}

	/**
	 * This method sets the field types stored in jComboBoxFieldType
	 *  
	 */
	private void setFieldTypes() {
		// These four strings are stored as text in the attribute type column, and
		// GetLayerDefinition passes them unchanged to FieldDefinition.setFieldType.
		jComboBoxFieldType.addItem("String");
		jComboBoxFieldType.addItem("Calendar date");
		jComboBoxFieldType.addItem("Integer");
		jComboBoxFieldType.addItem("Double");
	}

	/**
	 *  
	 */
	private void setButtonGroupButtons() {
		jButtonGroupLayerType.add(jRadioButtonPoint);
		jButtonGroupLayerType.add(jRadioButtonPolyline);
		jButtonGroupLayerType.add(jRadioButtonPolygon);

		// Point is preselected so that the first SHAPE row, inserted by setMandatoryFields, has
		// the type "Point".
		jButtonGroupLayerType.setSelected(jRadioButtonPoint.getModel(), true);

	}

	/**
	 * This method fills the Coordinate system combo box
	 *  
	 */
	private void setCRSList() {

		Collection<String> codes = null;

		String authority = "EPSG";

		AuthorityFactory factory = FallbackAuthorityFactory.create(CRSAuthorityFactory.class, filter(
				ReferencingFactoryFinder.getCRSAuthorityFactories(null), authority));
		try {
			codes = factory.getAuthorityCodes(CoordinateReferenceSystem.class);
		} catch (FactoryException e) {
			e.printStackTrace();
		}
		Object[] codesString = codes.toArray();
		for (int i = 0; i < codesString.length; i++) {
			try {
				jComboBoxCRS.addItem(factory.createObject((String) codesString[i]).getName().toString());
			} catch (NoSuchAuthorityCodeException e) {
				e.printStackTrace();
			} catch (FactoryException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @param factories
	 * @param authority
	 * @return
	 */
	private static Collection<CRSAuthorityFactory> filter(Collection<? extends CRSAuthorityFactory> factories,
			String authority) {
		List<CRSAuthorityFactory> filtered = new ArrayList<CRSAuthorityFactory>();

		for (CRSAuthorityFactory factory : factories) {

			if (Citations.identifierMatches(factory.getAuthority(), authority)) {
				filtered.add(factory);
			}

		}
		return filtered;

	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		
		// first stays null when the pane already exists, so focus is requested only on the call
		// that builds the pane.
		Component first = null;
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// A null layout means no layout manager, so each child must set its own bounds, as
			// every getter here does.
			jContentPane.setLayout(null);

			first = getJTextFieldLayerName();
			jContentPane.add(first, null);
			jContentPane.add(getJPanelLayerType(), null);
			jContentPane.add(getJPanelFieldDef(), null);

			jContentPane.add(getJButtonCreateLayer(), null);
			jContentPane.add(getJButtonCancel(), null);
			
			// Placed at x 450 on the same bottom row as Create layer (x 50) and Cancel (x 300).
			AbstractButton helpButton = ToolButtonFactory.createButton(UIUtils.loadImageIcon("icons/Help24.gif"), false);
			helpButton.setToolTipText("Help"); /*I18N*/
			helpButton.setName("helpButton");
			helpButton.setBounds(new java.awt.Rectangle(450,230,105, 23));
			
			jContentPane.add(helpButton);
			
			// The same help id is attached to the button and to the whole content pane.
			HelpSys.enableHelpOnButton(helpButton, "LeoworksGISCreateNewTheme");
			HelpSys.enableHelpKey(jContentPane, "LeoworksGISCreateNewTheme");
		}
	
		final Component
        _fFirst = first;
// The focus request is deferred to the event thread so it runs after construction finishes, not
// while the field is not yet part of a displayed frame.
SwingUtilities.invokeLater(new Runnable() {
   public void run() {
      if( _fFirst != null )
         _fFirst.requestFocus();
   }
});
		
		return jContentPane;
	}

	/**
	 * This method initializes jPJPanel jPanelLayerType
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelLayerType() {
		if (jPanelLayerType == null) {

			jLabelPolygon = new JLabel();
			jLabelPolygon.setBounds(new java.awt.Rectangle(88, 79, 16, 16));
			jLabelPolygon.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			jLabelPolygon.setText("JLabel");

			jLabelPolyline = new JLabel();
			jLabelPolyline.setBounds(new java.awt.Rectangle(88, 54, 16, 16));
			jLabelPolyline.setText("");

			jLabelPointIcon = new JLabel();
			jLabelPointIcon.setBounds(new java.awt.Rectangle(88, 29, 16, 16));
			jLabelPointIcon.setBackground(SystemColor.activeCaptionBorder);
			jLabelPointIcon.setText("");

			jLabelLayerType = new JLabel();
			jLabelLayerType.setBounds(new java.awt.Rectangle(4, 4, 93, 16));
			jLabelLayerType.setText("Type:");

			jPanelLayerType = new JPanel();
			jPanelLayerType.setLayout(null);
			// The panel sits below the layer name field (y 20, height 50) on the left, beside the
			// attribute panel that starts at x 159.
			jPanelLayerType.setBounds(new java.awt.Rectangle(11, 105, 137, 109));
			jPanelLayerType.setBorder(BorderFactory.createTitledBorder("Layer type"));
			jPanelLayerType.setName("");
			jPanelLayerType.add(getJRadioButtonPoint(), null);
			jPanelLayerType.add(getJRadioButtonPolyline(), null);
			jPanelLayerType.add(getJRadioButtonPolygon(), null);
		}
		return jPanelLayerType;
	}

	/**
	 * This method initializes jRadioButtonPoint
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonPoint() {
		if (jRadioButtonPoint == null) {
			jRadioButtonPoint = new JRadioButton();
			jRadioButtonPoint.setBounds(new java.awt.Rectangle(4, 29, 90, 16));
			jRadioButtonPoint.setHorizontalTextPosition(SwingConstants.RIGHT);
			jRadioButtonPoint.setText("Point");
			// "Point" is matched in actionPerformed and copied by setGeometryField into the SHAPE
			// row.
			jRadioButtonPoint.setActionCommand("Point");
			jRadioButtonPoint.addActionListener(this);

		}
		return jRadioButtonPoint;
	}

	/**
	 * This method initializes jRadioButtonPolyline
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonPolyline() {
		if (jRadioButtonPolyline == null) {
			jRadioButtonPolyline = new JRadioButton();
			jRadioButtonPolyline.setBounds(new java.awt.Rectangle(4, 54, 90, 16));
			jRadioButtonPolyline.setHorizontalTextPosition(SwingConstants.RIGHT);
			jRadioButtonPolyline.setText("Polyline");
			// The command is "LineString" rather than the label "Polyline", so the SHAPE row and
			// the layer definition carry "LineString" for this choice.
			jRadioButtonPolyline.setActionCommand("LineString");
			jRadioButtonPolyline.addActionListener(this);

		}
		return jRadioButtonPolyline;
	}

	/**
	 * This method initializes jRadioButtonPolygon
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonPolygon() {
		if (jRadioButtonPolygon == null) {
			jRadioButtonPolygon = new JRadioButton();
			jRadioButtonPolygon.setBounds(new java.awt.Rectangle(4, 79, 90, 16));
			jRadioButtonPolygon.setHorizontalTextPosition(SwingConstants.RIGHT);
			jRadioButtonPolygon.setText("Polygon");
			jRadioButtonPolygon.setActionCommand("Polygon");
			jRadioButtonPolygon.addActionListener(this);

		}
		return jRadioButtonPolygon;
	}

	/**
	 * This method initializes jTextFieldLayerName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldLayerName() {
		if (jTextFieldLayerName == null) {
			jTextFieldLayerName = new JTextField();
			// The titled border serves as the field's label, so the height of 50 leaves room for
			// the title above the text.
			jTextFieldLayerName.setBounds(new java.awt.Rectangle(11, 20, 137, 50));
			jTextFieldLayerName.setActionCommand("LayerNameChanged");
			jTextFieldLayerName.setName("jTextFieldLayerName");
			jTextFieldLayerName.setBorder(BorderFactory.createTitledBorder("Layer name"));
			jTextFieldLayerName.setBackground(Color.WHITE);
			// Key events from this field drive keyTyped, which enables Create layer only while the
			// name is not empty.
			jTextFieldLayerName.addKeyListener(this);

		}
		return jTextFieldLayerName;
	}

	/**
	 * This method initializes jPJPanel jPanelFieldDef
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelFieldDef() {
		if (jPanelFieldDef == null) {

			jPanelFieldDef = new JPanel();
			jPanelFieldDef.setLayout(null);
			// Occupies the right side of the frame, from x 159 up to x 584 of the 600-pixel width.
			jPanelFieldDef.setBounds(new java.awt.Rectangle(159, 5, 425, 214));
			jPanelFieldDef.setBorder(BorderFactory.createTitledBorder("Attribute definition"));
			jPanelFieldDef.add(getJScrollPaneFields(), null);
			jPanelFieldDef.add(getJTextFieldName(), null);
			jPanelFieldDef.add(getJComboBoxFieldType(), null);
			jPanelFieldDef.add(getJButtonAddField(), null);
			jPanelFieldDef.add(getJButtonDeleteField(), null);

		}
		return jPanelFieldDef;
	}

	/**
	 * This method initializes jPJPanel jPanelCRS
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCRS() {
		if (jPanelCRS == null) {
			jLabelCRS = new JLabel();
			jLabelCRS.setBounds(new java.awt.Rectangle(4, 19, 129, 16));
			jLabelCRS.setText("Coordinate system:");
			jPanelCRS = new JPanel();
			jPanelCRS.setLayout(null);
			jPanelCRS.setBounds(new java.awt.Rectangle(11, 179, 137, 93));
			jPanelCRS.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			jPanelCRS.add(jLabelCRS, null);
			jPanelCRS.add(getJComboBoxCRS(), null);
			jPanelCRS.setVisible(true);
		}
		return jPanelCRS;
	}

	/**
	 * This method initializes jComboBoxCRS
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxCRS() {
		if (jComboBoxCRS == null) {
			jComboBoxCRS = new JComboBox<>();
			jComboBoxCRS.setBounds(new java.awt.Rectangle(4, 54, 129, 20));
			jComboBoxCRS.setActionCommand("comboBoxCRSChanged");
			jComboBoxCRS.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));

		}
		return jComboBoxCRS;
	}

	/**
	 * This method initializes jButtonCreateLayer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCreateLayer() {
		if (jButtonCreateLayer == null) {
			jButtonCreateLayer = new JButton();
			jButtonCreateLayer.setBounds(new java.awt.Rectangle(50, 230, 125, 23));
			// Stays disabled until the layer name field holds text; keyTyped switches it on and
			// resetValues switches it off again.
			jButtonCreateLayer.setEnabled(false);
			jButtonCreateLayer.setActionCommand("CreateNewLayer");
			jButtonCreateLayer.setText("Create layer");
			
			jButtonCreateLayer.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
				}});
		
		}
		
		return jButtonCreateLayer;
	}

	/**
	 * This method adds an action listener to the create layer button
	 * 
	 * @param al
	 *            Action Listener
	 */
	public void setCreateLayerAction(ActionListener al) {
		// Listeners are added, not replaced, so calling this twice makes one click run both
		// listeners.
		jButtonCreateLayer.addActionListener(al);
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new java.awt.Rectangle(300, 230, 105, 23));
			jButtonCancel.setActionCommand("CancelNewLayer");
			jButtonCancel.setText("Cancel");
			// This frame handles the click as "CancelNewLayer" and disposes itself.
			jButtonCancel.addActionListener(this);

		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneFields() {
		if (jScrollPaneFields == null) {
			jScrollPaneFields = new JScrollPane();
			jScrollPaneFields.setBounds(new java.awt.Rectangle(6, 74, 286, 135));
			jScrollPaneFields.setViewportView(getJTableFields());
			jScrollPaneFields.setBorder(BorderFactory.createTitledBorder("Layer attributes"));
		}
		return jScrollPaneFields;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTableFields() {
		if (jTableFields == null) {
			// The (rows, columns) constructor gives the table a DefaultTableModel, which the casts
			// in the other methods rely on; the table starts with 0 rows and 2 columns.
			jTableFields = new JTable(0, 2);
			jTableFields.setShowGrid(true);
			jTableFields.getColumnModel().getColumn(0).setHeaderValue("Attribute Name");
			jTableFields.getColumnModel().getColumn(1).setHeaderValue("Attribute Type");

			// Header values are changed after construction, so the header is resized and repainted
			// to show them.
			jTableFields.getTableHeader().resizeAndRepaint();

			// With single selection, getMinSelectionIndex in valueChanged is the one selected row.
			jTableFields.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			//Listen for changes in the selection
			ListSelectionModel rowSM = jTableFields.getSelectionModel();
			rowSM.addListSelectionListener(this);

		}
		return jTableFields;
	}

	/**
	 * This method initializes jTextFieldName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldName() {
		if (jTextFieldName == null) {
			jTextFieldName = new JTextField();
			jTextFieldName.setActionCommand("FieldNameChanged");
			jTextFieldName.setSize(new java.awt.Dimension(145, 50));
			jTextFieldName.setLocation(new java.awt.Point(4, 15));
			jTextFieldName.setBorder(BorderFactory.createTitledBorder("Attribute Name"));
			jTextFieldName.setBackground(Color.WHITE);
			jTextFieldName.setName("jTextFieldName");
			// Its key events let keyTyped enable Add attribute only while this field holds text.
			jTextFieldName.addKeyListener(this);
		}
		return jTextFieldName;
	}

	/**
	 * This method initializes jComboBoxFieldType
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxFieldType() {
		if (jComboBoxFieldType == null) {
			jComboBoxFieldType = new JComboBox<>();
			jComboBoxFieldType.setBounds(new java.awt.Rectangle(156, 15, 137, 50));
			jComboBoxFieldType.setActionCommand("comboBoxFieldTypeChanged");
			jComboBoxFieldType.setName("jComboBoxFieldType");
			jComboBoxFieldType.setBorder(BorderFactory.createTitledBorder("Attribute Type"));
		}
		return jComboBoxFieldType;
	}

	/**
	 * This method initializes jButtonAddField
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonAddField() {
		if (jButtonAddField == null) {
			jButtonAddField = new JButton();
			jButtonAddField.setBounds(new java.awt.Rectangle(300, 23, 110, 22));
			// Disabled until the attribute name field holds text; the Add_Field action disables it
			// again after each attempt.
			jButtonAddField.setEnabled(false);
			jButtonAddField.setActionCommand("Add_Field");
			jButtonAddField.setText("Add attribute");
			jButtonAddField.addActionListener(this);
		}
		return jButtonAddField;
	}

	/**
	 * This method initializes jButtonDeleteField
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonDeleteField() {
		if (jButtonDeleteField == null) {
			jButtonDeleteField = new JButton();
			jButtonDeleteField.setBounds(new java.awt.Rectangle(300, 79, 110, 22));
			// Enabled only by valueChanged when a row above 0 is selected, so SHAPE cannot be
			// picked for deletion.
			jButtonDeleteField.setEnabled(false);
			jButtonDeleteField.setActionCommand("Delete_Field");
			jButtonDeleteField.setText("Delete attribute");
			jButtonDeleteField.addActionListener(this);
		}
		return jButtonDeleteField;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(WindowEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(WindowEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(WindowEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Commands are tested by separate if statements without else; the strings are all
		// different, so one event matches at most one branch.
		String actionCommand = e.getActionCommand();

		if (actionCommand.equalsIgnoreCase("Point") || actionCommand.equalsIgnoreCase("LineString")
				|| actionCommand.equalsIgnoreCase("Polygon")) {
			// Only row 0 is rewritten; attribute rows the user has added stay in place.
			setGeometryField();
		}

		if (actionCommand.equalsIgnoreCase("CancelNewLayer")) {
			// Disposing releases the frame without building any layer definition.
			dispose();
		}

		// The duplicate check is case-insensitive and covers every row, SHAPE included. With rows
		// SHAPE and Height, typing "height" adds nothing. The name field is cleared and Add
		// disabled whether or not a row was added.
		if (actionCommand.equalsIgnoreCase("Add_Field")) {
			//Code to add new field to field table
			if(!FoundDuplicateFieldName(jTextFieldName.getText()))
				addField(jTextFieldName.getText(), (String) jComboBoxFieldType.getSelectedItem());
				
			jTextFieldName.setText("");
			jButtonAddField.setEnabled(false);
		}

		// Removes the row recorded by valueChanged; after removal the button stays enabled only
		// while a user row is still selected and more than three rows remain.
		if (actionCommand.equalsIgnoreCase("Delete_Field")) {
			((DefaultTableModel) jTableFields.getModel()).removeRow(tableFieldsSelRow);
			// Example: with rows SHAPE, A, B and C, deleting C leaves three rows, so the button is
			// disabled here whatever is selected.
			tableFieldsSelRow = jTableFields.getSelectedRow();
			jButtonDeleteField.setEnabled(tableFieldsSelRow > 0
					&& ((DefaultTableModel) jTableFields.getModel()).getRowCount() > 3);
		}

		// Stores either the folder picked in the chooser or, if the user cancels, the starting
		// folder getLayerDiskLocation opened with.
		if (actionCommand.equalsIgnoreCase("Disk_Location")) {
			LayerDiskLocation = getLayerDiskLocation();
		}
	}

	/**
	 *  
	 */
	private void setMandatoryFields() {
		// The only mandatory field is the SHAPE row at index 0.
		setGeometryField();
	}

	/**
	 * This method sets the SHAPE field according to the selected geometry
	 *  
	 */
	private void setGeometryField() {
		// On the first call from initialize the table is empty, so nothing is removed and SHAPE is
		// only inserted. Each later call replaces row 0, so exactly one SHAPE row stays at the
		// top. Example: with Polygon selected, rows SHAPE/Point and Name/String become
		// SHAPE/Polygon and Name/String.
		if (((DefaultTableModel) jTableFields.getModel()).getRowCount() > 0)
			((DefaultTableModel) jTableFields.getModel()).removeRow(0);

		((DefaultTableModel) jTableFields.getModel()).insertRow(0, new Object[] { "SHAPE",
				jButtonGroupLayerType.getSelection().getActionCommand() });
	}

	/**
	 * This method adds a field to the jTableFields object
	 *  
	 */
	private void addField(String fieldName, String fieldType) {
		((DefaultTableModel) jTableFields.getModel()).addRow(new Object[] { fieldName, fieldType });
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		// Forwarded to keyTyped because by key release the text field already contains the edit,
		// so the button state follows the current text.
		keyTyped(e);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {
		//	Enable the Add new Atrribute button
		if (e.getComponent().getName().equalsIgnoreCase("jTextFieldName")) {
			// Components are told apart by the names set in their getters, so renaming
			// "jTextFieldName" or "jTextFieldLayerName" would stop these buttons from being
			// enabled. Any non-empty text counts, including spaces.
			jButtonAddField.setEnabled(!jTextFieldName.getText().equalsIgnoreCase(""));
		}

			if (e.getComponent().getName().equalsIgnoreCase("jTextFieldLayerName")) {
				// The Create layer button follows the layer name field: enabled for any non-empty
				// text, disabled when it is cleared.
				jButtonCreateLayer.setEnabled(!jTextFieldLayerName.getText().equalsIgnoreCase(""));
			}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent arg0) {
		// Events sent while a selection is still being dragged are skipped; only the final
		// selection is handled.
		if (arg0.getValueIsAdjusting()){
			return;
		}
		ListSelectionModel lsm = (ListSelectionModel) arg0.getSource();
		// An empty selection leaves tableFieldsSelRow and the Delete button as they were.
		if (!lsm.isSelectionEmpty()) {
			tableFieldsSelRow = lsm.getMinSelectionIndex();
            // Deletion is enabled only for row indexes above 0, so the SHAPE row at index 0 cannot
            // be removed this way.
            jButtonDeleteField.setEnabled(tableFieldsSelRow > 0); 

		}
		
		
	}
	
	/**
	 * Compares the name case-insensitively with column 0 of every row; once true, the OR keeps the
	 * result true for the remaining rows, and an empty table gives false.
	 */
	private boolean FoundDuplicateFieldName(String testFieldName){
		boolean found = false;
		
		DefaultTableModel tabModel = (DefaultTableModel)jTableFields.getModel();
		
		int rowCount = tabModel.getRowCount(); 
		for (int i = 0; i < rowCount; i++)
		{
			 found = found || testFieldName.equalsIgnoreCase((String)tabModel.getValueAt(i, 0)); 
		}
			
		
		return found;
	}

	/**
	 * This method initializes jButtonLocation, which activates the layer disk location file chooser.
	 * 
	 * @return
	 */
	private JButton getJButtonLocation() {
		if (jButtonLocation == null){
			try {
				jButtonLocation = new JButton();
				jButtonLocation.setBounds(new java.awt.Rectangle(50, 230, 105, 23));
				jButtonLocation.setText("Disk Location");
				jButtonLocation.setActionCommand("Disk_Location");
				jButtonLocation.setName("jButtonLocation");
				jButtonLocation.addActionListener(this);
			} catch (Throwable ivjExc) {
			}
		}
		return jButtonLocation;
	}
	
	/**
	 * This mathod displays a file chooser to specify the disk location for the layer to save.
	 * 
	 * @return
	 */
	private String getLayerDiskLocation() {
		
		String diskLocation = "";
			
		// The starting folder is the "app.file.lastSaveDir" preference. When that is not set, the
		// default is the application home path plus "/" plus the leoworks.datatest system
		// property, or an empty string if that property is not set.
		diskLocation = LDatApp.getApp().getPreferences().getPropertyString("app.file.lastSaveDir",
				SystemUtils.getApplicationHomeDir().getAbsolutePath() + "/" + System.getProperty("leoworks.datatest", ""));
		
		JFileChooser fc = new JFileChooser(diskLocation);
		// Only folders can be picked, since the layer is stored in a folder chosen here.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int result = fc.showOpenDialog(this);
		// On approval the chosen folder is returned and saved as the new last save folder; on
		// cancel the starting folder is returned unchanged.
		if (result == JFileChooser.APPROVE_OPTION) {
			diskLocation = fc.getSelectedFile().getAbsolutePath();
			LDatApp.getApp().getPreferences().setPropertyString("app.file.lastSaveDir", diskLocation);
		}
		
		return diskLocation;
		

	}
	
	public LayerDefinition GetLayerDefinition() {
		
		LayerDefinition layerDef = new LayerDefinition();
		
		// Copies the layer name field as it stands.
		layerDef.setLayerName(jTextFieldLayerName.getText());
		
		// The fallback is written back into LayerDiskLocation, so later calls reuse it without
		// reading the preference again.
		if(LayerDiskLocation.equalsIgnoreCase("")){
			
			LayerDiskLocation = LDatApp.getApp().getPreferences().getPropertyString("app.file.lastSaveDir",
					SystemUtils.getApplicationHomeDir().getAbsolutePath() + "/" + System.getProperty("leoworks.datatest", ""));
			
		}

		layerDef.setLayerDiskFolder(LayerDiskLocation);
		
		// set CRS to WGS84
		layerDef.setLayerCRS(DefaultGeographicCRS.WGS84);
		
		// Rows are read in table order, so the SHAPE row comes first and each row's name and type
		// strings become one FieldDefinition.
		int rowCount = ((DefaultTableModel)jTableFields.getModel()).getRowCount(); 
		for (int i = 0; i < rowCount; i++)
		{
			FieldDefinition fieldDef = new FieldDefinition();
			
			String name = (String)((DefaultTableModel)jTableFields.getModel()).getValueAt(i, 0); 
			fieldDef.setFieldName(name);
			
			String field = (String)((DefaultTableModel)jTableFields.getModel()).getValueAt(i, 1); 
			fieldDef.setFieldType(field);
			
			layerDef.AddFieldDefinition(fieldDef);
		}

		return layerDef;	
		
	}
	
	/**
	 * Clears both text fields and disables Create layer; the attribute table, the geometry
	 * selection and LayerDiskLocation keep their values when the frame is shown again.
	 */
	public void resetValues(){
		jTextFieldLayerName.setText("");
		jTextFieldName.setText("");
		this.jButtonCreateLayer.setEnabled(false);
	}
}
