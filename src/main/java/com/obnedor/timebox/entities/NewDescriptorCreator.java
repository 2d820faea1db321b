package com.obnedor.timebox.entities;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.guicomponents.WindowUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 *  This dialog allows the user to add a new project or task.  Important private
 * members are nameText (the name of the descriptor) and descText
 * (which is a description of it). Clicking the OK button calls saveActivityType(), which in turn hands
 * the new descriptor off to the DescriptorManager.
 *
 */
public class NewDescriptorCreator extends JDialog implements WindowUtils.Cancelable, WindowUtils.Saveable {

    /**
     *  Constructor which sets up GUI bits.
     */
    public NewDescriptorCreator(DescriptorManager manager, Frame iconer, int type) {
        // The dialog is shown by the constructor itself, so callers only construct it.
        // JDialog(Frame) is non-modal, so the constructor returns while the dialog is still open.
        super(iconer);
        // A look-and-feel hint for a smaller window frame. Look-and-feels that don't read this
        // client property ignore it.
        getRootPane().putClientProperty ("Window.style", "small");

        this.manager = manager;
        this.descriptorType = type;
        initComponents();
        // Only this constructor centres the dialog on its owner; the JDialog variant keeps the
        // default location.
        setLocationRelativeTo(iconer);
        setVisible(true);
    }

    /**
     *  Constructor which sets up GUI bits.
     */
    public NewDescriptorCreator(DescriptorManager manager, JDialog iconer, int type) {
        super(iconer);
        getRootPane().putClientProperty ("Window.style", "small");

        this.manager = manager;
        this.descriptorType = type;
        initComponents();
        setVisible(true);
    }

    private void initComponents() {
        // The close box does nothing on its own; closing goes only through the listeners
        // registered at the end of this method.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));

        jPanel1.setBorder(new EmptyBorder(3,3,3,3));
        TBUtils.makeStandardLabelConform(nameLabel);

        JPanel namePanel = new JPanel();
        namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
        namePanel.add(nameLabel);
        namePanel.add(Box.createHorizontalGlue());
        jPanel1.add(namePanel);

        TBUtils.makeStandardLabelConform(nameText);        
        nameText.setFont(ImageCan.standardFont);
        nameText.addKeyListener(new KeyAdapter()
        {
            public void keyReleased (KeyEvent evt)
            {
                // Readiness is checked on key release, after the field has applied the key, so
                // getText already holds the new content.
                nameTextKeyReleased (evt);
            }
            public void keyTyped(KeyEvent e)
            {
                // Only typed characters are filtered here: '&' becomes '+', while '<' and '>' are
                // dropped with a beep.
                if (e.getKeyChar() == '&') {
                    Toolkit.getDefaultToolkit().beep();
                    e.setKeyChar('+');
                } else if (e.getKeyChar() == '<') {
                    Toolkit.getDefaultToolkit().beep();
                    e.consume();
                } else if (e.getKeyChar() == '>') {
                    Toolkit.getDefaultToolkit().beep();
                    e.consume();
                } else if (e.getKeyChar() == ']') {
                    // A ']' is refused only when the text already ends in ']'. For example, typing
                    // ']' after "a" gives "a]", and a second ']' beeps. The check looks at the end
                    // of the text, not at the caret.
                    int ntLen = nameText.getText().length();
                    if (ntLen > 0)
                    {
                        char lastChar = nameText.getText().charAt(ntLen - 1);
                        if (lastChar == ']')
                        {
                            Toolkit.getDefaultToolkit().beep();
                            e.consume();
                        }

                    }
                }
            }
        });

        jPanel1.add(nameText);
        // add separator
        jPanel1.add(Box.createRigidArea(new Dimension(150,5)));

        TBUtils.makeStandardLabelConform(descLabel);

        JPanel descPanel = new JPanel();
        descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.X_AXIS));
        descPanel.add(descLabel);
        descPanel.add(Box.createHorizontalGlue());
        jPanel1.add(descPanel);

        TBUtils.makeStandardLabelConform(descText);
        descText.setFont(ImageCan.standardFont);
        descText.setRows(8);
        descText.setLineWrap(true);
        descText.setWrapStyleWord(true);
        // The description shares keyListener, which keeps newlines and tabs out of it.
        descText.addKeyListener(keyListener);
        // The scroller is added rather than descText, because the field initializer already placed
        // descText inside it.
        jPanel1.add(descScroller);

        // add separator
        jPanel1.add(Box.createRigidArea(new Dimension(150,5)));

        TBUtils.makeStandardLabelConform(activeCheck);
        JPanel activePanel = new JPanel();
        activePanel.setLayout(new BoxLayout(activePanel, BoxLayout.X_AXIS));
        activePanel.add(activeCheck);
        activePanel.add(Box.createHorizontalGlue());
        jPanel1.add(activePanel);

        buttonPanel.setLayout(new GridLayout(1,2));

        TBUtils.makeStandardButtonConform(cancelButton);
        TBUtils.makeStandardButtonConform(okButton);


        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCancel();
            }
        });

        cancelPanel.add(cancelButton);

        buttonPanel.add(cancelPanel);

        okButton.setText("  OK  ");
        // OK stays disabled until checkForReadiness finds a non-blank name.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doOk();
            }
        });

        okPanel.add(okButton);

        buttonPanel.add(okPanel);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        // Enter acts on OK only while OK is enabled, so a blank name can't be submitted from the
        // keyboard.
        getRootPane().setDefaultButton(okButton);

        setSize(200, 235);
        setResizable(false);
        // 0 means project and anything else means task, matching Project.getType() and
        // Task.getType().
        if (descriptorType == ActivityDescriptor.PROJECT)
            setTitle("New Project");
        else
            setTitle("New Task");

        WindowUtils.addCloseListeners(this);
    }

    public void showSelf() {
        setVisible(true);
        toFront();
    }

    /**
     *  Method fires whenever keyboard events occur on the name field.
     *
     *  @param evt  the KeyEvent that fired the method.  It is discarded, but needed to comply with the listener rules.
     */
    private void nameTextKeyReleased (KeyEvent  evt)
    {
        checkForReadiness();
    }

    /**
     *  Method fires whenever keyboard events occur on the name field.
     *
     *  @param evt  the KeyEvent that fired the method.  It is discarded, but needed to comply with the listener rules.
     */
    private void nameTextKeyTyped(KeyEvent evt) {
        checkForReadiness();
    }

    /**
     *  The user has really, really indicated he wants to add a new descriptor.  Try to save it and
     * then exit.
     */
    private void doOk()
    {
        boolean duplicate = manager.isDuplicateDescriptor(nameText.getText(), descriptorType);
        saveActivityType();
        // After a duplicate-name message the dialog stays open, so the typed values are kept.
        if (!duplicate)
            closeMe();
    }

    /**
     *  The user no longer wants to add a new descriptor.  Close up without saving anything.
     */
    private void doCancel()
    {
        closeMe();
    }

    private void closeMe()
    {
        setVisible(false);
        // Each dialog is built fresh by its constructor and never shown again once closed.
        dispose();
    }

    /**
     *  Hand the new descriptor to the manager, unless its name is already in use.
     */
    private void saveActivityType() {

        // The duplicate check and the new descriptor use the untrimmed name, and that name serves
        // as both key and nickname.
        if (manager.isDuplicateDescriptor(nameText.getText(), descriptorType))
        {
            ExceptionManager.showException("Duplicate name", new Exception("The name \""
                     + nameText.getText() + "\" is already being used by another activity type. Please pick another name."));

            return;
        }

        ActivityDescriptor ad =  null;
        if (descriptorType == ActivityDescriptor.PROJECT)
            ad = new Project(nameText.getText(), nameText.getText(), activeCheck.isSelected(), descText.getText());
        else
            ad = new Task(nameText.getText(), nameText.getText(), activeCheck.isSelected(), descText.getText());

        manager.addDescriptor(ad);
    }

    /**
     *  Check to see if we are in a state where we can safely allow the user to add the new descriptor.
     */
    public void checkForReadiness() {
        // A name of only whitespace counts as empty.
        if (nameText.getText().trim().length() < 1)
            setIsOkayToExit(false);
        else
            setIsOkayToExit(true);
    }

    /**
     *  Enables or disables the OK button.
     *
     * @param b true if we can add a new descriptor.
     */
    public void setIsOkayToExit(boolean b) {
        okButton.setEnabled(b);
        isOkayToExit = b;
    }

    /**
     * Enter and Tab act on key press, so by keyTyped the character may already be in the text.
     * This listener strips one such character per key.
     */
    KeyListener keyListener =
    new KeyAdapter ()
            {
                public void keyTyped (KeyEvent e)
                {
                    if ((e.getKeyChar() == '\n') || (e.getKeyChar() == '\t'))
                    {	// don't allow user to enter in new lines or tabs here
                        Toolkit.getDefaultToolkit().beep();
                        e.setKeyChar('\b');

                        String desc = descText.getText();
                        // The trailing newline or tab is removed first; otherwise the first one in
                        // the text goes. For example, "ab\ncd" becomes "abcd".
                        if (desc != null && (desc.endsWith("\n")
                                || desc.endsWith("\t")))
                        {
                            descText.setText(desc.substring(0, desc.length() - 1));
                        }
                        else if (desc.indexOf("\n") != -1)
                        {
                            descText.setText(desc.substring(0, desc.indexOf("\n")) + desc.substring(desc.indexOf("\n") + 1, desc.length()));
                        }
                        else if (desc.indexOf("\t") != -1)
                        {
                            descText.setText(desc.substring(0, desc.indexOf("\t")) + desc.substring(desc.indexOf("\t") + 1, desc.length()));
                        }

                    }
                }
            };

    private JPanel jPanel1 = new JPanel();
    private JLabel nameLabel = new JLabel("Name :");
    private JTextField nameText = new JTextField();
    private JLabel descLabel = new JLabel("Description :");
    private JTextArea descText = new JTextArea();
    private JScrollPane descScroller = new JScrollPane(descText);
    private JCheckBox activeCheck = new JCheckBox("Active ", true);
    private JPanel buttonPanel = new JPanel();
    private JPanel cancelPanel = new JPanel();
    private JButton cancelButton = new JButton("Cancel");
    private JPanel okPanel = new JPanel();
    private JButton okButton = new JButton("  OK  ");

    private boolean isOkayToExit;
    private DescriptorManager manager;
    private int descriptorType;

    public void cancel() {
        closeMe();
    }

    /**
     * Saving is allowed exactly when OK is enabled, that is, when the name is non-blank.
     */
    public boolean canSave() {
        return okButton.isEnabled();
    }

    /**
     * Saving from outside the dialog takes the same path as OK, so it also closes the dialog.
     */
    public void save() {
        doOk();
    }
}
