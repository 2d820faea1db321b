package com.obnedor.timebox.timeserver;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.httpserver.Server;
import com.obnedor.httpserver.ServerErrorStatus;
import com.obnedor.httpserver.ServerHeaderManager;
import com.obnedor.httpserver.ServerLog;
import com.obnedor.httpserver.ServerManager;
import com.obnedor.httpserver.ServerRequestEnvironment;
import com.obnedor.timebox.TimeTracker;

/**
 * <P>A ServerManager for the TimeBox's embedded Web Server.
 * It starts and stops the server, shows the server logs, info and preferences
 * frames, and builds the HTML pages returned to a web browser.
 *
 * <P>The browser interface is reached by going to "/?action=switch",
 * "/?action=summary" or "/?action=settings".
 *
 * <P>TimeServerInfoFrame and TimeServerPrefsFrame are GUI classes that, respectively,
 * display whether the server is running and set/change server preferences.
 *
 * @see com.obnedor.httpserver.Server
 * @see com.obnedor.httpserver.ServerManager
 * @see TimeServerPrefsFactory
 * @see TimeServerInfoFrame
 * @see TimeServerPrefsFrame
 */

public class TimeServerManager implements  ServerManager {

  /**
   * The value of the "action" parameter that requests the Switch page.
   */
  public static final String ACTION_SWITCH = "switch";

  /**
   * The value of the "action" parameter that requests the View Summaries page.
   */
  public static final String ACTION_SUMMARY = "summary";

  /**
   * The value of the "action" parameter that requests the Settings page.
   */
  public static final String ACTION_SETTINGS = "settings";

  /**
   * The name of the Security Realm in which password protection on the embedded Web Server
   * operates.
   */
  public static final String SECURITY_REALM = "TimeBox";

  /**
   * Set only by the serverIsRunning callback. It stays false between server.start() and that
   * callback.
   */
  private boolean serverIsRunning;

  private Server server;
  private TimeRequestHandler requestHandler;
  private CurrentTimesRequestHandler currentTimeHandler = new CurrentTimesRequestHandler();
  private TimeServerPrefsContainer prefsContainer;
  private TimeServerPrefsFactory prefsFactory;

  /**
   * Created once and kept for the manager's lifetime. Closing a log window only hides it.
   */
  private TimeServerLog messageLog = new TimeServerLog(TimeServerLog.LOG_MESSAGE);
  private TimeServerLog warningLog = new TimeServerLog(TimeServerLog.LOG_WARNING);
  private TimeServerLog errorLog = new TimeServerLog(TimeServerLog.LOG_ERROR);

  private TimeServerPrefsFrame tsPrefsFrame;
  private TimeServerInfoFrame infoFrame;

  /**
   * Overwritten from prefs in the constructor and in savePrefs. A Server takes the port when it is
   * created, so a change applies on the next start.
   */
  static int port = 3671;

  /**
   * Creates a TimeServerManager.  Sets up the TimeServerPrefsFactory,
   * and starts the webserver if necessary.
   *
   * @see #startServer()
   */
  public TimeServerManager() {

    // Prefs must be loaded before startServer, which reads the port, name and password.
    prefsFactory = new TimeServerPrefsFactory();
    prefsContainer = prefsFactory.getPrefsContainerInstance();
    port = prefsContainer.getPort();
    if (prefsContainer.webserverStarts()) {
      startServer();
    }

    ServerLog.addServerLogListener(messageLog);
    ServerLog.addServerLogListener(warningLog);
    ServerLog.addServerLogListener(errorLog);

    ServerHeaderManager.setServer("TimeBox/3.5.2");

  }

  /**
   * Starts the embedded Web Server if it isn't already running.  A username
   * and password must be set; otherwise an error is shown and the server
   * isn't started.
   *
   * @see com.obnedor.httpserver.Server
   * @see TimeServerPrefsContainer#getName()
   * @see TimeServerPrefsContainer#getPassword()
   */
  public void startServer() {

    String username = prefsContainer.getName();
    String password = prefsContainer.getPassword();

    // A null or blank name or password shows an error, reports "not running" to TimeTracker, and
    // creates no Server.
    if ((username == null) || (password == null) || (username.trim().equals(""))
        || (password.trim().equals(""))) {
      ExceptionManager.showException("You must create a username/password before running the server.");
      TimeTracker.getInstance().notifyServerIsRunning(false);
      return;
    }

    // server is non-null while starting, before the running callback, so a repeat call during
    // startup does not create a second Server.
    if ((server == null) && (!serverIsRunning)) {
      server = new Server(this, port);
      server.start();
    }

  }

  /**
   * Stops running the embedded Web Server, then calls System.gc().
   *
   * @see Server#stopRunning()
   */
  public void stopServer() {

    // A server that hasn't yet reported running is left alone, but TimeTracker is still told it is
    // stopped.
    if ((server != null) && serverIsRunning) {
      server.stopRunning();
      server = null;
    }

    TimeTracker.getInstance().notifyServerIsRunning(false);

    System.gc();

  }

  /**
   * A helper method to just switch the server from running to not or visa-versa.
   * If it is running, then this stops it.
   * If it's not running, this starts it.
   * 
   * @see Server
   * @see #stopServer
   * @see #startServer
   */
  public void changeServer() {
    // A server still starting counts as not running here. startServer is then called, and it does
    // nothing because server is set.
    if ((server != null) && serverIsRunning) { stopServer();
    } else { startServer(); }
  }
  
  /**
   * Brings up a TimeServerLog GUI (which is a subclass of JFrame)
   * that contains the log information.
   *
   * @param whichLog The log to be displayed.  The TimeServerLog class
   * has static final int fields
   * for all available log types.  Currently, they are LOG_MESSAGE, LOG_WARNING,
   * and LOG_ERROR.
   *
   * @see TimeServerLog
   */
  public void showServerLog(int whichLog) {
    // Any other value is ignored.
    if (whichLog == TimeServerLog.LOG_MESSAGE) {  messageLog.showMe();
    } else if (whichLog == TimeServerLog.LOG_WARNING) {  warningLog.showMe();
    } else if (whichLog == TimeServerLog.LOG_ERROR) {  errorLog.showMe();
    }
  }
  
  /**
   * Brings up an TimeServerInfoFrame.
   */
  public void showInfoFrame() {

    // Only one info frame exists at a time. It is given the current state before being shown, and
    // its close calls nullMe.
    if (infoFrame == null) {
      infoFrame = new TimeServerInfoFrame(this, port);
      infoFrame.serverIsRunning(serverIsRunning);
      infoFrame.showSelf();
    }
    infoFrame.toFront();

  }

  /**
   * Brings up a TimeServerPrefsFrame.  Sets the TimeServerPrefsContainer.
   *
   * @see TimeServerPrefsContainer
   */
  public void showPrefsFrame() {

    // Only one prefs frame exists at a time, reset through nullMe.
    if (tsPrefsFrame == null) {
      tsPrefsFrame = new TimeServerPrefsFrame(this);
      tsPrefsFrame.setPrefsContainer(prefsContainer);
      tsPrefsFrame.showSelf();
    }
    tsPrefsFrame.toFront();

  }

  /**
   * Saves the TimeServerPrefsContainer using the TimeServerPrefsFactory.
   *
   * @see TimeServerPrefsContainer
   * @see TimeServerPrefsFactory
   */
  public void savePrefs() {

    // A running server keeps its old port. The new one is used on the next startServer.
    port = prefsContainer.getPort();

    prefsFactory.savePrefsContainer(prefsContainer);

  }

  /**
   * Called when the server failed to start.  Sets server == null.
   *
   * @param errStat A ServerErrorStatus message.
   *
   * @see com.obnedor.httpserver.Server
   * @see com.obnedor.httpserver.ServerErrorStatus
   * @see #startServer
   */
  public void serverStartFailed(ServerErrorStatus errStat) {

    // Clearing server lets the next startServer create a new Server.
    server = null;

  }

  /**
   * Called when the server starts or stops.  Updates the info frame and
   * notifies the TimeTracker.
   *
   * @param running true if the server is running, false otherwise.
   */
  public void serverIsRunning(boolean running) {

    // The port is pushed to the info frame first, so its text shows the current value.
    serverIsRunning = running;

    if (infoFrame != null) {
      infoFrame.setPort(port);
      infoFrame.serverIsRunning(running);
    }
    TimeTracker.getInstance().notifyServerIsRunning(running); 

    // Clearing server after a stop lets startServer create a new one.
    if (!running && (server != null)) {
      server = null;
    }
    
  }

  /**
   * Forgets the given TimeServerInfoFrame or TimeServerPrefsFrame so that a
   * new one is created the next time it is shown.
   */

  public void nullMe(Object object) {
    // Objects of any other type are ignored.
    if (object instanceof TimeServerInfoFrame) {
      this.infoFrame = null;
    } else if (object instanceof TimeServerPrefsFrame) {
      this.tsPrefsFrame = null;
    }
  }

  /**
   * Called by Server to build a response to a request from a web browser.
   * Selects the
   * correct TimeRequestHandler (SettingsRequestHandler, SummaryRequestHandler or
   * SwitchRequestHandler), which then constructs the actual page of HTML.
   *
   * @param requestEnv A ServerRequestEnvironment containing all the request data.
   * @return an HTML page to be shown by the browser.
   *
   * @see com.obnedor.httpserver.ServerRequestEnvironment
   * @see TimeRequestHandler
   * @see SwitchRequestHandler
   * @see SummaryRequestHandler
   * @see SettingsRequestHandler
   * @see #ACTION_SWITCH
   * @see #ACTION_SUMMARY
   * @see #ACTION_SETTINGS
   */
  public byte[] buildResponse(ServerRequestEnvironment requestEnv) {

    // Matching is case-sensitive after trimming. Null, "switch" and any unknown value all get the
    // Switch page.
    String action = requestEnv.getParameter("action");

    if ((action != null) && (action.trim().equals(ACTION_SETTINGS))) {
      requestHandler = new SettingsRequestHandler();
    } else if ((action != null) && (action.trim().equals(ACTION_SUMMARY))) {
      requestHandler = new SummaryRequestHandler();
    } else if ((action != null) && (!action.trim().equals(ACTION_SWITCH))) {
      requestHandler = new SwitchRequestHandler();
    } else {
      requestHandler = new SwitchRequestHandler();
    }
    
    try {
      String response = requestHandler.performAction(requestEnv, prefsContainer);

      if (response == null) {
        ServerLog.log(2, "Error handling request", true);
        return ServerHeaderManager.getHeader("500", "").getBytes();
      }
      
      // Encoded with the platform default charset.
      return response.getBytes();
    } catch (Exception e) {
      ServerLog.log(2, "An error occurred: "+e, true);
      
      // The error page uses the plain header and footer, not makeTopPageContent, so no handler
      // code runs again here.
      String s = e.getMessage();
      String errorResponse = ServerHeaderManager.getHeader("200", "")+
        TSConstants.HEADER_HTML+
 
        TSConstants.STANDARD_FONT_TAG+
        "<p>"+TSConstants.SYMBOL_ERROR+"&nbsp;<b>An error occurred</b>:\n"+
        ((s == null || "".equals(s)) ? e.toString() : s)+"</font></p>"+

        TSConstants.FOOTER_HTML;
 
      return errorResponse.getBytes();
    }

  }

}
