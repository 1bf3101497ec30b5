/*
 * Swing window that shows a layer's attributes in a scrolling table, with a row of
 * record-navigation buttons, a go-to-record field, a record-count label, a find button and, on a
 * second row, an apply button, all placed at fixed pixel positions. Either constructor calls
 * initialize, which sizes the frame and installs the content pane built by getJContentPane. That
 * method calls each component getter once; every getter creates its component on the first call
 * and returns the same instance afterwards. The layer is only stored and returned here, through a
 * constructor argument or the setter.
 */
package org.esa.leoworks.toolviews.vector.process;

import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.geotools.map.MapLayer;

public class LayerAttributeEditUI extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JScrollPane jScrollPaneAttributeTable = null;

	private JTable jAttributeTable = null;

	private JButton jButtonFirstRecord = null;

	private JButton jButtonLastRecord = null;

	private JButton jButtonPrevRecord = null;

	private JButton jButtonNextRecord = null;

	private JTextField jTextFieldRecordNumber = null;

	private JButton jButtonGoToRecordNumber = null;

	private JLabel jLabelTotalRecNo = null;

	private JButton jButtonViewByQuery = null;

	private JButton jButtonApplyChanges = null;

	/**
	 * Layer the window is opened for; the no-argument constructor leaves it null, and in this
	 * class only getLayer reads it.
	 */
	MapLayer layer;

	/**
	 * @return the layer
	 */
	public MapLayer getLayer() {
		return layer;
	}

	/**
	 * @param layer
	 *            the layer to set
	 */
	public void setLayer(MapLayer layer) {
		this.layer = layer;
	}

	/**
	 * This is the default constructor
	 */
	public LayerAttributeEditUI() {
		super();
		initialize();
	}

	/**
	 * Stores the layer, then builds the same components as the default constructor; the superclass
	 * constructor runs implicitly.
	 */
	public LayerAttributeEditUI(MapLayer mapLayer) {
		this.layer = mapLayer;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// 631 by 582 leaves room around the 594 by 476 table pane at (15,15) and the two control
		// rows at y=499 and y=526, whose bottom edge is 526+19=545, plus the frame borders.
		this.setSize(631, 582);
		// Closing the window disposes it without exiting the application, so each window opened
		// this way frees its own resources when closed.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setName("LayerAttributeEditUI");
		this.setContentPane(getJContentPane());
		this.setTitle("Attributes");
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Building the panel only while the field is null keeps repeated calls from adding the
		// components a second time.
		if (jContentPane == null) {
			// The label is created inline, not through a lazy getter; its bounds start at x=380,
			// just right of the record-number field, which ends at x=376.
			jLabelTotalRecNo = new JLabel();
			jLabelTotalRecNo.setBounds(new Rectangle(380, 499, 145, 19));
			jLabelTotalRecNo.setName("jLabelTotalRecNo");
			jLabelTotalRecNo.setToolTipText("");
			jLabelTotalRecNo.setText(" from            ");
			jContentPane = new JPanel();
			// With a null layout each component's setBounds is its final size and place, so
			// resizing the frame neither moves nor stretches anything.
			jContentPane.setLayout(null);
			jContentPane.add(getJScrollPaneAttributeTable(), null);
			// On screen the row runs left to right: << at 16, < at 69, > at 122, >> at 170, then
			// Go to:, the number field, the count label and Find..., which ends at x=608, in line
			// with the table's right edge at 609.
			jContentPane.add(getJButtonFirstRecord(), null);
			jContentPane.add(getJButtonLastRecord(), null);
			jContentPane.add(getJButtonPrevRecord(), null);
			jContentPane.add(getJButtonNextRecord(), null);
			jContentPane.add(getJTextFieldRecordNumber(), null);
			jContentPane.add(getJButtonGoToRecordNumber(), null);
			jContentPane.add(jLabelTotalRecNo, null);
			jContentPane.add(getJButtonViewByQuery(), null);
			jContentPane.add(getJButtonApplyChanges(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jScrollPaneAttributeTable
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneAttributeTable() {
		if (jScrollPaneAttributeTable == null) {
			try {
				jScrollPaneAttributeTable = new JScrollPane();
				jScrollPaneAttributeTable.setBounds(new Rectangle(15, 15, 594,
						476));
				// Making the table the viewport view lets the JTable put its column header in the
				// scroll pane's header area when it is added.
				jScrollPaneAttributeTable.setViewportView(getJAttributeTable());
			} catch (Throwable e) {
			}
		}
		return jScrollPaneAttributeTable;
	}

	/**
	 * This method initializes jAttributeTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJAttributeTable() {
		if (jAttributeTable == null) {
			try {
				// The no-argument JTable starts with an empty default model, so it shows no rows
				// or columns until another model is set.
				jAttributeTable = new JTable();
			} catch (Throwable e) {
			}
		}
		return jAttributeTable;
	}

	/**
	 * This method initializes jButtonFirstRecord
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonFirstRecord() {
		if (jButtonFirstRecord == null) {
			try {
				jButtonFirstRecord = new JButton();
				jButtonFirstRecord.setBounds(new Rectangle(16, 499, 52, 19));
				jButtonFirstRecord.setName("jButtonFirstRecord");
				jButtonFirstRecord.setText("<<");
				// An ActionListener gets this command string, not the "<<" label, from
				// getActionCommand, so handlers can tell the navigation buttons apart by
				// FirstRecord, PrevRecord, NextRecord and LastRecord.
				jButtonFirstRecord.setActionCommand("FirstRecord");
				// VK_UNDEFINED as the mnemonic means the button has no Alt-key shortcut.
				jButtonFirstRecord
						.setMnemonic(java.awt.event.KeyEvent.VK_UNDEFINED);
			} catch (Throwable e) {
			}
		}
		return jButtonFirstRecord;
	}

	/**
	 * This method initializes jButtonLastRecord
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonLastRecord() {
		if (jButtonLastRecord == null) {
			try {
				jButtonLastRecord = new JButton();
				jButtonLastRecord.setBounds(new Rectangle(170, 499, 52, 19));
				jButtonLastRecord.setText(">>");
				jButtonLastRecord.setActionCommand("LastRecord");
				jButtonLastRecord.setName("jButtonLastRecord");
			} catch (Throwable e) {
			}
		}
		return jButtonLastRecord;
	}

	/**
	 * This method initializes jButtonPrevRecord
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonPrevRecord() {
		if (jButtonPrevRecord == null) {
			try {
				jButtonPrevRecord = new JButton();
				jButtonPrevRecord.setBounds(new Rectangle(69, 499, 48, 19));
				jButtonPrevRecord
						.setMnemonic(java.awt.event.KeyEvent.VK_UNDEFINED);
				jButtonPrevRecord.setText("<");
				jButtonPrevRecord.setActionCommand("PrevRecord");
				jButtonPrevRecord.setName("jButtonPrevRecord");
			} catch (Throwable e) {
			}
		}
		return jButtonPrevRecord;
	}

	/**
	 * This method initializes jButtonNextRecord
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonNextRecord() {
		if (jButtonNextRecord == null) {
			try {
				jButtonNextRecord = new JButton();
				jButtonNextRecord.setBounds(new Rectangle(122, 499, 48, 19));
				jButtonNextRecord.setText(">");
				jButtonNextRecord.setActionCommand("NextRecord");
				jButtonNextRecord.setName("jButtonNextRecord");
			} catch (Throwable e) {
			}
		}
		return jButtonNextRecord;
	}

	/**
	 * This method initializes jTextFieldRecordNumber
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldRecordNumber() {
		if (jTextFieldRecordNumber == null) {
			try {
				jTextFieldRecordNumber = new JTextField();
				// The field is 67 pixels wide and fills the gap between the Go to: button, which
				// ends at x=305, and the count label.
				jTextFieldRecordNumber.setBounds(new Rectangle(309, 499, 67, 19));
				jTextFieldRecordNumber.setName("jTextFieldRecordNumber");
			} catch (Throwable e) {
			}
		}
		return jTextFieldRecordNumber;
	}

	/**
	 * This method initializes jButtonGoToRecordNumber
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonGoToRecordNumber() {
		if (jButtonGoToRecordNumber == null) {
			try {
				jButtonGoToRecordNumber = new JButton();
				jButtonGoToRecordNumber.setBounds(new Rectangle(234, 499, 71, 19));
				jButtonGoToRecordNumber.setText("Go to:");
				jButtonGoToRecordNumber.setActionCommand("GoToRec");
				jButtonGoToRecordNumber.setName("jButtonGoToRecordNumber");
			} catch (Throwable e) {
			}
		}
		return jButtonGoToRecordNumber;
	}

	/**
	 * This method initializes jButtonViewByQuery
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonViewByQuery() {
		if (jButtonViewByQuery == null) {
			try {
				jButtonViewByQuery = new JButton();
				jButtonViewByQuery.setBounds(new Rectangle(529, 499, 79, 19));
				jButtonViewByQuery.setText("Find...");
				// The command SelectCQL differs from the visible text Find..., so handlers must
				// match on the command, not the label.
				jButtonViewByQuery.setActionCommand("SelectCQL");
				jButtonViewByQuery.setName("jButtonViewByQuery");
			} catch (Throwable e) {
			}
		}
		return jButtonViewByQuery;
	}

	/**
	 * This method initializes jButtonApplyChanges
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonApplyChanges() {
		if (jButtonApplyChanges == null) {
			try {
				jButtonApplyChanges = new JButton();
				// Apply sits alone on the second row at y=526; no action command is set, so
				// getActionCommand returns its text, Apply.
				jButtonApplyChanges.setBounds(new Rectangle(16, 526, 102, 19));
				jButtonApplyChanges
						.setMnemonic(java.awt.event.KeyEvent.VK_UNDEFINED);
				jButtonApplyChanges.setText("Apply");
				jButtonApplyChanges.setName("jButtonApplyChanges");
			} catch (Throwable e) {
			}
		}
		return jButtonApplyChanges;
	}

} // @jve:decl-index=0:visual-constraint="10,10"
