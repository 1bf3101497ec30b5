/*
 * Opens a fresh movie-building form each time the command runs, while keeping the command always
 * enabled.
 */
package org.esa.leoworks.ldat.actions;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;
import org.esa.leoworks.toolviews.animation.JpegToMovieForm;

public class AnimationAction extends ExecCommand {
    
    @Override
    public void actionPerformed(CommandEvent event) {
        // A new form is built on every run, so no state carries over between runs.
        JpegToMovieForm form = new JpegToMovieForm();
        form.show();        
    }

    @Override
    public void updateState(CommandEvent event) {
        // Enabled on every state update, whatever the event carries.
        setEnabled(true);
    }
    
}
