/*
 * Builds and runs the settings window for time submission: server address, port, username and
 * password, how times are sent, and filters on what is sent. The constructor lays out the window
 * through initComponents, which fills every widget from the shared SubmitPrefsContainer by calling
 * loadPrefsContainerValues. Key, change and item listeners then keep the action buttons and
 * pickers enabled only when the needed fields are filled in and the matching option is chosen. OK,
 * "Submit Time Now" and "Output to File Now" all pass through savePrefs, which writes every widget
 * back into the container and asks the SubmitManager to persist it. Closing hides and disposes the
 * frame and removes it from SubmitFrameTracker.
 */
package com.obnedor.timebox.submit;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.guicomponents.BorderButton;
import com.obnedor.timebox.guicomponents.RowLayout;
import com.obnedor.timebox.guicomponents.TimeIncrement;
import com.obnedor.timebox.guicomponents.TimeIncrementSetter;
import com.obnedor.timebox.guicomponents.WindowUtils;
import com.obnedor.timebox.prefs.QuickPrefs;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Window for submission preferences
 */
public class SubmitPrefsFrame extends javax.swing.JFrame implements WindowUtils.Cancelable, WindowUtils.Saveable
{
    // GUI components
    private final JLabel serverAddressLabel = new JLabel("Server Address");
    /**
     * Blank or whitespace-only text here, in the port field or in the credential fields makes
     * okToSubmit false, which disables manual and automatic submission.
     */
    private final JTextField serverAddressText = new JTextField(25);
    
    private final JLabel serverPortLabel = new JLabel("Server Port");
    private final JTextField serverPortText = new JTextField(6);
    
    /**
     * The three radios are added to submitHowGroup in this order, so their positions 0, 1 and 2
     * are the integer stored as the container's submit-how value.
     */
    private final JRadioButton autoRadio = new JRadioButton("Automatically");
    private final JRadioButton manualRadio = new JRadioButton("Manually");
    private final JRadioButton fileRadio = new JRadioButton("Output to File");
    /**
     * The group allows at most one selected radio; if the stored submit-how value matches no
     * position, none is selected on load.
     */
    private final javax.swing.ButtonGroup submitHowGroup = new javax.swing.ButtonGroup();
    
    private final JButton submitNowButton = new JButton("Submit Time Now");
    private final JButton fileNowButton = new JButton("Ouput to File Now...");
    /**
     * Starts disabled and is enabled only while the automatic radio is selected and okToSubmit
     * holds.
     */
    private final TimeIncrementSetter incrementSetter = new TimeIncrementSetter();
    
    private final JCheckBox onlyNotSentCheckBox = new JCheckBox("Only submit times not yet sent", true);
    private final JCheckBox noTodayCheckBox = new JCheckBox("Do not submit current day's times", true);
    
    private final JCheckBox useProjectMapCheckBox = new JCheckBox("Use project name mapping ", false);
    private final JButton showProjectMapButton = new JButton("Show/edit mappings...");    
    
    private final JCheckBox projectsCheckBox = new JCheckBox("Specify projects to send ", false);
    private final JButton showProjectsButton = new JButton("Show/edit projects...");    
    
    private final JCheckBox announceCheckBox = new JCheckBox("Announce self to server", true);
    
    private final JCheckBox useTaskMapCheckBox = new JCheckBox("Use task name mapping ", false);
    private final JButton showTaskMapButton = new JButton("Show/edit mappings...");      
    
    private final JCheckBox tasksCheckBox = new JCheckBox("Specify tasks to send ", false);
    private final JButton showTasksButton = new JButton("Show/edit tasks...");    
    
    private final JCheckBox betweenDatesCheckBox = new JCheckBox("Only send times between the following weeks:", false);
            
    private final JLabel usernameLabel = new JLabel("Username");
    private final JTextField usernameText = new JTextField(8);
    
    private final JLabel passwordLabel = new BorderButton("Password");
    private final JPasswordField passwordText = new JPasswordField(8);
    
    /**
     * Not final because initComponents chooses between a combo filled with every week and an empty
     * one, depending on what TBUtils.getAllWeeksArray returns.
     */
    private javax.swing.JComboBox dateFromCombo;
    private javax.swing.JComboBox dateToCombo;
    
    private JLabel fromLabel = new JLabel("From week containing Monday");
    private JLabel toLabel = new JLabel("To week containing Monday");
    
    private final JButton okButton = new JButton(" OK ");
    private final JButton cancelButton = new JButton("Cancel");
    
    private final EmptyBorder emptyBorder = new EmptyBorder(4, 4, 4, 4);
    
    /**
     * The vertical bar is always shown, so the details panel keeps the same width whether or not
     * it overflows; the preferred size is set later from the panel's own size.
     */
    private final JScrollPane detailsScroller = 
                new JScrollPane(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                                             javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);        
    
    /**
     * Receives the clicks of the four show/edit buttons as their action listener, and is called to
     * submit times and to persist the preferences.
     */
    private SubmitManager manager;
    /**
     * Shared preference store that loadPrefsContainerValues reads from and savePrefs writes to;
     * the frame holds no other copy of the settings.
     */
    private SubmitPrefsContainer prefsContainer;
    
    /** Creates new form SubmitPrefsFrame */
    public SubmitPrefsFrame(SubmitManager manager, SubmitPrefsContainer spc) 
    {
        // The components have to exist before pack, because pack sizes the frame from their
        // preferred sizes; the stored values are already loaded inside initComponents.
        super("Time Submission (ClokBox) Settings");
                
        this.manager = manager;
        prefsContainer = spc;
        
        initComponents();        
        pack();
        
        setIconImage(ImageCan.submitImage);
        
        // Each move stores the new location in QuickPrefs. Because this listener is added before
        // setLocation below, restoring the saved location also writes that same location back.
        addComponentListener(new ComponentAdapter()
        {
            public void componentMoved(ComponentEvent e)
            {
                QuickPrefs.getInstance().setSubmissionSettingsFrameLocation(getLocation());
            }
        });
        setLocation(QuickPrefs.getInstance().getSubmissionSettingsFrameLocation());        
        // A fixed size keeps the scroll pane at the height computed in initComponents.
        setResizable(false);
        
        // cancel and save below are the hooks this class offers through WindowUtils.Cancelable and
        // WindowUtils.Saveable.
        WindowUtils.addCloseListeners(this);
    }
    
    /**
     * Styles the widgets, builds the server, submit-how and details panels, wires the enabling
     * rules and the OK/Cancel actions, and finally loads the stored values. Loading happens last
     * so the listeners are already registered and react to the restored selections.
     */
    private void initComponents() 
    {
        TBUtils.makeStandardLabelConform(serverAddressLabel);
        TBUtils.makeStandardTextConform(serverAddressText);
        
        TBUtils.makeStandardLabelConform(serverPortLabel);
        TBUtils.makeStandardTextConform(serverPortText);
        
        TBUtils.makeStandardLabelConform(usernameLabel);
        TBUtils.makeStandardTextConform(usernameText);
        
        TBUtils.makeStandardLabelConform(passwordLabel);
        TBUtils.makeStandardTextConform(passwordText);
        
        TBUtils.makeStandardTextConform(submitNowButton);
        TBUtils.makeStandardTextConform(fileNowButton);
        
        TBUtils.makeStandardLabelConform(fromLabel);
        TBUtils.makeStandardLabelConform(toLabel);
        
        TBUtils.makeStandardLabelConform(autoRadio);
        TBUtils.makeStandardLabelConform(manualRadio);
        TBUtils.makeStandardLabelConform(fileRadio);
        
        TBUtils.makeStandardLabelConform(onlyNotSentCheckBox);
        TBUtils.makeStandardLabelConform(noTodayCheckBox);
        TBUtils.makeStandardLabelConform(betweenDatesCheckBox);
        TBUtils.makeStandardLabelConform(announceCheckBox);
        
        TBUtils.makeStandardLabelConform(useProjectMapCheckBox);
        TBUtils.makeStandardLabelConform(projectsCheckBox);
        
        TBUtils.makeStandardLabelConform(useTaskMapCheckBox);
        TBUtils.makeStandardLabelConform(tasksCheckBox);
        
        TBUtils.makeStandardButtonConform(showProjectMapButton);
        TBUtils.makeStandardButtonConform(showProjectsButton);
        TBUtils.makeStandardButtonConform(showTaskMapButton);
        TBUtils.makeStandardButtonConform(showTasksButton);
        
        TBUtils.makeStandardLabelConform(incrementSetter);
        
        TBUtils.makeStandardButtonConform(okButton);
        TBUtils.makeStandardButtonConform(cancelButton);
        
        // Clicking the password label opens a ChangePwdDialog owned by this frame.
        passwordLabel.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                ChangePwdDialog cpd = new ChangePwdDialog(SubmitPrefsFrame.this);                
                cpd.setVisible(true);
            }
        });
        
        // server panel
        JPanel serverPanel = new JPanel();
        serverPanel.setBorder(WindowUtils.makeFancyBorder("Server Info"));
        // use a GridBagLayout to resize stuff nicely
        GridBagLayout gbl = new GridBagLayout();
        // One constraints object is reused for every cell. It can be changed between calls because
        // GridBagLayout.setConstraints stores a copy of what it is given.
        GridBagConstraints gbc = new GridBagConstraints();
        serverPanel.setLayout(gbl);
        
        // Labels go in column 0, anchored east so they sit against their fields; fields go in
        // column 1, anchored west. The 0.3 and 0.7 weights split any extra width 30/70 between the
        // two columns.
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.3;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(2, 2, 2, 2);
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbl.setConstraints(serverAddressLabel, gbc);
        serverPanel.add(serverAddressLabel, gbc);
        
        gbc.gridy = 1;
        gbl.setConstraints(serverPortLabel, gbc);
        serverPanel.add(serverPortLabel, gbc);
        
        gbc.weightx = 0.7;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbl.setConstraints(serverAddressText, gbc);
        serverPanel.add(serverAddressText, gbc);
        
        gbc.gridy = 1;
        gbl.setConstraints(serverPortText, gbc);
        serverPanel.add(serverPortText, gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbl.setConstraints(usernameLabel, gbc);
        serverPanel.add(usernameLabel, gbc);
        
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbl.setConstraints(usernameText, gbc);
        serverPanel.add(usernameText, gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.EAST;
        gbl.setConstraints(passwordLabel, gbc);
        serverPanel.add(passwordLabel, gbc);
        
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbl.setConstraints(passwordText, gbc);
        serverPanel.add(passwordText, gbc);
        
        // The four key listeners re-evaluate the enable rules after each key release, so a field
        // that becomes blank or non-blank at once turns the action buttons off or on.
        serverAddressText.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent ke)
            {
                testForAddress();
            }
        });
        
        serverPortText.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent ke)
            {
                testForAddress();
            }
        });
        
        usernameText.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent ke)
            {
                testForAddress();
            }
        });
    
        passwordText.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent ke)
            {
                testForAddress();
            }
        });
        
        // This second listener on the port field filters characters as they are typed; the
        // key-release listener above still re-checks the rules afterwards.
        serverPortText.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent ke)
            {
                char kc = ke.getKeyChar();
                // A typed character that is not a digit, a backspace or one of the listed key
                // codes makes the toolkit beep and is consumed, so it never reaches the field; for
                // example "8a" leaves only "8".
                if (!Character.isDigit(kc) && kc != '\b'
                                            && kc != KeyEvent.VK_DELETE
                                            && kc != KeyEvent.VK_LEFT
                                            && kc != KeyEvent.VK_RIGHT
                                            && kc != KeyEvent.VK_BACK_SPACE
                                            && kc != KeyEvent.VK_DELETE)
                {
                    Toolkit.getDefaultToolkit().beep();
                    ke.consume();
                }
                testForAddress();
            }
        });
        
        // time setting panel
        
        submitHowGroup.add(autoRadio);
        submitHowGroup.add(manualRadio);
        submitHowGroup.add(fileRadio);
        
        // RowLayout is a project layout class; here it holds the single grid panel built below
        // inside the titled border.
        JPanel submitHowPanel = new JPanel();
        submitHowPanel.setLayout(new RowLayout(2, true));
        submitHowPanel.setBorder(WindowUtils.makeFancyBorder("Submit Time How?"));        
        
        JPanel submitHow2Panel = new JPanel();
        gbl = new GridBagLayout();
        submitHow2Panel.setLayout(gbl);
        submitHow2Panel.setOpaque(false);
        
        // These values carry over from the server panel's layout, so each one the new grid needs
        // is set again explicitly.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.weightx = 0.3;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbl.setConstraints(autoRadio, gbc);
        submitHow2Panel.add(autoRadio, gbc);
        
        gbc.weightx = 0.7;
        gbc.gridx = 1;        
        // Starts disabled; the change listener and loadPrefsContainerValues turn it on only for
        // automatic submission with complete server details.
        incrementSetter.setEnabled(false);
        gbl.setConstraints(incrementSetter, gbc);
        submitHow2Panel.add(incrementSetter, gbc);
        
        gbc.weightx = 0.3;
        gbc.gridx = 0;
        gbc.gridy = 1;        
        gbl.setConstraints(manualRadio, gbc);
        submitHow2Panel.add(manualRadio, gbc);
        
        gbc.weightx = 0.7;
        gbc.gridx = 1;
        gbl.setConstraints(submitNowButton, gbc);
        // Disabled until the manual radio is selected and all four server fields hold text.
        submitNowButton.setEnabled(false);
        submitNowButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                submitNow();
            }
        });
        submitHow2Panel.add(submitNowButton, gbc);
        
        gbc.weightx = 0.3;
        gbc.gridx = 0;
        gbc.gridy = 2;        
        gbl.setConstraints(fileRadio, gbc);
        submitHow2Panel.add(fileRadio, gbc);
        
        gbc.weightx = 0.7;
        gbc.gridx = 1;
        gbl.setConstraints(fileNowButton, gbc);
        fileNowButton.setEnabled(false);
        fileNowButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                fileNow();
            }
        });        
        
        fileNowButton.putClientProperty("JButton.buttonType", "gradient");
        submitNowButton.putClientProperty("JButton.buttonType", "gradient");
        
        submitHow2Panel.add(fileNowButton, gbc);
        
        // One listener serves all three radios. ChangeEvents also fire for rollover and press,
        // which only re-applies the same rules: Submit needs okToSubmit with manual selected, the
        // increment setter needs okToSubmit with automatic selected, and file output needs
        // okToOutput with file selected.
        javax.swing.event.ChangeListener cl = new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent ce)
            {
                submitNowButton.setEnabled(okToSubmit() && manualRadio.isSelected());
                incrementSetter.setEnabled(okToSubmit() && autoRadio.isSelected());
                fileNowButton.setEnabled(okToOutput() && fileRadio.isSelected());
            }
        };
        
        manualRadio.addChangeListener(cl);
        autoRadio.addChangeListener(cl);
        fileRadio.addChangeListener(cl);
        
        submitHowPanel.add(submitHow2Panel);
        
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new RowLayout(2, true));
        detailsPanel.setBorder(WindowUtils.makeFancyBorder("Details"));
        
        detailsPanel.add(onlyNotSentCheckBox);
        detailsPanel.add(noTodayCheckBox);
        
        // Both combos get the same week list, so any week can be a start or an end; a null list
        // gives empty combos instead.
        String[] allWeeks = TBUtils.getAllWeeksArray();
        
        // Both branches leave the combos and their labels disabled. Only the between-dates check
        // box listener can enable them, and only when a non-empty week list exists.
        if (allWeeks != null)
        {
            dateFromCombo = new javax.swing.JComboBox(allWeeks);
            dateToCombo = new javax.swing.JComboBox(allWeeks);
            
            dateFromCombo.setEnabled(false);
            dateToCombo.setEnabled(false);
                
            fromLabel.setEnabled(false);
            toLabel.setEnabled(false);
        }
        else // empty
        {
            dateFromCombo = new javax.swing.JComboBox();
            dateToCombo = new javax.swing.JComboBox();
            
            dateFromCombo.setEnabled(false);
            dateToCombo.setEnabled(false);
                
            fromLabel.setEnabled(false);
            toLabel.setEnabled(false);
        }        
        
        TBUtils.makeStandardListConform(dateFromCombo);
        TBUtils.makeStandardListConform(dateToCombo);
        
        TBUtils.makeStandardListConform(fromLabel);
        TBUtils.makeStandardListConform(toLabel);
        
        // Non-editable combos ignore setSelectedItem for a value not in their list, so a stored
        // week that is no longer listed leaves the earlier selection in place.
        dateFromCombo.setEditable(false);
        dateToCombo.setEditable(false);
        
        // The end combo defaults to the last week, so an untouched range covers every listed week;
        // with one item or none, the default selection is left alone.
        if (dateToCombo.getItemCount() > 1)
        {
            dateToCombo.setSelectedIndex(dateToCombo.getItemCount() - 1);
        }
        
        JPanel fromToPanel = new JPanel();
        fromToPanel.setLayout(new java.awt.GridLayout(2, 2));
        
        fromToPanel.add(fromLabel);
        fromToPanel.add(dateFromCombo);
        
        fromToPanel.add(toLabel);
        fromToPanel.add(dateToCombo);
        fromToPanel.setOpaque(false);
        
        // Fetches the week list again on each toggle rather than reading the combos, so the
        // pickers are enabled only when that list is currently non-null and non-empty.
        betweenDatesCheckBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                String[] weeks = TBUtils.getAllWeeksArray();
                if (weeks != null && weeks.length > 0)
                {
                    dateFromCombo.setEnabled(betweenDatesCheckBox.isSelected());
                    dateToCombo.setEnabled(betweenDatesCheckBox.isSelected());
                        
                    fromLabel.setEnabled(betweenDatesCheckBox.isSelected());
                    toLabel.setEnabled(betweenDatesCheckBox.isSelected());
                }
            }
        });
        
        detailsPanel.add(Box.createVerticalStrut(8));
        detailsPanel.add(betweenDatesCheckBox);
        detailsPanel.add(fromToPanel);
        
        detailsPanel.add(Box.createVerticalStrut(8));
        
        // The manager is the action listener for all four show/edit buttons, and each button is
        // named after the label of the check box that guards it.
        showProjectMapButton.setName("Use project name mapping ");
        showProjectMapButton.addActionListener(manager);
        showProjectMapButton.setEnabled(false);
        
        showProjectMapButton.putClientProperty("JButton.buttonType", "gradient");
        
        // Each show/edit button follows its own check box, so the mapping or selection editor can
        // be opened only while that option is on.
        useProjectMapCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
        {           
            public void stateChanged(javax.swing.event.ChangeEvent ce)
            {
                showProjectMapButton.setEnabled(useProjectMapCheckBox.isSelected());
            }
        });
        
        JPanel dataMapPanel = new JPanel();
        
        showTaskMapButton.setName("Use task name mapping ");
        showTaskMapButton.addActionListener(manager);
        showTaskMapButton.setEnabled(false);
        
        showTaskMapButton.putClientProperty("JButton.buttonType", "gradient");
        
        useTaskMapCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
        {           
            public void stateChanged(javax.swing.event.ChangeEvent ce)
            {
                showTaskMapButton.setEnabled(useTaskMapCheckBox.isSelected());
            }
        });  
        
        dataMapPanel.setLayout(new java.awt.GridLayout(2, 2));
        
        dataMapPanel.add(useProjectMapCheckBox);
        dataMapPanel.add(showProjectMapButton);
        
        dataMapPanel.add(useTaskMapCheckBox);
        dataMapPanel.add(showTaskMapButton);
        
        detailsPanel.add(dataMapPanel);
        dataMapPanel.setOpaque(false);
        
        detailsPanel.add(Box.createVerticalStrut(8));
        
        showProjectsButton.setName("Specify projects to send ");
        showProjectsButton.addActionListener(manager);
        showProjectsButton.setEnabled(false);
        
        showProjectsButton.putClientProperty("JButton.buttonType", "gradient");
        
        projectsCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
        {           
            public void stateChanged(javax.swing.event.ChangeEvent ce)
            {
                showProjectsButton.setEnabled(projectsCheckBox.isSelected());
            }
        });
        
        showTasksButton.setName("Specify tasks to send ");
        showTasksButton.addActionListener(manager);
        showTasksButton.setEnabled(false);
        
        showTasksButton.putClientProperty("JButton.buttonType", "gradient");
        
        tasksCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
        {           
            public void stateChanged(javax.swing.event.ChangeEvent ce)
            {
                showTasksButton.setEnabled(tasksCheckBox.isSelected());
            }
        });        
        
        JPanel activitiesPanel = new JPanel();
        activitiesPanel.setLayout(new java.awt.GridLayout(2, 2));
        
        activitiesPanel.add(projectsCheckBox);
        activitiesPanel.add(showProjectsButton);
        
        activitiesPanel.add(tasksCheckBox);
        activitiesPanel.add(showTasksButton);
        
        activitiesPanel.setOpaque(false);
        
        detailsPanel.add(activitiesPanel);
                
        detailsPanel.add(Box.createVerticalStrut(8));
        detailsPanel.add(announceCheckBox);
        
        // resize jscrollpane based on preferred size
        Dimension detailsD = detailsPanel.getPreferredSize();
        // The viewport is as wide as the details panel plus 30 pixels for the scroll bar, and two
        // thirds as tall. For example, a 400x600 panel gives a 430x400 scroller, so the last third
        // is reached by scrolling.
        Dimension scrollD = new Dimension(detailsD.width + 30, detailsD.height * 2 / 3);
        detailsScroller.setPreferredSize(scrollD);
        detailsScroller.setViewportView(detailsPanel);
        // One wheel or arrow step scrolls 10 pixels.
        detailsScroller.getVerticalScrollBar().setUnitIncrement(10);
            
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new RowLayout(true));
        
        innerPanel.add(serverPanel);
        innerPanel.add(submitHowPanel);
        innerPanel.add(detailsScroller);
        innerPanel.setOpaque(false);
        
        // OK/cancel panel
        JPanel buttonPanel = new JPanel();
        JPanel okPanel = new JPanel();
        JPanel cancelPanel = new JPanel();
        
        okPanel.add(okButton);
        cancelPanel.add(cancelButton);
        
        // OK saves all settings and then closes the frame. If the port text is not a number, the
        // error is shown but the frame still closes with the other settings saved.
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                savePrefs();
                closeMe();
            }
        });
        
        // Cancel closes without saving, so edits since the last save are lost; the container keeps
        // its earlier values.
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                closeMe();
            }
        });
        
        buttonPanel.add(cancelPanel);
        buttonPanel.add(okPanel);       
        
        getContentPane().add(innerPanel, java.awt.BorderLayout.CENTER);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        
        // Loading after all listeners are attached means that restoring check boxes and radios
        // fires their listeners, which enables the matching buttons, combos and increment setter.
        loadPrefsContainerValues();
        
        // Closing the window from its title bar skips saving, like Cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                closeMe();
            }
        });
    }
    
    /**
     * Copies every setting from the container into the widgets, then applies the same enable rules
     * as testForAddress so the buttons match the restored fields. Being public, it can also be
     * called to reload the frame from the container.
     */
    public void loadPrefsContainerValues()
    {
        String tsAddr = prefsContainer.getServerAddress();
        String username = prefsContainer.getUsername();
        String pwd = prefsContainer.getPassword();
        
        int tsPort = prefsContainer.getServerPort();
        int subHow = prefsContainer.getSubmitHow();
                
        boolean notSent = prefsContainer.getOnlyNotSent();
        boolean noToday = prefsContainer.getNoToday();
        
        boolean useProjectsMap = prefsContainer.useProjectsMap();
        boolean specifyProjects = prefsContainer.specifyProjects();
        
        boolean useTasksMap = prefsContainer.useTasksMap();
        boolean specifyTasks = prefsContainer.specifyTasks();
        
        boolean onlyBetween = prefsContainer.useBetweenDates();
        
        boolean announce = prefsContainer.announce();
        
        String fromWeek = prefsContainer.getFromDate();
        String toWeek = prefsContainer.getToDate();
        
        TimeIncrement ti = prefsContainer.getTimeIncrement();
        
        serverAddressText.setText(tsAddr);
        serverPortText.setText(String.valueOf(tsPort));
        
        usernameText.setText(username);
        passwordText.setText(pwd);
        
        // ButtonGroup lists its buttons in the order they were added, so position 0 is automatic,
        // 1 manual and 2 file. A stored value of 1, for example, selects the manual radio.
        java.util.Enumeration enumer = submitHowGroup.getElements();
        int currCount = 0;
        while (enumer.hasMoreElements())
        {
            AbstractButton but = (AbstractButton) enumer.nextElement();
            // The count is compared before it is increased, so the first button matches 0; a
            // negative or too-large value selects nothing.
            if (currCount++ == subHow)
            {
                but.setSelected(true);
                break;
            }
        }
        
        incrementSetter.setTimeIncrement(ti);
        
        onlyNotSentCheckBox.setSelected(notSent);
        noTodayCheckBox.setSelected(noToday);
        
        useProjectMapCheckBox.setSelected(useProjectsMap);
        projectsCheckBox.setSelected(specifyProjects);
        
        useTaskMapCheckBox.setSelected(useTasksMap);
        tasksCheckBox.setSelected(specifyTasks);
        
        // If this changes the check box's state, its item listener runs and enables the week
        // pickers, provided the week list is non-empty.
        betweenDatesCheckBox.setSelected(onlyBetween);        
        
        announceCheckBox.setSelected(announce);
        
        // Done after the check box so the combos show the stored range; a week absent from the
        // list is not selected.
        dateFromCombo.setSelectedItem(fromWeek);
        dateToCombo.setSelectedItem(toWeek);
        
        submitNowButton.setEnabled(okToSubmit() && manualRadio.isSelected());
        incrementSetter.setEnabled(okToSubmit() && autoRadio.isSelected());
        fileNowButton.setEnabled(okToOutput() && fileRadio.isSelected());
    }
    
    /**
     * Applies the three enable rules together; it runs from the key listeners on the server and
     * credential fields.
     */
    private void testForAddress()
    {
        submitNowButton.setEnabled(okToSubmit() && manualRadio.isSelected());
        incrementSetter.setEnabled(okToSubmit() && autoRadio.isSelected());
        fileNowButton.setEnabled(okToOutput() && fileRadio.isSelected());
    }
    
    /**
     * need a server address, port, username, password
     */
    private boolean okToSubmit()
    {
        // JPasswordField.getText returns the password as a String, so all four values are checked
        // the same way.
        String s = serverAddressText.getText();
        String t = serverPortText.getText();
        String n = usernameText.getText();
        String p = passwordText.getText();
        
        // Each of the four values must hold at least one non-whitespace character; a port of "  "
        // counts as missing. Digits are not checked here, only in savePrefs.
        if ((s == null || !(s.trim().length() > 0))
                || (t == null || !(t.trim().length() > 0))
                || (n == null || !(n.trim().length() > 0))
                || (p == null || !(p.trim().length() > 0))
           )
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * just need username, password
     */
    private boolean okToOutput()
    {
        // Writing to a file needs only the credentials, not the server address or port.
        String n = usernameText.getText();
        String p = passwordText.getText();
        
        if (n == null || !(n.trim().length() > 0)
                || p == null || !(p.trim().length() > 0))
        {
            return false;
        }
        
        return true;
    }    
    
    /**
     * Saves first so the manager submits with the settings currently on screen, not the ones
     * stored before this window was opened.
     */
    private void submitNow()
    {
        savePrefs();
        
        // time to send this stuff...        
        manager.submit();
    }
    
    /**
     * Takes the same save-then-submit path as manual submission.
     */
    private void fileNow()
    {
        submitNow();
    }
    
    public String getUsername()
    {
        return usernameText.getText();
    }
    
    public String getPassword()
    {
        return passwordText.getText();
    }
    
    public String getServerAddress()
    {
        return serverAddressText.getText();
    }
    
    public String getServerPort()
    {
        return serverPortText.getText();
    }
    
    /**
     * Writes each widget into the container and then asks the manager to persist it. An empty or
     * whitespace-only port leaves the stored port unchanged.
     */
    private void savePrefs()
    {
        String portString = serverPortText.getText();
        // A port such as "3672" is parsed and stored. Text that does not parse shows a message,
        // keeps the old port and lets the rest of the save continue.
        if (portString != null && portString.trim().length() > 0)
        {        
            try
            {
                int i = Integer.parseInt(portString);
                prefsContainer.setServerPort(i);
            }
            catch (Exception e)
            {
                ExceptionManager.showException("The port you entered, " +
                        portString + ", needs to be a number, like 3672");
            }
        }
        
        // The increment setter writes its own values; this method only calls it.
        incrementSetter.saveTimeIncrementValues();
        prefsContainer.setServerAddress(serverAddressText.getText());
        prefsContainer.setUsername(usernameText.getText());
        prefsContainer.setPassword(passwordText.getText());
        
        // Finds the position of the selected radio: automatic is 0, manual 1, file 2, and -1 if
        // none is selected. The count goes up only for unselected buttons, so it stops on the
        // selected one's index.
        java.util.Enumeration enumer = submitHowGroup.getElements();
        int selVal = -1;
        int currCount = 0;
        while (enumer.hasMoreElements())
        {
            AbstractButton but = (AbstractButton) enumer.nextElement();
            if (but.isSelected())
            {
                selVal = currCount;
                break;
            }
            else
            {
                currCount++;
            }
        }
        
        // Stored even when it is -1, which loadPrefsContainerValues then maps to no selected
        // radio.
        prefsContainer.setSubmitHow(selVal);
        
        prefsContainer.setUseProjectsMap(useProjectMapCheckBox.isSelected());
        prefsContainer.setSpecifyProjects(projectsCheckBox.isSelected());
        
        prefsContainer.setUseTasksMap(useTaskMapCheckBox.isSelected());
        prefsContainer.setSpecifyTasks(tasksCheckBox.isSelected());
        
        prefsContainer.setOnlyNotSent(onlyNotSentCheckBox.isSelected());
        prefsContainer.setNoToday(noTodayCheckBox.isSelected());
        prefsContainer.setBetweenDates(betweenDatesCheckBox.isSelected());
        
        prefsContainer.setAnnounce(announceCheckBox.isSelected());
        
        // The casts hold because both combos are filled only from a String array. With an empty
        // combo the selected item is null, and null is what gets stored.
        prefsContainer.setFromDate((String) dateFromCombo.getSelectedItem());
        prefsContainer.setToDate((String) dateToCombo.getSelectedItem());
        
        // Called last so everything written above is persisted together.
        manager.savePrefs();
    }
    
    /**
     * Hides, then disposes to release the window's native resources, then tells the tracker to
     * drop this frame.
     */
    private void closeMe()
    {
        setVisible(false);
        dispose();
        SubmitFrameTracker.getInstance().nullMe(this);
    }
    
    /**
     * Cancelable hook: closes without saving, like the Cancel button.
     */
    public void cancel()
    {
        closeMe();
    }
    
    /**
     * Saveable hook: saving is allowed while the OK button is enabled.
     */
    public boolean canSave()
    {
        return okButton.isEnabled();
    }
    
    /**
     * Saveable hook: does the same as clicking OK, saving and then closing.
     */
    public void save()
    {
        savePrefs();
        closeMe();
    }
}
