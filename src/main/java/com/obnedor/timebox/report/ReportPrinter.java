/*
 * Prints a report as plain text, one block of lines per page; reports of the formatted type are
 * passed on to CanvasPrinter. For text reports, handleReport joins the heading and the body and
 * starts a thread. That thread asks for the page format, splits the text into lines, works out the
 * lines per page and the page count, and shows a small progress window while the job prints. print
 * draws the slice of lines for each page index, and setPageCount does nothing here.
 */
package com.obnedor.timebox.report;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Prints a given report.
 */
public class ReportPrinter implements Printable, Pageable, ReportHandler, Runnable {
	private String printedWords;
	private String[] printedWordLines;
	/**
	 * The font size sets the line height and so the lines per page, so setFont must be called
	 * before run computes the page totals.
	 */
	private Font font = ImageCan.monospaceFont;
	private int numberOfPages;
	private int linesPerPage;
	private PageFormat pageFormat;
	private PrinterJob job;

	// Printing progress window.
	JFrame f = new JFrame("Printing...");
	JLabel mainLabel = new JLabel("Printing in Progress");
	JLabel statusLabel = new JLabel(" ");
	
	/**
	 * Changes the font in which the printing will be done.
	 *
	 * @param f the new print font
	 */
	public void setFont(Font f) {
		font = f;
	}
	
	/* The methods, to satisfy the Runnable interface.  */
	public void run() {
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pf = job.pageDialog(job.defaultPage());
		pageFormat = pf;
		job.setPageable(this);
		
		// This must come after pageDialog, because it reads the imageable height of pageFormat.
		establishPageTotals();
		
		// Prepare the progress window.	
		f.setResizable(false);
		mainLabel.setFont(new Font("Dialog", Font.BOLD, 11));
		mainLabel.setForeground(new Color(51,51,51));
		statusLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		statusLabel.setForeground(new Color(51,51,51));
		f.getContentPane().setLayout(new GridLayout(2,1));
		f.getContentPane().add(mainLabel);
		f.getContentPane().add(statusLabel);
		f.setIconImage(ImageCan.printerImage);
		f.setSize(200, 80);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The offsets are half of the window's 200 by 80 size, which centres the window on the
		// screen.
		f.setLocation(screenSize.width / 2 - 100, screenSize.height / 2 - 40);
		
		// If the user cancels the dialog, nothing prints and the progress window is never shown.
		if (job.printDialog()) {
			f.setVisible(true);
			try {
				job.print();
			} catch (PrinterException pe) {
				// Close the progress window and tell the user that printing did not finish.
				f.setVisible(false);
				f.dispose();
				ExceptionManager.showException(pe);
			}
		}
	}
	
	public void handleReport(Report r) {
		if (r.getType() == ReportCompiler.TYPE_FORMAT) {
			CanvasPrinter cp = new CanvasPrinter();
			cp.handleReport(r);	
		} else {
			printedWords = r.getReportHeading() + "\n" + r.getReport();
			Thread t = new Thread(this);
			t.start();
		}
	}

	public void setPageCount(int pageCount) {
		
	}
	
	/**
	 * Draws a segment of text in the right place depending on the requested
	 * page and the amount of text that fits on one page.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		if (pageIndex > numberOfPages) {
			return Printable.NO_SUCH_PAGE;
		}
		int fontSize = font.getSize();
		
		// Drawing is offset by the imageable origin so the text stays inside the printable area.
		int xo = (int)pf.getImageableX();
		int yo = (int)pf.getImageableY();
		// The first baseline is one font size down, so the top line is not cut off.
		int y = fontSize;
		
		g.setFont(font);
		new StringTokenizer(printedWords, TimeWriter.lineSep);
		for (int i = (linesPerPage * pageIndex); (i < ((linesPerPage * (pageIndex+1)))) && (i < printedWordLines.length); i++) {
			statusLabel.setText("page: " + (pageIndex + 1));
			String currLine = printedWordLines[i];
			g.drawString(currLine, xo, y + yo);
			// The line step is the font size plus a quarter of it, so a 12 pt font gives 15.
			y += fontSize + (fontSize / 4);
			// The progress window is closed while the last page is being drawn.
			if (numberOfPages == (pageIndex + 1)) {
				f.setVisible(false);
				f.dispose();
			}
		}
		return Printable.PAGE_EXISTS;
	}
	
	public void establishPageTotals() {
		// Establish the page count.
		int fontSize = font.getSize();
		int imgHeight = (int)pageFormat.getImageableHeight();
		int lineHeight = fontSize + (fontSize / 4);
		// Integer division: an imageable height of 648 with a line height of 15 gives 43 lines per
		// page.
		linesPerPage = (int)Math.floor(imgHeight / lineHeight);
		// StringTokenizer treats each character of lineSep as a delimiter and returns no empty
		// tokens, so blank lines are not counted or printed.
		StringTokenizer tok = new StringTokenizer(printedWords, TimeWriter.lineSep);
		// For example, 100 lines at 43 per page gives ceil(2.33), which is 3 pages.
		numberOfPages = (int)Math.ceil((double)tok.countTokens() / (double)linesPerPage);
		
		// Eat the whole thing.
		int count = 0;
		// countTokens is read before any token is consumed, so the array holds every line.
		printedWordLines = new String[tok.countTokens()];
		while (tok.hasMoreTokens()) {
			String currLine = tok.nextToken();
			printedWordLines[count++] = currLine;
		}
	}
	
	public PageFormat getPageFormat(int pageIndex) {
		return pageFormat;
	}
	
	public int getNumberOfPages() {
		return numberOfPages;
	}
	
	public Printable getPrintable(int pageIndex) {
		return this;
	}
}
