/*
 * Builds and runs the report-options window, where the user picks an output format, extra content
 * flags, whether to report on projects, tasks or both, which projects and tasks to include, a
 * from/to date range and a title, then views, prints or saves the report. The constructor creates
 * every widget and listener before initComponents lays them out, so each listener exists by the
 * time it is attached. Picking a format enables the three action buttons and decides whether
 * totals can be toggled, and the report-on radios enable or disable the matching include
 * checkboxes. doReport checks the years, gathers the checked entities through parallel checkbox
 * and entity lists, and hands everything to a ReportCompiler, which it then starts. One shared
 * Calendar backs every date conversion.
 */
package com.obnedor.timebox.report;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.FrameManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.entities.ActivityDescriptor;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.guicomponents.CalendarButton;
import com.obnedor.timebox.guicomponents.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Implements Cancelable so a frame-wide cancel closes this window the same way the window-closing
 * handler does.
 */
public class ReportFrame extends JFrame implements WindowUtils.Cancelable {

	private final Font checkFont = ImageCan.standardBoldFont;
	/**
	 * These three labels are both the format radio texts and the strings toggleTotalsCheckbox
	 * compares against, so renaming one changes which formats allow totals.
	 */
	private final String xmlLabel = "XML";
	private final String tabLabel = "Tab Delimited";
	private final String formatLabel = "Formatted for Viewing";

	private FrameManager manager;

	/**
	 * Kept in step with activityTypeList: the checkbox at index i belongs to the Project at index
	 * i, and doReport relies on that pairing to map checked boxes back to projects.
	 */
	private List activityButtonList = new ArrayList();
	private List activityTypeList = new ArrayList();
	/**
	 * Parallel to taskList in the same way: the checkbox at index i belongs to the Task at index
	 * i.
	 */
	private List taskButtonList = new ArrayList();
	private List taskList = new ArrayList();

	/**
	 * Shared by getFromDate, getToDate and makeDate; those methods are synchronized because each
	 * one mutates this single instance before reading it back.
	 */
	private Calendar cal = new GregorianCalendar();

	private JButton closeButton;
	private JButton printButton;
	private JButton saveButton;
	private JButton viewButton;

	private JPanel closePanel;
	private JPanel printPanel;
	private JPanel savePanel;
	private JPanel viewPanel;
	private JPanel buttonPanel;

	private JPanel reportTypePanel;
	private ButtonGroup typeGroup;
	private JRadioButton tabDelimitedButton;
	private JRadioButton xmlButton;
	private JRadioButton formattedButton;
	private JPanel includeExtraPanel;
	private JCheckBox includeNotesBox;
	private JCheckBox includeTotalsBox;
	private JCheckBox ignoreEmptyBox;

	private JPanel reportOnPanel;
	private JLabel reportOnLabel;
	private JRadioButton reportOnProjectsRadio;
	private JRadioButton reportOnTasksRadio;
	private JRadioButton reportOnBothRadio;
	private ButtonGroup reportOnButtonGroup;

	private JPanel includeProjectsPanel;
	private JPanel includeProjectsInnerPanel;
	private JScrollPane includeProjectsScrollPane;
	private JPanel includeTasksPanel;
	private JPanel includeTasksInnerPanel;
	private JScrollPane includeTasksScrollPane;

	private JPanel dateRangePanel;
	protected JTextField fromYearText;
	protected JComboBox fromMonthCombo;
	protected JComboBox fromDayCombo;
	protected JTextField toYearText;
	protected JComboBox toMonthCombo;
	protected JComboBox toDayCombo;
	protected CalendarButton fromCalendar;
	protected CalendarButton toCalendar;
	protected JPanel fromWidget; 
	protected JPanel toWidget;
	private JPanel titlePanel;
	private JLabel titleLabel;
	private JTextField titleText;

	private JPanel upperContentPanel;
	private JPanel lowerContentPanel;
	private JPanel buttonsAndTextPanel;
	private JPanel contentPanel;

	/**
	 * Checkbox at index 1 of each list, whose height showSelf uses as the scroll step; it stays
	 * null when fewer than two checkboxes exist at that index.
	 */
	private JComponent projectComponentForHeight;
	private JComponent taskComponentForHeight;

	/**
	 * Set up in the constructor and attached in initComponents, so the constructor must create
	 * them first.
	 */
	private ChangeListener reportOnListener;
	protected KeyListener yearListener;
	protected ActionListener typeListener;
	
    /**
     * Returns the currently selected From Date
     */
    public final synchronized Date getFromDate(){
        // Clearing wipes any earlier fields, including the time fields, so the result is midnight
        // of the chosen day.
        cal.clear();
        int fDay = fromDayCombo.getSelectedIndex();
        // The shared Calendar is lenient by default, so an index such as day 31 with February is
        // rolled forward into March rather than rejected.
        cal.set(Calendar.DAY_OF_MONTH, fDay == -1 ? 1 : fDay + 1); // doesn't matter if this value's out of bounds
        int fMonth = fromMonthCombo.getSelectedIndex();
        cal.set(Calendar.MONTH, fMonth == -1 ? 0 : fMonth);        
        int fYear = -1;
        try {
            fYear = Integer.parseInt(fromYearText.getText());
        } catch (NumberFormatException nfEx) {}
        // An unparsable or too-small year falls back to the current year, so text like "85" gives
        // a date in this year, not 1985.
        if (fYear == -1 || fYear < 1900){
            fYear = TBUtils.getCurrentYear();
        }
        cal.set(Calendar.YEAR, fYear);
        // getTime returns a new Date, so later changes to cal do not alter a value already
        // returned.
        return cal.getTime();
    }
    
    /**
     * Returns the currently selected To Date
     */
    public final synchronized Date getToDate(){
        // Same steps as getFromDate but read from the To fields.
        cal.clear();
        int tDay = toDayCombo.getSelectedIndex();        
        cal.set(Calendar.DAY_OF_MONTH, tDay == -1 ? 1 : tDay + 1); // doesn't matter if this value's out of bounds
        int tMonth = toMonthCombo.getSelectedIndex();
        cal.set(Calendar.MONTH, tMonth == -1 ? 0 : tMonth);        
        int tYear = -1;
        try {
            tYear = Integer.parseInt(toYearText.getText());
        } catch (NumberFormatException nfEx) {}
        if (tYear == -1 || tYear < 1900){
            tYear = TBUtils.getCurrentYear();
        }
        cal.set(Calendar.YEAR, tYear);
        return cal.getTime();
    }
    
	/**
	 * Zeroes the time fields first so dates built by makeDate land on midnight.
	 */
	public ReportFrame(FrameManager frameManager) {
        
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.AM_PM, 0);
        
		closeButton = new JButton(" Close ", new ImageIcon(ImageCan.xImage));
		printButton = new JButton(" Print ", new ImageIcon(ImageCan.printerImage));
		saveButton = new JButton(" Save ", new ImageIcon(ImageCan.saveImage));
		viewButton = new JButton(" View ", new ImageIcon(ImageCan.viewImage));
		closePanel = new JPanel();
		printPanel = new JPanel();
		savePanel = new JPanel();
		viewPanel = new JPanel();
		buttonPanel = new JPanel();
		reportTypePanel = new JPanel();
		typeGroup = new ButtonGroup();
		tabDelimitedButton = new JRadioButton(tabLabel);
		xmlButton = new JRadioButton(xmlLabel);
		formattedButton = new JRadioButton(formatLabel);
		includeExtraPanel = new JPanel();
		includeNotesBox = new JCheckBox("Include Notes", true);
		includeTotalsBox = new JCheckBox("Include Totals", true);
		ignoreEmptyBox = new JCheckBox("Ignore Empty Data", true);
		reportOnPanel = new JPanel();
		reportOnLabel = new JLabel("Report On: ");
		reportOnProjectsRadio = new JRadioButton(ActivityDescriptor.descriptorLabelsPlural[0] + "  ");
		reportOnTasksRadio = new JRadioButton(ActivityDescriptor.descriptorLabelsPlural[1] + "  ");
		// "Both" starts selected, so every include checkbox begins enabled; the change listener is
		// added later and does not fire for this initial state.
		reportOnBothRadio = new JRadioButton(ActivityDescriptor.descriptorLabelsPlural[2] + "  ", true);
		reportOnButtonGroup = new ButtonGroup();

		includeProjectsPanel = new JPanel();
		includeProjectsInnerPanel = new JPanel();
		includeProjectsScrollPane = new JScrollPane(includeProjectsInnerPanel);
		includeTasksPanel = new JPanel();
		includeTasksInnerPanel = new JPanel();
		includeTasksScrollPane = new JScrollPane(includeTasksInnerPanel);

		dateRangePanel = new JPanel();

		fromYearText = new JTextField(4);
		fromMonthCombo = new JComboBox(TBUtils.getMonths());
		fromDayCombo = new JComboBox(TBUtils.getDays());
		toYearText = new JTextField(4);
		toMonthCombo = new JComboBox(TBUtils.getMonths());
		toDayCombo = new JComboBox(TBUtils.getDays());
		// Before the picker opens, the button is seeded with the date the From fields show; the
		// override of setDate(int, int, int) writes a picked date back into those same fields.
		fromCalendar = new CalendarButton(){
		    public void init(){
                addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        setDate(getFromDate());
                        buttonClicked(ReportFrame.this);
                    }
                });		        
		    }
		    public void setDate(int year, int month, int day){
	            fromYearText.setText(String.valueOf(year));
	            // The month is taken as a zero-based index into the combo, while the day is
	            // one-based and so is shifted down by one for the combo index.
	            fromMonthCombo.setSelectedIndex(month);            
	            fromDayCombo.setSelectedIndex(day - 1);
		    }
		};
		
		// Same wiring as fromCalendar, bound to the To fields instead.
		toCalendar = new CalendarButton(){
            public void init(){
                addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e) {
                        setDate(getToDate());
                        buttonClicked(ReportFrame.this);
                    }
                });                 
            }
            public void setDate(int year, int month, int day){
                toYearText.setText(String.valueOf(year));
                toMonthCombo.setSelectedIndex(month);            
                toDayCombo.setSelectedIndex(day - 1);
            }
        };		
		fromWidget = new JPanel();
		toWidget = new JPanel();
		titlePanel = new JPanel();
		titleLabel = new JLabel("Title of report: ");
		titleText = new JTextField();

		upperContentPanel = new JPanel();
		lowerContentPanel = new JPanel();
		buttonsAndTextPanel = new JPanel();
		contentPanel = new JPanel();					

		// Recomputes both groups on any change of any report-on radio, so Projects enables only
		// project boxes, Tasks only task boxes, and Both enables all.
		reportOnListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				enableIncludeBoxes(ActivityDescriptor.descriptorLabelsPlural[0],
				        reportOnProjectsRadio.isSelected() || reportOnBothRadio.isSelected()); 
				enableIncludeBoxes(ActivityDescriptor.descriptorLabelsPlural[1],
					reportOnTasksRadio.isSelected() || reportOnBothRadio.isSelected());
			}
		};
		// Key filter for the two year fields; it only sees typed characters, so doReport checks
		// the length and number format again.
		yearListener = new KeyAdapter(){
            public void keyTyped(KeyEvent ke){
                char c = ke.getKeyChar();
                JTextComponent source = (JTextComponent)ke.getSource();
                String enteredText = source.getText();
                // Letters and ASCII punctuation are always blocked; control keys such as
                // backspace, the space and non-ASCII characters fall outside these ranges and get
                // through.
                if (isHardNonDigitChar(c)){
                    ke.consume();
                } else if (enteredText.length() >= 4 && isHardChar(c)){
                    String selTxt = source.getSelectedText();
                    if (selTxt == null || selTxt.length() == 0){
                        ke.consume();
                    }
                }
            }           
            // Tests ASCII letters and the four punctuation runs around the digits and letters.
            public boolean isHardNonDigitChar(char c){
                if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || 
                    '!' <= c && c <= '/' || '[' <= c && c <= '`' || 
                    '{' <= c && c <= '~' || ':' <= c && c <= '@' ){
                    return true;
                }
                return false;
            }
            // Same set as isHardNonDigitChar plus the digits 0 to 9.
            public boolean isHardChar(char c){
                if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' || 
                    '!' <= c && c <= '/' || '[' <= c && c <= '`' || 
                    ':' <= c && c <= '@' || '{' <= c && c <= '~' ||
                    '0' <= c && c <= '9'   ){
                    return true;
                }
                return false;
            }
		};
        // Runs for whichever format radio is clicked: it makes View, Print and Save usable and
        // re-evaluates the totals box for that format.
        typeListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setOkToAct(true);
                toggleTotalsCheckbox((JRadioButton)evt.getSource());
            }
        };

		manager = frameManager;

		// Must run after every component and listener above is created, because it attaches them.
		initComponents();

		setTitle("Report Generator");
		setLocation(20, 20);
		// pack sizes the frame from the preferred sizes set in initComponents, including the
		// scroll pane widths, before resizing is locked.
		pack();
		setResizable(false);
		setIconImage(ImageCan.reportImage);

		// Disabled until a format radio is chosen; none is selected at start, and typeListener is
		// what re-enables the buttons.
		setOkToAct(false);
		
		WindowUtils.addCloseListeners(this);
	}

	private void initComponents() {

		typeGroup.add(tabDelimitedButton);
		tabDelimitedButton.setMnemonic(KeyEvent.VK_T);
		typeGroup.add(xmlButton);
		xmlButton.setMnemonic(KeyEvent.VK_X);
		typeGroup.add(formattedButton);
		formattedButton.setMnemonic(KeyEvent.VK_F);
		reportTypePanel.setLayout(new GridLayout(3, 1));
		reportTypePanel.add(tabDelimitedButton);
		tabDelimitedButton.addActionListener(typeListener);
        TBUtils.makeStandardLabelConform(tabDelimitedButton);
		reportTypePanel.add(xmlButton);
        xmlButton.addActionListener(typeListener);
		TBUtils.makeStandardLabelConform(xmlButton);
		reportTypePanel.add(formattedButton);
        formattedButton.addActionListener(typeListener);
        TBUtils.makeStandardLabelConform(formattedButton);
		upperContentPanel.setLayout(new GridLayout(1, 2));

		upperContentPanel.add(reportTypePanel);
		upperContentPanel.setBorder(WindowUtils.makeFancyBorder("Format of Report"));
		reportTypePanel.setOpaque(false);
		upperContentPanel.setOpaque(false);

		includeExtraPanel.setOpaque(false);
		includeExtraPanel.setLayout(new GridLayout(2,1));
        TBUtils.makeStandardLabelConform(includeNotesBox);
        TBUtils.makeStandardLabelConform(includeTotalsBox);
        TBUtils.makeStandardLabelConform(ignoreEmptyBox);
		includeExtraPanel.add(includeNotesBox);
		includeExtraPanel.add(includeTotalsBox);
		includeExtraPanel.add(ignoreEmptyBox);
		upperContentPanel.add(includeExtraPanel);
        TBUtils.makeStandardLabelConform(reportOnLabel);
        TBUtils.makeStandardLabelConform(reportOnProjectsRadio);
        TBUtils.makeStandardLabelConform(reportOnTasksRadio);
        TBUtils.makeStandardLabelConform(reportOnBothRadio);
		reportOnProjectsRadio.addChangeListener(reportOnListener);
		reportOnTasksRadio.addChangeListener(reportOnListener);
		reportOnBothRadio.addChangeListener(reportOnListener);
		reportOnButtonGroup.add(reportOnProjectsRadio);
		reportOnButtonGroup.add(reportOnTasksRadio);
		reportOnButtonGroup.add(reportOnBothRadio);

        reportOnPanel.setLayout(new BoxLayout(reportOnPanel, BoxLayout.X_AXIS));
		reportOnPanel.setBorder(new EmptyBorder(6, 6, 3, 4));
		reportOnPanel.add(reportOnLabel);
		reportOnPanel.add(Box.createHorizontalGlue());
		reportOnPanel.add(reportOnProjectsRadio);
		reportOnPanel.add(reportOnTasksRadio);
		reportOnPanel.add(reportOnBothRadio);

		// Builds one checked box per active project type except the one keyed "Off-clock".
		Project types[] = ActivityManager.getActiveTypes();
		includeProjectsInnerPanel.setLayout(new GridLayout(types.length - 1, 1));
		JCheckBox newCheckBox;
		int biggestCbLength = 150;
		int thisCbLength = 0;
		int typeLen = types.length;
		String thisNN = null;
		for (int i = 0; i < typeLen; i++) {
			if (types[i].getKey().equals("Off-clock")) continue;
            thisNN = types[i].getNickName();
			// Rough width estimate of 7 pixels per character plus 20 with a 150 minimum; a
			// 20-character nickname gives 160, which then widens the scroll pane.
			thisCbLength = (thisNN.length() * 7) + 20;
			if (biggestCbLength < thisCbLength) biggestCbLength = thisCbLength;
			newCheckBox = new JCheckBox(thisNN, true);
			TBUtils.makeStandardLabelConform(newCheckBox);
			includeProjectsInnerPanel.add(newCheckBox);
			// Index 1 of the types array is taken as it stands; if that entry is the skipped
			// "Off-clock" type, no height source is kept and showSelf leaves the scroll step
			// alone.
			if (i == 1)	projectComponentForHeight = newCheckBox;
			// Both lists are appended in the same step so their indices stay paired.
			activityButtonList.add(newCheckBox);
			activityTypeList.add(types[i]);
		}
		includeProjectsPanel.setBorder(WindowUtils.makeFancyBorder("Projects to Include"));
		includeProjectsPanel.add(includeProjectsScrollPane);
		includeProjectsScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Height is fixed at 100 pixels, so longer lists scroll vertically.
		includeProjectsScrollPane.setPreferredSize(new Dimension(biggestCbLength, 100));

		// Same construction for tasks, with no entries skipped and the width estimate reset to
		// 150.
		Task tasks[] = ActivityManager.getActiveTasks();
		includeTasksInnerPanel.setLayout(new GridLayout(tasks.length, 1));
		biggestCbLength = 150;
		for (int i = 0, taskLen = tasks.length; i < taskLen; i++) {
			thisNN = tasks[i].getNickName();
			thisCbLength = (thisNN.length() * 7) + 20;
			if (biggestCbLength < thisCbLength) biggestCbLength = thisCbLength;
			newCheckBox = new JCheckBox(thisNN, true);
			TBUtils.makeStandardLabelConform(newCheckBox);
			includeTasksInnerPanel.add(newCheckBox);
			if (i == 1)	taskComponentForHeight = newCheckBox;
			taskButtonList.add(newCheckBox);
			taskList.add(tasks[i]);
		}
		includeTasksPanel.setBorder(WindowUtils.makeFancyBorder("Tasks to Include"));
		includeTasksPanel.add(includeTasksScrollPane);
		includeTasksScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		includeTasksScrollPane.setPreferredSize(new Dimension(biggestCbLength, 100));

		JPanel dateWidget = new JPanel();
		dateWidget.setLayout(new BoxLayout(dateWidget, BoxLayout.X_AXIS));
		dateWidget.setBorder(new EmptyBorder(5, 5, 5, 5));
		JLabel fromLabel = new JLabel(" From:");
		TBUtils.makeStandardLabelConform(fromLabel);
        TBUtils.makeStandardListConform(fromMonthCombo);
        TBUtils.makeStandardListConform(fromDayCombo);
        TBUtils.makeStandardTextConform(fromYearText);		
		dateWidget.add(fromLabel);
		dateWidget.add(fromMonthCombo);
		dateWidget.add(fromDayCombo);
		dateWidget.add(fromYearText);
		dateWidget.add(fromCalendar);
		fromYearText.addKeyListener(yearListener);
		// From defaults to the first month and day of the current year.
		fromMonthCombo.setSelectedIndex(0);
		fromDayCombo.setSelectedIndex(0);
		fromYearText.setText(String.valueOf(TBUtils.getCurrentYear()));
		dateWidget.add(Box.createHorizontalStrut(10));

		toWidget.setLayout(new BoxLayout(toWidget, BoxLayout.X_AXIS));
        TBUtils.makeStandardListConform(toMonthCombo);
        TBUtils.makeStandardListConform(toDayCombo);
        TBUtils.makeStandardTextConform(toYearText);
		JLabel toLabel = new JLabel(" To:");
		TBUtils.makeStandardLabelConform(toLabel);
		dateWidget.add(toLabel);
		dateWidget.add(toMonthCombo);
		dateWidget.add(toDayCombo);
		dateWidget.add(toYearText);
		dateWidget.add(toCalendar);
		toYearText.addKeyListener(yearListener);
		
		// Array elements are read as day, zero-based month and year, so To defaults to today.
		int[] dateEls = TBUtils.getCurrentDateElements();
		toDayCombo.setSelectedIndex(dateEls[0] - 1);
		toMonthCombo.setSelectedIndex(dateEls[1]);
		toYearText.setText(String.valueOf(dateEls[2]));

		dateRangePanel.setLayout(new GridLayout(2, 2));
		dateRangePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED), "Date Range", TitledBorder.LEFT, TitledBorder.TOP, ImageCan.miniFont));

		lowerContentPanel.setLayout(new BoxLayout(lowerContentPanel, BoxLayout.X_AXIS));
		lowerContentPanel.add(includeProjectsPanel);
		lowerContentPanel.add(includeTasksPanel);

		// Stacks format and extras, the report-on row, the two include lists and the date row from
		// top to bottom.
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.add(upperContentPanel);
		contentPanel.add(reportOnPanel);
		contentPanel.add(lowerContentPanel);
		contentPanel.add(dateWidget);
        
		TBUtils.makeStandardLabelConform(titleLabel);
		// The label is anchored right and the text field left, with REMAINDER ending the row, so
		// the pair sits together in the middle.
		GridBagLayout gbl = new GridBagLayout();
		titlePanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(titleLabel, gbc);
		titlePanel.add(titleLabel);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(titleText, gbc);
		titleText.setColumns(25);
        TBUtils.makeStandardTextConform(titleText);
		titlePanel.add(titleText);

		TBUtils.makeStandardButtonConform(closeButton);
		TBUtils.makeStandardButtonConform(saveButton);
		TBUtils.makeStandardButtonConform(printButton);
		TBUtils.makeStandardButtonConform(viewButton);		
		closeButton.setMnemonic(KeyEvent.VK_E);
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});
		saveButton.setMnemonic(KeyEvent.VK_S);
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});
		printButton.setMnemonic(KeyEvent.VK_P);
		printButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				printButtonActionPerformed(evt);
			}
		});
		viewButton.setMnemonic(KeyEvent.VK_W);
		viewButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				viewButtonActionPerformed(evt);
			}
		});
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(viewButton);
		buttonPanel.add(printButton);
		buttonPanel.add(saveButton);
		buttonPanel.add(closeButton);


		buttonsAndTextPanel.setLayout(new GridLayout(2, 1));
		buttonsAndTextPanel.add(titlePanel);
		buttonsAndTextPanel.add(buttonPanel);

		// Options fill the center, while the title row and action buttons sit along the bottom.
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(buttonsAndTextPanel, BorderLayout.SOUTH);

		// Closing by the window frame skips removeListeners and goes straight to closeMe.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeMe();
			}
		});
		
		// With no format selected yet this finds no label, so totals starts disabled.
		toggleTotalsCheckbox(null);
	}

    /**
     * With null, the currently selected format radio in typeGroup is looked up instead; the totals
     * box is enabled only for tab-delimited or formatted output, never for XML or when nothing is
     * selected.
     */
    public void toggleTotalsCheckbox(JRadioButton radioButton) {
        String label = null;
        if (radioButton == null) {
            Enumeration enumer = typeGroup.getElements();
            JRadioButton radio;
            while (enumer.hasMoreElements()) {
                radio = (JRadioButton)enumer.nextElement();
                if (radio.isSelected()) {
                    label = radio.getLabel();
                    break;
                }
            }            
        } else {
            label = radioButton.getLabel();
        }
        includeTotalsBox.setEnabled(label != null && 
                (label.equals(tabLabel) 
                        || label.equals(formatLabel)));   
    }
    
	/**
	 * Any label other than the plural project label falls through to the task checkboxes.
	 */
	private void enableIncludeBoxes(String label, boolean enable) {
		List buttonList = null;
		if (ActivityDescriptor.descriptorLabelsPlural[0].equals(label)) {
			buttonList = activityButtonList;
		} else {
			buttonList = taskButtonList;
		}
		Iterator iter = buttonList.iterator();
		while (iter.hasNext()) {
			((JCheckBox)iter.next()).setEnabled(enable);
		}
	}
	
    /**
     * Detaches the format listener from all three format radios; only the Close button path calls
     * this.
     */
    public void removeListeners(){
        tabDelimitedButton.removeActionListener(typeListener);
        xmlButton.removeActionListener(typeListener);
        formattedButton.removeActionListener(typeListener);
    }
    
	/**
	 * Governs only View, Print and Save; Close stays usable at all times.
	 */
	public void setOkToAct(boolean ok) {
		printButton.setEnabled(ok);
		saveButton.setEnabled(ok);
		viewButton.setEnabled(ok);
	}

	/**
	 * The scroll step is set after showing so the sample checkbox has been laid out and reports a
	 * real height, making one arrow click move about one row.
	 */
	public void showSelf() {
		setVisible(true);
		if (projectComponentForHeight != null) {
			JScrollBar scrollBar = includeProjectsScrollPane.getVerticalScrollBar();
			scrollBar.setUnitIncrement(projectComponentForHeight.getHeight());
		}
		if (taskComponentForHeight != null) {
			JScrollBar scrollBar = includeTasksScrollPane.getVerticalScrollBar();
			scrollBar.setUnitIncrement(taskComponentForHeight.getHeight());
		}
	}

	/**
	 * Unlike the window-closing and cancel paths, this also detaches the format listeners before
	 * closing.
	 */
	public void closeButtonActionPerformed(ActionEvent evt) {
        removeListeners();
		closeMe();
	}

	/**
	 * Hides and releases the window, then reports this instance to the manager through nullMe.
	 */
	public void closeMe() {
		setVisible(false);
		dispose();
		manager.nullMe(this);
	}

	// report actions: 0 = view in window, 1 = save to file, 2 = print
	public void saveButtonActionPerformed(ActionEvent evt) {
		doReport(ReportCompiler.ACTION_SAVE);
	}
	public void printButtonActionPerformed(ActionEvent evt) {
		doReport(ReportCompiler.ACTION_PRINT);
	}
	/**
	 * The wait cursor only spans the time until doReport returns, which ends after the compiler's
	 * start call.
	 */
	public void viewButtonActionPerformed(ActionEvent evt) {
        setCursor(Frame.WAIT_CURSOR);
		doReport(ReportCompiler.ACTION_VIEW);
        setCursor(Frame.DEFAULT_CURSOR);		
	}
    
    /**
     * Method for consistently generating Date objects.
     */
    private synchronized Date makeDate(int day, int month, int year) {
        // Unlike getFromDate, no clear is done, so the time fields keep whatever cal last held,
        // which the constructor and clear calls leave at zero; out-of-range days roll over, so day
        // 31 in month index 1 of 2023 gives 3 March 2023.
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        return cal.getTime();
    }
	private void doReport(int action) {
		// Both years must be exactly four characters; this catches pasted or shortened text that
		// the key filter did not stop.
		if (fromYearText.getText() == null 
		        || toYearText.getText() == null
		        || fromYearText.getText().length() != 4
		        || toYearText.getText().length() != 4){
		    ExceptionManager.showException("The 'From' and 'To' years need to be represented as 4-digit numbers");
		    return;
		}
		int fromYear = 0;
		int toYear = 0;
		// Four characters can still fail to parse, for example "20 4", in which case the same
		// message is shown and nothing runs.
		try {
		    fromYear = Integer.parseInt(fromYearText.getText());
		    toYear = Integer.parseInt(toYearText.getText());
		} catch (Exception e){
		    ExceptionManager.showException("The 'From' and 'To' years need to be represented as 4-digit numbers");
		    return;
		}
		// Months stay zero-based for Calendar, while days are shifted to one-based from the combo
		// index.
		int fromMonth = fromMonthCombo.getSelectedIndex();
		int toMonth = toMonthCombo.getSelectedIndex();
        int fromDay = fromDayCombo.getSelectedIndex() + 1;
		int toDay = toDayCombo.getSelectedIndex() + 1;
		// 0 = projects, 1 = tasks, 2 = both
		int reportOn = -1;
		// One report-on radio is always selected since Both starts selected and they share a
		// group, so reportOn ends as 0, 1 or 2.
		if (reportOnProjectsRadio.isSelected()) {
			reportOn = 0;
		} else if (reportOnTasksRadio.isSelected()) {
			reportOn = 1;
		} else if (reportOnBothRadio.isSelected()) {
			reportOn = 2;
		}
		// Checked boxes are collected even when disabled, so the reportOn value is what tells the
		// compiler which of the two lists matters.
		ArrayList selectedTypes = new ArrayList();
		int size = activityButtonList.size();
		for (int i = 0; i < size; i++) {
			JCheckBox thisBox = (JCheckBox)activityButtonList.get(i);
			if (thisBox == null) continue;
			if (!thisBox.isSelected()) continue;
			selectedTypes.add(activityTypeList.get(i));
		}
		ArrayList selectedTasks = new ArrayList();
		size = taskButtonList.size();
		for (int i = 0; i < size; i++) {
			JCheckBox thisBox = (JCheckBox)taskButtonList.get(i);
			if (thisBox == null) continue;
			if (!thisBox.isSelected()) continue;
			selectedTasks.add(taskList.get(i));
		}
		// 0 = tab delimited, 1 = XML, 2 = formatted
		int type = ReportCompiler.TYPE_TAB;
		// Defaults to tab-delimited if no format is selected, though the action buttons stay
		// disabled until one is.
		if (tabDelimitedButton.isSelected()) {
			type = ReportCompiler.TYPE_TAB;
		} else if (formattedButton.isSelected()) {
			type = ReportCompiler.TYPE_FORMAT;
		} else if (xmlButton.isSelected()) {
			type = ReportCompiler.TYPE_XML;
		}
		// Each makeDate call returns its own Date, so building the To date does not alter the From
		// date already passed.
		ReportCompiler rCompiler =
			new ReportCompiler(action, 
			                   type, 
							   reportOn, 
			                   selectedTypes, 
			                   selectedTasks, 
							   makeDate(fromDay, fromMonth, fromYear),
							   makeDate(toDay, toMonth, toYear),
			                   titleText.getText(),
			                   includeNotesBox.isSelected(),
			                   includeTotalsBox.isSelected(),
			                   ignoreEmptyBox.isSelected(),
			                   this);
		// The frame passes itself to the compiler along with every option gathered above.
		rCompiler.start();
	}
     
    /**
     * Implements framewide cancel
     */
    public void cancel(){
        // Shares the plain close path, leaving the format listeners attached.
        closeMe();
    }
}
