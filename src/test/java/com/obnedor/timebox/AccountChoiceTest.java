package com.obnedor.timebox;

import static com.obnedor.timebox.ProgramRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.Test;

/** J21: with accounts enabled, the next start asks for one and keeps its data in its folder. */
public class AccountChoiceTest {

    @Test(timeout = 60000)
    public void theAccountChosenAtStartHoldsTheData() throws Exception {
        newHome();
        Seed.write(new File(root(), "tb.properties"), "accounts.use=true\n");
        new File(root(), "acctAnn").mkdirs();
        new Thread() {
            public void run() {
                try {
                    Window d = window("TimeBox");
                    assertTrue(d instanceof JDialog);
                    final JComboBox c = (JComboBox) all(d, JComboBox.class).get(0);
                    edt(new Runnable() { public void run() {
                        for (int i = 0; i < c.getItemCount(); i++) {
                            if (c.getItemAt(i).toString().equals("Ann")) c.setSelectedIndex(i);
                        }
                    } });
                    click(button(d, "OK"));
                }
                catch (Exception ex) {}
            }
        }.start();
        assertEquals("TimeBox (Ann)", start().getMasterFrame().getTitle());
        assertTrue(new File(root(), "acctAnn/ttprefs.xml").exists());
        assertTrue(!new File(root(), "ttprefs.xml").exists());
    }
}
