package fr.meldator.irap.pt.client.controller.tools.common;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;

/**
 * Opens a URL or a file URL in the system's browser: through java.awt.Desktop where it can browse,
 * otherwise through the desktop's opener (xdg-open, open or rundll32). Safe to call from any
 * thread.
 */
public class DesktopBrowser {

	// Time in ms given to the opener to fail before the call returns
	private static long openerWait = 2000;

	/**
	 * Open the URL in the system's browser
	 * @param url URL to open, e.g. "http://host/plot.png" or "file:///tmp/table.xml"
	 * @throws Exception if no browser or opener could take the URL
	 */
	public static void open(String url) throws Exception {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(new URI(url));
			return;
		}
		CommandLine cmdLine;
		String os = System.getProperty("os.name");
		if (os.startsWith("Windows")) {
			cmdLine = new CommandLine("rundll32");
			cmdLine.addArgument("url.dll,FileProtocolHandler", false);
		} else if (os.startsWith("Mac OS")) {
			cmdLine = new CommandLine("open");
		} else {
			cmdLine = new CommandLine("xdg-open");
		}
		cmdLine.addArgument(url, false);
		// Some openers wait until the browser closes, so the call does not wait for the end; only
		// a failure within openerWait (no opener, no browser for the URL) is reported.
		DefaultExecuteResultHandler handler = new DefaultExecuteResultHandler();
		new DefaultExecutor().execute(cmdLine, handler);
		handler.waitFor(openerWait);
		if (handler.hasResult() && handler.getException() != null) {
			// A failed start carries its reason, e.g. Cannot run program "xdg-open"
			throw handler.getException().getCause() instanceof IOException
					? (IOException) handler.getException().getCause() : handler.getException();
		}
	}

	/**
	 * Open the URL in the system's browser
	 * @param url URL to open
	 * @throws Exception if no browser or opener could take the URL
	 */
	public static void openURL(String url) throws Exception {
		open(url);
	}
}
