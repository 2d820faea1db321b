package com.obnedor.timebox.report;

/**
 * A formatted report, built on the XML report.
 */
public class FormattedReport extends XmlReport {

	/**
	 * Return the type of this report.
	 * 
	 * @return The type of this report.
	 */
	public int getType() {
		// ReportPrinter and ReportSaver check this type to route the report to canvas printing or
		// RTF conversion.
		return ReportCompiler.TYPE_FORMAT;
	}
	
}
