package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;

import javax.swing.JPanel;

/**
 * Dialog that collects a name, a description and an active flag for a new ActivityType and passes
 * it to an ActivitiesHandler. Each constructor shows the dialog itself, so callers don't call
 * setVisible.
 */
public class NewActivityTypeCreator extends javax.swing.JDialog {

    /** 
     * Creates a new activity type dialog.
     * @param manager the handler that receives the new activity type
     * @param frame the parent frame for this window
     */
    public NewActivityTypeCreator(ActivitiesHandler manager, java.awt.Frame frame) {
        super(frame);
        this.manager = manager;
        initComponents();
        // Uses a fixed size rather than pack(). It is set after initComponents so the components
        // exist, and before setVisible so the window first appears at this size.
        this.setSize(200, 235);
        this.setResizable(false);
        this.setTitle("New Activity Type");
        this.setVisible(true);
    }

    /** 
     * Creates a new activity type dialog.
     * @param manager the handler that receives the new activity type
     * @param dialog the parent dialog for this window
     */
    public NewActivityTypeCreator(ActivitiesHandler manager, java.awt.Dialog dialog) {
        super(dialog);
        this.manager = manager;
        initComponents();
        this.setSize(200, 235);
        this.setResizable(false);
        this.setTitle("New Activity Type");
        this.setVisible(true);
    }

    /**
     * Sets up initial layout, etc.
     */
    private void initComponents() {
        // No window listener is added in this class, so the title-bar close button does nothing.
        // Cancel and OK are the ways to dismiss the dialog.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));
        jPanel1.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(3, 3, 3, 3)));
        nameLabel.setForeground(ImageCan.darkGreyColor);
        nameLabel.setFont(ImageCan.standardBoldFont);
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new javax.swing.BoxLayout(namePanel, javax.swing.BoxLayout.X_AXIS));
        namePanel.add(nameLabel);
        namePanel.add(javax.swing.Box.createHorizontalGlue());
        jPanel1.add(namePanel);
        nameText.setFont(ImageCan.standardFont);
        // Uses keyReleased rather than keyPressed so the field's text already includes the key
        // when readiness is checked.
        nameText.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent event) {
                nameTextKeyReleased(event);
            }
        }
        );

        jPanel1.add(nameText);

        jPanel1.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(150, 5)));

        descLabel.setForeground(ImageCan.darkGreyColor);
        descLabel.setFont(ImageCan.standardBoldFont);
        JPanel descPanel = new JPanel();
        descPanel.setLayout(new javax.swing.BoxLayout(descPanel, javax.swing.BoxLayout.X_AXIS));
        descPanel.add(descLabel);
        descPanel.add(javax.swing.Box.createHorizontalGlue());
        jPanel1.add(descPanel);
        descText.setFont(ImageCan.standardFont);
        descText.setRows(8);
        descText.setLineWrap(true);
        descText.setWrapStyleWord(true);
        descText.addKeyListener(keyListener);

        jPanel1.add(descScroller);
        jPanel1.add(javax.swing.Box.createRigidArea(new java.awt.Dimension(150, 5)));

        activeCheck.setForeground(ImageCan.darkGreyColor);
        activeCheck.setFont(ImageCan.standardBoldFont);
        JPanel activePanel = new JPanel();
        activePanel.setLayout(new javax.swing.BoxLayout(activePanel, javax.swing.BoxLayout.X_AXIS));
        activePanel.add(activeCheck);
        activePanel.add(javax.swing.Box.createHorizontalGlue());
        jPanel1.add(activePanel);

        buttonPanel.setLayout(new java.awt.GridLayout(1, 2));

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                cancelButtonActionPerformed(event);
            }
        }
        );

        cancelPanel.add(cancelButton);

        buttonPanel.add(cancelPanel);

        // Starts disabled. checkForReadiness enables it once the name has non-blank text.
        okButton.setText("  OK  ");
        okButton.setEnabled(false);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                okButtonActionPerformed(event);
            }
        }
        );

        okPanel.add(okButton);

        buttonPanel.add(okPanel);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        // As the default button, Enter activates OK only while it is enabled.
        this.getRootPane().setDefaultButton(okButton);
    }


    /**
     * Shows this window after hiding it.
     */
    public void showSelf() {
        this.setVisible(true);
        this.toFront();
    }

    /**
     * Enables or disables the OK button depending on the current fill-status of
     * the name text field
     * @param event the KeyEvent in question
     */
    final void nameTextKeyReleased(java.awt.event.KeyEvent event) {
        checkForReadiness();
    }

    /**
     * Enables or disables the OK button depending on the current fill-status of
     * the name text field.
     * @param event the KeyEvent in question
     */
    private void nameTextKeyTyped(java.awt.event.KeyEvent event) {
        checkForReadiness();
    }

    /**
     * Saves the current activity.
     * @param event the ActionEvent in question
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent event) {
        // closeMe runs whether or not saveActivityType added the type, so the dialog also closes
        // after the duplicate-name message.
        saveActivityType();
        closeMe();
    }

    /**
     * Exit without doing anything.
     * @param event the ActionEvent in question
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent event) {
        closeMe();
    }

    /**
     * Closes out of this window.
     */
    private void closeMe() {
        this.setVisible(false);
        this.dispose();
    }


    /**
     * Hands the type we've just created to the manager, unless its name is already taken.
     */
    private void saveActivityType() {
        // Both the duplicate check and the new type get the untrimmed text. Trimming happens only
        // in checkForReadiness's emptiness test.
        if (manager.isDuplicateActivityType(nameText.getText())) {
            ExceptionManager.showException("Duplicate name", new Exception("The name \"" + nameText.getText() + "\" is already being used by another activity type. Please pick another name."));
        } else {
            ActivityType type = new ActivityType(nameText.getText(),
                    nameText.getText(),
                    activeCheck.isSelected(),
                    descText.getText());
            manager.addActivityType(type);
        }
    }

    /**
     * Checks whether the name field has any text and enables or disables
     * the OK button, as appropriate.
     */
    public void checkForReadiness() {
        // Whitespace-only names count as empty, so "   " keeps OK disabled.
        if (nameText.getText().trim().length() < 1) {
            setIsOkayToExit(false);
        } else {
            setIsOkayToExit(true);
        }
    }

    /**
     * Sets whether or not the OK button is enabled.
     * @param flag true if the OK button should be enabled; false otherwise.
     */
    public void setIsOkayToExit(boolean flag) {
        okButton.setEnabled(flag);
        isOkayToExit = flag;
    }

    /**
     * Beeps at the user if he or she has just typed a return or tab character and
     * removes that character.
     */
    java.awt.event.KeyListener keyListener = new java.awt.event.KeyAdapter() {
        public void keyTyped(java.awt.event.KeyEvent event) {
            if ((event.getKeyChar() == '\n') || (event.getKeyChar() == '\t')) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                event.setKeyChar('\b');
                String text = descText.getText();
                // Return and tab are refused. The key char is swapped for a backspace, and one
                // newline or tab already in the text is removed: the trailing one first, otherwise
                // the first one found. For example, "abc\n" becomes "abc" and "ab\ncd" becomes
                // "abcd". Only one character goes per keystroke.
                if ((text != null) && ((text.endsWith("\n")) || (text.endsWith("\t")))) {
                    descText.setText(text.substring(0, text.length() - 1));
                } else if (text.indexOf("\n") != -1) {
                    descText.setText(text.substring(0, text.indexOf("\n")) + text.substring(text.indexOf("\n") + 1, text.length()));
                } else if (text.indexOf("\t") != -1) {
                    descText.setText(text.substring(0, text.indexOf("\t")) + text.substring(text.indexOf("\t") + 1, text.length()));
                }
            }
        }
    };

    private javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
    private javax.swing.JLabel nameLabel = new javax.swing.JLabel("Name :");
    private javax.swing.JTextField nameText = new javax.swing.JTextField();
    private javax.swing.JLabel descLabel = new javax.swing.JLabel("Description :");
    /**
     * Must be declared before descScroller, because field initializers run in order and the scroll
     * pane wraps this instance. keyListener is declared earlier but only reads descText when a key
     * arrives, by which time it is set.
     */
    javax.swing.JTextArea descText = new javax.swing.JTextArea();
    private javax.swing.JScrollPane descScroller = new javax.swing.JScrollPane(descText);
    /**
     * Starts checked, so new types are active unless the user clears the box.
     */
    private javax.swing.JCheckBox activeCheck = new javax.swing.JCheckBox("Active ", true);
    private javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
    private javax.swing.JPanel cancelPanel = new javax.swing.JPanel();
    private javax.swing.JButton cancelButton = new javax.swing.JButton("Cancel");
    private javax.swing.JPanel okPanel = new javax.swing.JPanel();
    private javax.swing.JButton okButton = new javax.swing.JButton("  OK  ");

    /**
     * Tracks whether it's okay to exit this window.  This is false by default
     * and is only set to true once the name field has been filled in.
     */
    private boolean isOkayToExit;

    /** 
     * The object with which we talk back to the rest of the program. */
    private ActivitiesHandler manager;
}
