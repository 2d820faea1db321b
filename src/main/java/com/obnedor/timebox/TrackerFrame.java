/*
 * The main application window lays out a vertical split pane, with the scrollable time edit area
 * on top and the totals area below, under a menu bar built from singleton actions and a button
 * row. The constructor builds every component, restores size, location and divider position from
 * QuickPrefs and shows the frame, but the TimeEditPanel is only created later, when setInMotion
 * loads today's activities from the TimeTracker manager. Activity, timer-tick and GUI-change
 * callbacks all refresh the TotalTimesPanel and then call updateTodayTotals, which rewrites the
 * frame title and the summary label from the current preferences. Closing the window goes through
 * manager.goingAway instead of Swing's default close handling.
 */
package com.obnedor.timebox;

import com.obnedor.helpfiles.HelpFrame;
import com.obnedor.helpfiles.MasterFrame;
import com.obnedor.timebox.actions.help.AboutAction;
import com.obnedor.timebox.actions.help.HelpToolsAction;
import com.obnedor.timebox.actions.help.HelpTopicsAction;
import com.obnedor.timebox.actions.help.RegisterAction;
import com.obnedor.timebox.actions.remote.ErrorsLogAction;
import com.obnedor.timebox.actions.remote.MessagesLogAction;
import com.obnedor.timebox.actions.remote.RunServerAction;
import com.obnedor.timebox.actions.remote.ServerInfoAction;
import com.obnedor.timebox.actions.remote.ServerSettingsAction;
import com.obnedor.timebox.actions.remote.WarningsLogAction;
import com.obnedor.timebox.actions.time.CreateBackupAction;
import com.obnedor.timebox.actions.time.CreateMergeAction;
import com.obnedor.timebox.actions.time.DescriptorFrameAction;
import com.obnedor.timebox.actions.time.ExitAction;
import com.obnedor.timebox.actions.time.ExportProjectAction;
import com.obnedor.timebox.actions.time.ExportTaskAction;
import com.obnedor.timebox.actions.time.ImportBackupAction;
import com.obnedor.timebox.actions.time.ImportMergeAction;
import com.obnedor.timebox.actions.time.ImportProjectAction;
import com.obnedor.timebox.actions.time.ImportTaskAction;
import com.obnedor.timebox.actions.time.NoteAction;
import com.obnedor.timebox.actions.time.PreferencesAction;
import com.obnedor.timebox.actions.time.ReportAction;
import com.obnedor.timebox.actions.time.SwitchActivityAction;
import com.obnedor.timebox.actions.view.ArchivesAction;
import com.obnedor.timebox.actions.view.PastDaysAction;
import com.obnedor.timebox.actions.view.WeeklySummaryAction;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityListener;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.DayEntityListener;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.guicomponents.DroppableATListener;
import com.obnedor.timebox.guicomponents.DroppableScroller;
import com.obnedor.timebox.guicomponents.RefreshableOwner;
import com.obnedor.timebox.guicomponents.SplashScreen;
import com.obnedor.timebox.guicomponents.TimeEditPanel;
import com.obnedor.timebox.guicomponents.TotalTimesPanel;
import com.obnedor.timebox.history.ArchiveFileFrame;
import com.obnedor.timebox.history.TimeFileFrame;
import com.obnedor.timebox.prefs.PrefsManager;
import com.obnedor.timebox.prefs.QuickPrefs;
import com.obnedor.timebox.report.ReportFrame;
import com.obnedor.timebox.submit.SubmitExtensionWidget;
import com.obnedor.timebox.submit.SubmitManager;
import com.obnedor.timebox.update.UpdateThreadListener;
import com.obnedor.timebox.useraccount.AccountManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * The TrackerFrame class is the main GUI for the TimeBox application. It
 * displays total activity times for the day as well as a TimeEditPanel
 * holding the day's activities.
 *
 */

public class TrackerFrame extends JFrame 
              implements MasterFrame, RefreshableOwner, ActivityListener, 
        UpdateThreadListener, DroppableATListener, DayEntityListener
{
    
    /**
     * Constructs a TrackerFrame for the given manager, sized and placed
     * according to the saved preferences.
     */
    public TrackerFrame(TimeTracker mgr)
    {
        // The manager has to be stored before initComponents runs, because initMenuBar passes it
        // to the TotalTimesPanel constructor and later methods read today's data through it.
        manager = mgr;
        // Both the submit manager and its widget are fetched before initComponents, since
        // initMenuBar asks the manager for its menu actions and initComponents adds the widget to
        // the right-hand panel.
        submitManager = mgr.getSubmitManager();
        submitWidget = submitManager.getSubmitExtensionWidget();
        
        // Configure the frame's components
        initComponents();
        
        // Saved size and location are applied only after initComponents has built the content and
        // menus.
        setSize(QuickPrefs.getInstance().getAppFrameSize());
        setLocation(QuickPrefs.getInstance().getAppFrameLocation());
        setResizable(true);
        setIconImage(ImageCan.iconImage);
        
        // Each resize or move writes the new value straight back to QuickPrefs, so the next
        // constructor call restores the frame where the user left it.
        addComponentListener ( new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                QuickPrefs.getInstance().setAppFrameSize(TrackerFrame.this.getSize());
            }
            public void componentMoved(ComponentEvent e) {
                QuickPrefs.getInstance().setAppFrameLocation(TrackerFrame.this.getLocation());
            }
        });
        
        // Hook up the timesPanel divider listener 
        timesPanel.setDividerLocation(QuickPrefs.getInstance().getAppFrameDividerLoc());
        // The cast requires the split pane's UI to be a BasicSplitPaneUI; with any other UI class
        // it throws ClassCastException. The divider is a component in its own right, so moving it
        // fires componentMoved on it.
        BasicSplitPaneDivider divider = ((BasicSplitPaneUI)timesPanel.getUI()).getDivider();
        // The dividerListener field is already set here, because instance field initializers run
        // before the constructor body.
        divider.addComponentListener ( dividerListener );
        
        // Make ourselves visible
        setVisible(true);
    }
    //-----------------------------------------------------------
    /**
     * The components in the TimeBox infrastructure have been created, 
     * initialized, and are ready to take their place in the world.
     */
    public void setInMotion()
    {
        // Create the time entry panel.
        timeEditPanel = new TimeEditPanel(this);      
        
        // Title the totals border with today's date.
        titledBorder.setTitle(manager.getToday().getReadableDate()); 
        
        // Fill the edit panel with today's activities.
        Activity[] activities = manager.getToday().getActivities();
        // Until this point timeEditPanel is null, and initComponents placed that null in the
        // scroller's viewport; refreshMe on the next step swaps the real panel in.
        timeEditPanel.setActivities(activities);
        
        // Put the edit panel into the scroller
        refreshMe(timeEditPanel);
        
        // Bring the displayed times up to date
        receiveTimerTick();
        // receiveTimerTick on the previous step has already refreshed the totals panel and the
        // title, so this repaint shows them at once.
        repaint();
        
        // The submit widget starts receiving component and window events only from here on;
        // calling setInMotion a second time would register it twice and build a second
        // TimeEditPanel.
        addComponentListener(submitWidget);
        addWindowListener(submitWidget);
        
        // Runs after the widget is registered and today's data is displayed.
        submitWidget.checkWidgets();
    } // setInMotion

    //--------------------------------------------------------------------------
    /**
     * Returns the frame
     */
    public JFrame getFrame()
    {
        return this;
    }
    
    //--------------------------------------------------------------------------
    /**
     * Implementation for the ActivityListener interface
     */
    public void activityTypeListChanged ( Project[] activeTypes )
    {
        // A changed project list needs new labels first; updateTime(true) then fills those labels
        // with fresh times instead of waiting for the next tick.
        totalTimesPanel.setTimeLabels ();
        
        // Make sure these times are fresh
        totalTimesPanel.updateTime(true);
        
        // Update "today" stats
        updateTodayTotals();
        repaint();
    }
    
    /**
     * Removing an activity changes today's total, so the title and summary are refreshed as well
     * as the panel.
     */
    public void activityRemoved ( Activity a )
    {
        totalTimesPanel.updateTime(true);
        updateTodayTotals();
    }

    /**
     * Unlike activityRemoved, an addition only refreshes the totals panel; the title and summary
     * catch up on the next timer tick.
     */
    public void activityAdded ( Activity a )
    {
        totalTimesPanel.updateTime(true);
    }

    /**
     * Ignored, as are task and note changes below; the totals only react to the add, remove and
     * change callbacks.
     */
    public void activityListChanged ( Activity[] a ) {}

    public void taskListChanged ( Task[] tasks )
    {}
    
    public void notesChanged()
    {}

    //--------------------------------------------------------------------------
    /**
     * An item in the edit panel has changed -- update our times
     */
    public void anActivityChanged ( Activity a )
    {
        // Need to reset times displayed
        totalTimesPanel.setTimeLabels ();

        // Make sure these times are fresh
        totalTimesPanel.updateTime(true);
        // Keeps the title and summary label consistent with the totals panel after an edit.
        updateTodayTotals();
    }
    //--------------------------------------------------------------------------
    //
    // Gui Creation Methods
    //
    //--------------------------------------------------------------------------
    protected void initComponents()
    {
        // Put the menus into the frame
        initMenuBar();
        // The menu bar only exists after initMenuBar, so it must be installed after that call and
        // not before.
        setJMenuBar( mainMenuBar );
        
        setTitle("TimeBox");

        // Put the time entry panel into the scroller.
        timeEditScroller.setViewportView(timeEditPanel);
        // The white, opaque background shows behind the viewport when the edit panel is shorter
        // than the visible area.
        timeEditScroller.setBackground(Color.white);
        timeEditScroller.setOpaque(true);
        timeEditScroller.getVerticalScrollBar().setUnitIncrement(10);
        // In a VERTICAL_SPLIT pane the left component is the top half, so the edit scroller sits
        // above the totals.
        timesPanel.setLeftComponent(timeEditScroller);
        
        JPanel rightSidePanel = new JPanel();
        rightSidePanel.setLayout(new BorderLayout());
        
        // Lastly create the panel into which the big labels will go.
        flowPanel.setViewportView(totalTimesPanel);
        // A unit increment of 12 pixels per scroll-arrow step, against 10 for the edit scroller
        // above.
        flowPanel.getVerticalScrollBar().setUnitIncrement(12);
        
        JLabel timeTotalsLabel = new JLabel("Time Totals");
        timeTotalsLabel.setFont(ImageCan.standardBoldFont);
        timeTotalsLabel.setForeground(ImageCan.darkGreyColor);
        
        todaySummaryLabel.setFont(ImageCan.standardBoldFont);
        todaySummaryLabel.setForeground(ImageCan.darkGreyColor);
        
        JPanel rightTopPanel = new JPanel();
        // The empty border pads the heading row by 3, 2, 1 and 3 pixels on its top, left, bottom
        // and right sides.
        rightTopPanel.setBorder(new EmptyBorder(3,2,1,3));
        rightTopPanel.setLayout(new BorderLayout());
        rightTopPanel.add(timeTotalsLabel, BorderLayout.WEST);
        rightTopPanel.add(todaySummaryLabel, BorderLayout.EAST);
        
        rightSidePanel.add(rightTopPanel, BorderLayout.NORTH);
        rightSidePanel.add(flowPanel, BorderLayout.CENTER);
        // The submit widget takes the bottom of the totals side but starts hidden; nothing in this
        // class makes it visible again.
        rightSidePanel.add(submitWidget, BorderLayout.SOUTH);
        submitWidget.setVisible(false);
        
        
        // The bottom half of the split holds the heading row, the scrolling totals and the submit
        // widget.
        timesPanel.setRightComponent(rightSidePanel);
        
        // This 140-pixel position is only a starting value; the constructor replaces it with the
        // saved divider location once initComponents returns.
        timesPanel.setDividerLocation(140);
        timesPanel.setDividerSize (2);
        
        // The split pane takes the CENTER of the content pane, so it absorbs all extra space when
        // the window grows.
        getContentPane().add(timesPanel, BorderLayout.CENTER);
               
        // Mnemonics give the two buttons keyboard access through the look and feel's modifier key
        // with S and N.
        switchActivitiesButton.setMnemonic(KeyEvent.VK_S);
        notesButton.setMnemonic(KeyEvent.VK_N);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(notesButton);
        buttonPanel.add(switchActivitiesButton);
        // The button panel in the SOUTH region stays at its preferred height while the split pane
        // above resizes.
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // Do nothing on close -- just ask quitApp().
        addWindowListener(new WindowAdapter()
        {
            // Closing is delegated entirely to the manager, because the frame is set to
            // DO_NOTHING_ON_CLOSE below and Swing will neither hide nor dispose it.
            public void windowClosing(WindowEvent evt)
            {
                quitApp();
            }
            public void windowActivated ( WindowEvent evt )
            {
                // Repainting on activation redraws the times when the window comes back to the
                // front.
                repaint();
            }            
        });
        
        // Without this line Swing would hide the frame on its own before or regardless of what
        // manager.goingAway decides.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
    } // initComponents


    //----------------------------------------------------------------------
    /**
     * Builds the menu bar, its menus and items, and the frame's buttons.
     */
    protected void initMenuBar()
    {
        // These two panels are created here and not where they are declared, so everything in
        // initComponents that uses timesPanel or totalTimesPanel depends on initMenuBar running
        // first.
        totalTimesPanel   = new TotalTimesPanel(manager);
        timesPanel        = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        
        mainMenuBar       = new    JMenuBar();
        menuFile          = new    JMenu( "Time" );
        // The menu items and the buttons share the same singleton Action objects, so enabling,
        // disabling or renaming an action changes every control bound to it.
        itemSwitch        = new    JMenuItem ( SwitchActivityAction.getInstance() );
        itemNote          = new    JMenuItem ( NoteAction.getInstance() );
        itemActivities    = new    JMenuItem ( DescriptorFrameAction.getInstance() );
        menuImportExport  = new    JMenu(" Import/Export");
        menuImportExport.setIcon(new ImageIcon (ImageCan.importImage));
        itemImportActivities = new JMenuItem ( ImportProjectAction.getInstance() );
        itemExportActivities = new JMenuItem ( ExportProjectAction.getInstance());
        itemImportTasks   = new    JMenuItem ( ImportTaskAction.getInstance() );
        itemExportTasks   = new    JMenuItem ( ExportTaskAction.getInstance() );
        itemReport        = new    JMenuItem ( ReportAction.getInstance() );
        
        menuMerge         = new    JMenu(" Merge Times");
        menuMerge.setIcon(new ImageIcon (ImageCan.mergeImage));
        itemMergeOut      = new    JMenuItem ( CreateMergeAction.getInstance() );
        itemMergeIn       = new    JMenuItem ( ImportMergeAction.getInstance() );

        menuBackup        = new    JMenu(" Backup");
        menuBackup.setIcon( new ImageIcon (ImageCan.backupImage));
        itemCreateBackup  = new    JMenuItem ( CreateBackupAction.getInstance() );
        itemImportBackup  = new    JMenuItem ( ImportBackupAction.getInstance() );
        
        menuView          = new    JMenu("View");
        itemViewSummaries = new    JMenuItem ( WeeklySummaryAction.getInstance());
        itemEditDay       = new    JMenuItem ( PastDaysAction.getInstance());
        itemArchives      = new    JMenuItem( ArchivesAction.getInstance());
        
        menuRemote        = new    JMenu ( "Remote");
        menuSubmit        = new    JMenu( " Time Submission" );
        menuSubmit.setIcon(new ImageIcon (ImageCan.submitImage));
        itemServer        = new    JMenuItem( ServerSettingsAction.getInstance() );
        itemServerInfo    = new    JMenuItem( ServerInfoAction.getInstance());
        
        menuLog           = new    JMenu ( " Show Server Log");
        menuLog.setIcon(new ImageIcon ( ImageCan.serverLogImage));
        itemErrorLog      = new    JMenuItem ( ErrorsLogAction.getInstance() );
        itemWarningLog    = new    JMenuItem ( WarningsLogAction.getInstance() );
        itemMessageLog    = new    JMenuItem ( MessagesLogAction.getInstance() );
        itemRunServer     = new    JMenuItem ( RunServerAction.getInstance());

        menuHelp          = new    JMenu ( "Help" );
        itemHelpTopics    = new    JMenuItem (HelpTopicsAction.getInstance());
        itemHelpTools     = new    JMenuItem (HelpToolsAction.getInstance());
        itemRegister      = new    JMenuItem (RegisterAction.getInstance());

        vertTimePanel     = new    JPanel();

        jLabel2           = new    JLabel();
        // This button and itemSwitch are bound to the same SwitchActivityAction instance.
        switchActivitiesButton = new JButton(SwitchActivityAction.getInstance());
        notesButton       = new    JButton(NoteAction.getInstance());
        
        menuFile.setMnemonic ( KeyEvent.VK_T );

        // The Time menu is filled top to bottom in the order of these add calls, with separators
        // between the groups.
        menuFile.add ( itemSwitch );
        menuFile.add ( itemNote );
        
        menuFile.add ( new JSeparator() );
        menuFile.add ( itemActivities );
        
        menuFile.add ( new JSeparator () );
        menuFile.add ( itemReport );
        menuImportExport.add(itemExportActivities);
        menuImportExport.add(itemExportTasks);
        menuImportExport.add(new JSeparator());
        menuImportExport.add(itemImportActivities);
        menuImportExport.add(itemImportTasks);
        menuFile.add ( menuImportExport );
        
        menuMerge.add(itemMergeOut);
        menuMerge.add(itemMergeIn);
        menuFile.add ( menuMerge );
        
        menuFile.add ( new JSeparator () );
        menuBackup.add(itemCreateBackup);
        menuBackup.add(itemImportBackup);
        menuFile.add( menuBackup);
        
        // Preferences and then Exit are appended after the backup submenu; each helper adds its
        // own leading separator.
        initPrefsMenu();
   
        initExitMenu();
        mainMenuBar.add ( menuFile );
        
        menuView.setMnemonic(KeyEvent.VK_V);
        menuView.add( itemViewSummaries );
        menuView.add ( new JSeparator() );
        menuView.add(itemEditDay);
        menuView.add( itemArchives);
        mainMenuBar.add(menuView);
        
        menuRemote.setMnemonic(KeyEvent.VK_R);
        
        // Add the actions associated with the submission manager
         Action[] submitActions = submitManager.getMenuItemActions ();
         // One menu item is created per action the submit manager returns, in array order; an
         // empty array leaves the Time Submission submenu with no items.
         for ( int i = 0; i < submitActions.length; ++i )
         {
             Action thisAction = submitActions [ i ];
             JMenuItem thisItem = new JMenuItem ( thisAction );
             menuSubmit.add ( thisItem );
         }
         
        menuRemote.add ( menuSubmit );
        menuRemote.add( new JSeparator () );
        menuRemote.add ( itemServer );
        menuRemote.add ( itemServerInfo );
        
        menuLog.add ( itemMessageLog );
        menuLog.add ( itemWarningLog );
        menuLog.add ( itemErrorLog );
        // menuLog is declared as a JMenuItem but holds a JMenu, so it still opens as a submenu
        // with the three log items added above.
        menuRemote.add(menuLog);
        
        menuRemote.add ( new JSeparator ()  );
       
        menuRemote.add ( itemRunServer );        
        mainMenuBar.add ( menuRemote );
        
        menuHelp.setMnemonic(KeyEvent.VK_H);
        menuHelp.add( itemHelpTopics );
        menuHelp.add (new JSeparator());
        // About lands directly after the separator, ahead of the tools and register items.
        initAboutMenu();
        menuHelp.add( itemHelpTools );
        menuHelp.add( itemRegister);
        mainMenuBar.add (menuHelp);
    } // initMenuBar

    
    //----------------------------------------------------------------------
    /**
     * Sub-method for initMenuBar
     */
    protected void initExitMenu()
    {
        // Adds a separator and then Exit, so Exit is always the last entry of the Time menu.
        itemExit       = new JMenuItem ( ExitAction.getInstance() );
        menuFile.add ( new JSeparator() );
        menuFile.add ( itemExit );        
    }
    
    //----------------------------------------------------------------------
    /**
     * Sub-method for initMenuBar
     */
    protected void initAboutMenu()
    {
        // menuHelp must already exist, so this only works when called from initMenuBar after
        // menuHelp is created.
        itemAbout = new JMenuItem( AboutAction.getInstance());
        menuHelp.add (itemAbout);
    }
    
    //----------------------------------------------------------------------
    /**
     * Sub-method for initMenuBar
     */
    protected void initPrefsMenu()
    {
        // Called before initExitMenu, which keeps Preferences above Exit.
        itemPrefs = new JMenuItem ( PreferencesAction.getInstance() );
        menuFile.add ( new JSeparator() );
        menuFile.add ( itemPrefs );
    }

    //----------------------------------------------------------------------
    /**
     * Shows the activities frame.
     */
    protected void itemActivitiesActionPerformed(ActionEvent evt) {
        // Delegates directly to the manager; this class keeps no reference to the activities
        // frame.
        manager.showActivitiesFrame ();
    }
    
    protected void quitApp()
    {
        // The only path the window-closing handler takes, so all shutdown work is left to the
        // manager.
        manager.goingAway();
    }
    
    protected void switchActivity()
    {
        // The frame keeps no timer state; the manager handles the click.
        manager.handleTimerButtonClick();        
    }
    
    protected void addNote()
    {
        manager.handleNotesButtonClick();
    }
    
    protected void setGlanceDate ( Date date )
    {
        // Passes the date on to the totals panel, which decides what it shows for it.
        totalTimesPanel.setDate (date);
    }

    //----------------------------------------------------------------------
    /**
     * Puts the given panel into the time edit scroller.
     *
     */
    public void refreshMe (JPanel p)
    {
        // Replaces whatever the scroller showed before; setInMotion uses this to install the
        // TimeEditPanel, and other RefreshableOwner callers can swap in a different panel.
        timeEditScroller.setViewportView(p);
    }
    
    //----------------------------------------------------------------------
    /**
     * Updates the title and the summary label with today's total time.
     *
     */
     public void updateTodayTotals()
     {
         // See if we should show total in title
         boolean totalInTitle = PrefsManager.prefs.showTotalInTitle();
         // Both preferences are read on every call, so a change to them shows up on the next tick
         // without any extra notification.
         boolean totalInSummary = PrefsManager.prefs.showTotalInSummary();
         
         // Update if necessary
         int mins = 0;
         
         // Retrieve today and ensure it's not null first
         DayEntity de = manager.getToday();
         // With no current day, neither the title nor the summary label is touched, so they keep
         // their last text.
         if ( de == null ) return;

         // Minutes are only fetched when a preference will show them; the long total is cast to
         // int, and mins stays 0 when both preferences are off.
         if ( totalInTitle || totalInSummary)
             mins= (int) de.getTotalMinutes();
                     
         // If we should show the time in the title, go ahead and show it              
         updateTitle();
                     
         // Update the summary if set
         if ( totalInSummary )
             todaySummaryLabel.setText(TimeTracker.makeDisplayTime(mins));
         else
            todaySummaryLabel.setText("");
         
     }
     
     /**
      * Refreshes the panel's times first so the totals shown below agree with it, then rewrites
      * the title and summary.
      */
     public void receiveTimerTick( )
     {
       	 totalTimesPanel.updateTime();
         updateTodayTotals();
     }

    //----------------------------------------------------------------------
    /**
     * Sets the title of the app frame
     */
    public void updateTitle ()
    {
        // The title is rebuilt from scratch each time; for example, with both the total and
        // accounts enabled it reads "TimeBox - ", then the display time, then the account name in
        // parentheses.
        StringBuffer sb = new StringBuffer ("TimeBox");

        // Append today's total if the preference asks for it and today is known
        if ( PrefsManager.prefs.showTotalInTitle() )
        {
            DayEntity de = manager.getToday();
            // This method reads today again on its own, so it still works when called outside
            // updateTodayTotals.
            if ( de != null )
            {
                sb.append(" - ");
                sb.append(TimeTracker.makeDisplayTime((int)de.getTotalMinutes()));
            }
        }
        
        // The account name is looked up from TimeWriter's stored directory name, which carries a
        // trailing file separator whenever it is not blank.
        if ( TimeTracker.useAccounts() )
        {
            sb.append (" (");
            sb.append(AccountManager.getAccountNameFromDirectoryName(TimeWriter.getCurrentAccountDirName()));
            sb.append(")");
        }
        
        // The title is set even when neither option adds anything, which resets it to plain
        // "TimeBox".
        setTitle (sb.toString());
    }

    //----------------------------------------------------------------------
    /**
     * Resets the totals panel and refreshes the displayed times.
     */    
    public void guiItemChanged ()
    {
     	// The totals panel is reset before the refresh, so receiveTimerTick recalculates from the
     	// reset state.
     	totalTimesPanel.resetLastCustom ();
     	
        // Refresh the displayed times
        receiveTimerTick();
    }
    
    //--------------------------------------------------------------------------
    /**
     * Implementation for the DroppableATListener interface
     */
    public void activityTypeDropped ( Project at )
    {
        // The frame only forwards the dropped project to the manager and changes no state of its
        // own.
        manager.handleActivityTypeDrop ( at );
    }
    
    
    //--------------------------------------------------------------------------
    //
    // Listener Implementation
    //
    //--------------------------------------------------------------------------
    
    private ComponentListener dividerListener = new ComponentAdapter ()
    {
        // Fires when the divider component moves, so each drag saves the new split position for
        // the constructor to restore next time.
        public void componentMoved ( ComponentEvent e )
        {
            QuickPrefs.getInstance().setAppFrameDividerLoc ( timesPanel.getDividerLocation());
        }
    };
    
    //----------------------------------------------------------------------
    //
    // Data Members
    //
    //----------------------------------------------------------------------

    protected JMenuBar mainMenuBar;
    protected JMenu menuFile;
    protected JMenuItem itemSwitch;
    protected JMenuItem itemActivities;
    protected JMenuItem itemNote;
    protected JMenu menuImportExport;    
    protected JMenuItem itemImportActivities;
    protected JMenuItem itemExportActivities;
    protected JMenuItem itemImportTasks;
    protected JMenuItem itemExportTasks;
    protected JMenuItem itemReport;
    
    protected JMenu menuBackup;
    protected JMenuItem itemCreateBackup;
    protected JMenuItem itemImportBackup;
    
    protected JMenu menuMerge;
    protected JMenuItem itemMergeOut;
    protected JMenuItem itemMergeIn;
    
    protected JMenuItem itemPrefs;
    protected JMenuItem itemExit;
    
    protected JMenu menuView;
    protected JMenuItem itemViewSummaries;
    protected JMenuItem itemEditDay;
    protected JMenuItem itemArchives;
    
    protected JMenu menuRemote;
    protected JMenu menuSubmit;
    protected JMenuItem itemServer;
    /**
     * Declared as JMenuItem although initMenuBar assigns a JMenu to it, so only JMenuItem methods
     * are reachable through this field.
     */
    protected JMenuItem menuLog;
    protected JMenuItem itemErrorLog;
    protected JMenuItem itemMessageLog;
    protected JMenuItem itemWarningLog;
    protected JMenuItem itemServerInfo;
    protected JMenuItem itemRunServer;
    
    protected JMenu menuHelp;
    protected JMenuItem itemHelpTopics;
    protected JMenuItem itemAbout;
    protected JMenuItem itemHelpTools;
    protected JMenuItem itemRegister;
    
    /**
     * The totals scroller always shows a vertical bar and never a horizontal one, so wide content
     * is clipped instead of scrolled sideways.
     */
    protected JScrollPane flowPanel   = new JScrollPane (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    
    /**
     * Built during field initialization and given this frame, which implements both
     * DroppableATListener and RefreshableOwner.
     */
    protected DroppableScroller timeEditScroller = new DroppableScroller(this);        
    /**
     * Null from construction until setInMotion creates the panel.
     */
    protected TimeEditPanel timeEditPanel;
    protected JPanel vertTimePanel;
    protected JPanel timePulldownPanel = new JPanel();
    
    protected JSplitPane timesPanel;
    protected TotalTimesPanel totalTimesPanel;
    
    
    protected JLabel jLabel2;
    protected final String initialTimeLabel = "(select)";
       
    protected JButton switchActivitiesButton;
    protected JButton notesButton;
    
    protected JPopupMenu activityMenu;
    
    protected JLabel todaySummaryLabel = new JLabel ();
    
    protected final Font textFont = ImageCan.standardFont;
    protected final EmptyBorder emptyBorder = new EmptyBorder ( 2,2,2,2);
    protected final EtchedBorder etchedBorder =  new EtchedBorder( EtchedBorder.LOWERED );
    
    protected SubmitManager submitManager;
    protected SubmitExtensionWidget submitWidget;
    
    /**
     * Its "Totals" title is replaced with today's readable date in setInMotion.
     */
    protected final TitledBorder titledBorder =
              new TitledBorder ( new EtchedBorder (EtchedBorder.RAISED), "Totals", 
                         TitledBorder.LEFT, TitledBorder.TOP,
            		     ImageCan.miniFont );    
    
    protected List activityList = new ArrayList();
    
    // null if no activity is selected, otherwise the actual activity
    protected Project selectedActivityType;
    
    /**
     * Set once in the constructor; almost every refresh and menu handler reaches today's data
     * through it.
     */
    protected TimeTracker manager;    
        
    // The frame in which files are displayed to the user
    protected TimeFileFrame timeFileFrame;
    
    protected RegisterFrame regFrame;
    
    // The frame in which archives are shown
    protected ArchiveFileFrame archiveFileFrame;
    
    // The frame in which the summary shows
    protected ReportFrame reportFrame;

    
    // The splash screen
    protected SplashScreen splash;

    // The help frame
     protected HelpFrame helpFrame;    
     
     /**
      * Does nothing with its argument.
      */
     public void nullMe ( Object o ) {}

     
}
