/*
 * Prints a formatted report by wrapping it in a FormattedReportCanvas that is given this object as
 * its handler, then working on a separate thread. The thread asks for a page format, passes its
 * margins to the canvas, paints the canvas once inside a temporary frame, and then runs the print
 * dialog. print and getNumberOfPages depend on pageCount, which is only set through setPageCount.
 */
package com.obnedor.timebox.report;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Prints a FormattedReportCanvas.
 */
class CanvasPrinter implements Printable, Pageable, ReportHandler, Runnable {
	private FormattedReportCanvas canvas;
	private int pageCount;
	private PageFormat pageFormat;
	private PrinterJob job;
	
	public CanvasPrinter() {
	}

	public void handleReport(Report r) {
		canvas = new FormattedReportCanvas(r, this, false);
		// The dialogs block, so they run on their own thread and handleReport returns at once.
		Thread t = new Thread(this);
		t.start();
	}
	
	public void run() {
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pf = job.pageDialog(job.defaultPage());
		pageFormat = pf;
		canvas.setPrintMargins(pf.getImageableX(), pf.getImageableY());
		JFrame jf = new JFrame();
		new JPanel();
		jf.getContentPane().add(canvas);
		// Swing returns null from getGraphics for a component that is not displayable, so the
		// frame is shown before the paint pass.
		jf.setVisible(true);


		Graphics cg = canvas.getGraphics();
		canvas.paintComponent(cg);
		cg.dispose();
		jf.setVisible(false);
		jf.dispose();
		job.setPageable(this);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException pe) {
				pe.printStackTrace();
			}
		}
		
	}
	
	public void setPageCount(int count) {
		pageCount = count;		
	}
	
	/**
	 * Paints the requested page of the canvas.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// Page indexes are zero-based, so with a pageCount of 3, indexes 0 to 2 print and index 3
		// ends the job.
		if (pageIndex >= pageCount) {
			return Printable.NO_SUCH_PAGE;
		}
		// Each page is drawn by selecting it on the canvas and then painting the canvas onto the
		// printer graphics.
		canvas.setSelectedPage(pageIndex);
		canvas.paintComponent(g);
		return Printable.PAGE_EXISTS;
	}
	
	public PageFormat getPageFormat(int pageIndex) {
		return pageFormat;
	}
	
	public int getNumberOfPages() {
		return pageCount;
	}
	
	public Printable getPrintable(int pageIndex) {
		return this;
	}	
}
