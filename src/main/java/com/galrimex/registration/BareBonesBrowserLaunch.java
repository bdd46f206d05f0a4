package com.galrimex.registration;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Opens a web page in the user's browser: through java.awt.Desktop where the platform supports
 * browsing, else through the desktop's own opener (xdg-open). When no browser can be launched, a
 * dialog names the address so that it can be opened by hand.
 */
public class BareBonesBrowserLaunch
{

	public static void openURL(final String url)
	{
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			final Process opener = new ProcessBuilder("xdg-open", url).inheritIO().start();
			// The opener may wait for the browser to close, so its outcome is awaited off the
			// event thread.
			new Thread() {
				public void run() {
					try {
						if (opener.waitFor() != 0)
						{
							showURL(url);
						}
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}.start();
		} catch (IOException ex) {
			showURL(url);
		}
	}

	private static void showURL(final String url)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null,
						"No web browser could be opened.\nPlease visit " + url,
						"Browser Not Found",
						JOptionPane.WARNING_MESSAGE);
			}
		});
	}
}
