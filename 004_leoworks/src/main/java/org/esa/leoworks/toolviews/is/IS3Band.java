/*
 * Builds an interactive stretching panel for a three-band RGB scene view, where each channel has
 * an editable "Original" histogram editor beside a "Displayed" editor, plus a column of zoom,
 * stretch and matching buttons. An edit in an Original editor fires a model change or an update
 * request. Either one records that editor as the source and calls update(), which applies only
 * while the auto-apply box is ticked; otherwise Apply or Ok calls updateLocal(). updateLocal()
 * copies slider samples, channel points, gamma and histogram settings into the view's image info
 * and redraws the view. reset() and reset_defaul() rebuild the editable models from a copy of the
 * view's image info taken at construction.
 */
package org.esa.leoworks.toolviews.is;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.esa.beam.framework.datamodel.ImageInfo;
import org.esa.beam.framework.datamodel.ProductData;
import org.esa.beam.framework.datamodel.RasterDataNode;
import org.esa.beam.framework.ui.ImageInfoEditor;
import org.esa.beam.framework.ui.ImageInfoEditorModel;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.visat.VisatApp;

public class IS3Band  extends ISGraphicUI{

	 /**
	  * Editable per-channel editors and their models, indexed 0 to 2 in the order of
	  * view.getRasters().
	  */
	 ImageInfoEditor[] controller = new ImageInfoEditor[3];
	    ImageInfoEditorModel[] controllerModel = new ModelRGB[3];
	   
	    /**
	     * Per-channel editors that mirror the applied state; updateLocal() writes into their
	     * models, and slider drawing is turned off for them.
	     */
	    ImageInfoEditor[] processed = new ImageInfoEditor[3];
	    ImageInfoEditorModel[] processedModel = new ModelRGB[3];
	    
	    ProductSceneView	view;
		/**
		 * The editable editor that changed last. updateLocal() uses it to pick the target and to
		 * read the histogram matching, gradation-curve flag and title addition it spreads to all
		 * channels. While it is null, updateLocal() only schedules a view repaint.
		 */
		ImageInfoEditor sourceController=null;
		ImageInfoEditor targetController=null;
		JCheckBox autoApply= new JCheckBox();
        JButton apply= new JButton("Apply");
        JButton reset= new JButton("Reset");
        JButton ok= new JButton("Ok");
       /**
        * Snapshot of the view's image info at construction; both resets build each model from a
        * fresh deep copy of it, so repeated resets start from the same state.
        */
       ImageInfo originalImageInfo;
	   ImageInfo[] originalImageInfos = new ImageInfo[3];
	   InteractiveStretchingToolView parent;
	
	    
	   
	    /**
	     * Needs a view with at least three rasters, since it reads getRasters()[0..2] and the
	     * statistics of each.
	     */
	    public IS3Band(InteractiveStretchingToolView parent, ProductSceneView view ) {

	        this.view = view;
	        this.parent=parent;
	        ImageInfo imageInfo = view.getImageInfo();
	        originalImageInfo=imageInfo.createDeepCopy();
	        for (int i = 0; i < 3; i++) {

	        	RasterDataNode raster=view.getRasters()[i];

		         // Each model gets its own deep copy, so slider edits stay out of the view's image
		         // info until updateLocal() writes them.
		         controllerModel[i]= new ModelRGB(imageInfo.createDeepCopy(), i);
		          originalImageInfos[i]=raster.getImageInfo().createDeepCopy();
		         
		         controllerModel[i].setDisplayProperties(raster.getName(), raster.getUnit(), raster.getStx(), raster);
		         // The histogram view range comes from the raster's statistics min and max, passed
		         // through ProductData's default bounds for its data type.
		         controllerModel[i].setMinHistogramViewSample(ProductData.getDefaultMin(raster.getDataType(),
                         raster.getStx().getMin()));
		         controllerModel[i].setMaxHistogramViewSample(ProductData.getDefaultMax(raster.getDataType(),
                         raster.getStx().getMax()));
		         
		         controller[i] = new ImageInfoEditor("Original", raster, false);
		         controller[i].setModel(controllerModel[i]);
		         controller[i].setTitle("Original :" + raster.getName());
		         
		         final int iFinal = i;
		         // Runs later on the Swing event thread, after the constructor returns; reset()
		         // then runs once per channel, and each run rebuilds all three models from the
		         // snapshot.
		         SwingUtilities.invokeLater(new Runnable() {
		                public void run() {
		                	controller[iFinal].compute100Percent();
		                    reset();
		                }
		            });
		         
		         controllerModel[i].addChangeListener(new ApplyEnablerCL(controller[i]));
		         
		         // The Displayed model starts from a copy of the editable model's image info, so
		         // both begin with the same sliders.
		         processedModel[i]= new ModelRGB(controllerModel[i].getImageInfo().createDeepCopy(), i);
		         processedModel[i].setDisplayProperties(raster.getName(), raster.getUnit(), raster.getStx(), raster);
		         processedModel[i].setMinHistogramViewSample(ProductData.getDefaultMin(raster.getDataType(), raster.getStx().getMin()));
		         processedModel[i].setMaxHistogramViewSample(ProductData.getDefaultMax(raster.getDataType(),raster.getStx().getMax()));
		         
		         processed[i] = new ImageInfoEditor("Displayed", raster, true);
		         processed[i].setModel(processedModel[i]);
		         processed[i].setTitle("Displayed :" + raster.getName());
		         processed[i].setDrawSlidersEnabled(false);
	         
		         
		         // Captured for the anonymous listener; it is the editable editor, so an update
		         // request marks that editor as the source.
		         final ImageInfoEditor temporaryProcessed= controller[i];
	          
		         controller[i].addListener(
	            		 new ActionListener() {
	            			  
						@Override
						public void actionPerformed(ActionEvent e)
	            			  {
								// Only update requests are handled; any other event from the
								// editor is ignored.
								if (e.getID() == ImageInfoEditor.UPDATE_COMPONENT_REQUEST){
									setSourceImageInfoEditor(temporaryProcessed);
								    update();
	            			   }
	            			  }
	            		 }
	            	 );   
	        }

	    }
	 
	    public String getTitle(){
	    	return view.getName();
	    }
	 

	
	
	
	private void setSourceImageInfoEditor(ImageInfoEditor sourceController){
		 
		this.sourceController= sourceController;
	}
	
	/**
	 * Builds the layout after construction and ends with update(), which changes the view only
	 * when auto-apply is ticked.
	 */
	public void createUI() {
		JPanel local= new JPanel(new GridBagLayout());
		 GridBagConstraints cbTitle= new GridBagConstraints();
		 cbTitle.gridx = 0;
		 // A large gridwidth lets the title span every column used below.
		 cbTitle.gridwidth = 1000;
		 cbTitle.gridy = 0;
		 cbTitle.fill = GridBagConstraints.HORIZONTAL;
		 cbTitle.anchor = GridBagConstraints.NORTH;
		 JLabel pLa= new JLabel();
		 pLa.setAlignmentX((float) 0.5);
		 pLa.setText(view.getName());
		 pLa.setFont((new Font("verdana", Font.BOLD, 18)));
		 local.add(pLa, cbTitle);
				        
		 
		 GridBagConstraints c = new GridBagConstraints();
		 c.anchor = GridBagConstraints.WEST;
			c.weighty = 1;
			c.weightx = 1.0d;
			c.fill = GridBagConstraints.BOTH;
	        // Bands use rows 2, 4 and 6, with a separator line below each in rows 3, 5 and 7. For
	        // example, i=2 puts channel 1's Original editor at column 0 and row 4, its Displayed
	        // editor at column 1, its buttons at column 2, and its line at row 5.
	        for (int i=1; i<4;i++){
	        	
					c.gridx = 0;
					c.gridy = i*2;
					c.gridwidth = 1;
					 local.add(controller[i-1], c);
					 
					 c.gridx = 1;
					 c.gridy = i*2;
					 c.gridwidth = 1;
					 local.add(processed[i-1], c);
					 
					 GridBagConstraints cb= new GridBagConstraints();
	    			 JPanel p= getToolButtons(controller[i-1]);
	    			 cb.gridx =2;
					 cb.gridy = i*2;
					 cb.gridwidth = 100;
					 cb.weightx = 0;
					 cb.anchor = GridBagConstraints.NORTH;
					 cb.fill = GridBagConstraints.VERTICAL;
					 local.add(p, cb);
					 
					 GridBagConstraints cbl= new GridBagConstraints();
					 cbl.gridx =0;
					 cbl.gridwidth = 1000;
					 cbl.gridy=i*2+1;
					 cbl.fill = GridBagConstraints.HORIZONTAL;
					 cbl.anchor= GridBagConstraints.WEST;
					 JPanel pL= new DrawLine();
					 pL.setAlignmentX(0);
					 local.add(pL, cbl);
		
	        }
	        JScrollPane scroll = new JScrollPane();
	        scroll.getViewport().add(local);
			
			setLayout(new BorderLayout()); 
			
			add(scroll, BorderLayout.CENTER);
		
		 JPanel options= new JPanel();
		 options.setLayout(new FlowLayout(FlowLayout.CENTER, 0,0));
		 options.add(autoApply);
		 autoApply.addItemListener(new ItemListener()
		  {
		   public void itemStateChanged(ItemEvent e)
		    {
		     // the apply button is only needed while auto apply is off
		     if( e.getStateChange()==ItemEvent.DESELECTED)
		     {
		    	 apply.setEnabled(true);
		     }
		     else
		     {
		    	 apply.setEnabled(false);
		     }
		    }
		  });
		 options.add(new JLabel("Auto apply modifications"));
		 options.add(apply);
		 apply.setToolTipText("Hit apply to update the image");
		 apply.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    	updateLocal();
			    	
			      }
			    }
			  );
		 reset.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    	reset_defaul();
			       
			      }
			    }
			  );
		 // Applies whatever the auto-apply state is, then hides the whole tool view.
		 ok.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    	updateLocal();
			    VisatApp.getApp().getPage().hideToolView(InteractiveStretchingToolView.ID);
		    	
			      }
			    }
			  );
		 options.add(ok);
		 options.add(reset);
		 add(options, BorderLayout.SOUTH);		
		
	    update();
	    
	    }
	
	
	/**
	 * Rebuilds each editable model from the snapshot, restores its histogram view range, clears
	 * the title addition and turns gradation curves back on in both editors, then applies the
	 * result. The Displayed models are kept and are overwritten by updateLocal().
	 */
	public void reset()
	{
		for (int i=0 ;i<3;i++)
        {
			RasterDataNode raster=view.getRasters()[i];
			controllerModel[i]= new ModelRGB(this.originalImageInfo.createDeepCopy(), i);
             
			controllerModel[i].setMinHistogramViewSample(ProductData.getDefaultMin(raster.getDataType(), raster.getStx().getMin()));
	        controllerModel[i].setMaxHistogramViewSample(ProductData.getDefaultMax(raster.getDataType(), raster.getStx().getMax()));

             controllerModel[i].setDisplayProperties(raster.getName(), raster.getUnit(), raster.getStx(), raster);
			controller[i].addToTitle("");
			controller[i].setModel(controllerModel[i]);
			controller[i].setDrawGradationCurve(true);
			processed[i].setDrawGradationCurve(true);
		}
			// Writes to the view only if a source editor has been recorded; otherwise it just
			// schedules a repaint.
			updateLocal();
			
	}
	

	
	
/**
 * Works like reset(), but does not set the histogram view range, trims the sliders to the outer
 * two and zooms each editor to its slider limits.
 */
public void reset_defaul()
    {
    for (int i=0 ;i<3;i++)
        {
        RasterDataNode raster=view.getRasters()[i];
        controllerModel[i]= new ModelRGB(this.originalImageInfo.createDeepCopy(), i); 

         controllerModel[i].setDisplayProperties(raster.getName(), raster.getUnit(), raster.getStx(), raster);
        controller[i].addToTitle("");
        controller[i].setModel(controllerModel[i]);
        controller[i].setDrawGradationCurve(true);
        processed[i].setDrawGradationCurve(true);
        // keep only the first and the last slider
        int max_slider= controller[i].getModel().getSliderCount();
        // Index 1 is removed on every pass because each removal shifts the later sliders down.
        // With 5 sliders the loop runs for j=1..3, removes three and leaves the first and last.
        if(max_slider>2)
             {for(int j=1;j<max_slider-1;j++)
                  controller[i].getModel().removeSlider(1);
             }
        

        controller[i].computeZoomInToSliderLimits2();
        }
      
         updateLocal();
		
     }
	
	
	/**
	 * Builds a button panel bound to one editor through its own ImageInfoEditorSupport, so each
	 * channel's buttons act only on that channel's editor.
	 */
	public JPanel getToolButtons(ImageInfoEditor iie) {
        ImageInfoEditorSupport imageInfoEditorSupport = new ImageInfoEditorSupport(parent, iie);
        
        AbstractButton[] list = new AbstractButton[]{
                imageInfoEditorSupport.zoomInVButton,
                imageInfoEditorSupport.zoomOutVButton,
                imageInfoEditorSupport.zoomInHButton,
                imageInfoEditorSupport.zoomOutHButton,
                imageInfoEditorSupport.autoStretch95Button,
                imageInfoEditorSupport.autoStretch100Button,
                imageInfoEditorSupport.histogramMatchingEQ,
                imageInfoEditorSupport.histogramMatchingNone,
                imageInfoEditorSupport.logScale,
        };

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTH;
       c.fill = GridBagConstraints.NONE;

        int perLine = 2;
        // Nine buttons go in two columns: index i goes to column i%2 and row i/2, so the last
        // button (i=8) lands at column 0, row 4.
        for (int i = 0; i < list.length; i++) {
            c.gridx = i % perLine;
            c.gridy = i / perLine;

            p.add(list[i], c);
        }
        // A filler label in row 5 spans both columns with weighty 1 and takes the spare height,
        // which pushes the help button down to row 6, column 1.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = c.gridy;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.gridy++;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weighty = 1.0;
        gbc.gridwidth = 2;
        p.add(new JLabel(" "), gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 0.0;
        gbc.gridwidth = 1;
        gbc.gridy++;
        gbc.gridx = 1;
        p.add(imageInfoEditorSupport.helpButton, gbc);
 
        return p;
    }
	
	 /**
	  * Synchronized on this panel, as update() is, so applies from listeners do not interleave.
	  */
	 public synchronized void updateLocal() {
		 boolean canRun=false;
		if(view !=null){
			RasterDataNode raster=null;
			int sourceIndex=0;
		    // Finds the channel the source editor belongs to and makes that channel's Displayed
		    // editor the target; if none matches, the target from an earlier call stays.
		    for (int i = 0; i < 3; i++) 
                  if(sourceController==controller[i])
                  {
                	  targetController=processed[i];
                	  raster=view.getRasters()[i];
                	  sourceIndex=i;
                  }
		    
		    ImageInfo masterImageInfo = view.getImageInfo();
		    
		    // Both must be set. Before the first edit the source is null and nothing is written to
		    // the view.
		    if(sourceController!=null && targetController!=null)
		                    {
		                    	// These three settings are read once from the source and then
		                    	// imposed on all three channels. For example, choosing
		                    	// equalization in the red editor switches green and blue to it
		                    	// too.
		                    	ImageInfo.HistogramMatching hMat=sourceController.getModel().getImageInfo().getHistogramMatching();
		                    	Boolean drawGradationCurve=sourceController.getDrawGradationCurve();
		                    	String addToTitle= sourceController.getToTitle();
		                    
		                    for (int i = 0; i < 3; i++) {
			                    	   
			                    	    raster=view.getRasters()[i];
		                                {
		                                   // When the slider counts differ, the whole point list
		                                   // is copied first, so the per-slider loop below indexes
		                                   // existing sliders in the Displayed model and in the
		                                   // view.
		                                   if(processed[i].getModel().getSliderCount()!=controller[i].getModel().getSliderCount())
		                                   {
		                                   processed[i].getModel().getImageInfo().getRgbChannelDef().setPoints(i, controller[i].getModel().getImageInfo().getRgbChannelDef().getPoints(i));
		                                   masterImageInfo.getRgbChannelDef().setPoints(i, controller[i].getModel().getImageInfo().getRgbChannelDef().getPoints(i));
		                                     
		                                   }
		                                   // Sample j of channel i goes both to the Displayed
		                                   // model's slider j and to the view's display sample j
		                                   // for that channel.
		                                   for(int j=0;j<controller[i].getModel().getSliderCount();j++)
		                                   {
		                                    processed[i].getModel().setSliderSample(j, controller[i].getModel().getSliderSample(j));
		                                    masterImageInfo.getRgbChannelDef().setDisplaySample(i, j, controller[i].getModel().getSliderSample(j));
		                                   }
		                                     
		                                    controller[i].addToTitle(addToTitle);
		                                    processed[i].addToTitle(controller[i].getToTitle());
		                                    controller[i].getModel().getImageInfo().setHistogramMatching(hMat);
		                                    controller[i].setDrawGradationCurve(drawGradationCurve);
		                                    processed[i].getModel().getImageInfo().setHistogramMatching(hMat);
		                                    processed[i].getModel().setHistogramViewGain(controller[i].getModel().getHistogramViewGain());
		                                    processed[i].getModel().getImageInfo().setLogScaled(controller[i].getModel().getImageInfo().isLogScaled());
		                                    
		                                    processed[i].setDrawGradationCurve(drawGradationCurve);
		                                    // Zooms the Displayed editor to the new slider range
		                                    // after the samples are copied.
		                                    processed[i].computeZoomInToSliderLimits();
		                                    processed[i].getModel().setDisplayProperties(raster.getName(), raster.getUnit(), raster.getStx(), raster);

		                                    // The gamma is read from the Displayed model after its
		                                    // samples were updated.
		                                    masterImageInfo.getRgbChannelDef().setGamma(i, processed[i].getModel().getGamma());
		                             }
		                      }
		                      masterImageInfo.setHistogramMatching(hMat);
		                      // The image info is written back before updateImage(), which runs
		                      // only when this branch ran.
		                      view.setImageInfo(masterImageInfo);
							
					for (int i = 0; i < 3; i++)	{
							raster=view.getRasters()[i];
						}
		                    canRun=true;
		                    
		                     SwingUtilities.invokeLater( new Runnable() {
		         	            public void run() {
		         	               updateUI();
		         	            }
		         	          } );
		                 }
	}
		
		
		 if (canRun) {
		view.updateImage();
		 }
		 // The view repaint is scheduled on every call, even when nothing was applied.
		 SwingUtilities.invokeLater( new Runnable() {
   	            public void run() {
   	               view.updateUI();
   	            }
   	          } );

		
	 }
	
	 /**
	  * Entry point for edit events; without auto-apply, changes wait for Apply or Ok.
	  */
	 public synchronized void update() {
		 	if (!autoApply.isSelected()) 
		 		return;
		 	 updateLocal();
		 	      
	    
	}
	    
	    
	    /**
	     * Links a model change to its editor: it marks that editor as the source and then requests
	     * an update.
	     */
	    private class ApplyEnablerCL implements ChangeListener {

	        private ImageInfoEditor src = null;

	        public ApplyEnablerCL(ImageInfoEditor src) {
	            this.src = src;
	        }

	        public void stateChanged(ChangeEvent e) {
	        	setSourceImageInfoEditor(src);
	            update();
	        }
	    }
	    
	    
	    /**
	     * Detaches the models from all six editors.
	     */
	    public void unload(){
	    	for (int i = 0; i < 3; i++) {
	    		controller[i].setModel(null);
		        processed[i].setModel(null);
				 
	    	}
	    }
	    
	    public boolean getStateAutoApply(){
	    	return autoApply.isSelected();
	    }
	    
	    public void setStateAutoApply(boolean value){
	    	autoApply.setSelected(value);
	    }
	    
	    public ProductSceneView getProductSceneView(){
	    	return view;
	    }
	    
	    /**
	     * Separator panel that paints a two-pixel black line across its top edge.
	     */
	    private class DrawLine extends JPanel {
			 
		 	protected void paintComponent(Graphics g) {
		 			 
		 		g.setColor(Color.black);

		 		g.drawLine(0, 0, getWidth(), 0);
		 		g.drawLine(0, 1, getWidth(), 1);
		 	}
		 }
	    
}
