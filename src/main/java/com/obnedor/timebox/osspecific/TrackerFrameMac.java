package com.obnedor.timebox.osspecific;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJPrefsHandler;
import com.apple.mrj.MRJQuitHandler;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TrackerFrame;
import com.obnedor.timebox.actions.help.AboutAction;
import com.obnedor.timebox.actions.time.PreferencesAction;

import java.awt.event.ActionEvent;

/**
 * Macintosh specific extensions to the tracker frame.
 */
public class TrackerFrameMac extends TrackerFrame {

	public TrackerFrameMac(TimeTracker mgr) {
		super(mgr);
	}

	protected void initPrefsMenu() {
		// Any failure to register is ignored, so the application-menu item is simply absent.
		try {
			//Register the preferences handler with the Mac application menu
			MRJApplicationUtils.registerPrefsHandler(new MRJPrefsHandler() {
				public void handlePrefs() {
					showPrefs();
				}
			});
		}
		catch (Exception e) {}
	}

	protected void initAboutMenu() {
		try {
			//Register the about handler with the Mac application menu
			MRJApplicationUtils.registerAboutHandler(new MRJAboutHandler() {
				public void handleAbout() {
					showAbout();
				}
			});
		}
		catch (Exception e) {}
	}

	protected void initExitMenu() {
		try {
			//Register the quit handler with the Mac application menu
			MRJApplicationUtils.registerQuitHandler(new MRJQuitHandler() {
				public void handleQuit() {
					quitApp();
				}
			});
		}
		catch (Exception e) {}
	}

	protected void showPrefs() {
		// Delegates to the shared PreferencesAction instance, with the menu bar as the event
		// source.
		PreferencesAction.getInstance().actionPerformed(new ActionEvent(this.mainMenuBar, 1, "Preferences"));
	}

	protected void showAbout() {
		// Delegates to the shared AboutAction instance, with the menu bar as the event source.
		AboutAction.getInstance().actionPerformed(new ActionEvent(this.mainMenuBar, 1, "About"));
	}
}
