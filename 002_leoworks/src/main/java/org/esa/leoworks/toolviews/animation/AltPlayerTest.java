package org.esa.leoworks.toolviews.animation;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;

public class AltPlayerTest extends JFrame{
    
    public AltPlayerTest(String videofile){
        // Both panels play the same file through separate players, looping, without control
        // panels (JMF's calls Component.getPeer, which Java 9 removed).
        MediaPlayerObject m1 = new MediaPlayerObject(videofile,false, true);
        
        MediaPlayerObject m2 = new MediaPlayerObject(videofile,false, true);
        
        
        
        setLayout(new BorderLayout());
        add(m1,BorderLayout.EAST);
        add(m2,BorderLayout.WEST);
        
        
        setSize(new Dimension(800, 400));
        // Closing the window ends the whole JVM.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setVisible(true);  
        
    }
    
    public static void main(String str[]) {
        AltPlayerTest test = new AltPlayerTest(str[0]);
        
    }
}
