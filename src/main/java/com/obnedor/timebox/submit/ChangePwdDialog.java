/*
 * Lets the user change their password on the submission server from a small dialog owned by
 * SubmitPrefsFrame. The user types the new password twice, and the commit button is enabled only
 * while both fields are non-empty. Pressing it starts a background thread that runs changePwd.
 * changePwd checks that the entries match, posts the new password to /clientpwd using the address,
 * port and current credentials read from the parent frame, and steps a five-stage progress bar.
 * Errors are shown in message dialogs; the Done button just hides and disposes the dialog.
 */
package com.obnedor.timebox.submit;

import com.obnedor.httpserver.Base64Encoder;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public
class ChangePwdDialog
    extends JDialog
{
    /**
     * Source of server address, port, username and current password; read on each attempt, so
     * edits in the prefs window apply.
     */
    private SubmitPrefsFrame parent;
    private JPasswordField pwd1 = new JPasswordField(8);
    private JPasswordField pwd2 = new JPasswordField(8);
    private JLabel pwd1Label = new JLabel("New password: ");
    private JLabel pwd2Label = new JLabel("Verify new password: ");
    private JButton okButton = new JButton("Commit Change");
    private JButton cancelButton = new JButton("   Done   ");
    /**
     * Horizontal bar running 0 to 5; changePwd moves it one step per stage and leaves it at 5 on
     * success or error.
     */
    private JProgressBar progressBar = new JProgressBar(0,0,5);
    private JTextArea instructionsText = new JTextArea(12,22);
    private JScrollPane instructionsScroller = new JScrollPane(
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    /**
     * Shared by both password fields: it checks both lengths on every key release, so clearing
     * either field disables the commit button again.
     */
    private KeyListener pwdTextListener = new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
            okButton.setEnabled((pwd1.getText().length() > 0) && (pwd2.getText().length() > 0));
        }
    };

    private static final String instructions = "Use this dialog to change your password on the server to which you submit your time. "+
        "The password you currently have entered in the main Submit Preferences window must match your current server password.\n\n"+
        "To change your password, enter your new password in the first textfield below (for security reasons, you will not be able to see "+
        "the characters you are typing.) Then re-enter the password in the second textfield, in case you accidentally mistyped the password "+
        "the first time. Once you've done that, click the 'Commit Change' button.\n\n"+
        "Passwords should be at least six characters in length. They should also not match your username, should not be common "+
        "dictionary words, and should include at least one number or special character.";


    public ChangePwdDialog(final SubmitPrefsFrame parent)
    {
        super(parent,"Change Password");
        this.parent = parent;
        init();
    }


    private void init() {
        TBUtils.makeStandardButtonConform(okButton);
        TBUtils.makeStandardButtonConform(cancelButton);
        TBUtils.makeStandardTextConform(pwd1);
        TBUtils.makeStandardTextConform(pwd2);
        TBUtils.makeStandardTextConform(instructionsText);
        TBUtils.makeStandardLabelConform(pwd1Label);
        TBUtils.makeStandardLabelConform(pwd2Label);
        progressBar.setFont(ImageCan.standardFont);
        progressBar.setString("Idle");
        progressBar.setStringPainted(true);

        instructionsScroller.setViewportView(instructionsText);
        instructionsText.setText(instructions);
        instructionsText.setCaretPosition(0);
        instructionsText.setEditable(false);
        instructionsText.setLineWrap(true);
        instructionsText.setWrapStyleWord(true);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bye();
            }
        });

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The exchange with the server runs off the event thread, so the dialog keeps
                // painting its progress while it waits.
                new Thread() {
                    public void run() {
                        changePwd();
                    }
                }.start();
            }
        });
        // Starts disabled because both fields begin empty.
        okButton.setEnabled(false);

        pwd1.addKeyListener(pwdTextListener);
        pwd2.addKeyListener(pwdTextListener);

        // Row 0 holds the instructions across both columns, rows 1 and 2 put label over field for
        // the new and verify passwords side by side, row 3 holds the progress bar and row 4 the
        // buttons.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        this.getContentPane().setLayout(gbl);

        // The constraints object is reused, so each block below sets only what differs from the
        // component added before it.
        gbc.weighty=0.9;gbc.weightx=0.9;gbc.insets=new Insets(5,5,5,5);
        gbc.gridx=0;gbc.gridy=0;gbc.gridwidth=2;gbc.fill=GridBagConstraints.HORIZONTAL;gbc.anchor=GridBagConstraints.WEST;
        gbl.setConstraints(instructionsScroller,gbc);
        this.getContentPane().add(instructionsScroller,gbc);

        gbc.gridwidth=1;gbc.fill=GridBagConstraints.NONE;
        gbc.weighty=0.2;gbc.weightx=0.6;gbc.gridx=0;gbc.gridy=1;
        gbl.setConstraints(pwd1Label,gbc);
        this.getContentPane().add(pwd1Label,gbc);
        gbc.gridy=2;
        gbl.setConstraints(pwd1,gbc);
        this.getContentPane().add(pwd1,gbc);

        gbc.weightx=0.3;gbc.gridx=1;gbc.gridy=1;
        gbl.setConstraints(pwd2Label,gbc);
        this.getContentPane().add(pwd2Label,gbc);
        gbc.gridy=2;
        gbl.setConstraints(pwd2,gbc);
        this.getContentPane().add(pwd2,gbc);

        gbc.weightx=0.9;gbc.weighty=0.1;gbc.gridwidth=2;gbc.gridx=0;gbc.gridy=3;gbc.anchor=GridBagConstraints.CENTER;gbc.fill=GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(progressBar,gbc);
        this.getContentPane().add(progressBar,gbc);

        gbc.weighty=0.3;gbc.gridy=4;gbc.anchor=GridBagConstraints.EAST;
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        gbl.setConstraints(buttonPanel,gbc);
        this.getContentPane().add(buttonPanel,gbc);

        // Sized once from the packed layout and then fixed.
        pack();
        setResizable(false);
    }


    /**
     * Closes without contacting the server; a change already committed stays.
     */
    private void bye() {
        setVisible(false);
        dispose();
    }


    /**
     * Runs on the thread started by the commit button and reports through the progress bar and
     * modal dialogs.
     */
    public void changePwd() {
        progressBar.setString("Gathering info...");
        progressBar.setValue(1);
        String pwd1try = pwd1.getText();
        String pwd2try = pwd2.getText();
        // On a mismatch nothing is sent and the bar stays at step 1 showing Gathering info...
        if (!pwd1try.equals(pwd2try)) {
            JOptionPane.showMessageDialog(null,
                "Your new password and your verify password don't match.\nPlease try again.",
                "Password mismatch",JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        StringBuffer sb = new StringBuffer(pwd1try.length()+256);
        // The body is the single field newpwd built by Submitter; the request line and headers
        // follow the announce request, authorized with the current credentials.
        String theData = Submitter.makeQueryParam("newpwd",pwd1try);
        sb.append("POST ");sb.append("/clientpwd");sb.append(" HTTP/1.0\n");
        sb.append(getAuth());sb.append("\n");
        sb.append("content-length:");sb.append("-1");sb.append("\n");
        sb.append("user-agent:");sb.append("TimeBox");sb.append(" ");sb.append(TimeTracker.appVersion);sb.append("\n\n");
        sb.append(theData);
        sb.append("\n\n");
        String serverAddress = parent.getServerAddress();
        // The port text must be a decimal integer; parseInt throws NumberFormatException
        // otherwise, which is outside the IOException handler.
        int serverPort = Integer.parseInt(parent.getServerPort());
        progressBar.setString("Opening connection...");
        progressBar.setValue(2);
        Socket s = null;
        try {
            s = new Socket(serverAddress,serverPort);
            PrintStream psout = new PrintStream(s.getOutputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            progressBar.setString("Sending request...");
            progressBar.setValue(3);
            psout.print(sb.toString());
            progressBar.setString("Receiving response...");
            progressBar.setValue(4);
            while (true) {
                String clientLine = in.readLine();
                // End of stream before the headers finish is turned into an IOException and
                // reported by the catch block below.
                if (clientLine == null)
                    throw new IOException("The server closed the connection");
                // Submitter checks each line for an error response; its message is shown and
                // reading stops.
                Exception possibleException = Submitter.checkResponseForError(clientLine);
                if (possibleException != null) {
                    progressBar.setString("An error occurred");
                    progressBar.setValue(5);
                    JOptionPane.showMessageDialog(this,
                        possibleException.getMessage(),
                        "Error",
                        JOptionPane.INFORMATION_MESSAGE);
                    break;
                }
                String server = Submitter.checkForServerVersion(clientLine);
                if (server != null) {
                    server.endsWith("/1.0");
                }
                // A blank line ends the headers; reaching it without an error response counts as
                // success, and the one body line read next is not inspected.
                if ((clientLine.length() == 0) ||
                    (clientLine.charAt(0) == '\r') ||
                    (clientLine.charAt(0) == '\n'))
                {
                    clientLine = in.readLine();
                    progressBar.setString("Password changed!");
                    progressBar.setValue(5);
                    break;
                }
            }
        }
        catch (IOException ioe) {
            // Covers failure to connect, send or read, including the early end of stream above.
            JOptionPane.showMessageDialog(this,
                "A connection error occurred.\nThe server may not be running.",
                "Error",
                JOptionPane.INFORMATION_MESSAGE);
            progressBar.setString("An error occurred");
            progressBar.setValue(5);
        }
        finally {
            if (s != null) {
                // The socket is closed on every path; a failure while closing is only printed.
                try { s.close();s=null; } catch (IOException ie) { ie.printStackTrace(); }
            }
        }            
    }


    /**
     * Uses the password still entered in the prefs frame, which is the current one, so the server
     * can authorize the change; the new password travels only in the body.
     */
    public String getAuth() {
        String nameAndPwd = parent.getUsername()+":"+parent.getPassword();
        Base64Encoder b = new Base64Encoder(nameAndPwd);
        String nameAndPwdEncoded = b.processString();
        StringBuffer sb = new StringBuffer("Authorization: Basic ");
        sb.append(nameAndPwdEncoded);
        return sb.toString();
    }
}
