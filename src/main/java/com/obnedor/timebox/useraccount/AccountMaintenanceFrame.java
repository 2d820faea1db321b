/*
 * Modal dialog for renaming and deleting existing accounts. It lists the accounts found on disk
 * without the default account, enables the rename and delete controls only while one is selected,
 * and relabels them with that account's name. Rename and delete refuse the account currently
 * logged in, as reported by TimeWriter, and otherwise hand the work to AccountManager, which
 * changes the account directories on disk. The dialog closes only through the Done button.
 */
package com.obnedor.timebox.useraccount;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AccountMaintenanceFrame extends JDialog {

    /**
     * Generic labels used whenever no account is selected; updateAccountButtons swaps them for
     * name-specific ones.
     */
    private static final String DELETE = "Delete Account";
    private static final String CHANGE = "Change name to:";
    private JList accountsList;
    private JTextField newNameText = new JTextField(10);
    private JButton deleteButton = new JButton(DELETE);
    private JButton changeNameButton = new JButton(CHANGE);
    private JButton doneButton = new JButton(" Done ");

    public AccountMaintenanceFrame(JDialog owner) {
        super(owner, "Manage Accounts", true);
        init();
        pack();
        // Pack first, then cap the height at the screen height minus 20 pixels so the list scrolls
        // instead of running off screen; e.g. a packed height of 800 on a 768-pixel screen becomes
        // 748.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int screenHeight = screenSize.height;
        int myHeight = getHeight();
        if (myHeight > screenHeight - 20) {
            setSize(getWidth(), screenHeight - 20);
        }
        setResizable(true);
        // The window's close button does nothing, so bye() through Done is the only way out; this
        // matters because the dialog is modal and blocks its opener until hidden.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setLocation(15, 15);
    }

    private void init() {
        // retrieve correct data to fill list with
        Account[] accounts = AccountManager.getAccounts(false);
        // Passing false leaves out the default account, so it can never be renamed or deleted from
        // here.
        accountsList = new JList(accounts);


        JScrollPane scroller = new JScrollPane(accountsList,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        accountsList.addListSelectionListener(new ListSelectionListener() {

            // The rename and delete controls are enabled only while an account is selected.
            public void valueChanged(ListSelectionEvent e) {
                boolean selected = accountsList.getSelectedValue() != null;
                deleteButton.setEnabled(selected);
                changeNameButton.setEnabled(selected);
                newNameText.setEnabled(selected);
                // Labels are refreshed on every selection change, including deselection, which
                // restores the generic labels.
                updateAccountButtons();
            }
        });
        TBUtils.makeStandardListConform(scroller);
        TBUtils.makeStandardTextConform(newNameText);
        TBUtils.makeStandardButtonConform(deleteButton);
        TBUtils.makeStandardButtonConform(changeNameButton);
        TBUtils.makeStandardButtonConform(doneButton);

        // Nothing is selected when the dialog opens, so all three controls start disabled to match
        // the listener's rule.
        newNameText.setEnabled(false);
        changeNameButton.setEnabled(false);
        deleteButton.setEnabled(false);
        // set layout manager and build static elements
        getContentPane().setLayout(new GridLayout(1, 2));


        JPanel accountsPanel = new JPanel();
        accountsPanel.setBorder(
                new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
                "Existing accounts", TitledBorder.LEFT,
                TitledBorder.TOP, ImageCan.miniFont));
        accountsPanel.add(scroller);
        getContentPane().add(accountsPanel, BorderLayout.CENTER);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
        controlPanel.setBorder(new EmptyBorder(6, 6, 6, 6));


        JPanel changePanel = new JPanel();
        changePanel.setBorder(
                new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
                "Change name", TitledBorder.LEFT,
                TitledBorder.TOP, ImageCan.miniFont));
        changePanel.setLayout(new GridLayout(2, 1));
        changeNameButton.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        changeName();
                    }
                });
        changePanel.add(changeNameButton);
        changePanel.add(newNameText);
        controlPanel.add(changePanel);
        deleteButton.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        deleteAccount();
                    }
                });
        controlPanel.add(deleteButton);
        doneButton.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        bye();
                    }
                });
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(doneButton);
        // Glue pushes the Done button to the bottom of the control column.
        controlPanel.add(Box.createVerticalGlue());
        controlPanel.add(buttonPanel);

        getContentPane().add(controlPanel);
    }


    /**
     * Validates the typed name, blocks the current account, then renames through AccountManager.
     * That call rejects a name equal to any existing account's name or directory
     * (AccountExistsException) or one containing characters outside its allowed set
     * (BadAccountNameException). Either case shows a message and leaves the selection as it is.
     */
    private void changeName() {
        String newName = newNameText.getText();
        // Blank or whitespace-only input, e.g. "   ", goes to the else branch with a prompt
        // instead of calling AccountManager.
        if (!(newName == null || newName.trim().equals(""))) {
            Account acct = (Account) accountsList.getSelectedValue();
            if (TimeWriter.isCurrentAccount(acct)) {
                JOptionPane.showMessageDialog(this,
                        ("The account you are trying to modify is the account\n" +
                        "under which you are current logged in.\n" +
                        "Please login under another account, such as \n" +
                        "the default account, if you wish to delete or modify this account."), "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            try {
                // renameAccount changes the Account object in place; if the directory rename on
                // disk does not succeed, it puts the old name back without throwing.
                AccountManager.renameAccount(acct, newName);
                // Reselecting the same, now renamed, object keeps it visible and selected, and
                // updateAccountButtons rebuilds the labels from its new name.
                accountsList.setSelectedValue(acct, true);
                updateAccountButtons();
            } catch (AccountExistsException e) {
                JOptionPane.showMessageDialog(this, e.getMessage() + " Please enter another name.", "Error", JOptionPane.ERROR_MESSAGE);

            } catch (BadAccountNameException e) {
                JOptionPane.showMessageDialog(this, newName + " contains illegal characters. Acceptable characters\ninclude letters, numbers, spaces, and dashes.\nPlease enter another name.", "Error", JOptionPane.ERROR_MESSAGE);
            }

        } else {
            JOptionPane.showMessageDialog(this, "Please enter a value for the new name in the 'Change name' textbox", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * A selection is needed here, and the button is disabled whenever nothing is selected. The
     * account's directory and everything under it are removed recursively, then the list is
     * reloaded from disk so the account disappears.
     */
    private void deleteAccount() {
        Account acct = (Account) accountsList.getSelectedValue();
        if (TimeWriter.isCurrentAccount(acct)) {
            JOptionPane.showMessageDialog(this,
                    ("The account you are trying to delete is the account\n"
                    + "under which you are current logged in.\n"
                    + "Please login under another account, such as \n"
                    + "the default account, if you wish to delete or modify this account."), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // no way to recover from a delete!
        AccountManager.deleteAccount(acct);
        accountsList.setListData(AccountManager.getAccounts(false));
    }

    private void updateAccountButtons() {
        Object o = accountsList.getSelectedValue();
        if (o != null) {
            // Labels come from Account.toString(), which is the name; selecting "Work" yields
            // "Change Work to:" and "Delete Work".
            changeNameButton.setLabel("Change " + o + " to:");
            deleteButton.setLabel("Delete " + o);
        } else {
            changeNameButton.setLabel(CHANGE);
            deleteButton.setLabel(DELETE);
        }
    }

    /**
     * Hiding ends the opener's modal wait; dispose then releases the window's resources.
     */
    private void bye() {
        setVisible(false); // hide the Dialog
        dispose(); // destroy the Dialog
    }
}
