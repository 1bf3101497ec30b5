/*
 * Opens a home page in the system browser through java.awt.Desktop. The page comes from the system
 * property "leoworks.homePageUrl", or from the built-in default when that property is unset.
 */
package org.esa.leoworks.ldat.actions;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.framework.ui.command.ExecCommand;

public class ShowHomePageAction extends ExecCommand {


    private static final String HOME_PAGE_URL_DEFAULT = "http://homepage.example/";
	
	@Override
	public void actionPerformed(CommandEvent event) {
			
		// Setting the system property at startup redirects the command without changing code.
		String homePageUrl = System.getProperty("leoworks.homePageUrl", HOME_PAGE_URL_DEFAULT);
		
		Desktop desktop = Desktop.getDesktop();
		try {
			// An IOException or an UnsupportedOperationException from browsing is caught and
			// dropped, so on such a failure nothing is shown to the user.
			desktop.browse(URI.create(homePageUrl));
		} catch (IOException e) {
		} catch (UnsupportedOperationException ignore) {
		}
	}

}
