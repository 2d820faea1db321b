package com.obnedor.timebox.timeserver;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.guicomponents.WindowUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This class makes the GUI for editing the TimeServer prefs.
 */
 

public class TimeServerPrefsFrame extends JFrame implements WindowUtils.Saveable, WindowUtils.Cancelable {

    /** The checkbox that determines wheter the web server starts automatically or not */
    private JCheckBox webserverStartBox = new JCheckBox("Server starts when program starts ");

    /** the name text field */
    private JTextField nameField = new JTextField();

    /** the name label */
    private JLabel nameLabel = new JLabel("Name:");

    /** the password */
    private JPasswordField pwdField = new JPasswordField();

    /** the password label */
    private JLabel pwdLabel = new JLabel("Password:");

    /** the content panel that contains the name and password text fields */
    private JPanel securityPanel = new JPanel();

    /** the portfield */
    private JTextField portField = new JTextField();

    /** the port label */
    private JLabel portLabel = new JLabel("Port Number:");

    /** the bottom panel, contains port and checkbox */
    private JPanel bottomContentPanel = new JPanel();

    /** the okButton */
    private JButton okButton = new JButton("  OK  ");

    /** the cancelButton */
    private JButton cancelButton = new JButton("Cancel");

    /** the main content panel */
    private JPanel contentPanel = new JPanel();

    /** the ok panel */
    private JPanel okPanel = new JPanel();

    /** the cancel panel */
    private JPanel cancelPanel = new JPanel();

    /** the button panel */
    private JPanel buttonPanel = new JPanel();

    /** the prefs container to be represented by this frame */
    private TimeServerPrefsContainer prefsContainer;

    /** the manager */
    private TimeServerManager manager;

    /**
     * Construct the TimeServerPrefsFrame
     * @param manager the manager
     */

    public TimeServerPrefsFrame(TimeServerManager manager){

        /////////////////////////////////////

        super("Web Server");

        this.manager = manager;
        
        this.securityPanel.setBorder(WindowUtils.makeFancyBorder("Security"));
        TBUtils.makeStandardLabelConform(nameLabel);
        TBUtils.makeStandardTextConform(nameField);
        // Validity is rechecked on each key release so the OK button tracks what is typed.
        nameField.addKeyListener(new KeyAdapter(){
                public void keyReleased(KeyEvent e){
                    checkForOk();
                }

            });
 
        TBUtils.makeStandardLabelConform(pwdLabel);
        TBUtils.makeStandardTextConform(pwdField);
        pwdField.addKeyListener(new KeyAdapter(){
                public void keyReleased(KeyEvent e){
                    checkForOk();
                }

            });

        securityPanel.setLayout(new GridLayout(2,2));
        securityPanel.add(nameLabel);
        securityPanel.add(nameField);
        securityPanel.add(pwdLabel);
        securityPanel.add(pwdField);

        // now the bottom

        TBUtils.makeStandardLabelConform(portLabel);
        TBUtils.makeStandardTextConform(portField);
        // Six columns fit a five-digit port number.
        portField.setColumns(6);
        portField.addKeyListener(new KeyAdapter(){
                public void keyReleased(KeyEvent e){
                    checkForOk();
                }
            });

        TBUtils.makeStandardLabelConform(webserverStartBox);

        GridBagLayout gbl = new GridBagLayout();
        bottomContentPanel.setLayout(gbl);        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0,6,0,0);

        gbl.setConstraints(portLabel, c);
        bottomContentPanel.add(portLabel);
        // REMAINDER ends the row after the port field, which places the checkbox on a row of its
        // own.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.WEST;
        gbl.setConstraints(portField, c);
        bottomContentPanel.add(portField);

        // The extra bottom inset spaces the checkbox from the buttons below it.
        c.insets = new Insets(0,6,6,0);
        // The anchor is reset so the checkbox is centred, while the port field stays left-aligned.
        c.anchor = GridBagConstraints.CENTER;
        gbl.setConstraints(webserverStartBox, c);
        bottomContentPanel.add(webserverStartBox);

        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(securityPanel,BorderLayout.CENTER);
        contentPanel.add(bottomContentPanel,BorderLayout.SOUTH);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        TBUtils.makeStandardButtonConform(okButton);
        TBUtils.makeStandardButtonConform(cancelButton);

        okButton.setEnabled(false);
        okButton.addActionListener( new
                ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        doOk();
                    }
                });
        okPanel.add(okButton);

        cancelButton.addActionListener( new
                ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        doCancel();
                    }
                });
        cancelPanel.add(cancelButton);

        buttonPanel.setLayout(new GridLayout(1,2));
        // Cancel is added first, so it sits to the left of OK.
        buttonPanel.add(cancelPanel);
        buttonPanel.add(okPanel);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // OK starts disabled, so Enter initially triggers Cancel. checkForOk switches the default
        // button as the fields change.
        getRootPane().setDefaultButton(cancelButton);
        
        setIconImage(ImageCan.serverImage);
        
    
        setResizable(false);
        setLocationRelativeTo(TimeTracker.getInstance().getMasterFrame());
        pack();

        // be sure to close on this bad boy
        com.obnedor.timebox.guicomponents.WindowUtils.addCloseListeners(this);

    }


    public void setPrefsContainer(TimeServerPrefsContainer prefsContainer){
        this.prefsContainer = prefsContainer;
    }
        
    /**
     * Show this frame, calling necessary initialization stuff
     */

    public void showSelf(){
        // The fields are filled and the OK state is computed before the frame is shown.
        setValues();
        setVisible(true);
        toFront();
    }

    /**
     * Set the various GUI components with values from the prefsContainer
     */

    public void setValues(){
        // Without a container, the fields keep their current text and the OK state depends on that
        // text.
        if (prefsContainer != null){
            nameField.setText(prefsContainer.getName());
            pwdField.setText(prefsContainer.getPassword());
            webserverStartBox.setSelected(prefsContainer.webserverStarts());
            portField.setText(prefsContainer.getPort()+ "");
        }
        checkForOk();
    }

    /**
     * Check that the user has entered all of the required information
     * in the dialog.  If so, enable the okButton. 
     */

    private void checkForOk(){
        // All three fields must hold non-blank text. The port is only checked for presence here
        // and is parsed in doOk.
        if ((nameField.getText() != null) &&
            (!(nameField.getText().trim().equals(""))) &&
            (pwdField.getText() != null) &&
            (!(pwdField.getText().trim().equals(""))) &&
            (portField.getText() != null) &&
            (!(portField.getText().trim().equals("")))){
            
            okButton.setEnabled(true);
            // OK becomes the default button only while it is enabled, so Enter cannot submit
            // incomplete input.
            getRootPane().setDefaultButton(okButton);
        }
        else {
            okButton.setEnabled(false);
            getRootPane().setDefaultButton(cancelButton);
        }
    }

    /**
     * Perform a cancel of the server prefs frame
     */

    private void doCancel(){
        setVisible(false);
        dispose();
        // The manager is told the frame is gone. The container keeps its previous values.
        manager.nullMe(this);
    }

    /**
     * Perform an OK of the prefs frame
     */


    private void doOk(){
        int portInt = 0;
        try {
            // A non-numeric port shows an error and returns with the frame still open so it can be
            // corrected. Any int is accepted, including zero or a negative number.
            portInt = Integer.parseInt(portField.getText());
        }
        catch (NumberFormatException nfe){
            ExceptionManager.showException("The port number must be a number.",nfe);
            return;
        }

        /////////////////////////////////
        
        setVisible(false);
        // The frame is closed and released from the manager before the container is updated. Name
        // and password are stored untrimmed.
        dispose();
        manager.nullMe(this);

        // prefsContainer must have been set through setPrefsContainer, or this throws
        // NullPointerException.
        prefsContainer.setName(nameField.getText());
        prefsContainer.setPassword(pwdField.getText());
        prefsContainer.setWebserverStarts(webserverStartBox.isSelected());
        prefsContainer.setPort(portInt);

        // Saving happens only after all four values are in the container.
        manager.savePrefs();
    }

    /**
     * Whether this frame can be saved.  This simply checks to
     * see if the Ok button is enabled.
     * @return true if this can be saved
     */

    public boolean canSave(){
        // Saving is allowed exactly when OK is enabled, so save() is subject to the same field
        // check.
        return okButton.isEnabled();
    }

    /**
     * Perform a save of the server prefs frame
     */

    public void save(){
        // This runs the same path as the OK button, including the port number check.
        doOk();
    }

    /**
     * Cancel the prefs frame
     */

    public void cancel(){
        doCancel();
    }


}
