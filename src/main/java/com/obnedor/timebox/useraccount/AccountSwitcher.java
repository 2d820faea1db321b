package com.obnedor.timebox.useraccount;

public class AccountSwitcher {
    
    // need to prompt user to select an Account to use in current session
    protected static Account selAccount;
    
    private AccountSwitcher() { 
        return;
    }
    
    public static Account getUserAccount() {
        // The dialog is modal, so this blocks until it is hidden. If it is closed without OK,
        // selAccount keeps its previous value, which is null on the first call.
        AccountDialog ad = new AccountDialog();
        ad.setVisible(true);
        ad.getOwner().dispose();
        return AccountSwitcher.selAccount;
        
    }
}
