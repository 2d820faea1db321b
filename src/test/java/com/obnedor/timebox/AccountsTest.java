/*
 * Drives Preferences to turn user accounts on, then create, rename and delete an account, checking
 * each step by whether its "acct" folder exists on disk. It then saves and checks the window title
 * and tb.properties.
 */
package com.obnedor.timebox;

import static com.obnedor.timebox.ProgramRun.*;
import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

/** Preferences > Users: enable accounts, create one, rename it, delete it. */
public class AccountsTest {

    @Test
    public void createRenameAndDeleteAnAccount() throws Exception {
        final JFrame main = start().getMasterFrame();
        menu("Preferences...");
        Window p = window("Preferences");
        click(button(p, "Enable user accounts"));
        newDescriptor(p, "New account...", "New Account", "Bob");
        account("Bob", true);

        click(button(p, "Manage accounts..."));
        Window m = window("Manage Accounts");
        final JList list = (JList) all(m, JList.class).get(0);
        edt(new Runnable() { public void run() { list.setSelectedIndex(0); } });
        type((JTextField) all(m, JTextField.class).get(0), "Robert");
        // The rename button's label carries the selected account's current name, so it only reads
        // this way after the list selection above.
        click(button(m, "Change Bob to:"));
        account("Robert", true);
        account("Bob", false);
        click(button(m, "Delete Robert"));
        account("Robert", false);
        click(button(m, "Done"));
        // a one-letter name enables OK as soon as it is typed
        newDescriptor(p, "New account...", "New Account", "Z");
        account("Z", true);

        click(button(p, "Save"));
        waitFor(new Check() { public boolean ok() {
            // After Save the title names the default account, not any of the accounts created
            // here.
            return main.getTitle().equals("TimeBox (-Default-)");
        } });
        Properties props = new Properties();
        props.load(new FileInputStream(new File(root(), "tb.properties")));
        assertEquals("true", props.getProperty("accounts.use"));
    }

    /** Waits until the account's folder exists, or is gone. */
    static void account(final String name, final boolean exists) throws Exception {
        // Polls instead of asserting once, because the folder may appear or vanish some time after
        // the click. With exists=false it waits until the folder is gone.
        waitFor(new Check() { public boolean ok() {
            return new File(root(), "acct" + name).isDirectory() == exists;
        } });
    }
}
