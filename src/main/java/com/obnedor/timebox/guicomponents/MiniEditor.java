/*
 * Shows a small frame for editing one MiniEditable, with a multi-line area and a single-line field
 * filled from its current values. OK checks the field for duplicates with the manager only if it
 * differs from the starting value, then writes both values back, notifies the manager, calls
 * nullMe and closes the frame. Cancel notifies the manager of the cancellation, calls nullMe and
 * closes. A key listener on both inputs refuses typed newlines and tabs. save() clicks OK, so a
 * save goes through the same duplicate check as the button.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.exception.ExceptionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class MiniEditor extends JFrame implements WindowUtils.Saveable, WindowUtils.Cancelable
{

    /**
     * Called for the duplicate check, the change or cancel notice, and nullMe before the frame
     * closes.
     */
    MiniEditorManager manager;

    /**
     * Field value captured at construction; an unchanged field never reaches the duplicate check,
     * and a null value skips the check entirely.
     */
    String givenField;

    public  MiniEditor(int xLoc, int yLoc, final MiniEditable editable, final String fieldLabel, final String areaLabel, final String title, Font font, Color color, MiniEditorManager mgr)
    {
        super(title);
        getRootPane().putClientProperty( "Window.style", "small" );

        manager = mgr;

        givenField = editable.getField();

        getRootPane().putClientProperty( "Window.style", "small" );
        setLocation(xLoc, yLoc);
        getRootPane().setBackground(Color.white);

        getRootPane().setBorder(new BevelBorder(BevelBorder.RAISED));

        textArea = new JTextArea(editable.getArea());
        if (font != null)
        {
            textArea.setFont(font);
        }
        textArea.setRows(3);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // The same listener is shared with the text field below, but its caret-based removal acts
        // only when the event comes from the text area.
        textArea.addKeyListener(keyListener);
        JScrollPane scroller = new JScrollPane(textArea);

        final JTextField textField = new JTextField(editable.getField());

        textField.setFont(font);
        textField.addKeyListener(keyListener);

        okButton = new JButton(" OK ");

        JButton cancelButton = new JButton("Cancel");
        if (font != null)
        {
            okButton.setFont(font);
            cancelButton.setFont(font);
        }

        okButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
               // Keeping the original value must not count as a duplicate of itself; for example,
               // "A" left as "A" is saved even though the manager may know "A" as in use.
               if (givenField != null && !givenField.equals(textField.getText()))
               {
                   if (manager.isDuplicateField(textField.getText()))
                   {
                    ExceptionManager.showException("The " + fieldLabel + " " + textField.getText() + " is already in use. Please choose a different one.");
                    // Returning here leaves the frame open and writes nothing to the editable, so
                    // the user can pick another value.
                    return;
                   }
               }
               editable.setField(textField.getText());
               editable.setArea(textArea.getText());
               // The editable is updated before the manager is notified, so the notification sees
               // the new field and area.
               manager.notifyMiniEditableChanged(editable);
               manager.nullMe();
               closeMe();
           }
        });

        cancelButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                manager.notifyMiniEditableCancelled(editable);
                manager.nullMe();
                closeMe();
           }
        });

        JPanel okPanel = new JPanel();
        okPanel.add(okButton);

        JPanel cancelPanel = new JPanel();
        cancelPanel.add(cancelButton);

        JPanel buttonPanel = new JPanel();
        // Two equal columns: Cancel on the left, OK on the right.
        buttonPanel.setLayout(new GridLayout(1,2));
        buttonPanel.add(cancelPanel);
        buttonPanel.add(okPanel);

        JLabel textAreaLabel = new JLabel(areaLabel + ": ");
        JLabel textFieldLabel = new JLabel(fieldLabel + ": ");

        textAreaLabel.setForeground(color);
        textFieldLabel.setForeground(color);

        textAreaLabel.setFont(font);
        textFieldLabel.setFont(font);


        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        JPanel middlePanel = new JPanel(gbl);
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.BOTH;

        gbl.setConstraints(textAreaLabel, gbc);

        middlePanel.add(textAreaLabel);

        gbc.gridy++;
        // Only the scroller row has vertical weight, so extra height from resizing goes to the
        // text area; the labels and field keep their preferred height.
        gbc.weighty = 1.0;

        gbl.setConstraints(scroller, gbc);
        middlePanel.add(scroller);

        gbc.gridy++;
        gbc.weighty = 0.0;

        gbl.setConstraints(textFieldLabel, gbc);
        middlePanel.add(textFieldLabel);

        gbc.gridy++;

        gbl.setConstraints(textField, gbc);

        middlePanel.add(textField);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(middlePanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        WindowUtils.addCloseListeners(this);

        // A fixed starting size instead of pack(), with resizing allowed.
        setSize(170,190);
        setResizable(true);
        setVisible(true);
        toFront();
    }

    /**
     * Kept as a field so canSave() and save() can reach the OK button.
     */
    JButton okButton;
    /**
     * Kept as a field because the key listener reads and edits it.
     */
    JTextArea textArea;

    /**
     * Hides and disposes the frame without notifying the manager; callers that need the manager
     * informed do that first.
     */
    public void closeMe()
    {
        setVisible(false);
        dispose();
    }

    /**
     * Rejects typed tab and enter keys: beeps and removes the typed
     * newline or tab character from the text area.
     */

    KeyListener keyListener = new KeyAdapter()
    {
        public void keyTyped(KeyEvent e)
        {
            if (e.getKeyChar() == '\n' || e.getKeyChar() == '\t')
            {
                char typed = e.getKeyChar();
                Toolkit.getDefaultToolkit().beep();
                // Replaces the event's character with a backspace so the text component is not
                // handed the newline or tab.
                e.setKeyChar('\b');
                String ta = textArea.getText();
                int pos = textArea.getCaretPosition();
                // Removes only the newline or tab just typed before the caret in the text area. For
                // example, "ab", a newline, then "cd" becomes "abcd".
                if (e.getSource() == textArea && ta != null && pos > 0 && ta.charAt(pos-1) == typed)
                {
                     textArea.replaceRange("", pos-1, pos);
                }
            }
        }
    };

    public boolean canSave()
    {
        // Saving is allowed exactly when the OK button is enabled.
        return okButton.isEnabled();
    }

    public void save()
    {
        // doClick runs the OK listener, so a rejected duplicate keeps the frame open and nothing
        // is written.
        okButton.doClick();
    }

    public void cancel()
    {
        // Unlike the Cancel button, this only closes the frame: notifyMiniEditableCancelled and
        // nullMe are not called.
        closeMe();
    }
}
