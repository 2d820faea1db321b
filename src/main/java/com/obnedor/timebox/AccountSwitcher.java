package com.obnedor.timebox;

import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Switches between account-related tasks when opening programs, such as
 * asking the user what account to load
 */
public class AccountSwitcher {

  /**
   * Should only have static methods
   */
  private AccountSwitcher() {

  }

  /**
   * Presents an option query to the user, asking for the account for the
   * current session
   */
  public static Account getUserAccount() {
    class AccountDialog extends JDialog {
      private JComboBox accountCombo;

      public AccountDialog() {
        // The hidden parent frame gives the dialog ImageCan.iconImage as its icon.
        super(new JFrame() {
          public Image getIconImage() {
            return ImageCan.iconImage;
          }
        }
        , "TimeBox", true);
        init();
        pack();
      }

      private void init() {
        // The default account comes first, so it is the initial choice.
        Account[] accounts = AccountManager.getAccounts();
        accountCombo = new JComboBox(accounts);
        JPanel innerPanel = new JPanel();
        innerPanel.setBorder(new EmptyBorder(9, 9, 9, 9));
        innerPanel.setLayout(new RowLayout(6, false));
        innerPanel.add(new JLabel("Please select a user account for this " +
                                  "session"));
        innerPanel.add(accountCombo);

        getContentPane().add(innerPanel, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(1, 5, 5, 5));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton("OK");
        okButton.addActionListener(
            new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The selection is stored in the shared static field, because a local class cannot
            // assign to the method's locals.
            selAccount = (Account) accountCombo.getSelectedItem();
            AccountDialog.this.setVisible(false);
            AccountDialog.this.dispose();
          }
        });
        buttonPanel.add(okButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      }
    }

    selAccount = null;
    AccountDialog ad = new AccountDialog();
    // Modal, so this blocks until OK disposes the dialog.
    ad.setVisible(true);
    ad.getOwner().dispose();
  	// If the dialog is closed without OK, selAccount is still null, so this
  	// returns null.
  	return selAccount;
  }

  /**
   * Static, so it is shared across all calls and keeps the last choice.
   */
  protected static Account selAccount;


}
