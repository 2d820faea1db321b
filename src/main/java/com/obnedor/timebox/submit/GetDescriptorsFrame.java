/*
 * A Swing window that asks the server for projects, tasks or both, and adds the ones it returns to
 * the local activity list. Pressing Retrieve starts a background thread that builds an HTTP POST
 * by hand with Basic authorization and sends it over a plain socket. The thread then reads the
 * response headers line by line, checking each for an error, and decodes the first line after the
 * blank line. The decoded text is split into Project and Task descriptors, each added through
 * ActivityManager, and a dialog reports which were added and which were rejected as duplicates
 * before the preferences are saved. The progress bar steps from 1 to 6 as the exchange moves
 * along.
 */
package com.obnedor.timebox.submit;

import com.obnedor.httpserver.Base64Encoder;
import com.obnedor.httpserver.ServerUtil;
import com.obnedor.timebox.DuplicateIdException;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.ActivityDescriptor;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.guicomponents.WindowUtils;
import com.obnedor.timebox.prefs.PrefsManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Simple frame that gets activity descriptors (projects and/or tasks) from the
 * server and adds them to the user's descriptor list.
 */
public class GetDescriptorsFrame extends JFrame implements WindowUtils.Cancelable {

	private JLabel whatToGetLabel = new JLabel("Retrieve new:");

	private JRadioButton projectsRadio = new JRadioButton("Projects only");
	private JRadioButton tasksRadio = new JRadioButton("Tasks only");
	private JRadioButton bothRadio = new JRadioButton("Projects and Tasks", true);

	private JButton okButton = new JButton("Retrieve");
	private JButton cancelButton = new JButton("  Done  ");

	/**
	 * Horizontal bar (orientation 0) with range 0 to 6; startGetDescriptors sets values 1 to 5 for
	 * each stage and 6 on success or on any error.
	 */
	private JProgressBar progressBar = new JProgressBar(0, 0, 6);

	private JTextArea instructionsText = new JTextArea(12, 28);
	private JScrollPane instructionsScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	/**
	 * Source of the server address, port, username and password; read on each request, so changed
	 * settings apply to the next Retrieve.
	 */
	private SubmitPrefsContainer prefs;	

	/**
	 * Creates a new instance of GetDescriptorsFrame.
	 */
	public GetDescriptorsFrame (SubmitPrefsContainer spc) {
		super("Retrieve Projects and Tasks"); // Call superclass constructor
		prefs = spc;

		init(); // Initializes the GUI component
		setIconImage(ImageCan.submitImage); // Sets the icon image
		// Closing the window directly does nothing by itself; closing is left to the listeners
		// registered at the end of the constructor.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); // Sets close op
		pack(); // Sets size and layout
		setResizable(true);
		setLocationRelativeTo(TimeTracker.getInstance().getMasterFrame());
		
        WindowUtils.addCloseListeners(this);
	}	
	
	/**
	 * Initilaizes GUI components.
	 */
	private void init () {
		
		// Make fonts standard
		TBUtils.makeStandardButtonConform(okButton);
		TBUtils.makeStandardButtonConform(cancelButton);
		TBUtils.makeStandardLabelConform(whatToGetLabel);
		TBUtils.makeStandardLabelConform(projectsRadio);
		TBUtils.makeStandardLabelConform(tasksRadio);
		TBUtils.makeStandardLabelConform(bothRadio);
		TBUtils.makeStandardTextConform(instructionsText);

		progressBar.setFont(ImageCan.standardFont);
		progressBar.setString("Idle");
		progressBar.setStringPainted(true);		
		
		// Set up the text area with information on how to use the server queries dialog
		instructionsScroller.setViewportView(instructionsText);
		instructionsText.setText(instructions);
		// Puts the caret at the start so the scroller opens showing the top of the text rather
		// than the end.
		instructionsText.setCaretPosition(0);
		instructionsText.setEditable(false);
		instructionsText.setLineWrap(true);
		instructionsText.setWrapStyleWord(true);		

		// Set up all button listeners
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				bye();
			}
		});
		
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The exchange with the server runs off the event thread, as Submit Projects/Tasks
				// does, so a server that doesn't answer leaves the program responsive.
				new Thread() {
					public void run() {
						startGetDescriptors();
					}
				}.start();
			}
		});
		
		// Grouping makes the three radios mutually exclusive; bothRadio starts selected, so one
		// choice is always set.
		ButtonGroup bg = new ButtonGroup();
		bg.add(projectsRadio);
		bg.add(tasksRadio);
		bg.add(bothRadio);

		// Get the Container and set the layout
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		getContentPane().setLayout(gbl); // Content pane uses GridBagLayout
		
	
		// Only the instructions row keeps a vertical weight and fills BOTH, so it absorbs extra
		// height when the frame is resized; the rows below set weighty to 0.
		gbc.weighty = 0.9;
		gbc.weightx = 0.9;
		gbc.insets = new Insets(5, 5, 5, 5);
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbl.setConstraints(instructionsScroller, gbc);
		getContentPane().add(instructionsScroller, gbc);
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.weighty = 0.0;
		
		gbc.gridx = 0;
		gbc.gridy++;
		gbl.setConstraints(whatToGetLabel, gbc);
		getContentPane().add(whatToGetLabel, gbc);
		
		gbc.gridx = 0;
		gbc.gridy++;
		gbl.setConstraints(projectsRadio, gbc);
		getContentPane().add(projectsRadio, gbc);
		
		gbc.gridy++;
		gbl.setConstraints(tasksRadio, gbc);
		getContentPane().add(tasksRadio, gbc);
		
		gbc.gridy++;
		gbl.setConstraints(bothRadio, gbc);
		getContentPane().add(bothRadio, gbc);

		gbc.gridy++;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(progressBar, gbc);
		getContentPane().add(progressBar, gbc);
		
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.EAST;
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);		
		buttonPanel.add(cancelButton);
		
		gbl.setConstraints(buttonPanel, gbc);
		getContentPane().add(buttonPanel, gbc);
	}

	
	/**
	 * Closes the frame and clears the reference to it in the frame tracker.
	 */	
	private void bye () {
		setVisible(false);
		dispose();
		SubmitFrameTracker.getInstance().nullMe(this);
	}
	
	/**
	 * Checks the user's selection from the radio buttons and then sends a command
	 * to the server, asking for new projects and/or tasks.
	 */
	public void startGetDescriptors () {
		progressBar.setString("Gathering info...");
		progressBar.setValue(1);
		// A flag is "true" when its own radio or bothRadio is selected; for example, with
		// tasksRadio chosen, getProj is "false" and getTask is "true".
		String getProj = (!projectsRadio.isSelected() && !bothRadio.isSelected())? "false" : "true";
		String getTask = (!tasksRadio.isSelected() && !bothRadio.isSelected())? "false" : "true";

		String projParam = Submitter.makeQueryParam("projects", getProj);
		String taskParam = Submitter.makeQueryParam("tasks", getTask);		
		
		// Make a request string
		StringBuffer sb = new StringBuffer(256);
		sb.append("POST /getdescriptors HTTP/1.0\n");
		sb.append(getAuth());
		sb.append("\n");
		sb.append("content-length:");
		// A char followed by an empty string concatenates as text, so this appends "-1" rather
		// than a numeric sum.
		sb.append(('-'+"" + "1")) ;
		sb.append("\n");		
		sb.append("user-agent:");
		sb.append("TimeBox");
		sb.append(" ");
		sb.append(TimeTracker.appVersion);
		sb.append("\n\n");
		// The two parameters form the body, joined with "&" in the usual form-encoding style.
		sb.append(projParam);
		sb.append("&");
		sb.append(taskParam);

		sb.append("\n\n");

		String serverAddress = prefs.getServerAddress();
		int serverPort = prefs.getServerPort();

		
		progressBar.setString("Opening connection...");
		progressBar.setValue(2);		
		Socket s = null;
		PrintStream psout = null;
		BufferedReader in = null;
		try {									
			s = new Socket(serverAddress, serverPort);
			psout = new PrintStream(s.getOutputStream());
			in = new BufferedReader( new InputStreamReader(s.getInputStream()));
			progressBar.setString("Sending request...");
			progressBar.setValue(3);
			psout.print(sb.toString());

			progressBar.setString("Receiving response...");
			progressBar.setValue(4);
			// Each header line is checked before the blank-line test, so an error status in the
			// first line stops the exchange before any body is read.
			while (true) {
				 String clientLine = in.readLine();
				 if (clientLine == null)
					 throw new IOException("The server closed the connection");
				 // The check returns an exception object instead of throwing it; its message is
				 // shown and the method returns, while the finally block still closes the socket.
				 Exception possibleException = Submitter.checkResponseForError(clientLine);
				 if (possibleException != null) {
					 progressBar.setString("An error occurred");
					 progressBar.setValue(6);
					 JOptionPane.showMessageDialog(this, possibleException.getMessage(), "Error", JOptionPane.INFORMATION_MESSAGE);					  
					 return;
				 }
				 
				 String server = Submitter.checkForServerVersion(clientLine);
				 if (server != null) {
					 if (!server.endsWith("/1.0")) {
						 // Warn user?
					 }
				 }
				 // The body follows the first blank line after the headers
				 if (clientLine.length() == 0 || clientLine.charAt(0) == '\r' || clientLine.charAt(0) == '\n') {
					 // Only the single line after the blank line is read as the body, so the
					 // server's whole reply must sit on one line before decoding.
					 clientLine = in.readLine();
					 if (clientLine == null)
						 throw new IOException("The server closed the connection");
					 progressBar.setString("Decoding response...");
					 progressBar.setValue(5);										
					 String decoded = ServerUtil.decodeQuery(clientLine);
					 progressBar.setString("Values retrieved.");
					 progressBar.setValue(6);
					 parseDescriptorString(decoded);
					 break;
				 }
			}
								
		} catch (IOException ioe) {			
			JOptionPane.showMessageDialog(this, "A connection error occurred.\nThe server may not be running.", "Error", JOptionPane.INFORMATION_MESSAGE);
			progressBar.setString("An error occurred");
			progressBar.setValue(6);			
		}  finally {
			// Cleanup runs only when the socket was created; the socket, then the output stream,
			// then the reader are closed, and a failure while closing is printed rather than
			// reported to the user.
			if (s != null) {
				try {
					s.close();
					s = null;
					psout.close();
					psout = null;
					in.close();
					in = null;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}						
	}		
	
	/**
	 * Parses the string-format description of activities returned from the server,
	 * and adds the activities to the user's list. 
	 */
	private void parseDescriptorString (String descriptors) {
		StringBuffer dupeSb = null;
		StringBuffer successSb = null;
		PrefsManager prefsManager = TimeTracker.getInstance().getPrefsManager();
		// Splits the decoded text on newlines; a line starting with a marker switches later lines
		// to Project or Task and is not itself a descriptor.
		StringTokenizer tok = new StringTokenizer(descriptors, "\n");
		// Starts as true, so lines that come before any marker are read as Projects.
		boolean isProj = true;
		while (tok.hasMoreTokens()) {
			String currStr = tok.nextToken();
			if (currStr.startsWith("@@@#project#@@@")) {
				isProj = true;
				continue;
			} else if (currStr.startsWith("@@@#task#@@@")) {
				isProj = false;
				continue;
			}
			if (currStr.trim().length() > 0) {
				// Tab-separated fields: 0 is the key, 1 the nickname, 2 the active flag, 4 the
				// description, and field 3 and any later ones are skipped. StringTokenizer merges
				// consecutive tabs, so an empty field moves the ones after it down one slot.
				StringTokenizer tok2 = new StringTokenizer(currStr, "\t");
				int count = 0;
				ActivityDescriptor thisDesc = null;
				if (isProj) thisDesc = new Project();
				else thisDesc = new Task();
				while (tok2.hasMoreTokens()) {
					String currSubStr = tok2.nextToken();
					switch (count++) {
					case 0:
						thisDesc.setKey(currSubStr);
						break;
					case 1:
						thisDesc.setNickName(currSubStr);
						break;
					case 2:
						// new Boolean(String) is true only for "true" in any case; any other text
						// gives false.
						thisDesc.setActive(new Boolean(currSubStr));
						break;
					case 4:
						thisDesc.setDescription(currSubStr);
						break;
					default:
					}
				}
				// A descriptor whose key ActivityManager already holds throws
				// DuplicateIdException, and its key goes to the duplicate list instead of the
				// success list.
				try {
					ActivityManager.addActivityDescriptor(thisDesc);
					if (successSb == null)
						successSb = new StringBuffer("The following projects and tasks were added:\n");
					successSb.append(isProj? "  Project: " : "  Task: ");
					successSb.append(thisDesc.getKey());					
					successSb.append("\n");					
				} catch (DuplicateIdException die) {
					if (dupeSb == null)
						 dupeSb = new StringBuffer("The following projects and tasks appeared to duplicates, and weren't added:\n");
					dupeSb.append(isProj? "  Project: " : "  Task: ");
					dupeSb.append(thisDesc.getKey());					
					dupeSb.append("\n");					
					
					continue;
				}
			}			 
		}
		// The success section comes first and the duplicate section second; when neither buffer
		// was created, for example with an empty body, a single "none retrieved" message is shown
		// instead.
		String results = (successSb != null? successSb.toString() : "") +
					(dupeSb != null? dupeSb.toString() : "");
		if (successSb == null && dupeSb == null)
			results = "No projects/tasks were retrieved."; 
		
		JOptionPane.showMessageDialog(this, results.toString(), "Results", JOptionPane.INFORMATION_MESSAGE);		
		// The listeners are notified and the preferences saved even when nothing was added.
		prefsManager.notifyPrefsHaveChanged();
		TimeTracker.getInstance().savePrefs();
	}
	
	/**
	 * Gets the authorization tokens needed for communicating with the server.
	 */
	public String getAuth () {		
		// Username and password are joined with a colon and Base64 encoded, as HTTP Basic
		// authentication expects; the header is returned without a line end, which the caller
		// appends.
		String nameAndPwd = prefs.getUsername() + ":" + prefs.getPassword();
		Base64Encoder encoder = new Base64Encoder(nameAndPwd);
		return "Authorization: Basic " + encoder.processString();
	}
	
	/**
	 * Required by WindowUtils.Cancelable; it closes the frame the same way the Done button does.
	 */
	public void cancel() {
		bye();		
	}
	
	/**
	 * Help text loaded into the read-only text area by init.
	 */
	private static final String instructions = "Use this dialog to retrieve projects and/or tasks that have been entered in the server, " +
			"but that your instance of TimeBox does not currently contain. First, indicate using the radio buttons whether you would " +
			"like to search for new Projects only, new Tasks only, or both new Projects and new Tasks. Then, click the " +
			"\"Retrieve\" button.\n\nOnce you do that, a window will appear, listing any new projects/tasks it has found. You will be able to " +
			"select which projects/tasks from the list that you would like to add to your TimeBox instance." +
			"\n\nNote that the address and port number, along with your username and password, must be correctly set in the Remote->TimeSubmission->Settings" +
			" window in order for you to retrieve new projects/tasks.";
	
}
