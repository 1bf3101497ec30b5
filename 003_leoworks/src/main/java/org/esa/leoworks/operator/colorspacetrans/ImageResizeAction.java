/*
 * A VISAT action that is always enabled. Running it builds an ImageResizeForm, whose constructor
 * already asks for the file, and then shows the window.
 */
package org.esa.leoworks.operator.colorspacetrans;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.visat.actions.AbstractVisatAction;

public class ImageResizeAction extends AbstractVisatAction {

	@Override
	public void actionPerformed(CommandEvent event) {
        final ImageResizeForm imf = new ImageResizeForm();
        imf.show();
	}

	@Override
	public void updateState(CommandEvent event) {
		setEnabled(true);	
	}

}
