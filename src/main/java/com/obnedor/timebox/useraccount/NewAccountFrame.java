/*
 * Modal dialog that collects a name and creates an account directory for it. OK stays disabled
 * until the field holds non-blank text. Pressing it builds an Account, whose directory is the
 * prefix plus the name, and asks AccountManager to create it. Success closes the dialog, while a
 * duplicate or badly formed name shows an error and keeps the dialog open for another try.
 */
package com.obnedor.timebox.useraccount;

import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NewAccountFrame extends JDialog {

    public JButton okButton = new JButton("  OK  ");
    private JButton cancelButton = new JButton("Cancel");
    private JLabel nameLabel = new JLabel(" Account name: ");
    public JTextField nameText = new JTextField(10);

    /**
     * Create a new modal dialog for entering an account name
     * @param owner
     */
    public NewAccountFrame(JDialog owner) {
        super(owner, "New Account", true);
        initComponents();
        pack();
        setResizable(false);
        // Only Cancel or a successful OK closes the dialog; the window's close button does
        // nothing.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    private void initComponents() {
        TBUtils.makeStandardLabelConform(nameLabel);
        TBUtils.makeStandardTextConform(nameText);
        TBUtils.makeStandardButtonConform(okButton);
        TBUtils.makeStandardButtonConform(cancelButton);

        getContentPane().setLayout(new RowLayout(2, true));

        JPanel namePanel = new JPanel();
        nameText.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent ke) {
                String s = nameText.getText();
                // Re-evaluated on every key release, so deleting all the text, or typing only
                // spaces, disables OK again.
                okButton.setEnabled(s.trim().length() > 0);
            }
        });
        // use GridLayout so the label and field have reasonably
        // equal space
        namePanel.setLayout(new GridLayout(1, 2));
        namePanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        namePanel.add(nameLabel);
        namePanel.add(nameText);

        getContentPane().add(namePanel);

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                bye();
            }
        });
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                createAccount();
            }
        });
        // Starts disabled because the field starts empty.
        okButton.setEnabled(false);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        getContentPane().add(buttonPanel);
    }

    private void createAccount() {
        try {
            // No source account is passed. AccountManager.createAccount checks both the name and
            // the derived directory for uniqueness and allowed characters before making the
            // directory, e.g. "Work" becomes the folder "acctWork".
            AccountManager.createAccount(new Account(nameText.getText()), null);
            bye();
        } catch (AccountExistsException aee) {
            JOptionPane.showMessageDialog(this, aee.getMessage(), "Account Exists",
                    JOptionPane.ERROR_MESSAGE);
        } catch (BadAccountNameException badException) {
            // The message is rebuilt here from the typed text instead of using the exception's own
            // text.
            JOptionPane.showMessageDialog(this, nameText.getText() + " contains illegal characters. Acceptable characters\ninclude letters, numbers, spaces, and dashes.\nPlease enter another name.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void bye() {
        setVisible(false); // hide the Dialog
        dispose(); // destroy the Dialog
    }
}
