/*
 * Runs the extension that submits tracked time to a server, announces this client's presence,
 * exchanges short messages with other users, and records each outcome in a results log. A single
 * eagerly created instance loads the stored preferences, then drives the widget and the settings
 * frames. Submissions and announcements each run on a new thread (`Submitter`, `Announcer`) that
 * reports back through the `ResponseListener` methods. `decodeResponse` and `decodeUsersOnline`
 * parse the server's XML with content handlers that receive this manager. Outcomes are appended to
 * `submitResults`, and `savePrefs` writes the preferences container to disk.
 */
package com.obnedor.timebox.submit;

import com.obnedor.httpserver.ServerUtil;
import com.obnedor.timebox.FrameManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.actions.remote.submit.RetrieveDescriptorsAction;
import com.obnedor.timebox.actions.remote.submit.SubmitDescriptorsAction;
import com.obnedor.timebox.actions.remote.submit.SubmitResultsAction;
import com.obnedor.timebox.actions.remote.submit.SubmitSettingsAction;
import com.obnedor.timebox.entities.ActivityDescriptor;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.guicomponents.LongMessageDialog;
import com.obnedor.timebox.guicomponents.TimeIncrement;
import com.obnedor.timebox.update.UpdateThreadListener;
import com.obnedor.util.XmlEntityEncoder;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * <p>
 * The manager from which the Submit extension is run from within TimeBox.</p><p>
 *
 * SubmitManager is a Singleton.</p>
 */
public class SubmitManager implements ActionListener, FrameManager, UpdateThreadListener, ResponseListener
{
    private static final String DATES_PARAM = "dates=";
    private static final String BAD_PROJECTS_PARAM = "badproj=";
    private static final String MESSAGE_PARAM = "msg=";
    
    /**
     * These values are matched against the component's `getName()` in `actionPerformed`, not
     * against its visible text, so a button is only handled if its name is set to one of them.
     */
    public static final String PROJECT_MAP_BUTTON = "Use project name mapping ";
    public static final String PROJECTS_BUTTON = "Specify projects to send ";
    public static final String TASK_MAP_BUTTON = "Use task name mapping ";
    public static final String TASKS_BUTTON = "Specify tasks to send ";
    public static final String SUBMIT_BUTTON = "submit";
    public static final String RESULTS_BUTTON = "results";

    /**
     * `getMenuItemActions` returns this shared array itself, not a copy.
     */
    protected static final Action[] MENU_ITEM_ACTIONS =
    {
        SubmitSettingsAction.getInstance(), SubmitResultsAction.getInstance(),
        RetrieveDescriptorsAction.getInstance(), SubmitDescriptorsAction.getInstance()
    };

    private SubmitPrefsContainer prefsContainer;
    private SubmitPrefsFactory prefsFactory;
    private SubmitPrefsFrame submitPrefsFrame;
    /**
     * Taken from `prefsContainer` at construction. Every result, warning and error recorded by
     * this manager goes into it.
     */
    private SubmitResults submitResults;
    private SubmitResultsFrame submitResultsFrame;
    /**
     * The project-mapping and task-mapping buttons share this one field. While either mapping
     * frame is open, pressing the other button only brings the open frame to the front.
     */
    private DataMapFrame dataMapFrame;
    /**
     * Shared by the project and task selection buttons in the same way as `dataMapFrame`.
     */
    private SpecifyActivitiesFrame specifyActivitiesFrame;
    private GetDescriptorsFrame getDescriptorsFrame;
    private SubmitDescriptorsFrame submitDescriptorsFrame;
    private SubmitExtensionWidget submitWidget;
    /**
     * Outgoing messages keyed by recipient id. They are collected here until an announcement runs,
     * which takes the whole map and resets this field to null.
     */
    private Map messagesMap;

    /**
     * Created when the class is initialised, so the constructor's preference loading happens on
     * first use of the class.
     */
    private static SubmitManager instance = new SubmitManager();    


    /**
     * The widget is created first, but `checkWidgets` runs only after `prefsContainer` and
     * `submitResults` are set, so the widget sees loaded preferences.
     */
    private SubmitManager()
    {
        submitWidget = new SubmitExtensionWidget( this );
        prefsFactory = new SubmitPrefsFactory();
        prefsContainer = prefsFactory.getPrefsContainerInstance();
        submitResults = prefsContainer.getSubmitResults();
        submitWidget.checkWidgets();
    }
    
    /**
     * <p>Returns the instance of this class.</p>
     *
     * @return the instance
     */
    public static SubmitManager getInstance()
    {
        return instance;
    }
    
    public SubmitPrefsContainer getPrefsContainer()
    {
        return prefsContainer;
    }

    public SubmitExtensionWidget getSubmitExtensionWidget()
    {
        return submitWidget;
    }
    
    public void savePrefs()
    {
        // Writes the container to the account's XML file, then refreshes the widget so it reflects
        // the new settings. `setResponse`, `clearResults` and the response-error path all rely on
        // this pairing.
        prefsFactory.savePrefsContainer();
        submitWidget.checkWidgets();
    }
    
    public void resultsFrameOpened()
    {
        submitWidget.resultsFrameOpened();
    }
    
    public void submit()
    {
        // Does nothing unless the server details are complete. The `Submitter` runs on its own
        // thread so the caller, often a button handler or timer tick, is not blocked by network
        // I/O.
        if( prefsContainer.serverInfoComplete() )
        {
            Submitter s = new Submitter( this );
            Thread t = new Thread( s );
            t.setPriority( Thread.MAX_PRIORITY );
            t.start();
        }
    }

    public void announce( boolean updateTime )
    {
        // Needs both complete server details and the announce preference. If either is missing,
        // queued messages stay in `messagesMap` and go out with the next announcement that does
        // run.
        if( prefsContainer.serverInfoComplete() && prefsContainer.announce() )
        {
            Announcer ann = new Announcer
                ( prefsContainer.getServerAddress(),
                  prefsContainer.getServerPort(),
                  prefsContainer.getUsername(),
                  prefsContainer.getPassword(),
                  updateTime, messagesMap, this );
            Thread t = new Thread( ann );
            t.start();
            // The map was already passed to the `Announcer`, so dropping the reference here makes
            // later `sendMessage` calls start a fresh batch.
            messagesMap = null;
        }
    }

    public void sendMessage( String idTo, String msg )
    {
        if( messagesMap == null )
        {
            messagesMap = new HashMap();
        }
        // A second message to the same recipient before the next announcement replaces the first,
        // because the map holds one message per id.
        messagesMap.put( idTo, msg );
        this.announce( true );
    }

    public void sendMessage( String[] idsTo, String msg )
    {
        if( messagesMap == null )
        {
            messagesMap = new HashMap();
        }
        // Every recipient gets the same text, which is then sent by a single announcement.
        int len = idsTo.length;
        for( int i=0; i<len; ++i )
        {
            messagesMap.put( idsTo[i], msg );
        }
        this.announce( true );
    }

    public void swapDataMaps( Map m, ActivityDescriptor ad )
    {
        // Any descriptor that is not a `Project` is treated as a task, so both map kinds are
        // covered by this one test.
        if( ad instanceof Project )
        {
            prefsContainer.setProjectDataMap( m );
        }
        else
        {
            prefsContainer.setTaskDataMap( m );
        }
    }

    public void swapActivitiesMaps( Map m, ActivityDescriptor ad )
    {
        if( ad instanceof Project )
        {
            prefsContainer.setProjectsMap( m );
        }
        else
        {
            prefsContainer.setTasksMap( m );
        }
    }

    public void receiveTimerTick()
    {
        // Automatic submission only happens when the preferences select `SUBMIT_AUTO` and the
        // configured time increment reports it is due.
        if( prefsContainer.getSubmitHow() == SubmitPrefsContainer.SUBMIT_AUTO )
        {
            TimeIncrement ti = prefsContainer.getTimeIncrement();
            if( ti.readyToSubmit() )
            {
                this.submit();
            }
        }
        // Announcement runs on every tick, whatever the submit mode, so presence and queued
        // messages are refreshed regularly.
        this.announce( true );
    }

    /**
     * Called when a frame closes, so that the next button press creates a new frame instead of
     * calling `toFront` on a closed one.
     */
    public void nullMe( Object o )
    {
        if( o instanceof SubmitPrefsFrame )
        {
            submitPrefsFrame = null;
        }
        else if( o instanceof SubmitResultsFrame )
        {
            submitResultsFrame = null;
            // Closing the results frame also clears the mapping frame reference.
            dataMapFrame = null;
        }
        else if( o instanceof GetDescriptorsFrame )
        {
            getDescriptorsFrame = null;
            o = null;
        }
        else if( o instanceof SubmitDescriptorsFrame )
        {
            submitDescriptorsFrame = null;
        }
        else if( o instanceof DataMapFrame )
        {
            dataMapFrame = null;
        }
        else if( o instanceof SpecifyActivitiesFrame )
        {
            specifyActivitiesFrame = null;
        }
    }

    public void actionPerformed( ActionEvent ae )
    {
        // The event source must be a `Component`. Its name picks the branch, and a name matching
        // no constant is ignored.
        Component source = (Component) ae.getSource();
        String thisLabel = source.getName();
        if( thisLabel.equals( PROJECT_MAP_BUTTON ) )
        {
            if( dataMapFrame == null )
            {
                // Project mapping is offered over `getActiveTypes()`, while the task branch below
                // uses `getActiveTasks()`.
                dataMapFrame = new DataMapFrame
                ( this, prefsContainer.getProjectDataMap(), ActivityManager.getActiveTypes() );
                dataMapFrame.setVisible( true );
            }
            else
            {
                dataMapFrame.toFront();
            }
        }
        else if( thisLabel.equals( TASK_MAP_BUTTON ) )
        {
            if( dataMapFrame == null )
            {
                dataMapFrame = new DataMapFrame
                ( this, prefsContainer.getTaskDataMap(), ActivityManager.getActiveTasks() );
                dataMapFrame.setVisible( true );
            }
            else
            {
                dataMapFrame.toFront();
            }
        }
        else if( thisLabel.equals( PROJECTS_BUTTON ) )
        {
            if( specifyActivitiesFrame == null )
            {
                specifyActivitiesFrame = new SpecifyActivitiesFrame
                ( this, prefsContainer.getProjectsMap(), ActivityManager.getActiveTypes() );
                specifyActivitiesFrame.setVisible( true );
            }
            else
            {
                specifyActivitiesFrame.toFront();
            }
        }
        else if( thisLabel.equals( TASKS_BUTTON ) )
        {
            if( specifyActivitiesFrame == null )
            {
                specifyActivitiesFrame = new SpecifyActivitiesFrame
                ( this, prefsContainer.getTasksMap(), ActivityManager.getActiveTasks() );
                specifyActivitiesFrame.setVisible( true );
            }
            else
            {
                specifyActivitiesFrame.toFront();
            }
        }
        else if( thisLabel.equals( SUBMIT_BUTTON ) )
        {
            // Uses the same path as a timer-driven submit, including the server-details check.
            this.submit();
        }
    }

    public JFrame getPrefsFrame()
    {
        return submitPrefsFrame;
    }

    public void focusOnMainFrame()
    {
        TimeTracker tt = TimeTracker.getInstance();
        // `TimeTracker` may not exist yet, in which case nothing is focused.
        if( tt != null )
        {
            tt.focusOnMainFrame();
        }
    }

    public void addResult( String status, String msg )
    {
        // The status is stored as given, and the days list is left null so `SubmitResults` records
        // an empty list.
        submitResults.addResult( new Date( TBUtils.getCurrentTime() ), status, null, msg );
    }


    public void warn( String msg )
    {
        // Shows the message to the user and also keeps it in the results log under the status
        // "Warning".
        com.obnedor.exception.ExceptionManager.showException( msg );
        submitResults.addResult
        ( new Date( TBUtils.getCurrentTime() ), "Warning", null, msg );
    }

    /**
     * <p>
     * Handles error resulting from client/server communications.</p>
     *
     * @param msg additional message to display to client
     * @param e exception thrown
     */
    public void error( String msg, Exception e )
    {
        String status = null;
        String notes = null;
        // Each handled exception type gets its own status and explanatory notes. Exception types
        // not tested here are neither recorded nor shown.
        if( e instanceof AnnounceConnException )
        {
             // A failed announcement only clears the online-users display and adds nothing to the
             // results log.
             submitWidget.setUsers(null);
        }
        else if( e instanceof SubmissionFNFException )
        {
            // For a missing-resource failure, the exception's own message becomes the notes and
            // `msg` is not used.
            status = "Bad Request";
            notes = e.getMessage();
            submitResults.addResult( new Date( TBUtils.getCurrentTime() ), status, null, notes );
            com.obnedor.exception.ExceptionManager.showException( e );
        }
        else if( e instanceof SubmissionAuthException )
        {
            status = "Unauthorized";
            StringBuffer sb = new StringBuffer( "The username " );
            sb.append( prefsContainer.getUsername() );
            sb.append( " and its corresponding password were not " );
            sb.append( "accepted by the server. " );
            sb.append( "Please coordinate your username/password combination " );
            sb.append( "with the server administrator." );
            notes = sb.toString();
            // `msg` is appended directly after the fixed notes with no separator. When called
            // through `error(Exception)`, `msg` is "" and the notes stand alone.
            submitResults.addResult
            ( new Date( TBUtils.getCurrentTime() ), status, null, notes + msg );
            com.obnedor.exception.ExceptionManager.showException( e );
            com.obnedor.exception.ExceptionManager.showException( msg, e );
        }
        else if( e instanceof SubmissionServerException )
        {
            status = "Server Error";
            notes = "An unexpected error occurred on the server.";
            submitResults.addResult
            ( new Date( TBUtils.getCurrentTime() ), status, null, notes + msg );
            com.obnedor.exception.ExceptionManager.showException( e );
            com.obnedor.exception.ExceptionManager.showException( msg, e );
        }
        else if( e instanceof ConnectException )
        {
            status = "Connection Failure";
            StringBuffer sb = new StringBuffer( "A connection failure occurred. " );
            sb.append( "This probably means that the server was not running, " );
            sb.append( "or that either the server or your TimeBox instance was not " );
            sb.append( "connected to the Internet. " );
            notes = sb.toString();
            submitResults.addResult
            ( new Date( TBUtils.getCurrentTime() ), status, null, notes + msg );
            com.obnedor.exception.ExceptionManager.showException( e );
            com.obnedor.exception.ExceptionManager.showException( msg, e );
        }
    }

    /**
     * <p>
     * Handles error resulting from client/server communications.</p>
     *
     * @param e exception thrown
     */
    public void error( Exception e )
    {
        // Passes "" so that the notes appended by the typed branches are unchanged.
        this.error( "", e );
    }

    public void decodeResponse( String response )
    {
        // The response arrives URL-encoded and is decoded before parsing.
        final String decData = ServerUtil.decodeQuery( response );
        try
        {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setValidating( false );
            parserFactory.setNamespaceAware( true );
            // the response comes from the network; don't resolve external entities
            parserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            parserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            SAXParser parser = parserFactory.newSAXParser();
            // The working directory's URL is the parser's system id, the base against which
            // relative references in the document are resolved.
            String prop = System.getProperty( "user.dir" );
            String sysId = new File( prop ).toURL().toExternalForm();
            // The DTD line is stripped before parsing, and `quickSafen` then prepares the text for
            // the parser.
            String processedXml = XmlEntityEncoder.stripDtdLineFromXml( decData );
            processedXml = XmlEntityEncoder.quickSafen( processedXml );
            // `getBytes()` uses the platform default charset, which the parser then reads as the
            // byte stream's encoding.
            InputStream is = new ByteArrayInputStream( processedXml.getBytes() );
            parser.parse( is, new SubmitContentHandler( this ), sysId );
        }
        catch( Exception e )
        {
            // A failure is logged with the exception text as its status and an empty days list.
            // Prefs are then saved and the widget is told the response arrived, so it does not
            // stay waiting.
            submitResults.addResult
            ( new Date( TBUtils.getCurrentTime() ),
              "There was an error with the response from the server: " + e,
              new ArrayList(), "" );
            this.savePrefs();
            submitWidget.submitResponseReceived();
            e.printStackTrace();
        }
    }

    public void setResponse( List dateList, List badProjectList, List badTaskList )
    {
        // Stays "" when there are no bad projects or tasks. For example, bad projects [A, B] and
        // bad task [T] give "…not submitted: A, B" then a new line and "…not submitted: T".
        String notes = "";
        if( badProjectList != null )
        {
            Iterator iter = badProjectList.iterator();
            StringBuffer sb = null;
            while( iter.hasNext() )
            {
                String bp = (String) iter.next();
                if( sb == null )
                {
                    sb = new StringBuffer( "The following projects were not recognized by the " );
                    sb.append( "server, and thus were not submitted: " );
                    sb.append( bp );
                }
                else
                {
                    sb.append( ", " );
                    sb.append( bp );
                }
            }
            // Bad tasks are only examined when `badProjectList` is non-null. If no project was
            // bad, the task sentence starts the buffer without a leading new line.
            iter = badTaskList.iterator();
            boolean haveTask = false;
            while( iter.hasNext() )
            {
                String bt = (String) iter.next();
                if( sb == null )
                {
                    sb = new StringBuffer( "The following tasks were not recognized by the " );
                    sb.append( "server, and thus were not submitted: " );
                    sb.append( bt );
                    haveTask = true;
                }
                else if( !haveTask )
                {
                    sb.append( "\nThe following tasks were not recognized by the " );
                    sb.append( "server, and thus were not submitted: " );
                    sb.append( bt );
                    haveTask = true;
                }
                else
                {
                    sb.append( ", " );
                    sb.append( bt );
                }
            }
            if( sb != null )
            {
                notes = sb.toString();
            }
        }
        // The result is logged as "Successful" even when some projects or tasks were rejected;
        // rejections appear only in the notes.
        submitResults.addResult
        ( new Date( TBUtils.getCurrentTime() ), "Successful", dateList, notes );
        int len = dateList.size();
        for( int i=0; i<len; ++i )
        {
            String subDay = (String) dateList.get( i );
            // Each returned date string has its month abbreviation converted by
            // `DayEntity.convertMonthAbbrToMonthInt` before being stored as a submitted day.
            prefsContainer.addSubmittedDay( DayEntity.convertMonthAbbrToMonthInt( subDay ) );
        }
        // Saving first and notifying the widget afterwards means the widget sees the stored
        // submitted days and results.
        this.savePrefs();
        submitWidget.submitResponseReceived();
    }

    public void decodeUsersOnline( String usersOnline )
    {
        // A null list means no user data was received, so the display is cleared instead of
        // parsed.
        if( usersOnline == null )
        {
             submitWidget.setUsers(null);
             return;
        }
        final String decData = ServerUtil.decodeQuery( usersOnline );
        try
        {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setValidating( false );
            parserFactory.setNamespaceAware( true );
            // the user list comes from the network; don't resolve external entities
            parserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            parserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            SAXParser parser = parserFactory.newSAXParser();
            String prop = System.getProperty( "user.dir" );
            String sysId = new File( prop ).toURL().toExternalForm();
            String processedXml = XmlEntityEncoder.stripDtdLineFromXml( decData );
            processedXml = XmlEntityEncoder.quickSafen( processedXml );
            InputStream is = new ByteArrayInputStream( processedXml.getBytes() );
            // Parsed the same way as `decodeResponse`, but with `AnnounceContentHandler`. Parse
            // failures are only printed and leave the current user display unchanged.
            parser.parse( is, new AnnounceContentHandler( this ), sysId );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    public void setUsersOnline( Map userMap, Map messageMap )
    {
        submitWidget.setUsers( userMap );
        // One dialog opens per sender, since `messageMap` is keyed by sender and holds one message
        // each.
        Iterator msgIter = messageMap.keySet().iterator();
        while( msgIter.hasNext() )
        {
            String from = (String) msgIter.next();
            String theMsg = (String) messageMap.get( from );
            new LongMessageDialog
            (
                TimeTracker.getInstance().getMasterFrame(),
                "QwikMessage from " + from + ":\n\n" + theMsg,
                "You have a QwikMessage!",
                ImageCan.qwikMessageBigImage
            ).setVisible( true );
        }
        // One beep for the whole batch, however many messages arrived.
        if( messageMap.size() > 0 )
        {
            Toolkit.getDefaultToolkit().beep();
        }
    }
    
    public void clearResults()
    {
        submitResults.clearResults();
        this.savePrefs();
    }
    
    public Action[] getMenuItemActions()
    {
        return MENU_ITEM_ACTIONS;
    }

    public java.awt.Frame getMainFrame()
    {
        return TimeTracker.getInstance().getMasterFrame();
    }
}
