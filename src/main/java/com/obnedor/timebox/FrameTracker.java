/*
 * Keeps one shared registry of the application's secondary windows, holding one reference per
 * window kind so that code can find an open frame. Windows register through the setters and, when
 * they close, call nullMe with themselves to clear their slot. A getter returns null when no frame
 * of that kind is registered.
 */
package com.obnedor.timebox;

import com.obnedor.helpfiles.HelpFrame;
import com.obnedor.timebox.backup.BackupFrame;
import com.obnedor.timebox.guicomponents.SplashScreen;
import com.obnedor.timebox.history.ArchiveFileFrame;
import com.obnedor.timebox.history.TimeFileFrame;
import com.obnedor.timebox.report.ReportFrame;

public class FrameTracker implements FrameManager {
	private BackupFrame backupFrame;
	private ReportFrame reportFrame;
	private TimeFileFrame timeFileFrame;
	private ArchiveFileFrame archiveFileFrame;
	private RegisterFrame regFrame;
	private HelpFrame helpFrame;
	private SplashScreen splash;
	/**
	 * Created eagerly; the private constructor makes this the only instance.
	 */
	private static FrameTracker instance = new FrameTracker();
	private FrameTracker() {}
	public static FrameTracker getInstance() {
		return instance;	
	}
	public void setBackupFrame(BackupFrame f) {
		backupFrame = f;
	}
	public BackupFrame getBackupFrame() {
		return backupFrame;	
	}
	public void setReportFrame(ReportFrame f) {
		reportFrame = f;
	}
	public ReportFrame getReportFrame() {
		return reportFrame;	
	}
	public void setTimeFileFrame(TimeFileFrame f) {
		timeFileFrame = f;
	}
	public TimeFileFrame getTimeFileFrame() {
		return timeFileFrame;	
	}
	public void setArchiveFileFrame(ArchiveFileFrame f) {
		archiveFileFrame = f;
	}
	public ArchiveFileFrame getArchiveFileFrame() {
		return archiveFileFrame;	
	}
	public void setRegisterFrame(RegisterFrame f) {
		regFrame = f;
	}
	public RegisterFrame getRegisterFrame() {
		return regFrame;	
	}
	public void setHelpFrame(HelpFrame f) {
		helpFrame = f;
	}
	public HelpFrame getHelpFrame() {
		return helpFrame;	
	}
	public void setSplashScreen(SplashScreen s) {
		splash = s;	
	}
	public SplashScreen getSplashScreen() {
		return splash;	
	}
	/**  Implementation of FrameManager interface: 'null' data member if view is...*/
	public void nullMe(Object o) {
		// Dispatches on the runtime type of o; an object of none of these types leaves every field
		// unchanged.
		if (o instanceof RegisterFrame) {
			regFrame = null;	
		} else if (o instanceof ReportFrame) {
			reportFrame = null;	
		} else if (o instanceof TimeFileFrame) {
			timeFileFrame = null;	
		} else if (o instanceof ArchiveFileFrame) {
			archiveFileFrame = null;	
		} else if (o instanceof SplashScreen) {
			splash = null;	
		} else if (o instanceof HelpFrame) {
			helpFrame = null;	
		} else if (o instanceof BackupFrame) {
			// Goes through the setter on the single instance, which is this object, so the effect
			// matches the other branches.
			getInstance().setBackupFrame(null);	
		} 
	}
}
