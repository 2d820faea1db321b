package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.DateListener;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Creates a dialog that prompts for a date.
 *
 */
public class NewDayCreator extends javax.swing.JDialog {
	
	/** Creates the dialog.
	 * @param manager The listener told about the created date. */
	public NewDayCreator (java.awt.Frame f, DateListener manager) {
		super (f);
		this.manager = manager;
		// Field initializers have run after super, so statusBar and calendarButton exist when
		// initComponents adds them.
		initComponents ();
		addMonths ();
		// Only days 1 to 29 are added here; setDays extends the list once a month is picked.
		addDays ();
		// Packed after the combos are filled so their widths fit the items.
		pack ();
		setResizable (false);
		setLocationRelativeTo (f);
		setTitle ("New Day");
	}
	
	/** Creates the dialog with a preset date.
	 * @param manager The listener told about the created date.
	 * @param defaultDate The default date to place in the dialog.
	 */
	public NewDayCreator (java.awt.Frame f, DateListener manager, Date defaultDate) {
		this (f, manager);
		
		if (defaultDate != null) {
			try {
				Calendar cal = new GregorianCalendar();
				cal.setTime (defaultDate);
				// The year is set first so the readiness checks fired by the two combos already
				// see it.
				yearText.setText (String.valueOf (cal.get (Calendar.YEAR)));
				// Month goes before day. Selecting a month fires the combo's action event, and
				// setDays then adds 30 and 31 where the month has them. If day 31 were set first,
				// it would be out of range on the 29-day list and throw into the empty catch.
				monthCombo.setSelectedIndex (cal.get (Calendar.MONTH) + 1);
				// The day index equals the day of the month because index 0 is the blank entry.
				dayCombo.setSelectedIndex (cal.get (Calendar.DATE));
			} catch (Exception e) {
			}
		}
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		jPanel1 = new javax.swing.JPanel();
		filloutPanel = new javax.swing.JPanel();
		yearLabel = new javax.swing.JLabel();
		yearText = new javax.swing.JTextField();
		monthLabel = new javax.swing.JLabel();
		monthCombo = new javax.swing.JComboBox();
		dayLabel = new javax.swing.JLabel();
		dayCombo = new javax.swing.JComboBox();
		buttonPanel = new javax.swing.JPanel();
		cancelPanel = new javax.swing.JPanel();
		cancelButton = new javax.swing.JButton();
		okPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();

		// The window's close box does nothing on its own; Cancel and OK close the dialog through
		// closeMe.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		jPanel1.setLayout(new java.awt.BorderLayout());

		filloutPanel.setLayout(new java.awt.GridLayout(3, 2));

		yearLabel.setText(" Year:");
		TBUtils.makeStandardLabelConform (yearLabel);
		filloutPanel.add(yearLabel);

		yearText.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				yearTextKeyReleased(evt);
			}
		});

		TBUtils.makeStandardTextConform (yearText);
		filloutPanel.add(yearText);

		monthLabel.setText(" Month:");
		TBUtils.makeStandardLabelConform (monthLabel);
		filloutPanel.add(monthLabel);

		monthCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				monthComboActionPerformed(evt);
			}
		});

		TBUtils.makeStandardTextConform (monthCombo);
		filloutPanel.add(monthCombo);

		dayLabel.setText(" Day:");
		TBUtils.makeStandardLabelConform (dayLabel);
		filloutPanel.add(dayLabel);

		dayCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				dayComboActionPerformed(evt);
			}
		});

		TBUtils.makeStandardTextConform (dayCombo);
		filloutPanel.add(dayCombo);

		jPanel1.add(filloutPanel, java.awt.BorderLayout.CENTER);

		buttonPanel.setLayout(new java.awt.GridLayout(1, 2));

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		cancelButton.setFont (ImageCan.miniFont);
		cancelPanel.add(cancelButton);

		buttonPanel.add(cancelPanel);

		okButton.setText("  OK  ");
		// Disabled until checkForReadiness finds all three fields filled.
		okButton.setEnabled (false);
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		okButton.setFont (ImageCan.miniFont);
		okPanel.add(okButton);

		buttonPanel.add(okPanel);

		jPanel1.add(buttonPanel, java.awt.BorderLayout.SOUTH);

		getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
		// Enter presses OK, but only while it is enabled.
		getRootPane().setDefaultButton (okButton);
		
		JPanel bottomPanel = new JPanel ();
		bottomPanel.setLayout (new BoxLayout (bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.add (calendarButton);
		bottomPanel.add (statusBar);
		getContentPane().add (bottomPanel, BorderLayout.SOUTH);
	}
	
	public void yearTextKeyReleased(java.awt.event.KeyEvent evt) {
		checkForReadiness ();
	}
	
	private void dayComboActionPerformed(java.awt.event.ActionEvent evt) {
		checkForReadiness ();
	}
	
	private void monthComboActionPerformed(java.awt.event.ActionEvent evt) {
		checkForReadiness ();
		setDays ();
	}
	
	private void yearTextKeyTyped(java.awt.event.KeyEvent evt) {
		checkForReadiness ();
	}
	
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if (checkValues ()) {
			saveDay ();
			closeMe ();
		} else {
			alertBadDate ();
		}
	}
	
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		closeMe ();
	}
	
	/**
	 * Hides and disposes of the dialog.
	 */
	private void closeMe () {
		setVisible (false);
		dispose ();
	}
	
	/**
	 * This takes the most recent Date from the fields in this
	 * class and announces to the manager that this date
	 * has been selected.
	 */
	private void saveDay () {
		// The listener is told nothing unless a successful checkValues has set a date.
		if (createdDate == null) return;
		statusBar.setStatusText ("Saving new day...");
		manager.dateCreated (createdDate);
		statusBar.clearStatusText ();
		closeMe ();
	}
	
	/**
	 * @return true if the date was OK.  Sets the createdDate value.
	 */
	private boolean checkValues () {
		statusBar.setStatusText ("Verifying values...");
		String yearStr = yearText.getText().trim ();
		// Exactly four characters are required here, while checkForReadiness accepts four or more.
		// So "12345" enables OK but is rejected on click with the bad-date message.
		if (yearStr.length () != 4) return false;
		GregorianCalendar cal = new GregorianCalendar ();
		try {
			int year = Integer.parseInt (yearStr);
			// Index 1 (Jan) becomes Calendar month 0.
			int month = monthCombo.getSelectedIndex () - 1;
			int day = dayCombo.getSelectedIndex ();
			
			// set(year, month, day, h, m, s) leaves milliseconds alone, so they are cleared here
			// to get an exact midnight.
			cal.set (Calendar.MILLISECOND, 0);
			cal.set (Calendar.AM_PM, Calendar.AM);
			// The calendar is made strict, so out-of-range parts throw instead of rolling over;
			// both that and a year that fails to parse land in the catch.
			cal.setLenient (false);
			cal.set (year, month, day, 0, 0, 0);
			// A day past the month's end rolls into the next month and is a bad date.
			if (cal.get (Calendar.DAY_OF_MONTH) != day) return false;
			createdDate = cal.getTime ();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Checks for all the month, day, and year values to be valid
	 * and sets the isOkayToExit property correctly.
	 */
	
	public void checkForReadiness () {
		// OK stays disabled while either combo is on its blank index 0, or the year is shorter
		// than four characters or not an integer.
		if (yearText.getText ().trim ().length () < 4 ||
		monthCombo.getSelectedIndex () == 0 ||
		dayCombo.getSelectedIndex () == 0) {
			statusBar.setStatusText (warningMessage);
			setIsOkayToExit (false);
			return;
		}
		try {
			// Check year formatting
			Integer.parseInt (yearText.getText ().trim ());
		} catch (NumberFormatException nfe) {
			statusBar.setStatusText (warningMessage);
			setIsOkayToExit (false);
			return;
		}
		statusBar.clearStatusText ();
		setIsOkayToExit (true);
	}
	
	/**
	 * Sets the okButton to be enabled or not.
	 */
	public void setIsOkayToExit (boolean b) {
		okButton.setEnabled (b);
		isOkayToExit = b;
	}
	
	/**
	 * Fills the month combo box with an empty entry and the months.
	 */
	private void addMonths () {
		// The blank entry at index 0 makes each month's index equal its number, 1 to 12; index 0
		// means no month is chosen.
		monthCombo.addItem ("");
		monthCombo.addItem ("Jan");
		monthCombo.addItem ("Feb");
		monthCombo.addItem ("Mar");
		monthCombo.addItem ("Apr");
		monthCombo.addItem ("May");
		monthCombo.addItem ("Jun");
		monthCombo.addItem ("Jul");
		monthCombo.addItem ("Aug");
		monthCombo.addItem ("Sep");
		monthCombo.addItem ("Oct");
		monthCombo.addItem ("Nov");
		monthCombo.addItem ("Dec");
	}
	
	/**
	 * Fills the day combo box with an empty entry and days 1 to 29;
	 * setDays adds or removes 30 and 31 as the month needs.
	 */
	private void addDays () {
		dayCombo.addItem ("");
		for (int i=1;i<30;i++) {
			dayCombo.addItem (new Integer (i));
		}
	}
	
	/**
	 * Sets the days for the given months.
	 */
	private void setDays () {
		// Indexes match month numbers, so these are the 31-day months. Item counts include the
		// blank entry: 31 items reach day 30 and 32 reach day 31. A blank month matches no branch
		// and leaves the day list as it is.
		if (monthCombo.getSelectedIndex () == 1 ||
		monthCombo.getSelectedIndex () == 3 ||
		monthCombo.getSelectedIndex () == 5 ||
		monthCombo.getSelectedIndex () == 7 ||
		monthCombo.getSelectedIndex () == 8 ||
		monthCombo.getSelectedIndex () == 10 ||
		monthCombo.getSelectedIndex () == 12) {
			if (dayCombo.getItemCount () < 31) {
				dayCombo.addItem (new Integer (30));
			}
			if (dayCombo.getItemCount () < 32) {
				dayCombo.addItem (new Integer (31));
			}
		} else if (monthCombo.getSelectedIndex () == 4 ||
		monthCombo.getSelectedIndex () == 6 ||
		monthCombo.getSelectedIndex () == 9 ||
		monthCombo.getSelectedIndex () == 11) {
			// For 30-day months, day 30 is ensured and day 31 removed.
			if (dayCombo.getItemCount () < 31) {
				dayCombo.addItem (new Integer (30));
			}
			if (dayCombo.getItemCount () == 32) {
				// Index 31 holds day 31.
				dayCombo.removeItemAt (31);
			}
		} else if (monthCombo.getSelectedIndex () == 2) {
			// February drops 31 and then 30, leaving the list ending at day 29.
			if (dayCombo.getItemCount () == 32) {
				dayCombo.removeItemAt (31);
			}
			if (dayCombo.getItemCount () == 31) {
				dayCombo.removeItemAt (30);
			}
		}
	}
	
	private void alertBadDate () {
		statusBar.setStatusText ("Sorry, that was a bad date.  Try again.");
	}
	
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel filloutPanel;
	private javax.swing.JLabel yearLabel;
	private javax.swing.JTextField yearText;
	private javax.swing.JLabel monthLabel;
	private javax.swing.JComboBox monthCombo;
	private javax.swing.JLabel dayLabel;
	private javax.swing.JComboBox dayCombo;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel cancelPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JPanel okPanel;
	private javax.swing.JButton okButton;
	
	private boolean isOkayToExit;
	private String warningMessage = "Please enter a proper date.";
	private StatusBar statusBar = new StatusBar (com.obnedor.timebox.ImageCan.miniFont);
	private Date createdDate;
	private DateListener manager;
	private CalendarButton calendarButton = new CalendarButton () {
		
		public void init () {
			addActionListener (new ActionListener () {
				public void actionPerformed (ActionEvent e) {
					// Show the currently entered date in the calendar
					if (checkValues ()) setDate (createdDate);
					statusBar.clearStatusText ();
					buttonClicked (NewDayCreator.this);
				}
			});
		}
		
		/**
		 * Selects the proper entries in the dialog's fields based on
		 * the given date.
		 * @param year The proper year
		 * @param month The proper month, Calendar compatible
		 * @param day The proper day
		 */
		public void setDate (int year, int month, int day) {
			yearText.setText (String.valueOf (year));
			// The month is Calendar-based (0 is January) and is shifted past the blank entry. It
			// is set before the day so that 30 and 31 are present.
			monthCombo.setSelectedIndex (month+1);
			dayCombo.setSelectedIndex (day);
		}
	};
}
