package org.esa.leoworks.toolviews.animation;

import javax.media.RealizeCompleteEvent;
import javax.media.bean.playerbean.MediaPlayer;
import javax.swing.JPanel;

/**
 * Panel holding a JMF media player bean that plays a local video file.
 */
class MediaPlayerObject extends JPanel{
        public MediaPlayer player = new MediaPlayer();
        
        
        MediaPlayerObject(String videofile, Boolean controlPanelVisible, Boolean playLoop) {    
            if(player != null) player.close();
            // the player expects a URL, so the local path is turned into a file URL
            player.setMediaLocation("file:///" + videofile);
            
            player.setPlaybackLoop(playLoop);
            player.setControlPanelVisible(controlPanelVisible);
            
            // the player knows its size only once it is realized
            player.addControllerListener(e -> { if (e instanceof RealizeCompleteEvent) revalidate(); });
            // Prefetching before the bean is added and started loads the media up front.
            player.prefetch();            
            
            add(player);
            player.start();
            // Revalidate so the layout accounts for the newly added player component.
            revalidate();
            
        }
        
    
    
}
