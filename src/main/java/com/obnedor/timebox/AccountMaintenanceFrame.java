/*
 * A modal dialog lists the existing accounts, leaving out the default one, and lets the user
 * rename or delete the selected account. Selecting an entry enables the rename button, the name
 * field and the delete button, and relabels both buttons with that account's name. Rename and
 * delete both refuse to act on the account that is currently logged in, checked through
 * TimeWriter.isCurrentAccount, and otherwise hand the work to AccountManager. After a delete the
 * list is reloaded from disk; after a rename the same Account object, renamed in place by
 * AccountManager, is selected again.
 */
package com.obnedor.timebox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class for maintaining accounts.  Allows account deletion or renaming
 */
public class AccountMaintenanceFrame extends JDialog {

  /**
   * Filled from AccountManager.getAccounts(false), so the default account never appears here and
   * cannot be renamed or deleted from this dialog.
   */
  private JList accountsList;
  private JTextField newNameText = new JTextField(10);

  private JButton deleteButton, changeNameButton, doneButton;

  /**
   * Default button labels, restored by updateAccountButtons whenever the list has no selection.
   */
  private static final String DELETE = "Delete Account";
  private static final String CHANGE = "Change name to:";

  /**
   * Constructs the AccountMaintenanceFrame
   */
  public AccountMaintenanceFrame(JDialog owner) {
    // The true argument makes the dialog modal, so showing it blocks input to the owner until bye
    // disposes it.
    super(owner, "Manage Accounts", true);
    this.deleteButton = new JButton(DELETE);
    this.changeNameButton = new JButton(CHANGE);
    this.doneButton = new JButton(" Done ");
    init();
    pack();
    setResizable(true);
    // The window's close button does nothing, so the Done button, through bye, is the way to
    // dismiss the dialog.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setLocation(15, 15);
  }

  /**
   * Initializes the contents of this component
   */
  private void init() {
    Account[] accounts = AccountManager.getAccounts(false);
    accountsList = new JList(accounts);
    JScrollPane scroller = new JScrollPane(accountsList,
                                           ScrollPaneConstants.
                                           VERTICAL_SCROLLBAR_ALWAYS,
                                           ScrollPaneConstants.
                                           HORIZONTAL_SCROLLBAR_NEVER);
    // Every selection event enables the controls, even one that leaves the selection empty;
    // updateAccountButtons handles the empty case by restoring the default labels.
    accountsList.addListSelectionListener(
        new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        deleteButton.setEnabled(true);
        changeNameButton.setEnabled(true);
        newNameText.setEnabled(true);
        updateAccountButtons();
      }
    });
    TBUtils.makeStandardListConform(scroller);
    TBUtils.makeStandardTextConform(newNameText);
    TBUtils.makeStandardButtonConform(deleteButton);
    TBUtils.makeStandardButtonConform(changeNameButton);
    TBUtils.makeStandardButtonConform(doneButton);
    // The controls start disabled, so rename and delete can only be pressed once an account has
    // been selected in the list.
    newNameText.setEnabled(false);
    changeNameButton.setEnabled(false);
    deleteButton.setEnabled(false);
    // GridLayout(1, 2) puts the accounts panel and the control panel side by side in two equal
    // columns, in the order they are added.
    getContentPane().setLayout(new GridLayout(1, 2));
    JPanel accountsPanel = new JPanel();
    accountsPanel.setBorder(new TitledBorder(
        new EtchedBorder(EtchedBorder.RAISED),
        "Existing accounts", TitledBorder.LEFT,
        TitledBorder.TOP, ImageCan.miniFont));
    accountsPanel.add(scroller);
    getContentPane().add(accountsPanel, BorderLayout.CENTER);
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
    controlPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
    JPanel changePanel = new JPanel();
    changePanel.setBorder(new TitledBorder(
        new EtchedBorder(EtchedBorder.RAISED), "Change name",
        TitledBorder.LEFT, TitledBorder.TOP,
        ImageCan.miniFont));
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
    // Vertical glue takes up the spare height, which pushes the Done button to the bottom of the
    // control column.
    controlPanel.add(Box.createVerticalGlue());
    controlPanel.add(buttonPanel);
    getContentPane().add(controlPanel);
  }

  /**
   * Changes the name of the account
   */
  private void changeName() {
    String newName = newNameText.getText();
    // Only blank or all-space names are rejected here. The untrimmed text is what gets passed on,
    // so " Bob " passes this check and keeps its spaces, which isAcceptableAccountName allows.
    if (newName == null || newName.trim().equals("")) {
      JOptionPane.showMessageDialog(this,
                                    "Please enter a value for the new name in the 'Change name' textbox",
                                    "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    Account acct = (Account) accountsList.getSelectedValue();
    if (TimeWriter.isCurrentAccount(acct)) {
      JOptionPane.showMessageDialog(this,
                                    "The account you are trying to modify is the account\nunder which you are current logged in.\nPlease login under another account, such as \nthe default account, if you wish to delete or modify this account.",
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    try {
      // renameAccount checks that the name is unique and uses only allowed characters before it
      // renames the directory. If the file rename fails, it quietly restores the old name and
      // throws nothing, so no error dialog appears in that case.
      AccountManager.renameAccount(acct, newName);
      // Selecting the same object again scrolls it into view, and updateAccountButtons rebuilds
      // the labels from the account's toString, which is now the new name.
      accountsList.setSelectedValue(acct, true);
      updateAccountButtons();
    }
    catch (AccountExistsException e) {
      JOptionPane.showMessageDialog(this,
                                    e.getMessage() +
                                    " Please enter another name.",
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch (BadAccountNameException e) {
      JOptionPane.showMessageDialog(this,
                                    newName +
                                    " contains illegal characters. Acceptable characters" +
                                    "\ninclude letters, numbers, spaces, and dashes.\nPlease enter another name.",
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }

  }

  /**
   * Deletes the currently selected account from existence
   */
  private void deleteAccount() {
    Account acct = (Account) accountsList.getSelectedValue();
    if (TimeWriter.isCurrentAccount(acct)) {
      JOptionPane.showMessageDialog(this,
                                    "The account you are trying to delete is the account\nunder which you are current logged in.\nPlease login under another account, such as \nthe default account, if you wish to delete or modify this account.",
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    // AccountManager returns without doing anything for an account whose directory is empty.
    // Otherwise it deletes the directory recursively, and the list is then reloaded so the removed
    // entry disappears.
    AccountManager.deleteAccount(acct);
    accountsList.setListData(AccountManager.getAccounts(false));
  }

  /**
   * Updates the buttons that reference the name of the currently selected
   * account
   */
  private void updateAccountButtons() {
    Object o = accountsList.getSelectedValue();
    if (o != null) {
      // The labels embed the account's toString, which is its name, so an account named Bob gives
      // "Change Bob to:" and "Delete Bob".
      changeNameButton.setLabel("Change " + o + " to:");
      deleteButton.setLabel("Delete " + o);
      return;
    }
    changeNameButton.setLabel(CHANGE);
    deleteButton.setLabel(DELETE);
  }

  /**
   * Called when the Done button is pushed.  Simply closes out this class;
   * nothing is saved until it is closed
   */
  private void bye() {
    // Hiding and then disposing the modal dialog releases its window and lets the caller that
    // showed it continue.
    setVisible(false);
    dispose();
  }

}
