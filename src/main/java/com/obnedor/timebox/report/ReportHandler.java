package com.obnedor.timebox.report;

/**
 * A handler for a report. Defines the interface for all report handlers, which
 * merely serve as an abstraction to allow objects implementing this interface to
 * do what they want with the passed-in report.
 */
public interface ReportHandler {

	/**
	 * Called once per report, after reportAllDone.
	 */
	public void handleReport(Report r) throws Exception;
	/**
	 * Only CanvasPrinter uses the page count; the other handlers ignore it.
	 */
	public void setPageCount(int pageCount);
	
}
