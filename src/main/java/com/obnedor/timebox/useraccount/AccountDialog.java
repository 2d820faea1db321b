/*
 * Modal dialog that asks which account to use for this session, offering every account from
 * AccountManager.getAccounts() with the default one first. Pressing OK writes the chosen account
 * to the static AccountSwitcher.selAccount and closes the dialog. That lets the blocked setVisible
 * call in AccountSwitcher return and read the field.
 */
package com.obnedor.timebox.useraccount;

import com.obnedor.timebox.ImageCan;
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

class AccountDialog extends JDialog {
    
    JComboBox accountCombo;
    
    public AccountDialog() { 
        // A hidden throwaway frame is the owner only so that the dialog shows the application
        // icon; AccountSwitcher disposes it afterwards.
        super(new JFrame() { 
            public Image getIconImage() { 
                return ImageCan.iconImage; 
            } 
        }, 
        "TimeBox", true);
    
        init();
        
        pack();
    }
    
    private void init() {
        
        // The default account sits at index 0, so it is preselected in the combo box.
        Account[] accounts = AccountManager.getAccounts();
        this.accountCombo = new JComboBox(accounts);
        
        JPanel innerPanel = new JPanel();
        innerPanel.setBorder(new EmptyBorder(9,9,9,9));
        innerPanel.setLayout(new RowLayout(6,false));
        innerPanel.add(new JLabel("Please select a user account for this session"));
        innerPanel.add(this.accountCombo);
        
        getContentPane().add(innerPanel, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(1,5,5,5));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closing the window instead of pressing OK leaves selAccount as it was.
                AccountSwitcher.selAccount = (Account) accountCombo.getSelectedItem();
                setVisible(false);
                dispose();
            }
        });
        buttonPanel.add(okButton);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
    }
    
    
}
