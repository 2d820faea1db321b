/*
 * Runs a desktop time tracker: it starts the windows and background services, keeps one DayEntity
 * for the current day, and saves it whenever it changes. main builds the object in two steps. The
 * constructor picks the account directory from tb.properties and builds the splash screen, submit
 * manager, quick prefs and main frame. postInstantiate then loads the preferences, creates today's
 * DayEntity, registers listeners and starts the UpdateThread and the time server. Activities come
 * in through the notifyOfNewActivity overloads. Each change fires a DayEntityListener callback
 * that calls writeDay. receiveTimerTick swaps in a new day when the day of the month changes. The
 * static tracker field is set in main, and the static helpers read it.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FilesystemWriter;
import com.obnedor.timebox.actions.help.RegisterAction;
import com.obnedor.timebox.actions.remote.RunServerAction;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityDescriptor;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.DayEntityListener;
import com.obnedor.timebox.entities.DescriptorPickerDialog;
import com.obnedor.timebox.entities.ExportDescriptorFrame;
import com.obnedor.timebox.entities.NotesDialog;
import com.obnedor.timebox.entities.NotesListener;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.guicomponents.NagDialog;
import com.obnedor.timebox.guicomponents.SplashScreen;
import com.obnedor.timebox.merge.MergeManager;
import com.obnedor.timebox.osspecific.TrackerFrameMac;
import com.obnedor.timebox.prefs.PrefsContainer;
import com.obnedor.timebox.prefs.PrefsManager;
import com.obnedor.timebox.prefs.QuickPrefs;
import com.obnedor.timebox.submit.SubmitManager;
import com.obnedor.timebox.submit.SubmitPrefsContainer;
import com.obnedor.timebox.timeserver.TimeServerManager;
import com.obnedor.timebox.timeserver.TimeServerPrefsContainer;
import com.obnedor.timebox.update.UpdateThread;
import com.obnedor.timebox.update.UpdateThreadListener;
import com.obnedor.timebox.useraccount.Account;
import com.obnedor.timebox.useraccount.AccountSwitcher;
import com.obnedor.timebox.weekview.WeekManager;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class TimeTracker
    implements UpdateThreadListener,DayEntityListener,NotesListener
{
    /**
     * Replaced rather than changed when the day rolls over, a backup completes or
     * notifyTodayIsChanged(true) runs. Each replacement moves the old listener Vector onto the new
     * instance, so this object and the frame keep getting events.
     */
    DayEntity today;
    TrackerFrame trackerFrame;
    TimeWriter timeWriter=new TimeWriter();
    DescriptorPickerDialog picker;
    NotesDialog notesDialog;
    PrefsManager prefsManager;
    TimeServerManager tsManager;
    MergeManager mergeManager;
    /**
     * Day of the month (1 to 31) seen at the last check; receiveTimerTick compares the current day
     * against it to detect a new day.
     */
    private int currentDate;
    private UpdateThread t;
    private SubmitManager submitManager;
    /**
     * Built during field initialization, so it exists before the constructor body shows it;
     * sayGoodbye at the end of postInstantiate dismisses it.
     */
    SplashScreen screen=new SplashScreen(ImageCan.splashImage,appName+", copyright 2001 - 2008 Sam Brightwell", "  version "+appVersion,
                                    ImageCan.miniFont
        );
    /**
     * Contents of tb.properties: loaded in the constructor, rewritten by setUseAccounts and read
     * by the static useAccounts().
     */
    private Properties props;

    /**
     * Set to true in postInstantiate just before the timer thread starts, so other code can tell
     * whether startup has finished.
     */
    public static boolean hasFullyLoaded=false;

    /**
     * Falls back to an empty DayEntity when newInstance returns null, carries the listener Vector
     * over, and then calls setInMotion so the frame shows the new day.
     */
    public void completeBackup() {
        Vector listeners=today.getDayEntityListeners();
        today = DayEntity.newInstance();
        if (today==null) today=new DayEntity();
        today.setDayEntityListeners(listeners);
        trackerFrame.setInMotion();
    }

    static public final String theCode="rx470-2-1";
    /**
     * Assigned only in main. getInstance, makeDisplayTime and useAccounts dereference it, so they
     * fail with a NullPointerException if called before main has assigned it.
     */
    public static TimeTracker tracker;

    public final static String appName="TimeBox";


    public static String appVersion="5.8";

    public static final String atBakFileName="at.bak";

  /**
   * Resolved once when the class initializes, which is before the constructor may change the
   * account directory. getActivityTypeBackupFile and getTaskBackupFile instead ask TimeWriter for
   * the directory on every call.
   */
  public static final File atBakFile = new File(
    TimeWriter.getCurrentAccountDir(), atBakFileName
  );

  public static final String taskBakFileName="tasks.bak";

  public static final File taskBakFile=new File(TimeWriter.getCurrentAccountDir(),taskBakFileName);


  public static final String userAccountKey="accounts.use";

  public static final String propsFileName="tb.properties";

  /**
   * Kept in the root prefs directory, not an account directory, because it holds the setting that
   * decides whether an account directory is chosen at all.
   */
  public static final File propsFile=new File(TimeWriter.getRootPrefsDir(),propsFileName);

    /**
     * First half of startup; main always follows it with postInstantiate, which creates the state
     * that the later methods need.
     */
    public TimeTracker()
    {
        // Only non-Mac systems try the Windows look and feel; any failure is ignored and the
        // default look and feel stays.
        if(!StaticProperties.isMac)
        {
            try
            {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }
            catch (Exception ex)
            {}
        }
        // see if this installation of time tracker uses user accounts
        props=new Properties();
        boolean useAccounts=false;
        // A missing or unreadable file leaves useAccounts false. Boolean.valueOf treats any value
        // other than "true" (in any letter case) as false.
        if (propsFile.exists()) {
            try {
                FileInputStream in=new FileInputStream(propsFile);
                try {
                    props.load(in);
                }
                finally {
                    // Closing in finally releases the stream even when load throws; the outer
                    // catch then swallows the error.
                    in.close();
                }
                String useAcctStr=props.getProperty(userAccountKey,"false");
                useAccounts=Boolean.valueOf(useAcctStr).booleanValue();
            }
            catch (Exception ex) {

            }
        }
        // The account directory must be set here, before preferences or day data are read later in
        // startup.
        if (useAccounts) {
            Account account= AccountSwitcher.getUserAccount();
            TimeWriter.setAccountDirectory(account.getDirectory());
        }

        screen.setVisible(true);
        screen.say(" Loading time submission preferences...");

        // Created before the main window because it is added as a timer listener in
        // postInstantiate.
        submitManager=SubmitManager.getInstance();

        screen.say(" Creating main window...");

        // since QuickPrefs is a singleton, this call effectively
        // instantiates it for the first time and then immediately
        // reads any prefs from disk that might exist
        QuickPrefs qPrefs=QuickPrefs.getInstance();
        qPrefs.readPrefs();
        // On a Mac the frame is the TrackerFrameMac subclass; all later code uses it through the
        // TrackerFrame type.
        if (StaticProperties.isMac) {
            trackerFrame=new TrackerFrameMac(this);
        }
        else {
            trackerFrame=new TrackerFrame(this);
        }

        ActivityManager.addActivityListener(trackerFrame);

        screen.say(" Creating notes window...");
        notesDialog=new NotesDialog(trackerFrame.getFrame(),true);
        ExceptionManager.setExceptionFrameImage(ImageCan.warningImage);
        ExceptionManager.setDebugInfo("VERSION "+TimeTracker.appVersion);
    }

    /**
     * Second half of startup. The order matters: preferences first, then the picker, then today's
     * DayEntity and its listeners, then the registration check, and only then the timer and the
     * time server.
     */
    private void postInstantiate()
    {
        screen.say(" Loading general preferences...");
        DtdWriter.deleteDtdIfExists("");
        SubmitPrefsContainer.deleteDtdIfExists();
        TimeServerPrefsContainer.deleteDtdIfExists();
        PrefsContainer.deleteDtdIfExists();
        prefsManager=new PrefsManager(this);
        screen.say(" Creating time picker window...");
        picker=new DescriptorPickerDialog(trackerFrame.getFrame(),true);
        screen.say("Gathering information about today...");
        // Recorded before today is built, so the first tick compares against the date this
        // instance was created for.
        currentDate = getCurrentDate();
        today = DayEntity.newInstance();
        if (today==null) today=new DayEntity();
        // Registering this object makes each activity or notes change call writeDay; registering
        // the frame keeps its display current.
        today.addDayEntityListener(this);
        today.addDayEntityListener(trackerFrame);
        notesDialog.addNotesListener(this);
        picker.setManager(this);
        // Restores the glance date only when saved preferences exist.
        if (prefsManager.hasPrefs())
        {
            trackerFrame.setGlanceDate(PrefsManager.prefs.getGlanceDate());
        }
        trackerFrame.setInMotion();
        screen.say("Verifying data...");
        // If the saved preferences mark the program as registered, the register action is disabled
        // at startup.
        if (prefsManager.hasPrefs() && PrefsManager.prefs.programIsRegistered())
        {
            handleProgramIsRegistered();
        }
        hasFullyLoaded=true;
        t = new UpdateThread();
        screen.say(" Starting timer...");
        t.addUpdateThreadListener(this);
        t.addUpdateThreadListener(trackerFrame);
        t.addUpdateThreadListener(submitManager);
        // Minimum priority keeps the periodic ticks from competing with the Swing event thread.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        screen.say(" Starting server...");
        tsManager=new TimeServerManager();
        screen.say(" :) ");
        screen.sayGoodbye();
        // Calling the tick directly runs the day-change check once right away instead of waiting
        // for the thread's first tick.
        receiveTimerTick();
    }

    public SubmitManager getSubmitManager()
    {
        return submitManager;
    }

    public void addActivityType(Project at){
        prefsManager.addActivityType(at,false);
    }

    public void addTask(Task task)
    {
        prefsManager.addTask(task,false);
    }

    public PrefsManager getPrefsManager()
    {
        return prefsManager;
    }

    public DescriptorPickerDialog getDescriptorPickerDialog()
    {
        return picker;
    }

    /**
     * Reads the dialog's result right after setVisible. On OK it writes either just the
     * descriptors picked in the dialog or every project to the chosen file.
     */
    public void exportActivities()
    {
        ExportDescriptorFrame edf=new ExportDescriptorFrame(trackerFrame,ActivityDescriptor.PROJECT);
        edf.setVisible(true);
        if (edf.saidOk()) {
            File f=edf.getFile();
            boolean specify=edf.specify();
            if (specify) {
                writeOutProjects(f,edf.getDescriptors());
            }
            else {
                writeOutProjects(f);
            }
        }
    }

    /**
     * Same flow as exportActivities, but with the task descriptor type and the task writers.
     */
    public void exportTasks()
    {
        ExportDescriptorFrame edf=new ExportDescriptorFrame(trackerFrame,ActivityDescriptor.TASK);
        edf.setVisible(true);
        if (edf.saidOk()) {
            File f=edf.getFile();
            boolean specify=edf.specify();
            if (specify) {
                writeOutTasks(f,edf.getDescriptors());
            }
            else {
                writeOutTasks(f);
            }
        }
    }

    public void exportMerge()
    {
        // Created on first use by either export or import and reused after that.
        if (mergeManager==null) mergeManager=new MergeManager(this);
        mergeManager.initExportMerge();
    }

    public void importMerge()
    {
        if (mergeManager==null) mergeManager=new MergeManager(this);
        mergeManager.initImportMerge();
    }


    public void notifyTodayIsChanged(boolean updateMainList)
    {
        // With false nothing happens; with true a fresh DayEntity is loaded and inherits the
        // current listeners.
        if (updateMainList)
        {
            Vector listeners=today.getDayEntityListeners();
            today = DayEntity.newInstance();
            if (today==null) today=new DayEntity();
            today.setDayEntityListeners(listeners);
        }
    }


    public void handleTimerButtonClick()
    {
        // Gives nagUser a chance to show its reminder, with the picker as parent, before the
        // picker is placed over the main frame and shown.
        nagUser(picker);
        picker.setLocationRelativeTo(trackerFrame);
        picker.readyToShow();

    }

    public void handleNotesButtonClick()
    {
        nagUser(notesDialog);
        notesDialog.setLocationRelativeTo(trackerFrame);
        // The dialog opens pre-filled with today's notes; saving comes back through
        // notifyOfNewNotes.
        notesDialog.readyToShow(today.getNotes());

    }

    public void handleProgramIsRegistered()
    {
        // Disables the register action, changes its label to show registered status and saves the
        // preferences.
        RegisterAction regAction=RegisterAction.getInstance();
        regAction.setEnabled(false);
        regAction.setText(" Registered");
        prefsManager.savePrefs();
    }

    //implementation of UpdateThreadListener interface

    public void receiveTimerTick() {
        // On a new day of the month a fresh DayEntity replaces today. If the last activity of the
        // old day was anything other than Off-clock, the new day starts with a new Activity of the
        // same type and task, so tracking continues across midnight. If it was Off-clock, the day
        // is written. If nothing was logged, nothing is added or written.
        int nowDate = getCurrentDate();
        if (nowDate != currentDate) {
            Activity lastActivity = today.getLastActivityLogged();
            Vector listeners=today.getDayEntityListeners();
            today = DayEntity.newInstance();
            if (today==null) today=new DayEntity();
            today.setDayEntityListeners(listeners);
            // Off-clock is detected here by comparing the type key with the literal text
            // "Off-clock".
            if (lastActivity!=null && !lastActivity.getTypeKey().equals(
                "Off-clock"
            )) {
                today.addActivity(new Activity(lastActivity.getType(),lastActivity.getTask()));
            }
            else if (lastActivity!=null){
               // writeDay saves through getToday(), which already returns the new day's instance
               // at this point.
               writeDay();
            }
            // Updated only after the swap, so later ticks on the same day skip the whole block.
            currentDate = nowDate;
            trackerFrame.setInMotion();
        }
    }

    public void notifyOfNewNotes(String notes)
    {
        // The notes are stored on today and saved at once.
        today.setNotes(notes);
        writeDay();
    }

    public void notifyOfNewActivity(String typeKey)
               throws TimeOutOfOrderException
    {
        // Activities recorded without a task use the key of Task.defaultTask.
        notifyOfNewActivity(typeKey,Task.defaultTask.getKey());
    }

    public void notifyOfNewActivity(String typeKey,String taskKey)
                throws TimeOutOfOrderException
     {

         // The time comes from TBUtils.getCurrentTime, the same source getCurrentDate uses through
         // TBUtils.
         long now=TBUtils.getCurrentTime();
         notifyOfNewActivity(typeKey,taskKey,now);

     }

     public void notifyOfNewActivity(String typeKey,String taskKey,long actTime)
                 throws TimeOutOfOrderException
     {
         Date nowTime=new Date(actTime);
         Activity[] acts=today.getActivities();
         // A TimeOutOfOrderException from addActivity reaches the caller. Saving happens through
         // the activityAdded callback, not here.
         today.addActivity(typeKey,taskKey,nowTime);
     }

     public void notifyOfNewActivity(Activity act)
                 throws TimeOutOfOrderException
     {
         long now=TBUtils.getCurrentTime();
         Date nowTime=new Date(now);
         Activity[] acts=today.getActivities();
         today.addActivity(act);
     }


     /** called from the drag and drop handler */
     public void notifyOfNewActivity(Project at)
                 throws TimeOutOfOrderException
     {
         long now=TBUtils.getCurrentTime();
         Date nowTime=new Date(now);
         today.getActivities();
         // A dropped project is recorded with the default task at the current time.
         today.addActivity(new Activity(at,Task.defaultTask,nowTime));
     }

     /**
      * Each DayEntityListener callback saves the whole day rather than just the changed item.
      */
     public void activityAdded(Activity activity) {
       writeDay();
     }

     public void activityRemoved(Activity activity){
       writeDay();
     }

     public void activityListChanged(Activity[] activities)
     {
        writeDay();
     }

     public void notesChanged()
     {
         writeDay();
     }

    /** returns the day of the month*/
    public int getCurrentDate() {
        // Only the day of the month is returned; for example, any time on the 14th gives 14.
        Calendar cal = new GregorianCalendar();
        cal.setTime(TBUtils.getCurrentDate());
        int retVal = cal.get(Calendar.DATE);
        return retVal;
    }

    /**
     * Synchronized because writes come from the Swing thread, the timer's callbacks and the
     * background thread in handleActivityTypeDrop. Failures are shown in a dialog and not thrown.
     */
    public synchronized void writeDay(){
        try {
            timeWriter.writeToFile(getToday());
        }
        catch (Exception ex){
            ExceptionManager.showException("There was an error saving this activity",ex);
        }
    }

    public JFrame getMasterFrame()
    {
        // The tracker frame is cast straight to JFrame, unlike the dialogs, which use
        // trackerFrame.getFrame().
        return (JFrame)trackerFrame;
    }

    public void savePrefs()
    {
        prefsManager.savePrefs();
    }

    public void showActivitiesFrame()
    {
        prefsManager.showActivitiesFrame();
    }

    public boolean isActivitiesFrameActive()
    {
        return prefsManager.isActivitiesFrameActive();
    }

    public void showPrefsFrame()
    {
        prefsManager.showPrefsFrame();
    }

    public void showTimeServerPrefsFrame(){
        tsManager.showPrefsFrame();
    }

    public void showServerInfo(){
        tsManager.showInfoFrame();
    }

    public void showWebServerLog(int whichLog){
        tsManager.showServerLog(whichLog);
    }

    public void startWebServer(boolean start){
        if (start) tsManager.startServer();
        else tsManager.stopServer();
    }

    public void changeWebServer(){
        tsManager.changeServer();
    }

    public void notifyServerIsRunning(boolean running)
    {
        RunServerAction.getInstance().notifyServerIsRunning(running);
    }

    public void saveActivityTypesBackup()
    {
        // The target file is worked out on each call from the current account directory.
        writeOutProjects(getActivityTypeBackupFile());
    }

    public void writeOutProjects(File f)
    {
        writeOutProjects(f,null);
    }

    /**
     * Writes a header line followed by one tab-separated line per project: key, nickname, active,
     * locked, description. A null list exports all projects. For example, if only project A is
     * chosen, the output is the header and then "A\tnick\ttrue\tfalse\tdesc". No separator is
     * added after the array's last element.
     */
    public void writeOutProjects(File f, List descriptors)
    {
        Project[] actTypes=PrefsManager.prefs.getActivityTypes();
        StringBuffer sb=new StringBuffer(256);
        sb.append("@@@#project#@@@");
        sb.append(TimeWriter.lineSep);
        Project at;
        for (int i=0;i<actTypes.length;i++){
            at=actTypes[i];
            if (descriptors==null || descriptors.contains(at)) {
                sb.append(at.getKey()+"\t"+at.getNickName());
                sb.append("\t"+at.isActive()+"\t"+at.isLocked());
                sb.append("\t"+at.getDescription());
                if (i!=actTypes.length-1) sb.append(TimeWriter.lineSep);
            }
        }
        try {
            // A write failure is reported through ExceptionManager and is not passed back to the
            // caller.
            FilesystemWriter.writeToFile(f,sb.toString());
        }
        catch (Exception ex) {
            ExceptionManager.showException("There was a problem writing a backup file",ex);
        }
    }

    public void saveTasksBackup()
    {
        writeOutTasks(getTaskBackupFile());
    }

    public void writeOutTasks(File f)
    {
        writeOutTasks(f,null);
    }

    /**
     * Uses the same line layout as writeOutProjects, under the "@@@#task#@@@" header.
     */
    public void writeOutTasks(File f, List descriptors)
    {
        Task[] tasks=PrefsManager.prefs.getTasks();
        StringBuffer sb=new StringBuffer(256);
        sb.append("@@@#task#@@@");
        sb.append(TimeWriter.lineSep);
        Task t;
        int len=tasks.length;
        for (int i=0;i<len;i++)
        {
                t=tasks[i];
            if (descriptors==null || descriptors.contains(t)) {
                sb.append(t.getKey());
                sb.append("\t");
                sb.append(t.getNickName());
                sb.append("\t");
                sb.append(t.isActive());
                sb.append("\t");
                sb.append(t.isLocked());
                sb.append("\t");
                sb.append(t.getDescription());
                if(i!=tasks.length-1) {
                    sb.append(TimeWriter.lineSep);
                }
            }
        }
        try {
            FilesystemWriter.writeToFile(f,sb.toString());
        }
        catch (Exception ex) {
            ExceptionManager.showException("There was a problem writing a backup file",ex);
        }
    }

    public JDialog nagUser(Window comp)
    {
        return nagUser(comp,true);
    }

    /**
     * Returns null when the program is registered, and also on about half the calls through the
     * random draw. Otherwise it shows a NagDialog whose button stays held back for a countdown and
     * returns that dialog.
     */
    public JDialog nagUser(Window comp, boolean modal)
    {
        if (PrefsManager.prefs.programIsRegistered()) return null;
        int ran=(int)(Math.random()*2);
        if (ran==1)
        {
            int numdirs=WeekManager.countWeeks(true);
            // The wait grows with the count from WeekManager.countWeeks(true). For example, 7
            // gives 8/3 = 2 in integer arithmetic, so the wait is 2000.
            int wait=(int)Math.ceil((numdirs+1)/3)*1000;
            String[] sayings={
                "Just a reminder; this is an unregistered program.",
                "Please, please register this program!",
                "If you register this program, you'll stop seeing annoying messages like this one...",
                "Registration is easy and painless...",
                "Have you registered your favorite time tracking program yet?",
                "Have you registered your favorite time tracking program yet?"
            };
            // (int)(Math.random()*5) picks an index from 0 to 4.
            int theSayingWasProbably=(int)(Math.random()*(sayings.length-1));
            String theSaying=sayings[theSayingWasProbably];
            Thread t=null;
            final NagDialog nagger;
            if (comp instanceof JDialog) {
                nagger = new NagDialog((JDialog)comp, "Unregistered Program", theSaying,
                                                 ImageCan.standardBoldFont, JOptionPane.INFORMATION_MESSAGE,modal);
                // The anonymous subclass overrides run, so this thread runs the countdown and not
                // the NagDialog's own run. With a wait of 2000, successive passes show "1..." and
                // then "0...", and the third pass enables the button. Interruptions during sleep
                // are ignored.
                t = new Thread(nagger) {
                    private volatile boolean doRun = true;
                    private int totalWait = wait;
                    private int elapsedWait = 0;

                    public void run() {
                        while (doRun) {
                            try {
                                Thread.sleep(1200);
                            }
                            catch (Exception ex) {}
                            if (elapsedWait >= wait) {
                                nagger.enableButton();
                                doRun = false;
                            }
                            else {
                                elapsedWait += 1000;
                                nagger.setButtonText( (totalWait - elapsedWait) / 1000 +
                                    "...");
                            }
                        }
                    }
                };

            }
            else {
                // Any window that is not a JDialog is cast to JFrame, so callers must pass one of
                // those two types.
                nagger = new NagDialog((JFrame)comp, "Unregistered Program",
                        theSaying,
                        ImageCan.standardBoldFont,JOptionPane.INFORMATION_MESSAGE,modal);

                t = new Thread(nagger) {

                    private volatile boolean doRun = true;
                    private int totalWait = wait;
                    private int elapsedWait = 0;

                    public void run() {

                        while (doRun) {
                            try {
                                Thread.sleep(1200);
                            }
                            catch (Exception ex) {}

                            if (elapsedWait >= wait) {
                                nagger.enableButton();
                                doRun = false;
                            }

                            else {
                                elapsedWait += 1000;
                                nagger.setButtonText( (totalWait - elapsedWait) / 1000 +
                                    "...");
                            }
                        }
                    }
                };
            }
            // The thread starts before setVisible, so the countdown is already running when the
            // dialog appears.
            t.start();
            nagger.setVisible(true);
            return nagger;
        }
        return null;
    }

    public void handleActivityTypeDrop(final Project type)
    {
        // Registered users get the drop recorded at once on the calling thread. Otherwise a new
        // thread shows the nag first and records the drop only after nagUser returns, which keeps
        // the caller's thread free.
        if (PrefsManager.prefs.programIsRegistered())
        {
            if (type!=null) {
                try {
                    notifyOfNewActivity(type);
                }
                catch (TimeOutOfOrderException ex){
                ExceptionManager.showException(ex.getMessage());
                }
            }
        }
        else {
            Thread t=new Thread() {
                public void run(){
                   nagUser(trackerFrame);
                    if (type!=null) {
                        try {
                            notifyOfNewActivity(type);
                        }
                        catch (TimeOutOfOrderException ex){
                           ExceptionManager.showException(ex.getMessage());
                        }
                    }
                }
            };
            t.start();
        }
    }

    public DayEntity getToday()
    {
        return today;
    }

    public void goingAway()
    {
           Activity activity =today.getLastActivityLogged();
           // Off-clock is detected by the key of Activity.offClockActivity.
           if (activity!=null && !Activity.offClockActivity.getKey().equals(activity.getTypeKey())){
              int overwrite= JOptionPane.showConfirmDialog(trackerFrame,
                 "You haven't clocked out; are you sure you want to quit?",
                 "Really quit?",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
              // Only NO cancels the quit; YES or closing the dialog (CLOSED_OPTION) continues.
              if (overwrite==JOptionPane.NO_OPTION) return;
          }
        // Before exiting, it informs the submit manager and writes the project and task backups
        // into the current account directory.
        submitManager.announce(false);
        saveActivityTypesBackup();
        saveTasksBackup();
        System.exit(0);
    }

    public void focusOnMainFrame()
    {
        if (trackerFrame != null) trackerFrame.toFront();
    }

    public void glanceDateCreated(Date date)
    {
        // The new glance date is saved to disk right away and the frame is told to refresh.
        PrefsManager.prefs.setGlanceDate(date);
        prefsManager.savePrefs();
        guiItemChanged();
    }

    public void guiItemChanged() {
        trackerFrame.guiItemChanged();
    }

    //user accounts support
    public void setUseAccounts(boolean accounts) {
        // Rewrites the whole properties file; IO errors are ignored. The account directory is only
        // chosen in the constructor, so the change takes effect at the next start.
        if (props==null) props=new Properties();
        props.setProperty(userAccountKey, accounts?"true":"false");
        try {
            FileOutputStream out=new FileOutputStream(propsFile);
            try {
                props.store(out,null);
            }
            finally {
                out.close();
            }
        }
        catch (IOException ex) {}
    }

    public static String makeDisplayTime(int mins)
    {
        String retVal = null;
        int h = mins / 60;
        int m = mins % 60;
        // mp is minutes as hundredths of an hour. For 135 minutes, h=2, m=15 and mp=25, so the
        // output is "2.25" in decimal, "2 hrs, 15 mins" in comma format and "2:15" otherwise. For
        // 5 minutes mp=8, giving "0.08".
        int mp = 100 * m / 60;

        PrefsManager prefsManager=tracker.prefsManager;
        switch(PrefsManager.prefs.getTimeFormat()){
            case PrefsContainer.FORMAT_DECIMAL: retVal=h+"."+((mp<10)?("0"+mp):""+mp);
              break;
            case PrefsContainer.FORMAT_COMMA: retVal=h+" hrs, "+((m<10)?("0"+m):""+m)+" mins";
              break;
            default  : retVal=h + ":" + ( (m < 10) ? ("0" + m) :
              "" + m);
        }
        return retVal;
    }

    public static String makeDisplayTime(float mins){
      // The cast truncates toward zero, so 59.9 minutes displays as 59.
      return makeDisplayTime((int)mins);
    }

    public static void main(String[] args)throws Exception
    {
        try{
            // These system properties are set before the constructor creates any Swing component,
            // so the Mac menu settings are in place when the first window opens.
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            System.setProperty("apple.awt.showGrowBox", "true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", appName);

            tracker=new TimeTracker();
            tracker.postInstantiate();
        }
        catch (Exception e){
          // A startup failure is written to the log file and then rethrown.
          ExceptionManager.writeToLogFile(
             "Exception in main()\n"+
             ExceptionManager.extractStackTrace(e)
          );
          throw e;
        }
    }

    public static TimeTracker getInstance(){
        return tracker;
    }

    public static boolean useAccounts() {
        // Reads the cached properties, so a call to setUseAccounts shows up here at once, without
        // rereading the file.
        return Boolean.valueOf(
            getInstance().props.getProperty(userAccountKey,"false")
        ).booleanValue();
    }

    public static final File getActivityTypeBackupFile() {
        // Uses the account directory current at call time, unlike the atBakFile field.
        return new File(TimeWriter.getCurrentAccountDir(), atBakFileName);
    }

    public static final File getTaskBackupFile() {
        return new File(TimeWriter.getCurrentAccountDir(), taskBakFileName);
    }


}
