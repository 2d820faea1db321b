package com.obnedor.timebox.entities;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.guicomponents.NotesTextArea;
import com.obnedor.timebox.guicomponents.WindowUtils;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 *  The public interface for this class is to call the constructor and then
 * readyToShow(). To capture notes, call addNotesListener() and then implement
 * NotesListener in a class.
 *
 */
public class NotesDialog extends JDialog implements WindowUtils.Cancelable, WindowUtils.Saveable {

    /** Creates new form NotesDialog */
    public NotesDialog(Frame parent, boolean modal) {
        // When modal is true, readyToShow blocks until the dialog is hidden.
        super(parent, modal);
        initComponents();        
        setTitle("Add Notes");
        setSize(250, 200);
        WindowUtils.addCloseListeners(this);
    }

    /**
     *  Draw and configure GUI stuff.
     */
    private void initComponents() {
        buttonPanel = new JPanel();
        cancelPanel = new JPanel();
        cancelButton = new JButton();
        okPanel = new JPanel();
        okButton = new JButton();
        contentPanel = new JPanel();
        scrollPane = new JScrollPane();
        textArea = new NotesTextArea();
        textArea.setFont(ImageCan.standardFont);
        // The close box acts only through the listeners added by WindowUtils.addCloseListeners.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        scrollPane.setViewportView(textArea);
        contentPanel.setLayout(new GridLayout(1,1));
        contentPanel.add(scrollPane);
        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new GridLayout(1,2));

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        cancelPanel.add(cancelButton);

        buttonPanel.add(cancelPanel);

        okButton.setText("  OK  ");
        // OK is always enabled, so empty notes are delivered too.
        okButton.setEnabled(true);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doOk();
            }
        });

        okPanel.add(okButton);

        buttonPanel.add(okPanel);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        getRootPane().setDefaultButton(okButton);
    }

    /**
     * The user is saving all this good stuff.  Pass it off to the listner
     * (one of the main reasons this class exists). Then kill the dialog.
     */
    private void doOk()
    {
        // The window is hidden before listeners run, so it is gone even if a listener throws. It
        // is not disposed, so the same instance can be shown again.
        killWindow();
        notifyListeners();        
    }

    /** notify the listeners
     */
    private void notifyListeners()
    {
        // Every listener receives the same full text, in the order added. A listener added twice
        // is notified twice.
        for (Iterator iter = listeners.iterator(); iter.hasNext();)
        {
            NotesListener nl = (NotesListener) iter.next();
            nl.notifyOfNewNotes(textArea.getText());
        }
    }

    /**
     *  The user has decided not to do anything with this stuff.
     *
     *  @param evt  the ActionEvent that fired call to this method.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        killWindow();        
    }

    /**
     *  Sets the text area as editable (if b is true), or not.
     * @param b true if the text area should be editable; false otherwise.
     */
    public void setEditable(boolean b) {
        textArea.setEditable(b);
    }

    /**
     *  Prepare to show the dialog to the user, setting the text that the text
     * area will display.
     * @param notes the string that will go into the text area.
     */
    public void readyToShow(String notes) {
        // Any text left from a previous showing is replaced.
        textArea.setText(notes);
        textArea.requestFocus();
        setVisible(true);        
    }

    public void addNotesListener(NotesListener nl) {
        // Duplicates are not checked.
        listeners.add(nl);
    }

    /**
     *  Closes up this dialog without doing anything else.
     */
    private void killWindow() {
        // Hidden only, never disposed, so the text area keeps its content until the next
        // readyToShow.
        setVisible(false);
    }

    private void closeDialog (WindowEvent  evt)
    {
        killWindow();
    }

    /**
     * A commodity method - if b is true, then this member's ok button will be enabled.
     *
     * @param b true if ok button should be enabled.
     */
    private void enableOkButton(boolean b)
    {
        okButton.setEnabled(b);
    }

    private JPanel buttonPanel;
    private JPanel contentPanel;
    private JScrollPane scrollPane;
    private JTextArea textArea;
    private JPanel cancelPanel;
    private JButton cancelButton;
    private JPanel okPanel;
    private JButton okButton;

    private boolean typesSet = false;

    private List listeners = new ArrayList();

    private String currType;

    private int height = 100;
    private int width = 220;

    public void cancel() {
        killWindow();
    }

    public boolean canSave() {
        // Saving is always allowed, including with empty notes.
        return true;
    }

    public void save() {
        doOk();
    }
}
