package com.obnedor.timebox.osspecific;

import com.apple.eio.FileManager;
import com.obnedor.timebox.StaticProperties;
import com.obnedor.timebox.TimeTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JOptionPane;

/**
 * Utility class to open the default web browser on the local machine, with a
 * specific URL (either on the network, or a temporary file).
 */
public class BrowserLauncher {
	/**
	 * Joins the two lines of the error text with the platform's own line break, or "\n" when the
	 * property is unset.
	 */
	private String lineSep = System.getProperty("line.separator", "\n");
	
	/**
	 * Displays the default browser on the local machine with the specified URL.
	 * On the Mac, if the URL specified is a file under "/tmp", then a
	 * "file://localhost" prefix is added to correctly access local files.
	 * <p>
	 * If the BrowserLauncher fails to launch the user's Web browser, the user
	 * is shown an error dialog.
	 * 
	 * @param url the URL to display, or file location on the local drive.
	 */
	public void displayURL(String url) {
		boolean windows = StaticProperties.isWindows;
		String cmd = null;
		try {
			if (windows) {
				// cmd = 'rundll32 url.dll,FileProtocolHandler http://...'
				cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
				Runtime.getRuntime().exec(cmd);
			} else if (StaticProperties.isMac) {
				//Under Mac, most files are passed in as "/tmp/.."
				if(url.startsWith("/tmp")) {
					if(new File("/private").exists()) {
						url = "file://localhost/private" + url;
					} else {
						url = "file://localhost" + url;
					}
				}
				FileManager.openURL(url);
			} else {
				cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
				Process p = Runtime.getRuntime().exec(cmd);
				
				try {
					// wait for exit code -- if it's 0, command worked,
					// otherwise we need to start the browser up.
					int exitCode = p.waitFor();
					if (exitCode != 0) {
						// Command failed, start up the browser
						// cmd = 'mozilla http://...'
						cmd = UNIX_PATH + " " + url;
						p = Runtime.getRuntime().exec(cmd);
					}
				} catch (InterruptedException x) {
					String msg = "Can not invoke your configured browser (mozilla)." +
						lineSep +
						"Check your configuration in 'Tools->Configure SharedPlan'.";
					JOptionPane.showMessageDialog(
							TimeTracker.getInstance().getMasterFrame(), 
							"Could not launch your Web browser", 
							"Error launching browser", 
							JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (IOException x) {
			String msg = "Failed to invoke your browser (" + cmd + ")." +
				lineSep +
				"Check your configuration in 'Tools->Configure SharedPlan'.";
			JOptionPane.showMessageDialog(
					TimeTracker.getInstance().getMasterFrame(), 
					"Could not launch your Web browser", 
					"Error launching browser", 
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private final String WIN_PATH = "rundll32";
	private final String WIN_FLAG = "url.dll,FileProtocolHandler";
	private final String UNIX_PATH = "mozilla";
	private final String UNIX_FLAG = "-remote openURL";

	
	/**
	 * Displays the default browser on the local machine with the specified
	 * HTML in a temp file.
	 * 
	 * @param htmlString the HTML to display
	 */
	public void displayURL(StringBuffer htmlString)
	{
		String tmpdir = null;
		File ofile = null;
		try {
			// Falls back to "/tmp" when java.io.tmpdir is unset.
			tmpdir = System.getProperty("java.io.tmpdir","/tmp");
			ofile = File.createTempFile("Report",".html",new File(tmpdir));
			// The report is removed when the JVM exits, not when the browser closes, so it stays
			// readable for the session.
			ofile.deleteOnExit();
			FileOutputStream htmlfile = null;
			htmlfile = new FileOutputStream(ofile);
			PrintStream p = new PrintStream (htmlfile);
			p.print(htmlString);
			p.close();
			htmlfile.close();
			if (p.checkError()) {
				throw new IOException("Could not write " + ofile.getPath());
			}
		} catch (Exception e) {
			// Any failure while writing ends here with an error dialog and no browser.
			JOptionPane.showMessageDialog(
					TimeTracker.getInstance().getMasterFrame(), 
					"Could not write the report for your Web browser", 
					"Error launching browser", 
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		displayURL(ofile.getPath());
	}

}
