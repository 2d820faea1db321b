/*
 * Shows one error report as a Swing window, with a warning icon on the left, the message as HTML
 * in the centre, an optional read-only stack trace below it and an OK button at the bottom. The
 * constructors store the message and throwable, build the layout through initComponents and then
 * show the window at once. The OK button and the title-bar close button both lead to closeMe,
 * which lowers ExceptionManager's open-window count before disposing of the frame.
 */
package com.obnedor.exception;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ExceptionFrame extends JFrame
{
	
	private static final long serialVersionUID = 8600011567694589973L;
	
	/**
	 * The offset is added to both x and y of the 110,110 base position, so an offset of 40 places
	 * the window at 150,150. The fields must be set before initComponents runs, because it reads
	 * them.
	 */
	public ExceptionFrame(String exception_message, Throwable throwable, int offset)
	{
		message = exception_message;
		this.throwable = throwable;
		initComponents(offset);
		setVisible(true);
	}


	/**
	 * Passes a null throwable, so initComponents builds no stack-trace area.
	 */
	public ExceptionFrame(String exception_message, int offset)
	{
		this(exception_message, null, offset);
	}


	/**
	 * Wraps the text in HTML so JLabel renders it. With "disk full" the label shows the italic
	 * fixed sentence, then a new paragraph indented by two spaces with "disk full". A null text
	 * leaves only the fixed sentence. The text is inserted as it is, so any markup in it is
	 * rendered.
	 */
	private String formatText(String originalText)
	{
		StringBuffer sb = new StringBuffer("<html>");
		sb.append("<font size=\"-1\" face=\"arial, geneva, verdana\">");
		sb.append("<i>An unexpected error has occurred.</i>");
		if (originalText != null)
		{
			sb.append("<p>&nbsp;&nbsp;");
			sb.append(originalText);
		}
		sb.append("</font>");
		sb.append("</html>");
		return sb.toString();
	}


	private void initComponents(int offset)
	{
		String formattedMsg = formatText(message);
		messageLabel = new JLabel(formattedMsg);
		
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		centerPanel.setBorder(new EmptyBorder(12, 10, 12, 12));
		centerPanel.add(messageLabel);
		
		// The 10-row, 30-column size is only the text area's preferred size, and the 10-pixel
		// strut separates it from the message.
		if (throwable != null)
		{
			String stackTrace = ExceptionManager.extractStackTrace(throwable);
			stackTraceTextArea = new JTextArea(stackTrace, 10, 30);
			stackTraceTextArea.setEditable(false);
			stackTraceScroller = new JScrollPane(stackTraceTextArea, 
					ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			centerPanel.add(Box.createVerticalStrut(10));
			centerPanel.add(stackTraceScroller);
		}

		buttonPanel = new JPanel();
		
		String okText = " OK ";
		okButton = new JButton();
		okButton.setText(okText);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				okButtonActionPerformed();
			} 
		});
		
		// This routes the title-bar close through closeMe as well, so the count also drops when
		// the window is closed that way.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt)
			{
				closeMe();
			}
		});
		
		buttonPanel.setAlignmentX(LEFT_ALIGNMENT);
		buttonPanel.add(okButton);
				
		// exPtLabel is created by its field initializer before the constructor body runs, so it
		// already exists here.
		exPtLabel.setBorder(new EmptyBorder(12, 12, 10, 12));
		
		getContentPane().add(exPtLabel, BorderLayout.WEST);
		setTitle("TimeBox Error");
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setLocation (110 + offset, 110 + offset);
		setIconImage(ExceptionManager.exceptionFrameImage);
		// pack must follow every add, because it sizes the window from the preferred sizes of the
		// components already present.
		pack();
		setResizable(true);
		
		messageLabel.setOpaque(false);
	}


	private void okButtonActionPerformed()
	{
		closeMe();
	}


	private void closeMe()
	{
		// This is reached from the OK button and the window's close button. The manager's count is
		// lowered before the window is disposed, so a later report can open a new frame.
		ExceptionManager.reduceException();
		setVisible(false);
		dispose();
	}
	
	private JLabel messageLabel;
	private JTextArea stackTraceTextArea;
	private JScrollPane stackTraceScroller;
	private JPanel buttonPanel;
	private JButton okButton;
	/**
	 * The icon comes from the current look and feel.
	 */
	private JLabel exPtLabel = new JLabel(UIManager.getIcon("OptionPane.warningIcon"));
	private String message;
	private Throwable throwable;
}
