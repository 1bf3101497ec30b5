/*
 * Swing frame for editing the attribute list of an existing vector layer's feature type. A caller
 * passes the current type to setLayerFeatureType, which turns on the generated-attribute buttons
 * that fit its geometry. FillFieldList then seeds a SimpleFeatureTypeBuilder from that type and
 * lists its non-geometry attributes in a two-column table. Each later add or delete is applied to
 * both the table and the builder, keyed by attribute name, so the two stay in step, and new names
 * are refused when the table already holds them, ignoring case. Callers read the result through
 * getLayerNewFeatureTypeBuilder or getLayerDefinition, and attach their own listeners to the Ok
 * button, which also closes the frame.
 */
package org.esa.leoworks.toolviews.vector.process;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.esa.beam.framework.help.HelpSys;
import org.esa.beam.framework.ui.UIUtils;
import org.esa.beam.framework.ui.tool.ToolButtonFactory;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.metadata.iso.citation.Citations;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.factory.FallbackAuthorityFactory;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.AuthorityFactory;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CRSAuthorityFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * This class provide a user interface to create and edit an existed vector layer. A vector layer 
 * is a set of many attributes organized as a table. A part of the attributes are generated  
 * automatically depending on the geometries (e.g. area, length, coordinates). 
 */
public class VectorLayerFieldEditorUI extends JFrame implements WindowListener,ActionListener ,KeyListener,ListSelectionListener {
	/**
	 * Required Version
	 */
	private static final long serialVersionUID = 1L;
	
	// Javas specific variables
	private JPanel 					jContentPane 					= null;
	/**
	 * These layer-type, layer-name, CRS and create widgets exist only once their lazy getters have
	 * run; the content pane is built from the attribute panel and the Ok/help row alone.
	 */
	private JPanel 					jPanelLayerType 				= null;
	private JRadioButton 			jRadioButtonPoint 				= null;
	private JRadioButton 			jRadioButtonPolyline 			= null;
	private JRadioButton 			jRadioButtonPolygon 			= null;
	private JLabel 					jLabelLayerType 				= null;
	private JLabel 					jLabelPointIcon 				= null;
	private JLabel 					jLabelPolyline 					= null;
	private JLabel 					jLabelPolygon 					= null;
	private JPanel 					jPanelLayerName 				= null;
	private JLabel 					jLabelLayerName 				= null;
	private JTextField 				jTextFieldLayerName 			= null;
	private JPanel 					jPanelFieldDef 					= null;
	private JPanel 					jPanelCRS 						= null;
	private JLabel 					jLabelCRS 						= null;
	private JComboBox 				jComboBoxCRS					= null;
	private JButton 				jButtonCreateLayer 				= null;
	private JButton 				jButtonCancel 					= null;
	private JScrollPane 			jScrollPaneFields 				= null;
	private JTable 					jTableFields 					= null;
	private JLabel 					jLabelFieldDef 					= null;
	private JLabel 					jLabelFieldName 				= null;
	private JLabel 					jLabelFieldType 				= null;
	private JTextField 				jTextFieldName 					= null;
	private JComboBox           	jComboBoxFieldType            	= null;
	private JButton 				jButtonAddField 				= null;
	private JButton 				jButtonDeleteField 				= null;
	private ButtonGroup 			jButtonGroupLayerType			= null;
	private JButton 				jButtonLocation					= null;
	// Layer disk location
	private String 					LayerDiskLocation  				= ""; 
	// Add coordinates button
	private JButton 				jButtonAddCoordinates 			= null;
	// Add area button
	private	JButton 				jButtonAddArea					= null;
	// Add length button
	private	JButton 				jButtonAddLength 				= null;   
	// Add units combobox Area
	private JComboBox 				labelCBoxUnitsArea;
	/**
	 * Unit suffix for the generated area attribute, kept in step with labelCBoxUnitsArea by its
	 * listener; choosing SqKm, for example, makes the area button add an attribute named
	 * Area_SqKm.
	 */
	String 							labelUMArea;
	// Add units combobox Lenght
	private JComboBox 				labelCBoxUnitsLength; 
	/**
	 * Unit suffix for the generated length attribute, updated by the listener on
	 * labelCBoxUnitsLength; with Miles chosen the length button adds Length_Miles.
	 */
	String 							labelUMLength;
	
	// Data storage for new vector layer and new fields
	private SimpleFeatureType 		layerOldFeatureType		= null; 
	private SimpleFeatureType 		layerNewFeatureType 	= null;
	/**
	 * Holds the edited schema: FillFieldList seeds it from layerOldFeatureType, then
	 * CreateNewField and RemoveField change it in step with the table rows.
	 */
	private SimpleFeatureTypeBuilder 	layerNewFeatureTypeBuilder = null;
	
	// Fields table selected row
	private int 					tableFieldsSelRow = -1;
	
	/**
	 * Default constructor
	 * 
	 * @throws HeadlessException
	 */
	public VectorLayerFieldEditorUI() throws HeadlessException {
		super();
		// Every constructor ends in initialize, so all widgets in the content pane and the builder
		// exist once construction returns.
		initialize();
	}
	
	/**
	 * @param gc
	 */
	public VectorLayerFieldEditorUI(GraphicsConfiguration gc) {
		super(gc);
		initialize();
	}
	
	/**
	 * @param title
	 */
	public VectorLayerFieldEditorUI(String title) throws HeadlessException{
		super(title);
		initialize();
	}
	
	/**
	 * @param title
	 * @param gc
	 */
	public VectorLayerFieldEditorUI(String title, GraphicsConfiguration gc) {
		super(title, gc);
		initialize();
	}
	
	/**
	 * Initialize this
	 */
	private void initialize() {
		// Fixed 300 by 560 pixel frame that cannot be resized; closing it disposes the frame
		// rather than exiting the application.
		this.setSize(300, 560);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setName("LayerFieldEditorUI");
		this.setContentPane(getJContentPane());
		this.setTitle("Add / remove attributes");
		this.setResizable(false);
		// The content pane must be built before setFieldTypes, because building it is what creates
		// jComboBoxFieldType; the builder is created last and stays empty until FillFieldList
		// seeds it.
		setFieldTypes();      
		layerNewFeatureTypeBuilder = new SimpleFeatureTypeBuilder();
	}
	
	
	/**
	 * Setting Field Types
	 */
	private void setFieldTypes() {
		// These labels become the type strings in the table's second column and are mapped to Java
		// classes by CreateNewField, so a label changed here needs the matching branch changed
		// there.
		jComboBoxFieldType.addItem("String");
		jComboBoxFieldType.addItem("Calendar date");
		jComboBoxFieldType.addItem("Integer");
		jComboBoxFieldType.addItem("Double");
	}
	
	
	/**
	 * Added Button to Group
	 */
	private void setButtonGroupButtons() {
		jButtonGroupLayerType.add(jRadioButtonPoint);
		jButtonGroupLayerType.add(jRadioButtonPolyline);
		jButtonGroupLayerType.add(jRadioButtonPolygon);
		// Polygon starts selected, so the group already has a selection with an action command
		// when setGeometryField reads it.
		jButtonGroupLayerType.setSelected(jRadioButtonPolygon.getModel(), true);
	}
	
	/**
	 * Set CRS 
	 */
	private void setCRSList() {
		Collection<String> codes = null;
		String authority = "EPSG";
		// Keeps only the factories whose authority is EPSG and chains them, so a code that one
		// factory cannot supply is tried on the next.
		AuthorityFactory factory = FallbackAuthorityFactory.create(CRSAuthorityFactory.class,
		filter(ReferencingFactoryFinder.getCRSAuthorityFactories(null), authority));
		try {
			codes = factory.getAuthorityCodes(CoordinateReferenceSystem.class);
		} catch (FactoryException e) {
			e.printStackTrace();
		}
		// Each code is resolved to a full object only to read its display name, so the combo box
		// holds names rather than codes; a code that fails to resolve is printed and skipped while
		// the loop goes on.
		Object []codesString = codes.toArray();
		for(int i=0;i<codesString.length;i++) {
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
	 * Returns a filtered collection of the given factories. This method keeps only the factories
	 * {@linkplain CRSAuthorityFactory#getAuthority() authority} matching the given identifier.
	 * <p>
	 * <b>Note:</b> The current implementation requires a linear search in the factories.
	 *
	 * @param  factories The factories to filter.
	 * @param  authority The authority to stay.
	 * @return The filtered list of authority factories.
	 */
	private static Collection<CRSAuthorityFactory> filter(
	final Collection<? extends CRSAuthorityFactory> factories, final String authority) {
		// Single linear pass that keeps the input order; Citations.identifierMatches compares the
		// factory's authority identifiers with the given name, such as EPSG.
		List<CRSAuthorityFactory> filtered =new ArrayList<CRSAuthorityFactory>();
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
		// Built once on first call; the pane holds the attribute panel in the centre and, at the
		// bottom, the Ok button next to a help button.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanelFieldDef(), BorderLayout.CENTER);
			JPanel btnPanel = new JPanel();
			btnPanel.add(getJButtonCancel());
			AbstractButton helpButton = ToolButtonFactory
					.createButton(UIUtils.loadImageIcon("icons/Help24.gif"), false);
			helpButton.setToolTipText("Help");
			helpButton.setName("helpButton");
			btnPanel.add(helpButton);
			// The button and the key binding on btnPanel both open the same help topic id, so a
			// renamed topic must be changed in both calls.
			HelpSys.enableHelpOnButton(helpButton, "LeoworksGISEditVectorData"); //$NON-NLS-1$
			HelpSys.enableHelpKey(btnPanel, "LeoworksGISEditVectorData");
			jContentPane.add(btnPanel,BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	
	/**
	 * This method initializes jPanelLayerType
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelLayerType() {
		if (jPanelLayerType == null) {
			jLabelPolygon = new JLabel();
			jLabelPolygon.setBounds(new Rectangle(88, 79, 16, 16));
			jLabelPolygon.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			jLabelPolygon.setText("JLabel");
			jLabelPolyline = new JLabel();
			jLabelPolyline.setBounds(new Rectangle(88, 54, 16, 16));
			jLabelPolyline.setText("");
			jLabelPointIcon = new JLabel();
			jLabelPointIcon.setBounds(new Rectangle(88, 29, 16, 16));
			jLabelPointIcon.setBackground(SystemColor.activeCaptionBorder);
			jLabelPointIcon.setText("");
			jLabelLayerType = new JLabel();
			jLabelLayerType.setBounds(new Rectangle(4, 4, 93, 16));
			jLabelLayerType.setText("Type:");
			jPanelLayerType = new JPanel();
			// With a null layout every child needs explicit bounds; the icon labels sit at x 88 on
			// the same rows, y 29, 54 and 79, as their radio buttons.
			jPanelLayerType.setLayout(null);
			jPanelLayerType.setBounds(new Rectangle(11, 65, 137, 109));
			jPanelLayerType.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			jPanelLayerType.setName("");
			jPanelLayerType.add(getJRadioButtonPoint(), null);
			jPanelLayerType.add(getJRadioButtonPolyline(), null);
			jPanelLayerType.add(getJRadioButtonPolygon(), null);
			jPanelLayerType.add(jLabelLayerType, null);
			jPanelLayerType.add(jLabelPointIcon, null);
			jPanelLayerType.add(jLabelPolyline, null);
			jPanelLayerType.add(jLabelPolygon, null);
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
			jRadioButtonPoint.setBounds(new Rectangle(4, 29, 77, 16));
			jRadioButtonPoint.setHorizontalTextPosition(SwingConstants.RIGHT);
			jRadioButtonPoint.setText("Point");
			jRadioButtonPoint.setActionCommand("Point");
			jRadioButtonPoint.addActionListener(this);
			jRadioButtonPoint.setEnabled(true);
		}
		return jRadioButtonPoint;
	}
	
	/**
	 * This method initializes jRadioButton PolyLine
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonPolyline() {
		if (jRadioButtonPolyline == null) {
			jRadioButtonPolyline = new JRadioButton();
			jRadioButtonPolyline.setBounds(new Rectangle(4, 54, 77, 16));
			jRadioButtonPolyline.setHorizontalTextPosition(SwingConstants.RIGHT);
			jRadioButtonPolyline.setText("Polyline");
			// The action command rather than the label names the geometry: this button reports
			// LineString, which setGeometryField writes into the SHAPE row.
			jRadioButtonPolyline.setActionCommand("LineString");
			jRadioButtonPolyline.addActionListener(this);
			jRadioButtonPolyline.setEnabled(true);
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
			jRadioButtonPolygon.setBounds(new Rectangle(4, 79, 77, 16));
			jRadioButtonPolygon.setHorizontalTextPosition(SwingConstants.RIGHT);
			jRadioButtonPolygon.setText("Polygon");
			jRadioButtonPolygon.setActionCommand("Polygon");
			jRadioButtonPolygon.addActionListener(this);
		}
		return jRadioButtonPolygon;
	}
	
	/**
	 * This method initializes jPanelLayerName
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelLayerName() {
		if (jPanelLayerName == null) {
			jLabelLayerName = new JLabel();
			jLabelLayerName.setBounds(new Rectangle(4, 4, 121, 16));
			jLabelLayerName.setText("Name:");
			jPanelLayerName = new JPanel();
			jPanelLayerName.setLayout(null);
			jPanelLayerName.setBounds(new Rectangle(11, 7, 137, 51));
			jPanelLayerName.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			jPanelLayerName.add(jLabelLayerName, null);
			jPanelLayerName.add(getJTextFieldLayerName(), null);
		}
		return jPanelLayerName;
	}
	
	/**
	 * This method initializes jTextFieldLayerName
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldLayerName() {
		if (jTextFieldLayerName == null) {
			jTextFieldLayerName = new JTextField();
			jTextFieldLayerName.setActionCommand("LayerNameChanged");
			jTextFieldLayerName.setName("jTextFieldLayerName");
			// keyTyped tells this field apart by the name set above and enables the create button
			// while the field holds text.
			jTextFieldLayerName.addKeyListener(this);
		}
		return jTextFieldLayerName;
	}
	
	/**
	 * This method initializes jPanelFieldDef
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelFieldDef() {
		if (jPanelFieldDef == null) {
			
			jPanelFieldDef = new JPanel();
			jPanelFieldDef.setBorder(BorderFactory.createTitledBorder("Layer attributes"));
			// BoxLayout stacks the children top to bottom in the order they are added: name field,
			// type combo box, table, add/delete buttons, then the three generated-attribute rows.
			jPanelFieldDef.setLayout(new BoxLayout(jPanelFieldDef, BoxLayout.PAGE_AXIS));
			jPanelFieldDef.add(getJTextFieldName(), null);
			jPanelFieldDef.add(getJComboBoxFieldType(), null);
			jPanelFieldDef.add(getJScrollPaneFields(), null);
			
			JPanel btnPan = new JPanel();
			btnPan.add(getJButtonAddField());
			btnPan.add(getJButtonDeleteField());
			jPanelFieldDef.add(btnPan);
			
			// Add Unit of measures for area
			labelCBoxUnitsArea = new JComboBox();
			// Records the chosen unit on every selection so actionPerformed can build the
			// attribute name without reading the combo box itself.
			labelCBoxUnitsArea.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JComboBox cb = (JComboBox)e.getSource();
					labelUMArea = cb.getModel().getSelectedItem().toString();
				}
			});
			 String[] umsArea = {"SqMeters","SqFeet","SqKm","SqMiles"};
			 labelCBoxUnitsArea.setModel(new DefaultComboBoxModel(umsArea));
			 // Store as local variable for not empty default value
			 labelUMArea = (String) labelCBoxUnitsArea.getModel().getElementAt(0);

			// Add Unit of measures for lenght
			labelCBoxUnitsLength = new JComboBox();
			labelCBoxUnitsLength.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JComboBox cb = (JComboBox)e.getSource();
					labelUMLength = cb.getModel().getSelectedItem().toString();
				}
			});
			String[] umsLength ={"Meters","Feet","Km","Miles"};
			labelCBoxUnitsLength.setModel(new DefaultComboBoxModel(umsLength));
			// Store as local variable for not empty default value
			 labelUMLength = (String) labelCBoxUnitsLength.getModel().getElementAt(0);
			
			// Trailing flow layout right-aligns each generated-attribute row, so the buttons line
			// up at the panel's right edge beside their unit boxes.
			JPanel pan0 = new JPanel(new FlowLayout(FlowLayout.TRAILING));
			pan0.add(getJButtonAddCoordinates(), null);
			jPanelFieldDef.add(pan0);
			
			JPanel pan1 = new JPanel(new FlowLayout(FlowLayout.TRAILING));
			pan1.add(labelCBoxUnitsArea, null);
			pan1.add(getJButtonAddArea(), null);
			jPanelFieldDef.add(pan1);
			
			JPanel pan2 = new JPanel(new FlowLayout(FlowLayout.TRAILING));
			pan2.add(labelCBoxUnitsLength, null);
			pan2.add(getJButtonAddLength(), null);
			jPanelFieldDef.add(pan2);
		}
		return jPanelFieldDef;
	}
	
	/**
	 * This method initializes jPanelCRS
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCRS() {
		if (jPanelCRS == null) {
			jLabelCRS = new JLabel();
			jLabelCRS.setBounds(new Rectangle(4, 19, 129, 16));
			jLabelCRS.setText("Coordinate system:");
			jPanelCRS = new JPanel();
			jPanelCRS.setLayout(null);
			jPanelCRS.setBounds(new Rectangle(11, 179, 137, 93));
			jPanelCRS.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			jPanelCRS.add(jLabelCRS, null);
			jPanelCRS.add(getJComboBoxCRS(), null);
			// Created hidden; getLayerDefinition reports WGS84 instead of reading jComboBoxCRS.
			jPanelCRS.setVisible(false);
		}
		return jPanelCRS;
	}
	
	/**
	 * This method initializes comboBoxCRS
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxCRS() {
		if (jComboBoxCRS == null) {
			jComboBoxCRS = new JComboBox();
			jComboBoxCRS.setBounds(new Rectangle(4, 54, 129, 20));
			jComboBoxCRS.setActionCommand("comboBoxCRSChanged");
			jComboBoxCRS.setFont(new Font("Dialog", Font.BOLD, 10));
		}
		return jComboBoxCRS;
	}
	
	/**
	 * This method initializes jButtonLayerCreate
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCreateLayer() {
		if (jButtonCreateLayer == null) {
			jButtonCreateLayer = new JButton();
			// Starts disabled; keyTyped enables it while the layer name field is non-empty, and
			// resetValues disables it again.
			jButtonCreateLayer.setEnabled(false);
			jButtonCreateLayer.setActionCommand("CreateNewLayer");
			jButtonCreateLayer.setText("Apply changes");
		}
		return jButtonCreateLayer;
	}
	
	/**
	 *  Method to bind the update button 
	 *  @param al
	 */
	public void setUpdateLayerFieldsAction(ActionListener al) {
		// Adds the caller's listener to the Ok button, which already closes this frame through
		// actionPerformed; it must be called after construction, because the button is created
		// during initialize.
		jButtonCancel.addActionListener(al);
	}
	
	/**
	 * This method initializes jButtonCancel
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setActionCommand("CancelNewLayer");
			// Labelled Ok but carries the CancelNewLayer command, which actionPerformed answers by
			// hiding and disposing the frame.
			jButtonCancel.setText("Ok");
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}
	
	/**
	 * Methods to properly set the Listener 
	 * @param al
	 */
	public void addCancelLayerFieldsAction(ActionListener al) {
		// Same registration as setUpdateLayerFieldsAction: the caller's listener runs on the Ok
		// button alongside this frame's own close handler.
		jButtonCancel.addActionListener(al);
	}
	
	/**
	 * This method initializes jScrollPaneFields
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneFields() {
		if (jScrollPaneFields == null) {
			jScrollPaneFields = new JScrollPane();
			jScrollPaneFields.setViewportView(getJTableFields());
			jScrollPaneFields.setBorder(BorderFactory.createTitledBorder("Attribute list"));
		}
		return jScrollPaneFields;
	}
	
	/**
	 * This method initializes jTableFields
	 *
	 * @return javax.swing.JTable
	 */
	private JTable getJTableFields() {
		if (jTableFields == null) {
			// Zero rows and two columns give a DefaultTableModel, which the casts throughout this
			// class rely on; column 0 holds names and column 1 type labels.
			jTableFields = new JTable(0,2);
			// Without a default editor cells cannot be edited in place, so names change only
			// through add and delete, which keeps the table and the builder in step.
			jTableFields.setDefaultEditor(Object.class, null);
			jTableFields.setShowGrid(true);
			jTableFields.getColumnModel().getColumn(0).setHeaderValue("Attribute Name");
			jTableFields.getColumnModel().getColumn(1).setHeaderValue("Attribute Type");
			jTableFields.getTableHeader().resizeAndRepaint();
			// With single selection the minimum selection index is the only selected row.
			jTableFields.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			ListSelectionModel rowSM = jTableFields.getSelectionModel();
			// Selection changes feed valueChanged, which stores the row index that Delete_Field
			// later removes.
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
			jTextFieldName.setSize(new Dimension(145, 20));
			jTextFieldName.setName("jTextFieldName");
			// keyTyped finds this field by the name set above and enables the Add attribute button
			// only while the field holds text.
			jTextFieldName.addKeyListener(this);
			jTextFieldName.setBorder(BorderFactory.createTitledBorder("New attribute name"));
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
			jComboBoxFieldType = new JComboBox();
			jComboBoxFieldType.setActionCommand("comboBoxFieldTypeChanged");
			jComboBoxFieldType.setName("jComboBoxFieldType");
			jComboBoxFieldType.setBorder(BorderFactory.createTitledBorder("Attribute type"));
		}
		return jComboBoxFieldType;
	}
	
	/**
	 * This method initializes jButtonAddCoordinates
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonAddCoordinates() {
		if (jButtonAddCoordinates == null) {
			jButtonAddCoordinates= new JButton();
			jButtonAddCoordinates.setEnabled(true);
			jButtonAddCoordinates.setActionCommand("Add_Coordinates_As_Fields");
			jButtonAddCoordinates.setText("Add coordinates      ");
			jButtonAddCoordinates.addActionListener(this);
		}
		return jButtonAddCoordinates;
	}
	
	/**
	 * This method initializes jButtonAddArea
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonAddArea() {
		if (jButtonAddArea == null) {
			jButtonAddArea= new JButton();
			jButtonAddArea.setEnabled(true);
			jButtonAddArea.setActionCommand("Add_Area_As_Field");
			jButtonAddArea.setText("Add area attribute   ");
			jButtonAddArea.addActionListener(this);
		}
		return jButtonAddArea;
	}
	
	/**
	 * This method initializes jButtonAddLength
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonAddLength() {
		if (jButtonAddLength== null) {
			jButtonAddLength= new JButton();
			jButtonAddLength.setEnabled(true);
			jButtonAddLength.setActionCommand("Add_Length_As_Field");
			jButtonAddLength.setText("Add length attribute");
			jButtonAddLength.addActionListener(this);
		}
		return jButtonAddLength;
	}
	
	/**
	 * This method initializes JButtonAddField
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonAddField() {
		if (jButtonAddField == null) {
			jButtonAddField = new JButton();
			// Starts disabled because the name field starts empty; keyTyped turns it on once text
			// is typed.
			jButtonAddField.setEnabled(false);
			jButtonAddField.setActionCommand("Add_Field");
			jButtonAddField.setText("Add attribute");
			jButtonAddField.addActionListener(this);
		}
		return jButtonAddField;
	}
	
	/** This method initializes jButtonDeleteField
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonDeleteField() {
		if (jButtonDeleteField == null) {
			jButtonDeleteField = new JButton();
			jButtonDeleteField.setEnabled(false);
			jButtonDeleteField.setActionCommand("Delete_Field");
			jButtonDeleteField.setText("Delete attribute");
			jButtonDeleteField.addActionListener(this);
		}
		return jButtonDeleteField;
	}
	
	
	/**
	 * Method used for windows activation (not used) 
	 */
	@Override
	public void windowActivated(WindowEvent e) {
	}
	
	/**
	 * Method used for windows closed (not used) 
	 */
	@Override
	public void windowClosed(WindowEvent e) {
	}
	
	/**
	 * Method used for windows closing (not used) 
	 */
	@Override
	public void windowClosing(WindowEvent e) {
	}
	
	/**
	 * Method used for windows deactivation (not used) 
	 */
	@Override
	public void windowDeactivated(WindowEvent e) {
	}
	
	/**
	 * Method used for windows deiconification (not used) 
	 */
	@Override
	public void windowDeiconified(WindowEvent e) {
	}
	
	/**
	 * Method used for windows iconification (not used) 
	 */
	@Override
	public void windowIconified(WindowEvent e) {
	}
	
	/**
	 * Method used for windows opening (not used) 
	 */
	@Override
	public void windowOpened(WindowEvent e) {
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are matched ignoring case in a chain of independent if blocks, and each command
		// matches at most one block.
		String actionCommand = e.getActionCommand();
		
		// Cancel new layer
		if (actionCommand.equalsIgnoreCase("CancelNewLayer")){
			// Hiding before disposing removes the frame from the screen first; dispose then
			// releases its native resources.
			this.setVisible(false);
			this.dispose();
		}
		
		// Add new field definition
		if (actionCommand.equalsIgnoreCase("Add_Field")){
			// A free name goes to the builder first and the table second, so both hold the same
			// list; a taken name shows a message instead, and the text field is cleared in either
			// case.
			if(!FoundDuplicateFieldName(jTextFieldName.getText())) {
				CreateNewField(jTextFieldName.getText(), (String)jComboBoxFieldType.getSelectedItem());
				addField(jTextFieldName.getText(), (String)jComboBoxFieldType.getSelectedItem());
			} else {
				JOptionPane.showMessageDialog(null, "Cannot create field "+jTextFieldName.getText()+". " +
						"There is another field with this name");
			}
			jTextFieldName.setText("");
		}
		
		// The two pairs are checked and added independently, each as Double attributes: if Easting
		// already exists neither Easting nor Northing is added, yet Longitude and Latitude still
		// are when both names are free.
		if (actionCommand.equalsIgnoreCase("Add_Coordinates_As_Fields")){
			//Check the duplicate field names in easting and northing fields
			if(!FoundDuplicateFieldName("Easting") && !FoundDuplicateFieldName("Northing")) {
				// Fields Easting and Northing
				CreateNewField("Easting", "Double");
				addField("Easting", "Double");
				CreateNewField("Northing", "Double");
				addField("Northing", "Double");
			} else {
				JOptionPane.showMessageDialog(null, "Cannot create Easting and Northing fields. " +
						"Duplicate field names found.");
			}
			//Check the duplicate field names in longitude and latitude fields
			if(!FoundDuplicateFieldName("Longitude") && !FoundDuplicateFieldName("Latitude")) {
				CreateNewField("Longitude", "Double");
				addField("Longitude", "Double");
				CreateNewField("Latitude", "Double");
				addField("Latitude", "Double");
			}else {
				JOptionPane.showMessageDialog(null, "Cannot create Longitude and Latitude fields. " +
						"Duplicate field names found.");
			}
			jTextFieldName.setText("");
			// The name field has just been cleared, so the Add attribute button is disabled to
			// match what keyTyped would decide.
			jButtonAddField.setEnabled(false);
		}
		
		if (actionCommand.equalsIgnoreCase("Add_Area_As_Field")) {
			//Area is one single field
			if(!FoundDuplicateFieldName("Area_"+labelUMArea)) {
				// With the default unit the name is Area_SqMeters and with SqFeet it is
				// Area_SqFeet, so areas in different units can coexist while the same unit twice
				// is refused.
				CreateNewField("Area_"+labelUMArea, "Double");
				addField("Area_"+labelUMArea, "Double");
			} else {
				JOptionPane.showMessageDialog(null, "Cannot create Area field. " +
						"There is another field with this name");
			}
			jTextFieldName.setText("");
			jButtonAddField.setEnabled(false);
		}
		
		if (actionCommand.equalsIgnoreCase("Add_Length_As_Field")) {
			//Lenght is one single field
			if(!FoundDuplicateFieldName("Length_"+labelUMLength)) {
				// Built like the area name, for example Length_Km when Km is selected; only one
				// length attribute per unit can be added.
				CreateNewField("Length_"+labelUMLength, "Double");
				addField("Length_"+labelUMLength, "Double");
			}else {
				JOptionPane.showMessageDialog(null, "Cannot create Length field. " +
						"There is another field with this name");
			}
			jTextFieldName.setText("");
			jButtonAddField.setEnabled(false);
		}
		
		if (actionCommand.equalsIgnoreCase("Delete_Field")){
			// tableFieldsSelRow comes from valueChanged; the name is read before the row is
			// removed so the builder entry of the same name can be dropped too.
			String fieldName = (String) ((DefaultTableModel)jTableFields.getModel()).getValueAt(tableFieldsSelRow,0);
			RemoveField(fieldName);
			// Remove field from panel
			((DefaultTableModel)jTableFields.getModel()).removeRow(tableFieldsSelRow);
			jButtonDeleteField.setEnabled(((DefaultTableModel)jTableFields.getModel()).getRowCount()>=1);
			// The button always ends disabled after a delete; selecting another row re-enables it
			// through valueChanged.
			jButtonDeleteField.setEnabled(false);
		}
		
		if (actionCommand.equalsIgnoreCase("Disk_Location")) {
			// An empty string is stored when the folder chooser is cancelled, and
			// getLayerDefinition passes it on as the disk folder.
			LayerDiskLocation= getLayerDiskLocation();
		}
	}
	
	
	/**
	 * Set Mandatory Fields
	 */
	@SuppressWarnings("unused")
	private void setMandatoryFields() {
	}
	
	/**
	 * Set Geometry fields
	 */
	@SuppressWarnings("unused")
	private void setGeometryField() {
		// Row 0 is replaced whatever it holds by a SHAPE row typed with the selected radio
		// button's command, for example SHAPE with Polygon when the default selection is in place.
		if(((DefaultTableModel)jTableFields.getModel()).getRowCount() > 0){
			((DefaultTableModel)jTableFields.getModel()).removeRow(0);
		}
		(( DefaultTableModel )jTableFields.getModel()).insertRow(0, new Object[]
		           			        { "SHAPE", jButtonGroupLayerType.getSelection().getActionCommand() });
	}
	
	/**
	 * To Add New fields
	 * @param fieldName
	 * @param fieldType
	 */
	private void addField(String fieldName, String fieldType) {
		(( DefaultTableModel )jTableFields.getModel()).addRow(new Object[]
		           			        { fieldName, fieldType });
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		// Forwarded from keyReleased because by then the text field already contains the typed or
		// deleted character, so the enable test sees the current text.
		keyTyped(e);
	}
	
	/**
	 * Keyboard Event Handler
	 * 
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		// Components are told apart by the names their getters set, ignoring case; the buttons are
		// enabled exactly when the matching field is non-empty.
		if (e.getComponent().getName().equalsIgnoreCase("jTextFieldName")){
			jButtonAddField.setEnabled(!jTextFieldName.getText().equalsIgnoreCase(""));
		}
		if( e.getComponent().getName().equalsIgnoreCase("jTextFieldLayerName")){
			jButtonCreateLayer.setEnabled( !jTextFieldLayerName.getText().equalsIgnoreCase("") );
		}
	}
	
	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		// Intermediate events while a selection is still being adjusted are skipped; an empty
		// selection leaves the last stored row unchanged.
		if (arg0.getValueIsAdjusting ()) {
			return;
		}
		ListSelectionModel lsm = (ListSelectionModel)arg0.getSource ();
		if (!lsm.isSelectionEmpty ()) {
			tableFieldsSelRow = lsm.getMinSelectionIndex ();
			// Only a non-empty selection reaches this point, so the index is at least 0 and the
			// delete button is enabled.
			jButtonDeleteField.setEnabled(tableFieldsSelRow >= 0);
		}
	}
	
	/**
	 * Found duplicate field names in the table when adding a new field 
	 * @param testFieldName
	 * @return
	 */
	private boolean  FoundDuplicateFieldName(String testFieldName) {
		boolean found = false;
		DefaultTableModel tabModel = (DefaultTableModel) jTableFields.getModel(); 
		int rowCount = tabModel.getRowCount();
		for(int i=0; i<rowCount; i++) {
			// Scans column 0 ignoring case and stops at the first match, so easting counts as a
			// duplicate of Easting; an empty table returns false.
			found = testFieldName.equalsIgnoreCase((String) tabModel.getValueAt(i, 0)); 
			if(found) break;
		}
		return found;
	}
	
	private JButton getJButtonLocation() {
		if (jButtonLocation == null) {
			try {
				jButtonLocation = new JButton();
				jButtonLocation.setBounds(new Rectangle(10, 283, 105, 23));
				jButtonLocation.setText("Disk Location");
				jButtonLocation.setActionCommand("Disk_Location");
				jButtonLocation.setName("jButtonLocation");
				// Its Disk_Location command makes actionPerformed open the folder chooser and
				// store the chosen path in LayerDiskLocation.
				jButtonLocation.addActionListener(this);
			} catch (java.lang.Throwable e) {
				// :nop:
			}
		}
		return jButtonLocation;
	}
	
	/**
	 * Get the vector layer disk location
	 * 
	 * @return diskLocation
	 */
	private String getLayerDiskLocation() {
		String diskLocation = "";
		JFileChooser fc = new JFileChooser();
		// Only directories can be picked; the method returns the chosen folder's absolute path, or
		// an empty string when the dialog is cancelled or closed.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int result = fc.showOpenDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			diskLocation = fc.getSelectedFile().getAbsolutePath();
		}
		return diskLocation;
	}
	
	
	
	/**
	 * Get the fields description defined by the user
	 * 
	 * @return the layer definition
	 */
	public LayerDefinition getLayerDefinition() {
		// Builds a fresh definition on each call from the current table rows, in row order; the
		// CRS is always WGS84 and the folder stays empty until Disk_Location has been used.
		LayerDefinition layerDef = new LayerDefinition();
		layerDef.setLayerName(getJTextFieldLayerName().getText());
		layerDef.setLayerDiskFolder(LayerDiskLocation);
		layerDef.setLayerCRS(DefaultGeographicCRS.WGS84);
		int rowCount = ((DefaultTableModel)jTableFields.getModel()).getRowCount();
		for (int i=0; i< rowCount; i++) {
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
	 * Clear the data
	 */
	public void resetValues() {
		// Only the create button is reset; the table rows and the builder keep their contents.
		getJButtonCreateLayer().setEnabled(false);
	}
	
	/**
	 * Assign the layer that its fields will be edited
	 * 
	 * @param layerFeatureType
	 */
	public void setLayerFeatureType(SimpleFeatureType layerFeatureType) {
		layerOldFeatureType = layerFeatureType;
		// The geometry binding's simple class name picks the controls: points get coordinates,
		// lines get length, polygons get area and length; any other name leaves the controls as
		// they were.
		String clsName = layerOldFeatureType.getGeometryDescriptor().getType().getBinding().getSimpleName();
		if(clsName.equalsIgnoreCase("Point") || clsName.equalsIgnoreCase("MultiPoint")) {
			jButtonAddCoordinates.setEnabled(true);
			jButtonAddArea.setEnabled(false);
			labelCBoxUnitsArea.setEnabled(false);
			jButtonAddLength.setEnabled(false);
			labelCBoxUnitsLength.setEnabled(false);
		}
		
		if(clsName.equalsIgnoreCase("LineString") || clsName.equalsIgnoreCase("MultiLineString")) {
			jButtonAddCoordinates.setEnabled(false);
			jButtonAddArea.setEnabled(false);
			labelCBoxUnitsArea.setEnabled(false);
			jButtonAddLength.setEnabled(true);
			labelCBoxUnitsLength.setEnabled(true);
			
		}
		
		// Polygons enable both area and length, since both can be derived from a polygon geometry;
		// coordinates stay off.
		if(clsName.equalsIgnoreCase("Polygon") || clsName.equalsIgnoreCase("MultiPolygon")) {
			jButtonAddCoordinates.setEnabled(false);
			jButtonAddArea.setEnabled(true);
			labelCBoxUnitsArea.setEnabled(true);
			jButtonAddLength.setEnabled(true);
			labelCBoxUnitsLength.setEnabled(true);
		}
	}
	
	/**
	 * Get the type layer which its fields will be edited
	 * 
	 * @return the current layer being edited
	 */
	SimpleFeatureType getLayerFeatureType() {
		// Returns the type stored by setLayerFeatureType, or null before that method has been
		// called.
		return layerOldFeatureType;
	}
	
	/**
	 * Create a new field in a type of an attribute
	 * 
	 * @param fieldName the field name
	 * @param fieldType the field type
	 */
	void CreateNewField(String fieldName, String fieldType) {
		// Maps the label strings to Java classes ignoring case; Integer, Long integer and Long all
		// become Long, and a string matching none leaves the class null and passes it on as null.
		Class<?> fieldTypeCls = null;
		
		if (fieldType.equalsIgnoreCase("String")) {
			fieldTypeCls = String.class;
		}
		
		if (fieldType.equalsIgnoreCase("Calendar date")) {
			fieldTypeCls = Date.class;
		}
		
		if (fieldType.equalsIgnoreCase("Integer")) {
			fieldTypeCls = Long.class;
		}
		
		if (fieldType.equalsIgnoreCase("Long integer")) {
			fieldTypeCls = Long.class;
		}
		
		if (fieldType.equalsIgnoreCase("Long")) {
			fieldTypeCls = Long.class;
		}
		
		if (fieldType.equalsIgnoreCase("Float")) {
			fieldTypeCls = Float.class;
		}
		
		if (fieldType.equalsIgnoreCase("Double")) {
			fieldTypeCls = Double.class;
		}
		// Only the builder changes here; each caller in actionPerformed adds the matching table
		// row through addField right after.
		layerNewFeatureTypeBuilder.add(fieldName, fieldTypeCls);
	}
	
	
	/**
	 * Fill the field list according to the information in the source layer
	 * 
	 */
	public void FillFieldList() {
		if (layerOldFeatureType != null) {
			// Seeds the builder from the old type, geometry attribute included, so later adds and
			// removes edit a copy of the existing schema; with no type set the method does
			// nothing.
			layerNewFeatureTypeBuilder.init(layerOldFeatureType);
			int attrCount = layerOldFeatureType.getAttributeCount();
			List<AttributeDescriptor> listaAttr = layerOldFeatureType.getAttributeDescriptors();
			for(int i=0; i< attrCount; i++){
				// Geometry attributes stay in the builder but are kept out of the table, so they
				// can be neither seen nor deleted here; the type column shows the binding's simple
				// class name, such as String or Double.
				if(!(listaAttr.get(i) instanceof GeometryDescriptor)){
					String attrName = listaAttr.get(i).getLocalName();
					String attrClass = listaAttr.get(i).getType().getBinding().getSimpleName();
					addField(attrName, attrClass);
				}
			}
		}
	}
	
	
	/**
	 * Remove a field by name
	 * 
	 * @param fieldName the field name
	 */
	void RemoveField(String fieldName) {
		// The name comes from the table row, which holds the name the attribute was added under,
		// so the builder lookup sees the same string.
		layerNewFeatureTypeBuilder.remove(fieldName);
	}
	
	/**
	 * Returns the layer new feature type builder
	 * @return the layer new feature type builder
	 */
	public SimpleFeatureTypeBuilder  getLayerNewFeatureTypeBuilder() {
		// Returns the live builder rather than a copy, so the caller sees every add and delete
		// made so far and can build the new type from it.
		return layerNewFeatureTypeBuilder;
	}
}
