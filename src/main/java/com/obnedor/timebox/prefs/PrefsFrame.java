/*
 * Modal preferences dialog with Formatting, Users and Adjustments tabs. initComponents builds the
 * widgets and sets their starting state: time format, picker type and totals come from the static
 * PrefsManager.prefs, while the daylight-saving adjustment comes from the container passed to the
 * constructor. Saving copies widget states back into that container, hands the adjustment to
 * TBUtils and asks the manager to save and refresh. The Save and Cancel buttons and the
 * WindowUtils cancel and save hooks all end in closeMe, which tells the manager before disposing
 * the dialog.
 */
package com.obnedor.timebox.prefs;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.guicomponents.RowLayout;
import com.obnedor.timebox.guicomponents.WindowUtils;
import com.obnedor.timebox.useraccount.AccountMaintenanceFrame;
import com.obnedor.timebox.useraccount.NewAccountFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrefsFrame extends JDialog implements WindowUtils.Cancelable, WindowUtils.Saveable
{
  private JTabbedPane tabbedPane = new JTabbedPane();
  private JRadioButton hourMinuteRadio = new JRadioButton("Hour:minute (7:30) ");
  private JRadioButton decimalRadio = new JRadioButton("Decimal (7.5) ");
  private JRadioButton commaRadio = new JRadioButton("Hour, minute (7 hrs, 30 mins) ");
  private final ButtonGroup formatGroup = new ButtonGroup();
  private JCheckBox totalInTitleBox = new JCheckBox("In the title bar ");
  private JCheckBox totalInSummaryBox = new JCheckBox("In the Time Totals line ");
  private JCheckBox enableUsersBox = new JCheckBox("Enable user accounts ");
  private JRadioButton timePickerSpinnerRadio = new JRadioButton("Spinner ");
  private JRadioButton timePickerPulldownRadio = new JRadioButton("Pulldown menus ");
  private final ButtonGroup timePickerGroup = new ButtonGroup();

  private JButton newUsersButton = new JButton("New account...");
  private JButton manageUsersButton = new JButton("Manage accounts...");
  private JButton okButton = new JButton(" Save ");
  private JButton cancelButton = new JButton("Cancel");
  private JCheckBox adjustTimeBox = new JCheckBox("Tell TimeBox to adjust time by");
  private static final String ADJUST_ADD = "Adding";
  private static final String ADJUST_SUBTRACT = "Subtracting";
  private static final String ADJUST_ONE_HOUR = "1 hour";
  private static final String ADJUST_TWO_HOURS = "2 hours";
  private static final String ADJUST_THREE_HOURS = "3 hours";
  private static final String ADJUST_FOUR_HOURS = "4 hours";
  private static final String ADJUST_FIVE_HOURS = "5 hours";
  private static final String ADJUST_SIX_HOURS = "6 hours";
  private static final String ADJUST_SEVEN_HOURS = "7 hours";
  private static final String ADJUST_EIGHT_HOURS = "8 hours";
  private static final String ADJUST_NINE_HOURS = "9 hours";
  private static final String ADJUST_TEN_HOURS = "10 hours";
  private static final String ADJUST_ELEVEN_HOURS = "11 hours";
  private static final String ADJUST_TWELVE_HOURS = "12 hours";
  /**
   * Fixed two-entry list; makeAdjustHours and savePrefs compare the selected item text with
   * ADJUST_SUBTRACT and ADJUST_ADD.
   */
  private JComboBox adjustAddSubtractList = new JComboBox(new String[]{ADJUST_ADD, ADJUST_SUBTRACT});
  /**
   * Index i stands for i+1 hours, so "1 hour" is index 0 and "12 hours" is index 11;
   * makeAdjustHours and the initial selection both rely on this order.
   */
  private JComboBox adjustHowManyHoursList = new JComboBox(new String[]{ADJUST_ONE_HOUR, ADJUST_TWO_HOURS,
    ADJUST_THREE_HOURS, ADJUST_FOUR_HOURS, ADJUST_FIVE_HOURS, ADJUST_SIX_HOURS, ADJUST_SEVEN_HOURS, ADJUST_EIGHT_HOURS, ADJUST_NINE_HOURS,
  ADJUST_TEN_HOURS, ADJUST_ELEVEN_HOURS, ADJUST_TWELVE_HOURS});
  private JLabel adjustTimeHelpLabel = new JLabel(" What's this?");
  /**
   * manager receives the save, accounts and close calls; prefsContainer is the object savePrefs
   * writes into.
   */
  private PrefsManager manager;
  private PrefsContainer prefsContainer;

  public PrefsFrame(Frame parent, PrefsManager mgr, PrefsContainer pc)
  {
    // True makes the dialog modal, so the parent frame is blocked until it closes.
    super(parent, "Preferences", true);
    this.manager = mgr;
    prefsContainer = pc;
    initComponents();
    pack();
    // The window close button does nothing by itself; closing is left to the listeners that
    // WindowUtils.addCloseListeners installs.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setLocation(10, 10);
    WindowUtils.addCloseListeners(this);
  }

  private void initComponents()
  {
    // Make checkboxes and radio buttons the right size
    TBUtils.makeStandardLabelConform(hourMinuteRadio);
    TBUtils.makeStandardLabelConform(decimalRadio);
    TBUtils.makeStandardLabelConform(commaRadio);
    TBUtils.makeStandardLabelConform(timePickerSpinnerRadio);
    TBUtils.makeStandardLabelConform(timePickerPulldownRadio);
    
    // Make the remaining components the right size
    TBUtils.makeStandardLabelConform(totalInTitleBox);
    TBUtils.makeStandardLabelConform(totalInSummaryBox);
    TBUtils.makeStandardLabelConform(enableUsersBox);
    TBUtils.makeStandardButtonConform(newUsersButton);
    TBUtils.makeStandardButtonConform(manageUsersButton);
    TBUtils.makeStandardLabelConform(adjustTimeBox);
    TBUtils.makeStandardLabelConform(adjustTimeHelpLabel);
    TBUtils.makeStandardListConform(adjustAddSubtractList);
    TBUtils.makeStandardListConform(adjustHowManyHoursList);

    hourMinuteRadio.setToolTipText(hourMinuteRadio.getText());
    decimalRadio.setToolTipText(decimalRadio.getText());
    commaRadio.setToolTipText(commaRadio.getText());
    totalInTitleBox.setToolTipText(totalInTitleBox.getText());				
    totalInSummaryBox.setToolTipText(totalInSummaryBox.getText());				
    timePickerSpinnerRadio.setToolTipText(timePickerSpinnerRadio.getText());				
    timePickerPulldownRadio.setToolTipText(timePickerPulldownRadio.getText());				

    tabbedPane.setFont(ImageCan.standardFont);

    // Set up format panel
    JPanel formatPanel = new JPanel();
    formatPanel.setLayout(new RowLayout(2, true));
    formatPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
                                           "Time format", TitledBorder.LEFT,
                                           TitledBorder.TOP, ImageCan.miniFont));
    // Grouping makes the three radios mutually exclusive; getSelectedTimeFormat later walks this
    // group in the same add order.
    formatGroup.add(hourMinuteRadio);
    formatGroup.add(decimalRadio);
    formatGroup.add(commaRadio);
    formatPanel.add(hourMinuteRadio);
    formatPanel.add(decimalRadio);
    formatPanel.add(commaRadio);
    
    // Set up time picker type panel
    JPanel timePickerPanel = new JPanel();
    timePickerPanel.setLayout(new RowLayout(2, true));
    timePickerPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
                                           "Time picker", TitledBorder.LEFT, TitledBorder.TOP,
                                           ImageCan.miniFont));
    timePickerGroup.add(timePickerSpinnerRadio);
    timePickerGroup.add(timePickerPulldownRadio);
    timePickerPanel.add(timePickerSpinnerRadio);
    timePickerPanel.add(timePickerPulldownRadio);

    
    PrefsContainer pc = PrefsManager.prefs;
    // doClick selects the matching radio as if clicked; an unknown value selects none, and
    // getSelectedTimeFormat then yields index 0 on save.
    switch(pc.getTimeFormat())
    {
      case PrefsContainer.FORMAT_HOUR_MIN :
      hourMinuteRadio.doClick();
      break;
      
      case PrefsContainer.FORMAT_DECIMAL :
      decimalRadio.doClick();
      break;
      
      case PrefsContainer.FORMAT_COMMA :
      commaRadio.doClick();
      break;
      
      default:
      break;
    }
    
    // An unknown picker type selects neither radio, which getTimePickerType later reads as the
    // spinner.
    switch(pc.getTimePickerType())
    {
      case PrefsContainer.TIME_PICKER_SPINNER :
      timePickerSpinnerRadio.doClick();
      break;
      
      case PrefsContainer.TIME_PICKER_PULLDOWNS :
      timePickerPulldownRadio.doClick();
      break;
      
      default:
      break;
    }

    // Set up Display panel
    JPanel totalPanel = new JPanel();
    totalPanel.setLayout(new RowLayout(2, true));
    totalPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
                                           "Show today's totals", TitledBorder.LEFT,
                                           TitledBorder.TOP, ImageCan.miniFont));
    totalPanel.add(totalInTitleBox);
    totalPanel.add(totalInSummaryBox);
    // These checkboxes have no listeners; their state is only read back when saving.
    totalInTitleBox.setSelected(pc.showTotalInTitle());
    totalInSummaryBox.setSelected(pc.showTotalInSummary());
    
    JPanel displayPanel = new JPanel();
    // Places the format, totals and picker panels side by side in the Formatting tab.
    displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.X_AXIS));
    displayPanel.add(formatPanel);
    displayPanel.add(totalPanel);
    displayPanel.add(timePickerPanel);
    
    // Set up users panel
    JPanel usersPanel = new JPanel();
    usersPanel.setLayout(new RowLayout(3));
    // Keeps the two account buttons enabled only while the checkbox is ticked, including when the
    // user toggles it.
    enableUsersBox.addChangeListener(new ChangeListener(){
      public void stateChanged(ChangeEvent e)
      {
        newUsersButton.setEnabled(enableUsersBox.isSelected());
        manageUsersButton.setEnabled(enableUsersBox.isSelected());
      }
    });
    enableUsersBox.setSelected(manager.useAccounts());

    newUsersButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        openNewAccountFrame();
      }
    });
    // Set explicitly as well, because the listener above only fires when the checkbox state
    // actually changes.
    newUsersButton.setEnabled(manager.useAccounts());
    manageUsersButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        openManageAccountFrame();
      }
    });
    manageUsersButton.setEnabled(manager.useAccounts());
    usersPanel.add(enableUsersBox);
    usersPanel.add(newUsersButton);
    usersPanel.add(manageUsersButton);

    // Set up Adjustments panel
    JPanel dstPanel = new JPanel();
    dstPanel.setLayout(new RowLayout(true));
    // One-column grid that stacks the checkbox, the combo row and the help link; it replaces the
    // layout set on the line above.
    dstPanel.setLayout(new GridLayout(0, 1));
    dstPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
                                           "Daylight savings", TitledBorder.LEFT,
                                           TitledBorder.TOP, ImageCan.miniFont));

    adjustTimeBox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        boolean sel = adjustTimeBox.isSelected();
        adjustAddSubtractList.setEnabled(sel);
        adjustHowManyHoursList.setEnabled(sel);
      }
    });
    // setSelected fires the item listener only when the state changes, so the combos are enabled
    // or disabled explicitly below for the unchanged case.
    adjustTimeBox.setSelected(prefsContainer.adjustTime());   
    
    adjustAddSubtractList.setEnabled(prefsContainer.adjustTime());
    adjustHowManyHoursList.setEnabled(prefsContainer.adjustTime());
    JPanel adjustTimeSubPanel = new JPanel();
    // Negative hours mean subtracting; the magnitude picks the hour entry
    int howManyHours = prefsContainer.getAdjustHours();
    // Signed hours map onto the two combos: -2 selects Subtracting and index 1 ("2 hours"), while
    // 0 keeps the defaults Adding and 1 hour. The magnitude must lie between 0 and 12, since
    // setSelectedIndex throws IllegalArgumentException for an index past the last entry.
    if (howManyHours < 0)
    {
      adjustAddSubtractList.setSelectedIndex(1);
    }
    howManyHours = Math.abs(howManyHours);
    if (howManyHours > 0)
    {
      adjustHowManyHoursList.setSelectedIndex(howManyHours-1);
    }

    adjustTimeSubPanel.add(adjustAddSubtractList);
    adjustTimeSubPanel.add(adjustHowManyHoursList);
    // The label behaves like a link: pressing it opens the help dialog, and hovering switches its
    // colour between active and dark grey.
    adjustTimeHelpLabel.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        showAdjustHelp();
      }
      public void mouseEntered(MouseEvent me)
      {
        adjustTimeHelpLabel.setForeground(ImageCan.activeColor);
      }
      public void mouseExited(MouseEvent me)
      {
        adjustTimeHelpLabel.setForeground(ImageCan.darkGreyColor);
      }
    });
    
    dstPanel.add(adjustTimeBox);
    dstPanel.add(adjustTimeSubPanel);
    dstPanel.add(adjustTimeHelpLabel);
    
    tabbedPane.add("Formatting", displayPanel);
    tabbedPane.add("Users", usersPanel);
    tabbedPane.add("Adjustments", dstPanel);

    TBUtils.makeStandardButtonConform(cancelButton);
    TBUtils.makeStandardButtonConform(okButton);
    // Save stores the widget states before closing; Cancel only closes, leaving the container
    // untouched.
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        savePrefs();
        closeMe();
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        closeMe();
      }
    });
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    JPanel cancelPanel = new JPanel();
    cancelPanel.add(cancelButton);
    JPanel okPanel = new JPanel();
    okPanel.add(okButton);

    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(cancelPanel);
    buttonPanel.add(okPanel);

    // Tabs fill the centre, and the right-aligned Cancel and Save buttons sit along the bottom.
    getContentPane().add(tabbedPane, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  }

  private void openNewAccountFrame()
  {
    NewAccountFrame naf = new NewAccountFrame(this);
    naf.setVisible(true);
  }

  private void openManageAccountFrame()
  {
    AccountMaintenanceFrame amf = new AccountMaintenanceFrame(this);
    amf.setVisible(true);
  }

  private int makeAdjustHours()
  {
    // Builds the signed value from the combos: "Subtracting" with "3 hours" gives index 2 + 1 = 3,
    // negated to -3, which the initial selection in initComponents turns back into the same two
    // entries.
    int retVal = adjustHowManyHoursList.getSelectedIndex() + 1;
    // A combo built from a non-empty array starts with its first item selected, so getSelectedItem
    // is not null here.
    String addSubtract = adjustAddSubtractList.getSelectedItem().toString();
    if (ADJUST_SUBTRACT.equals(addSubtract))
    {
      retVal = 0- retVal;
    }
    return retVal;
  }
  
  private int getTimePickerType()
  {
    // Only the pulldown radio is tested, so the spinner is returned both when it is selected and
    // when neither radio is.
    int retVal = PrefsContainer.TIME_PICKER_SPINNER;
    if (timePickerPulldownRadio.isSelected())
    {
      retVal = PrefsContainer.TIME_PICKER_PULLDOWNS;
    }
    
    return retVal;
  }

  private void savePrefs()
  {
    // The container is filled completely before manager.savePrefs() is called; the accounts flag
    // goes to the manager afterwards, and guiItemChanged comes last.
    prefsContainer.setTimeFormat(getSelectedTimeFormat());
    prefsContainer.setShowTotalInTitle(totalInTitleBox.isSelected());
    prefsContainer.setShowTotalInSummary(totalInSummaryBox.isSelected());
    prefsContainer.setAdjustTime(adjustTimeBox.isSelected());
    prefsContainer.setAdjustHours(makeAdjustHours());
    prefsContainer.setTimePickerType(getTimePickerType());

    // TBUtils takes the magnitude plus an add flag instead of a signed number, so Subtracting 2
    // hours passes 2 and false.
    TBUtils.setAdjustTimeHours(adjustHowManyHoursList.getSelectedIndex() + 1,
                               ADJUST_ADD.equals(adjustAddSubtractList.getSelectedItem().toString()));
    TBUtils.setDoAdjustTime(adjustTimeBox.isSelected());
    manager.savePrefs();
    manager.setUseAccounts(enableUsersBox.isSelected());
    manager.guiItemChanged();
  }

  private void closeMe()
  {
    // The manager is told about the close before the dialog is hidden and its resources released.
    manager.cancelFrame(this);
    setVisible(false);
    dispose();
  }
  
  // Index of the selected format button, in the order the buttons were added
  private int getSelectedTimeFormat()
  {
    Enumeration enm = formatGroup.getElements();
    // Stays 0 when no button is selected, which is the hour:minute radio's position.
    int selVal = 0;
    int currCount = 0;
    while (enm.hasMoreElements())
    {
      AbstractButton but = (AbstractButton)enm.nextElement();
      if (but.isSelected())
      {
        selVal = currCount;
        break;
      }
      currCount++;
    }

    return selVal;
  }
  
  private void showAdjustHelp()
  {
    // A new local dialog is built on each press of the help label; the JDialog(Dialog, String)
    // constructor makes it modeless.
    class AdjustHelpDialog extends JDialog
    {
      JTextArea textArea;
      JScrollPane scroller = new JScrollPane();
      JButton okButton = new JButton(" OK ");
      
      public AdjustHelpDialog(JDialog parent)
      {
        super(parent, "TimeBox and Time Zones");
        String msg = "Different computers are set up to handle time zones and Daylight Savings Time in different ways. In most cases, TimeBox can interprete how the computer on which it is running handles these issues. In certain situations, however, TimeBox may report the wrong time.\n" +
            "\n" +
            "If you notice that the time reporting by TimeBox is different than the time shown on your computer's clock, select the \"Tell TimeBox to adjust time by\" checkbox. Then, indicate with the pulldown menus whether TimeBox should increment or decrement time, and by how much. For example, if your computer's clock indicates that the time is 10:00AM, but TimeBox logs time at that moment as 11:00AM, select the checkbox, then choose \"Subtracting\" and \"1 hour\" frorm the pulldown menus.";
        // 14 rows by 50 columns sets the preferred size that pack() uses below; long lines wrap at
        // word boundaries.
        textArea = new JTextArea(msg, 14, 50);
        TBUtils.makeStandardTextConform(textArea);
        TBUtils.makeStandardButtonConform(okButton);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        scroller.setViewportView(textArea);
        
        okButton.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e)
          {
            // OK hides and disposes only this help dialog, not the preferences dialog.
            setVisible(false);
            dispose();
          }
        });
        
        getContentPane().add(scroller, BorderLayout.CENTER);
        JPanel okPanel = new JPanel();
        okPanel.add(okButton);
        getContentPane().add(okPanel, BorderLayout.SOUTH);
        pack();
      }
    }
    AdjustHelpDialog ahd = new AdjustHelpDialog(this);
    ahd.setVisible(true);
  }

  /**
   * Called through WindowUtils.Cancelable; it has the same effect as the Cancel button.
   */
  public void cancel()
  {
    closeMe();
  }
  
  public boolean canSave()
  {
    // No input is checked, so this always returns true.
    return true;
  }
  
  public void save()
  {
    // Same sequence as the Save button: store the settings, then close.
    savePrefs();
    closeMe();
  }
}
