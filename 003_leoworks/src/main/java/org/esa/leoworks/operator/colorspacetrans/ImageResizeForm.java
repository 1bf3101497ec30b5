/*
 * Lets the user pick one file, loads it as a product, and shows its first band in two side-by-side
 * viewers. Two sliders set the x and y scale in percent through stateChanged, which writes them
 * into shared fields, and a combo box picks the resampling method. Pressing the button rescales
 * every band with JAI using those fields, puts the first result in the right viewer and adds a new
 * product holding all scaled bands to VISAT. All setup runs from the constructor, so a cancelled
 * file choice or a failed load returns before any widget is built.
 */
package org.esa.leoworks.operator.colorspacetrans;

import com.sun.media.jai.widget.DisplayJAI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileNotFoundException;

import javax.media.jai.InterpolationBicubic;
import javax.media.jai.InterpolationBilinear;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.esa.beam.framework.dataio.ProductIO;
import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.visat.VisatApp;

@SuppressWarnings("all")
public class ImageResizeForm extends JFrame implements ChangeListener{
	/**
	 * Hold the raw slider value in percent (1 to 100), not a fraction. They start at 20, as the
	 * sliders do.
	 */
	private float scalex = 20.0f;
	private float scaley = 20.0f;
	/**
	 * Translation in pixels handed to the Scale operation; nothing in this class changes dx or dy
	 * from 0.
	 */
	private float dx = 0.0f;
	private float dy = 0.0f;
	/**
	 * Index of the resampling method; each button press overwrites it from the combo box before
	 * reading it.
	 */
	private int resMetIndex = 1;
	/**
	 * Written on each loop pass in the button handler, so after the loop it holds the last band's
	 * scaled image.
	 */
	private PlanarImage outBand;
	/**
	 * Set once in initialize and read by the button handler through the effectively final copy
	 * made further down.
	 */
	private Product inProduct = null; 
	
	/**
	 * Blocks on the file dialog before the window is shown, because initialize asks for the file
	 * first.
	 */
	public ImageResizeForm(){
		initialize();
	}
	
	private void initialize(){
		this.setSize(500, 300);
        this.setTitle("Resize");
        File inFile = null;
		try {
			// getFile returns null when the dialog is cancelled or closed, and that aborts before
			// any panel is added.
			inFile = getFile("The image to resize");
	        if(inFile == null){
	            VisatApp.getApp().showErrorDialog("You did not choose a valid Image file. Process aborted");
	            return;
	        }
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
        try {
            System.out.println("Loading product: " + inFile.getAbsolutePath());
            // Any exception from reading shows the error dialog and returns, so the window is left
            // without widgets.
            inProduct = ProductIO.readProduct(inFile);
            System.out.println("Product loaded: " + inProduct.getName());
        } catch (Exception exception) {
            System.out.println("I/O error: " + exception.getMessage());
             VisatApp.getApp().showErrorDialog("Error loading `" + inFile.getAbsolutePath() +"` with the folowing error:\n" + exception.getMessage());
             exception.printStackTrace();
            return;
        }
        // Only the first band is previewed. Both viewers start on the same image, and the right
        // one is replaced on the first press.
        Band[] inBands = inProduct.getBands();
        PlanarImage inBand = inBands[0].getSourceImage();
        // First set up the original image
        JPanel imgPanel = new JPanel(new GridLayout(1, 2));
		DisplayJAI dj1 = new DisplayJAI(inBand);
		dj1.setPreferredSize(new java.awt.Dimension(200, 200));

		DisplayJAI dj2 = new DisplayJAI(inBand);
		dj2.setPreferredSize(new java.awt.Dimension(200, 200));

        // Scrollpanes for both images
		JScrollPane jsp1 = new JScrollPane(dj1);
		JScrollPane jsp2 = new JScrollPane(dj2);

        // Add images to panel
        imgPanel.add(jsp1);
		imgPanel.add(jsp2);
        add(imgPanel, BorderLayout.NORTH);
        // Put sliders in
        JPanel ctrPanel = new JPanel();
        
        // Range 0 to 100; stateChanged takes 0 as 1, the smallest scale.
        JSlider xScalePercent = new JSlider(JSlider.HORIZONTAL,0, 100, 20);
        xScalePercent.setName("xScalePercent");
        xScalePercent.addChangeListener(this);
        // Labels fall at 0, 20, 40, 60, 80 and 100, with minor ticks every 10.
        xScalePercent.setMajorTickSpacing(20);
        xScalePercent.setMinorTickSpacing(10);
        xScalePercent.setPaintTicks(true);
        xScalePercent.setPaintLabels(true);
        xScalePercent.setBorder(BorderFactory.createTitledBorder("X scale percentage"));
        ctrPanel.add(xScalePercent);

        JSlider yScalePercent = new JSlider(JSlider.HORIZONTAL,0, 100, 20);
        yScalePercent.setName("yScalePercent");
        yScalePercent.addChangeListener(this);
        yScalePercent.setMajorTickSpacing(20);
        yScalePercent.setMinorTickSpacing(10);
        yScalePercent.setPaintTicks(true);
        yScalePercent.setPaintLabels(true);
        yScalePercent.setBorder(BorderFactory.createTitledBorder("Y scale percentage"));
        ctrPanel.add(yScalePercent);

        // The order matters: the handler maps index 1 to bilinear, 2 to bicubic, 3 to block
        // average and any other index to nearest neighbour.
        String[] resampleMethods = {"Nearest Neighbour", "Bilinear Interpolation", "Cubic Interpolation", "Block Average"};
        JComboBox resMetList = new JComboBox(resampleMethods);
        resMetList.setSelectedIndex(0);
        ctrPanel.add(resMetList);
        resMetList.setBorder(BorderFactory.createTitledBorder("Resampling method"));
        
        JButton doItButton = new JButton("Do it");
        ctrPanel.add(doItButton);
        
        add(ctrPanel);
        // The anonymous listener reads this copy when it loops over the bands.
        Product finalInProduct = inProduct; 
        doItButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Every band is scaled by the slider percentages with the chosen method; Block
				// Average (index 3) takes the SubsampleAverage operation, which has no translation.
				resMetIndex = resMetList.getSelectedIndex();
				Product outProduct = null;
				for (Band band : finalInProduct.getBands()) {
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(band.getSourceImage());
					if (resMetIndex == 3) {
						// SubsampleAverage takes double factors with no interpolation or
						// translation argument; a slider at 20 gives 20/100 = 0.2.
						pb.add((double) scalex / 100);
						pb.add((double) scaley / 100);
					} else {
						// Scale takes float factors, then float translations, then the
						// interpolation. For example, 20.0f/100 = 0.2f shrinks a 1000-pixel-wide
						// band to about 200 pixels.
						pb.add(scalex / 100);
						pb.add(scaley / 100);
						pb.add(dx);
						pb.add(dy);
						// The 2 passed to InterpolationBicubic is its subsample precision in bits.
						pb.add(resMetIndex == 1 ? new InterpolationBilinear()
								: resMetIndex == 2 ? new InterpolationBicubic(2) : new InterpolationNearest());
					}
					outBand = JAI.create(resMetIndex == 3 ? "SubsampleAverage" : "Scale", pb);
					// The product size comes from the first band's result, and only that result
					// goes to the right viewer. Later bands are added at their own scaled size.
					if (outProduct == null) {
						outProduct = new Product(finalInProduct.getName() + "_resized", finalInProduct.getProductType(),
								outBand.getWidth(), outBand.getHeight());
						dj2.set(outBand);
					}
					Band outBandNode = new Band(band.getName(), band.getDataType(), outBand.getWidth(), outBand.getHeight());
					outBandNode.setSourceImage(outBand);
					outProduct.addBand(outBandNode);
				}
				// Each press adds another new product, so pressing twice gives two resized
				// products.
				VisatApp.getApp().addProduct(outProduct);
			}
        });
	}

	/**
	 * Returns null for any outcome other than approve. The dialog has no parent window.
	 */
	private static File getFile(String title) throws FileNotFoundException {
		 JFileChooser chooser = new JFileChooser();
		 chooser.setDialogTitle(title);
		 int returnVal = chooser.showOpenDialog(null);
		 if (returnVal != JFileChooser.APPROVE_OPTION) {
		   return null;
		 }
		 File file = chooser.getSelectedFile();
         return file;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Both sliders share this listener and are told apart by the names set in initialize.
		JSlider source = (JSlider) e.getSource(); 
		// Only the settled value after a drag is stored. A value of 0 becomes 1, so a scale factor
		// of 0 never reaches the handler.
		if (!source.getValueIsAdjusting()) { 
	        if ("xScalePercent".equals(source.getName())){
	        	scalex = (float) Math.max(1, source.getValue());
	        }
	        if ("yScalePercent".equals(source.getName())){
	        	scaley = (float) Math.max(1, source.getValue());
	        }
		}
		System.err.println(scalex);
		System.err.println(scaley);
	}
	
}
