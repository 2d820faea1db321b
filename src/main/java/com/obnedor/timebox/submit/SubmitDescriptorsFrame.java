package com.obnedor.timebox.submit;

import com.obnedor.httpserver.Base64Encoder;
import com.obnedor.httpserver.ServerUtil;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.guicomponents.BorderButton;
import com.obnedor.timebox.guicomponents.RowLayout;
import com.obnedor.timebox.guicomponents.WindowUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class SubmitDescriptorsFrame extends JFrame implements WindowUtils.Cancelable {
    private JPanel projectsPanel = new JPanel();
    private JPanel tasksPanel = new JPanel();
    private JScrollPane projectsScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    private JScrollPane tasksScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    private JLabel projectsLabel = new JLabel(" Projects:");
    private JLabel tasksLabel = new JLabel(" Tasks:");
    private JButton okButton = new JButton("Submit");
    private JButton cancelButton = new JButton(" Done ");
    private JProgressBar progressBar = new JProgressBar(0, 0, 6); /** Total state value is 6. */
    private Component componentForHeight;
    private int heightForScroller = 16;
    private JTextArea instructionsText = new JTextArea(12, 28);
    private JScrollPane instructionsScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    private JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private SubmitPrefsContainer prefs;
    
    public SubmitDescriptorsFrame(SubmitPrefsContainer spc) {
        super("Submit Projects and Tasks");
        prefs = spc;
        init();
        setIconImage(ImageCan.submitImage);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        WindowUtils.addCloseListeners(this);
    }
    
    private void init() {
        // Standardize fonts.
        TBUtils.makeStandardButtonConform(okButton);
        TBUtils.makeStandardButtonConform(cancelButton);
        TBUtils.makeStandardTextConform(instructionsText);
        TBUtils.makeStandardLabelConform(projectsLabel);
        TBUtils.makeStandardLabelConform(tasksLabel);
        
        // Set properties of progress bar.
        progressBar.setFont(ImageCan.standardFont);
        progressBar.setString("Idle");
        progressBar.setStringPainted(true);
        
        // Set properties of instructionsScroller.
        instructionsScroller.setViewportView(instructionsText);
        instructionsText.setText(instructions);
        instructionsText.setCaretPosition(0);
        instructionsText.setEditable(false);
        instructionsText.setLineWrap(true);
        instructionsText.setWrapStyleWord(true);
        
        // Set up panels.
        projectsPanel.setLayout(new RowLayout(true)); // True means fullWidth.
        tasksPanel.setLayout(new RowLayout(true)); // True means fullWidth.
        populateProjectsAndTasks();
        
        // Set up panel to hold scroll panes.
        JPanel mainPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        mainPanel.setLayout(gbl);
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weighty = 0.0;
        mainPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        
        // Set up two columns, left for projects, right for tasks.
        int colsPerSide = 3;
        
        // Set up header row for projects.
        //
        gbc.weightx = 0.5;
        gbl.setConstraints(projectsLabel, gbc);
        mainPanel.add(projectsLabel);
        
        // Select all projects.
        BorderButton selAllProjButton = new BorderButton("\u2713all");
        selAllProjButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aevt) {
                setCheckboxesEnabled(true, projectsPanel);
            }
        });
        selAllProjButton.setToolTipText("Select all projects in the list below");
        TBUtils.makeStandardLabelConform(selAllProjButton);
        gbc.gridx++;
        gbc.weightx = 0.1f;
        gbl.setConstraints(selAllProjButton, gbc);
        mainPanel.add(selAllProjButton);
        
        // De-select all projects.
        BorderButton selNoneProjButton = new BorderButton("\u2713none");
        selNoneProjButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aevt) {
                setCheckboxesEnabled(false, projectsPanel);
            }
        });
        selNoneProjButton.setToolTipText("Deselect all projects in the list below");
        TBUtils.makeStandardLabelConform(selNoneProjButton);
        gbc.gridx++;
        gbl.setConstraints(selNoneProjButton, gbc);
        mainPanel.add(selNoneProjButton);
        
        // Set up header row for tasks.
        //
        gbc.gridx++;
        gbc.weightx = 0.5;
        gbl.setConstraints(tasksLabel, gbc);
        mainPanel.add(tasksLabel);
        
        // Select all tasks.
        BorderButton selAllTasksButton = new BorderButton("\u2713all");
        selAllTasksButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aevt) {
                setCheckboxesEnabled(true, tasksPanel);
            }
        });
        selAllTasksButton.setToolTipText("Select all tasks in the list below");
        TBUtils.makeStandardLabelConform(selAllTasksButton);
        gbc.gridx++;
        gbc.weightx = 0.1f;
        gbl.setConstraints(selAllTasksButton, gbc);
        mainPanel.add(selAllTasksButton);
        
        // De-select all tasks.
        BorderButton selNoneTasksButton = new BorderButton("\u2713none");
        selNoneTasksButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aevt) {
                setCheckboxesEnabled(false, tasksPanel);
            }
        });
        selNoneTasksButton.setToolTipText("Deselect all tasks in the list below");
        TBUtils.makeStandardLabelConform(selNoneTasksButton);
        gbc.gridx++;
        gbl.setConstraints(selNoneTasksButton, gbc);
        mainPanel.add(selNoneTasksButton);
        
        // Set up body rows.
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 0.5f;
        gbc.weighty = 1.0;
        gbc.weightx = 0.5;
        gbc.gridwidth = colsPerSide;
        gbl.setConstraints(projectsScroller, gbc);
        mainPanel.add(projectsScroller);
        
        gbc.gridx = colsPerSide;
        gbl.setConstraints(tasksScroller, gbc);
        mainPanel.add(tasksScroller);
        
        // Progress bar row.
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weighty = 0.0f;
        gbc.insets = new Insets(4, 1, 1, 1);
        gbc.gridwidth = colsPerSide * 2;
        gbl.setConstraints(progressBar, gbc);
        mainPanel.add(progressBar);
        
        // Cancel/OK button listeners.
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bye();
            }
        });
        
        // When the okButton is pressed, the data are sent off to the server.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startSubmitDescriptors();
            }
        });
        
        // Set up bottom row to hold cancel/OK buttons.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weighty = 0.0f;
        gbc.insets = new Insets(2, 2, 2, 2);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        gbl.setConstraints(buttonPanel, gbc);
        mainPanel.add(buttonPanel);
        
                
        // Set up split pane with scroller on left, parent panel with scroll panes
        // on the right.  Pushing it all into the frame.
        //
        splitPane.setLeftComponent(instructionsScroller);
        splitPane.setRightComponent(mainPanel);
        splitPane.setDividerLocation(100);
        getContentPane().add(splitPane, "Center");
        pack();
        
        // Check to see if pack size is larger than screen size. If so, set to
        // screen size minus tool bar at bottom.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int screenHeight = screenSize.height;
        int myHeight = getHeight();
        if (myHeight > screenHeight - 20) {
            setSize(getWidth(), screenHeight - 20);
        }
        setResizable(true);
        
        // Center relative to time tracker frame.
        setLocationRelativeTo(TimeTracker.getInstance().getMasterFrame());
        
        // Set scroller increments based on the height of one component.
        setScrollerIncs();
    }
    
    public void setScrollerIncs() {
        // Set scroller increments based on the height of one component.
        if (componentForHeight != null) {
            heightForScroller = componentForHeight.getHeight();
        }
        projectsScroller.getVerticalScrollBar().setUnitIncrement(heightForScroller);
        tasksScroller.getVerticalScrollBar().setUnitIncrement(heightForScroller);
    }

    /**
     * Set all checkboxes in the panel to the flag passed.
     * @param flag
     * @param panel
     */
    private void setCheckboxesEnabled(boolean flag, JPanel panel) {
        Component[] components = panel.getComponents();
        int len = components.length;
        boolean found = false;
        
        for (int i = 0; i < len; i++) {
            Component c = components[i];
            if (c instanceof JCheckBox) {
                JCheckBox thisBox = (JCheckBox) c;
                thisBox.setSelected(flag);
            }
        }
    }

    private void populateProjectsAndTasks() {
        // Compute and set preferred width and height.  
        //
        // We just want to make the preferred height some small number, 
        // like 10 components or so.  But at least we insure at least that
        // it is high enough that the scroll panes scroll properly.        
        int prefH; // Initially we don't know how many activities and tasks 
        // we have to display.
        
        // Clean up first.
        projectsPanel.removeAll();
        tasksPanel.removeAll();
        
        // Populate projects.
        Project[] activeTypes = ActivityManager.getActiveTypesSansOffClock();
        int len = activeTypes.length;
        int prefH2 = len; // Once we know how many activities we have, 
        // set the preferred height to this.
        prefH = prefH2;
        if (prefH > 10) {
            prefH = 10; // Just set to a smallish amount.  The approac might
            // be to set this to the length if it is less than 10
            // but the remaining code is so quick anyway that we
            // can afford to set it to 10 and then its guaranteed 
            // to scroll if 10 or more.
        }
        
        for (int i = 0; i < len; i++) {
            Project thisType = activeTypes[i];
            JCheckBox thisBox = new JCheckBox(thisType.getNickName());
            TBUtils.makeStandardLabelConform(thisBox);
            projectsPanel.add(thisBox);
            
            // Set componentForHeight to first component.
            if (i == 0) {
                componentForHeight = thisBox;
            }
        }
        
        // Populate tasks.
        Task[] activeTasks = ActivityManager.getActiveTasks();
        len = activeTasks.length;
        prefH2 = len; // Once we know how many activities and tasks we have, 
        // set the preferred height to the max of the two of them.
        prefH = Math.max(prefH, prefH2); // Take the max of prefH from activities vs. tasks.
        prefH *= 22;
        
        for (int i = 0; i < len; i++) {
            Task thisTask = activeTasks[i];
            if (!thisTask.equals(Task.defaultTask)) {
                JCheckBox thisBox = new JCheckBox(thisTask.getNickName());
                TBUtils.makeStandardLabelConform(thisBox);
                tasksPanel.add(thisBox);
            }
        }
        
        // Size scroller to hold the checkboxes.
        projectsScroller.setViewportView(projectsPanel);
        tasksScroller.setViewportView(tasksPanel);
    }
    
    private void bye() {
        setVisible(false);
        dispose();
        SubmitFrameTracker.getInstance().nullMe(SubmitDescriptorsFrame.this); // Tell the 
        // framework to supply a new frame next time.
    }

    private void updateProgressBar(final String text, final int value) {
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable r = new Runnable() {
                public void run() {
                    progressBar.setString(text);
                    progressBar.setValue(value);
                } 
            };
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                SwingUtilities.invokeLater(r);
            }
        } else {
            progressBar.setString(text);
            progressBar.setValue(value);
        }
    }
    
    /**
     * Start the boot ball rolling.
     */
    public void startSubmitDescriptors() {
        okButton.setEnabled(false);
        new Thread() {
            public void run() {
                submitDescriptors();
            }
        }.start();
    }
    
    /**
     * Gather up information about the selected projects and tasks and send to
     * the server.
     **/
    public void submitDescriptors() {
        /** Set the progress bar. */
        updateProgressBar("Gathering info...", 1);
        
        /** Gather selected projects and tasks. */
        StringBuffer projSb = new StringBuffer();
        StringBuffer taskSb = new StringBuffer();
        String lineSep = "\n";
        String wordSep = "\t";
        
        // Compose projects.
        //
        Component[] components = projectsPanel.getComponents();
        int len = components.length;
        boolean found = false;
        
        for (int i = 0; i < len; i++) {
            Component c = components[i];
            if (c instanceof JCheckBox) {
                JCheckBox thisBox = (JCheckBox) c;
                if (thisBox.isSelected()) {
                    if (found) {
                        projSb.append(lineSep);
                    }
                    String key = thisBox.getText();
                    Project thisType = ActivityManager.getActivityTypeForNickName(key);
                    projSb.append(thisType.getKey()).append(wordSep);
                    projSb.append(thisType.getNickName()).append(wordSep);
                    projSb.append("true").append(wordSep);
                    projSb.append(thisType.isLocked() ? "true" : "false").append(wordSep);
                    projSb.append(thisType.getDescription());
                    found = true;
                }
            }
        }
        
        // Compose tasks.
        //
        components = tasksPanel.getComponents();
        len = components.length;
        found = false;
        
        for (int i = 0; i < len; i++) {
            Component c = components[i];
            if (c instanceof JCheckBox) {
                JCheckBox thisBox = (JCheckBox) c;
                if (thisBox.isSelected()) {
                    if (found) {
                        taskSb.append(lineSep);
                    }
                    String key = thisBox.getText();
                    Task thisTask = ActivityManager.getTaskForNickName(key);
                    taskSb.append(thisTask.getKey()).append(wordSep);
                    taskSb.append(thisTask.getNickName()).append(wordSep);
                    taskSb.append("true").append(wordSep);
                    taskSb.append(thisTask.isLocked() ? "true" : "false").append(wordSep);
                    taskSb.append(thisTask.getDescription());
                    found = true;
                }
            }
        }

        // Construct http request.
        //
        String projParam = Submitter.makeQueryParam("projects", projSb.toString());
        String taskParam = Submitter.makeQueryParam("tasks", taskSb.toString());
        
        StringBuffer sb = new StringBuffer(256);
        
        // Add request line and headers.
        sb.append("POST /submitdescriptors HTTP/1.0").append("\n"); // Leading slash is important.
        sb.append(getAuth()).append("\n");
        sb.append("content-length:").append("-1").append("\n"); // Using -1 since not sure, but that's ok
        // for now.
        sb.append("user-agent:").append("TimeBox").append(" ").append(TimeTracker.appVersion).append("\n\n"); // Two newlines indicate that this 
        // finishes the headers.
        
        // Now add request body.
        sb.append(projParam).append("&");
        sb.append(taskParam).append("\n\n");
        
        String serverAddress = prefs.getServerAddress();
        int serverPort = prefs.getServerPort();
        
        /** Set the progress bar. */
        updateProgressBar("Opening connection...", 2);
        
        // Open socket connection.
        //
        Socket s = null;
        
        try {
            s = new Socket(serverAddress, serverPort);
            PrintStream psout = new PrintStream(s.getOutputStream());
            BufferedReader in = new BufferedReader( new InputStreamReader(s.getInputStream()));
            /** Set the progress bar. */
            updateProgressBar("Sending request...", 3);
            
            // Now send the http request along.
            psout.print(sb.toString());
            String clientLine;
            /** Set the progress bar. */
            updateProgressBar("Receiving response...", 4);
            
            // Read the first lines to look for error message.
            while (true) {
                clientLine = in.readLine();
                if (clientLine == null)
                    throw new IOException("The server closed the connection");
                Exception possibleException = Submitter.checkResponseForError(clientLine);
                
                if (possibleException != null) {
                    // Set the progress bar.
                    updateProgressBar("An error occurred", 6);
                    final String errorMessage = possibleException.getMessage();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(SubmitDescriptorsFrame.this, errorMessage, "Error", JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                    return;
                }
                
                // While we are in here, check for the server version info.
                // This current code will really only parse Version 1.0, but
                // if we get/receive multiple versions it will have to intelligently
                // check various versions and act accordingly.
                String server = Submitter.checkForServerVersion(clientLine);
                
                if (server != null) {
                    if (!server.endsWith("/1.0")) {
                        // Do nothing for now, but just pull off the line until getting to
                        // the empty line.
                    }
                }
                
                if (clientLine.length() == 0 || clientLine.charAt(0) == '\r' || clientLine.charAt(0) == '\n') {
                    break;
                } 
            }
                        
            clientLine = in.readLine();
            if (clientLine == null)
                throw new IOException("The server closed the connection");
            /** Set the progress bar. */
            updateProgressBar("Decoding response...", 5);
            ServerUtil.decodeQuery(clientLine);
            /** Set the progress bar. */
            updateProgressBar("Data sent.", 6);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(SubmitDescriptorsFrame.this, "A connection error occurred.\nThe server may not be running.",
                "Error", JOptionPane.INFORMATION_MESSAGE);
            // Set the progress bar.
            updateProgressBar("An error occurred", 6);
            return;
        } finally {
            if (s != null) {
                try {
                    s.close();
                    s = null;
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            okButton.setEnabled(true);
        }
    }
    
    public String getAuth() {
        String nameAndPwd = prefs.getUsername() + ":" + prefs.getPassword();
        Base64Encoder encoder = new Base64Encoder(nameAndPwd);
        return "Authorization: Basic" + " " + encoder.processString();
    }
    
    private static final String instructions = 
        new StringBuffer("Use this dialog to submit projects and/or tasks to the server. ")
        .append("First, indicate using the checkboxes in the below left-hand pane what ")
        .append("projects you want to submit to the server. ")
        .append("Then indicate using the checkbox in the below right-hand pane what ")
        .append("tasks you want to submit to the server. ")
        .append("Use the \"").append('\u2713').append("all") 
        .append("\" and \"").append('\u2713').append("none") 
        .append("\" buttons to select ")
        .append("all checkboxes, or deselect all checkboxes, respectively, in the associated pane.")
        .append(" Click the \"Submit\" button. Depending on ")
        .append("the permissions you have been granted by the administrator, those projects/tasks will ")
        .append("either be automatically entered in the server, will be entered pending approval, or ")
        .append("will be ignored.\n\n")
        .append("Note that the address and port number, along with your username and password, ")
        .append("must be correctly set in the Remote -> TimeSubmission -> Settings window in order ")
        .append("for you to retrieve new projects/tasks.").toString();

    /**
     * Only implemented to conform to the Cancelable interface.
     * @see com.obnedor.timebox.guicomponents.WindowUtils.Cancelable#cancel()
     */
    public void cancel() {
        bye();
    }
}
