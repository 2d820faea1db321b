/*
 * Non-modal dialog that lets the user pick a year, month and day and hands the resulting Date to a
 * DateListener. Typing in the year field and changing either combo run checkForReadiness. That
 * check enables OK only when the year has at least four characters that parse as an int and both
 * combos have a non-blank choice. Choosing a month also resizes the day list through setDays.
 * Pressing OK runs checkValues, which builds a midnight Date and rejects impossible dates; saveDay
 * then passes the Date to dateCreated and the dialog disposes itself. A status bar along the
 * bottom shows warnings and progress.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.guicomponents.StatusBar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that creates a new day.
 *
 */
public class NewDayCreator extends JDialog {

	private JPanel jPanel1;
	private JPanel filloutPanel;
	private JLabel yearLabel;
	private JTextField yearText;
	private JLabel monthLabel;
	private JComboBox monthCombo;
	private JLabel dayLabel;
	private JComboBox dayCombo;
	private JPanel buttonPanel;
	private JPanel cancelPanel;
	private JButton cancelButton;
	private JPanel okPanel;
	private JButton okButton;

	/**
	 * Creates new form NewDayCreator
	 *
	 * @param frame Owner frame.
	 * @param manager DateListener that will receive the newly created day.
	 */
	public NewDayCreator(java.awt.Frame frame, DateListener manager) {
		// JDialog(Frame) creates a modeless dialog, so the owner frame stays usable while it is
		// open.
		super(frame);
		this.manager = manager;
		initComponents();
		addMonths();
		addDays();
		// statusBar is a field initializer, so it already exists here; the content pane's
		// BorderLayout puts it below jPanel1, which fills CENTER.
		getContentPane().add(statusBar, java.awt.BorderLayout.SOUTH);
		pack();
		setResizable(false);
		if (!StaticProperties.isMac) {
			setLocationRelativeTo(frame);
		}
		setTitle("New Day");
	}

	/**
	 * Creates new form NewDayCreator and prefills the fields with the given date.
	 *
	 * @param frame Owner frame.
	 * @param manager DateListener that will receive the newly created day.
	 * @param date Date used to prefill the fields; may be null.
	 */
	public NewDayCreator(java.awt.Frame frame, DateListener manager, Date date) {
		this(frame, manager);
		// The month is selected before the day. That selection fires the month combo's listener,
		// whose setDays grows the list to 31 entries for a 31-day month. Example: 31 March gives
		// month index 2+1=3 ("Mar"), then the day index 31 exists. The later day selection fires
		// checkForReadiness, which may enable OK.
		if (date != null) {
			try {
				Calendar cal = new GregorianCalendar();
				cal.setTime(date);
				yearText.setText(String.valueOf(cal.get(Calendar.YEAR)));
				monthCombo.setSelectedIndex(cal.get(Calendar.MONTH) + 1);
				dayCombo.setSelectedIndex(cal.get(Calendar.DAY_OF_MONTH));
			} catch (Exception e) {
				// If any of this goes awry, just don't prefill the fields.
			}
		}
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		filloutPanel = new JPanel();
		yearLabel = new JLabel();
		yearText = new JTextField();
		monthLabel = new JLabel();
		monthCombo = new JComboBox<Object>();
		dayLabel = new JLabel();
		dayCombo = new JComboBox<Object>();
		buttonPanel = new JPanel();
		cancelPanel = new JPanel();
		cancelButton = new JButton();
		okPanel = new JPanel();
		okButton = new JButton();

		// The window's close button does nothing; the dialog closes only through Cancel or a
		// successful OK.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

		jPanel1.setLayout(new java.awt.BorderLayout());

		// Three rows of label/input pairs: year, month, day.
		filloutPanel.setLayout(new java.awt.GridLayout(3, 2));

		yearLabel.setText(" Year:");
		yearLabel.setForeground(ImageCan.darkGreyColor);
		yearLabel.setFont(ImageCan.standardBoldFont);

		filloutPanel.add(yearLabel);

		// Each key release reaches yearTextKeyReleased through this listener, so the readiness
		// check runs after every edit of the year.
		yearText.addKeyListener(new YearFieldKeyListener(this));
		yearText.setFont(ImageCan.miniFont);

		filloutPanel.add(yearText);

		monthLabel.setText(" Month:");
		monthLabel.setForeground(ImageCan.darkGreyColor);
		monthLabel.setFont(ImageCan.standardBoldFont);

		filloutPanel.add(monthLabel);

		monthCombo.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				monthComboActionPerformed(evt);
			}
		});
		monthCombo.setFont(ImageCan.miniFont);
		filloutPanel.add(monthCombo);

		dayLabel.setText(" Day:");
		dayLabel.setForeground(ImageCan.darkGreyColor);
		dayLabel.setFont(ImageCan.standardBoldFont);

		filloutPanel.add(dayLabel);

		dayCombo.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				dayComboActionPerformed(evt);
			}
		});
		dayCombo.setFont(ImageCan.miniFont);
		filloutPanel.add(dayCombo);

		jPanel1.add(filloutPanel, java.awt.BorderLayout.CENTER);

		buttonPanel.setLayout(new java.awt.GridLayout(1, 2));

		cancelButton.setText("Cancel");

		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		cancelButton.setFont(ImageCan.miniFont);

		cancelPanel.add(cancelButton);

		buttonPanel.add(cancelPanel);

		okButton.setText("  OK  ");
		// OK starts disabled; only checkForReadiness turns it on.
		okButton.setEnabled(false);
		okButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		okButton.setFont(ImageCan.miniFont);

		okPanel.add(okButton);

		buttonPanel.add(okPanel);

		jPanel1.add(buttonPanel, java.awt.BorderLayout.SOUTH);

		getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
		// Enter activates OK, but only while checkForReadiness has left it enabled.
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * Package-visible and final so YearFieldKeyListener can call it.
	 */
	final void yearTextKeyReleased(java.awt.event.KeyEvent evt) {
		checkForReadiness();
	}

	private void dayComboActionPerformed(java.awt.event.ActionEvent evt) {
		checkForReadiness();
	}

	/**
	 * Readiness is checked before the day list is resized for the newly chosen month.
	 */
	private void monthComboActionPerformed(java.awt.event.ActionEvent evt) {
		checkForReadiness();
		setDays();
	}

	private void yearTextKeyTyped(java.awt.event.KeyEvent evt) {
		checkForReadiness();
	}

	/**
	 * checkValues also stores createdDate, which saveDay then hands to the listener; on failure
	 * the dialog stays open with a status message.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if (checkValues()) {
			saveDay();
			closeMe();
		} else {
			alertBadDate();
		}
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		closeMe();
	}

	private void addMonths() {
		// Index 0 is a blank meaning "no month"; index i is month i (1 = Jan), so the Calendar
		// month is index minus one.
		monthCombo.addItem("");
		monthCombo.addItem("Jan");
		monthCombo.addItem("Feb");
		monthCombo.addItem("Mar");
		monthCombo.addItem("Apr");
		monthCombo.addItem("May");
		monthCombo.addItem("Jun");
		monthCombo.addItem("Jul");
		monthCombo.addItem("Aug");
		monthCombo.addItem("Sep");
		monthCombo.addItem("Oct");
		monthCombo.addItem("Nov");
		monthCombo.addItem("Dec");
	}

	private void addDays() {
		// Index 0 is a blank meaning "no day"; index i holds day i. Only days 1 to 29 are added
		// here, and setDays adds 30 and 31 when a longer month is chosen.
		dayCombo.addItem("");
		for (int i = 1; i < 30; i++) {
			dayCombo.addItem(new Integer(i));
		}
	}

	/**
	 * Item counts include the blank entry, so 30 items means days up to 29, 31 up to 30, and 32 up
	 * to 31. The first branch covers Jan, Mar, May, Jul, Aug, Oct and Dec. Example: going from Feb
	 * (30 items) to Jan adds 30, making 31 items, then adds 31, making 32. The blank month (index
	 * 0) leaves the list unchanged.
	 */
	private void setDays() {
		// customized to show same number of days in month as in that month...
		if (monthCombo.getSelectedIndex() == 1
				|| monthCombo.getSelectedIndex() == 3
				|| monthCombo.getSelectedIndex() == 5
				|| monthCombo.getSelectedIndex() == 7
				|| monthCombo.getSelectedIndex() == 8
				|| monthCombo.getSelectedIndex() == 10
				|| monthCombo.getSelectedIndex() == 12) {
			// show 31 days
			if (dayCombo.getItemCount() < 31) {
				dayCombo.addItem(new Integer(30));
			}
			if (dayCombo.getItemCount() < 32) {
				dayCombo.addItem(new Integer(31));
			}
		} else if (monthCombo.getSelectedIndex() == 4
				|| monthCombo.getSelectedIndex() == 6
				|| monthCombo.getSelectedIndex() == 9
				|| monthCombo.getSelectedIndex() == 11) {
			// show 30 days
			if (dayCombo.getItemCount() < 31) {
				dayCombo.addItem(new Integer(30));
			}
			// After the add above the list has at least 31 items; a 32nd item (day 31) is dropped
			// for 30-day months.
			if (dayCombo.getItemCount() == 32) {
				dayCombo.removeItemAt(31);
			}
		} else if (monthCombo.getSelectedIndex() == 2) {
			// show 29 days if Feb
			if (dayCombo.getItemCount() == 32) {
				dayCombo.removeItemAt(31);
			}
			if (dayCombo.getItemCount() == 31) {
				dayCombo.removeItemAt(30);
			}
		}
	}

	private void closeMe() {
		setVisible(false);
		dispose();
	}

	private void alertBadDate() {
		statusBar.setStatusText("Sorry, that was a bad date.  Try again.");
	}

	private void saveDay() {
		// createdDate is null only if checkValues has never succeeded.
		if (createdDate == null) {
			return;
		}

		// dateCreated runs synchronously, so the "Saving" text stays up only for the length of
		// that call.
		statusBar.setStatusText("Saving new day...");
		manager.dateCreated(createdDate);
		statusBar.clearStatusText();
		closeMe();
	}

	private boolean checkValues() {
		statusBar.setStatusText("Verifying values...");
		Calendar cal = new GregorianCalendar();
		try {
			// Trimmed like the readiness check, so " 2024 " is accepted here as well.
			int year = Integer.parseInt(yearText.getText().trim());
			int month = monthCombo.getSelectedIndex() - 1;
			int day = dayCombo.getSelectedIndex();
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.AM_PM, Calendar.AM);
			// Time is set to 00:00:00.000 local time. The lenient calendar rolls overflowing days
			// forward. Example: 2023, Feb, 29 becomes 1 March, so DAY_OF_MONTH is 1, not 29, and
			// the date is rejected. Day 0 rolls back to the previous month and is rejected the
			// same way.
			cal.set(year, month, day, 0, 0, 0);
			// A day past the month's end rolls into the next month and is a bad date.
			if (cal.get(Calendar.DAY_OF_MONTH) != day) {
				return false;
			}
			createdDate = cal.getTime();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Controls the state of okButton (enabled or disabled) based on whether all the fields in this Dialog
	 * contain correct values.
	 */
	public void checkForReadiness() {
		// Example: "202" fails the length test, and "20x4" passes it but fails the parse below.
		// Any year of four or more digits that fits an int is accepted, such as "99999".
		if (yearText.getText().trim().length() < 4
				|| monthCombo.getSelectedIndex() == 0
				|| dayCombo.getSelectedIndex() == 0) {
			statusBar.setStatusText(warningMessage);
			setIsOkayToExit(false);
			return;
		}
		try {
			Integer.parseInt(yearText.getText().trim());
		} catch (NumberFormatException nfe) {
			statusBar.setStatusText(warningMessage);
			setIsOkayToExit(false);
			return;
		}
		statusBar.clearStatusText();
		setIsOkayToExit(true);
	}

	/**
	 * Enables or disables the okButton.
	 *
	 * @param b The new enabled state of the okButton.
	 */
	public void setIsOkayToExit(boolean b) {
		// Keeps the button state and isOkayToExit in step.
		okButton.setEnabled(b);
		isOkayToExit = b;
	}

	// ---------- Member Variables ----------

	private String warningMessage = "Please enter a proper date.";

	/**
	 * Created in a field initializer, which runs before the constructor body, so initComponents
	 * and the listeners can use it.
	 */
	private StatusBar statusBar = new StatusBar(ImageCan.miniFont);

	/**
	 * The most recent date that passed checkValues; saveDay sends it to the manager.
	 */
	private Date createdDate;

	/**
	 * Receives dateCreated once the user confirms a valid date.
	 */
	private DateListener manager;

	// If true, the current values allow the user to leave this Dialog (as
	// opposed to cancelling).
	private boolean isOkayToExit;

}
