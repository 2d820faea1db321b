package com.obnedor.timebox.report;

import java.awt.FileDialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JFrame;

/**
 * Saves the passed-in report to a user-specified file.
 */
public class ReportSaver implements ReportHandler {

	/**
	 * The ancestor frame of the save dialog; may be null.
	 */
	private JFrame parentFrame;
	
	/**
	 * Creates a saver without an ancestor frame.
	 */
	public ReportSaver() {
	}
	
	/**
	 * Creates a saver whose save dialog belongs to the given frame.
	 *
	 * @param frame
	 */
	public ReportSaver(JFrame frame) {
		parentFrame = frame;
	}

	/**
	 * Called when the passed-in Report is ready to be handled.
	 * 
	 * @param r The Report to be handled.
	 * @throws Exception
	 */
	public void handleReport(Report r) throws Exception {
		String msg = r.getReport();
		boolean write = true;
		File file = null;
		FileDialog chooser = new FileDialog(parentFrame, "Save report as...", FileDialog.SAVE); 
		// Formatted reports are saved as RTF converted from the report. Other types are saved as
		// their getReport text. The chooser is preset with only the matching extension.
		if (r.getType() == ReportCompiler.TYPE_FORMAT) {
			msg = XmlToRtf.convert(r);
			chooser.setFile(".rtf");
		} else if (r.getType() == ReportCompiler.TYPE_TAB) {
			chooser.setFile(".tab");
		} else if (r.getType() == ReportCompiler.TYPE_XML) {
			chooser.setFile(".xml");
		}
		// FileDialog is modal, so this blocks until the user closes it.
		chooser.setVisible(true);
		String dirName = chooser.getDirectory();
		String fileName = chooser.getFile();
		// A null directory or file name means the dialog was cancelled. Nothing is written and no
		// exception is raised.
		if (fileName != null && dirName != null) {
			file = new File(dirName, fileName);
			if (!write) {
				return;
			}
			try {
				FileWriter fileOutStream = new FileWriter(file);
				try {
					PrintWriter dataOutStream = new PrintWriter(fileOutStream);
					BufferedWriter buffOutStream = new BufferedWriter(dataOutStream);
					buffOutStream.write(msg);
					buffOutStream.close();
					dataOutStream.close();
				} finally {
					fileOutStream.close();
				}
			} catch (Exception e) {
				// Failures are rethrown with the cause's message, which performAction shows to the
				// user.
				throw new Exception("There was a problem saving the report: " + e.getMessage());
			}
		}
	}
	
	public void setPageCount(int pageCount) {
		
	}

}
