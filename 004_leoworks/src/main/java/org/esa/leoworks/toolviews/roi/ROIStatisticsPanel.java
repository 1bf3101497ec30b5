/*
 * Keeps a JTable of per-band statistics for a product in a scroll pane; columns 1 to 5 of each
 * band row hold minimum, maximum, mean, standard deviation and sample count. Callers either write
 * cells directly through setValueAt or pick an ROI with setRoi. setRoi makes fillInfo compute the
 * values with Stx over the mask of the chosen vector data node. Changing the product installs a
 * new table model and resets the ROI to -1, which blanks the cells.
 */
package org.esa.leoworks.toolviews.roi;

import com.bc.ceres.core.ProgressMonitor;

import java.awt.BorderLayout;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.esa.beam.framework.datamodel.Mask;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.Stx;
import org.esa.beam.framework.datamodel.VectorDataNode;
import org.esa.leoworks.ldat.actions.CreateTFDataNodeAction;

public class ROIStatisticsPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Position among the TF_ANNOTATION vector nodes only, not among all nodes; -1 means no ROI is
	 * selected.
	 */
	int roi_index;
	JTable table;
	Product product;
	/**
	 * The count that mustValidate compares the product's vector node count against.
	 */
	int lastNodeCount = 0;

	// ROI(0) or MASK(1)
	private int type;

	public ROIStatisticsPanel(int roi_idx, Product prod, int roiOrMask)
	{
		this.roi_index = roi_idx;
		this.product = prod;
		this.type = roiOrMask;
		setLayout(new BorderLayout());
		createContents();
	}

	/**
	 * When a product is present, each band row shows "n/a" in columns 1 to 5 until values are
	 * filled in.
	 */
	private void createContents()
	{
		ROIStatisticsTableModel model = new ROIStatisticsTableModel(this.product);
		if (this.product != null)
		{
			int bandCount = this.product.getNumBands();
			for (int b = 0; b < bandCount; b++)
			{
				model.setValueAt("n/a", b, 1);
				model.setValueAt("n/a", b, 2);
				model.setValueAt("n/a", b, 3);
				model.setValueAt("n/a", b, 4);
				model.setValueAt("n/a", b, 5);
			}
		}

		this.table = new JTable(model);

		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		add(new JScrollPane(this.table), BorderLayout.CENTER);
	}

	public boolean mustValidate()
	{
		return this.product.getVectorDataGroup().getNodeCount() != this.lastNodeCount;
	}

	/**
	 * For type 0, r ends at the roi_index-th TF_ANNOTATION node. With nodes TF, other, TF and
	 * roi_index 1, count goes 0 then 1 and r is 2. If no node matches, returns without touching
	 * the table; other types only revalidate it.
	 */
	public void fillInfo()
	{
		if ((this.product == null) || (this.roi_index == -1))
		{
			emptyTable();
			return;
		}
		Mask roi;
		ROIStatisticsTableModel model = (ROIStatisticsTableModel) this.table.getModel();
		if (this.type == 0)
		{
			int count = -1;
			boolean found = false;
			int r;
			for (r = 0; r < this.product.getVectorDataGroup().getNodeCount(); r++)
			{

				boolean isROI = ((VectorDataNode) this.product.getVectorDataGroup().get(r)).getCollectionType()
						.equals(CreateTFDataNodeAction.TF_ANNOTATION);
				if (isROI)
				{
					count++;
					if (count == this.roi_index)
					{
						found = true;
						break;
					}
				}
			}
			if (!found)
			{
				return;
			}

			// Takes the mask of the same name as the vector node at r.
			roi = (Mask) this.product.getMaskGroup().get(this.product.getVectorDataGroup().get(r).getName());

			int bandCount = this.product.getNumBands();
			for (int b = 0; b < bandCount; b++)
			{
				// Stx computes over band b restricted to the ROI mask; its sample count fills
				// column 5.
				Stx stx = Stx.create(this.product.getBandAt(b), roi, ProgressMonitor.NULL);
				DecimalFormat threeDecimals = new DecimalFormat("0.000");
				DecimalFormat noDecimals = new DecimalFormat("0");
				model.setValueAt(noDecimals.format(stx.getMin()), b, 1);
				model.setValueAt(noDecimals.format(stx.getMax()), b, 2);
				model.setValueAt(threeDecimals.format(stx.getMean()), b, 3);
				model.setValueAt(threeDecimals.format(stx.getStandardDeviation()), b, 4);
				model.setValueAt(stx.getSampleCount(), b, 5);
			}
		}

		this.table.validate();
	}

	public void setValueAt(String val, int row, int col)
	{
		ROIStatisticsTableModel model = (ROIStatisticsTableModel) this.table.getModel();
		model.setValueAt(val, row, col);
	}

	public void emptyTable()
	{
		if (this.product != null)
		{
			int bandCount = this.product.getNumBands();
			ROIStatisticsTableModel model = (ROIStatisticsTableModel) this.table.getModel();
			for (int b = 0; b < bandCount; b++)
			{
				model.setValueAt("", b, 1);
				model.setValueAt("", b, 2);
				model.setValueAt("", b, 3);
				model.setValueAt("", b, 4);
				model.setValueAt("", b, 5);
			}
			this.table.validate();
		}
	}

	public Product getProduct()
	{
		return this.product;
	}

	/**
	 * First removes the old model's node listener from the old product. For the same product,
	 * installs a fresh model and fills nothing. For a new product, installs a new model, then
	 * setRoi(-1) blanks every band row.
	 */
	public void setProduct(Product prod)
	{
		if (this.product != null)
			this.product.removeProductNodeListener(((ROIStatisticsTableModel) this.table.getModel()).productNodeListener);
		if (this.product == prod)
		{
			this.table.setModel(new ROIStatisticsTableModel(prod));
			return;
		}

		this.product = prod;
		ROIStatisticsTableModel model = new ROIStatisticsTableModel(this.product);
		this.table.setModel(model);
		repaint();
		setRoi(-1);
	}

	public void setRoi(int roi_idx)
	{
		this.roi_index = roi_idx;
		fillInfo();
		repaint();
	}

	/**
	 * table is null until createContents has run, hence the guard; after that, each repaint also
	 * revalidates the table.
	 */
	public void repaint()
	{
		super.repaint();
		if (this.table != null)
			this.table.validate();
	}
}
