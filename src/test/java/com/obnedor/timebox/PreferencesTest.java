/*
 * Drives the Preferences dialog in two ordered tests that share one running program. The first
 * picks a decimal total in the title bar and the pulldown time picker. The second checks those
 * choices are still selected, then moves a worded total to the totals line and sets the clock back
 * two hours. Each test presses Save, waits until ttprefs.xml holds the expected XML, and then
 * checks the visible effect on the main window.
 */
package com.obnedor.timebox;

import static com.obnedor.timebox.ProgramRun.*;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.guicomponents.TimePickerPulldowns;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Time > Preferences: each choice is saved in ttprefs.xml and applied at once. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PreferencesTest {

    /**
     * Main window of the one program started for the class; both tests read it, so the second test
     * sees the state the first left.
     */
    static JFrame main;

    @BeforeClass
    public static void startTheProgram() throws Exception {
        main = start().getMasterFrame();
    }

    @Test
    public void a_decimalTotalInTitleAndPulldownPicker() throws Exception {
        Window p = prefs();
        click(button(p, "Decimal (7.5)"));
        click(button(p, "In the title bar"));
        click(button(p, "Pulldown menus"));
        click(button(p, "Save"));
        // With no time logged yet, a decimal total in the title shows as 0.00.
        waitFor(new Check() { public boolean ok() {
            return main.getTitle().equals("TimeBox - 0.00");
        } });
        String x = saved("Format=\"1\"");
        assertTrue(x, x.indexOf("<DayTime:Totals Title=\"true\" Summary=\"false\"/>") != -1);
        assertTrue(x, x.indexOf("<DayTime:TimePicker Type=\"1\"/>") != -1);
        // After switching to Off-clock, the main window should hold exactly one
        // TimePickerPulldowns, the picker chosen above.
        menu("Switch Activity...");
        Window s = window("Switch Activity");
        click(button(s, "Off-clock"));
        click(button(s, "OK"));
        waitFor(new Check() { public boolean ok() {
            return all(main, TimePickerPulldowns.class).size() == 1;
        } });
    }

    @Test
    public void b_wordyTotalInTheTotalsLineAndTwoHoursBack() throws Exception {
        Window p = prefs();
        assertTrue(button(p, "Decimal (7.5)").isSelected());
        assertTrue(button(p, "Pulldown menus").isSelected());
        click(button(p, "Hour, minute (7 hrs, 30 mins)"));
        // The first test left this choice on, so this click turns it off again; the title check
        // below then expects plain "TimeBox".
        click(button(p, "In the title bar"));
        click(button(p, "In the Time Totals line"));
        click(button(p, "Tell TimeBox to adjust time by"));
        final List lists = all(p, JComboBox.class);
        // The combos are set on the event thread; the first in tree order is the direction and the
        // second is the amount.
        edt(new Runnable() { public void run() {
            ((JComboBox) lists.get(0)).setSelectedItem("Subtracting");
            ((JComboBox) lists.get(1)).setSelectedItem("2 hours");
        } });
        click(button(p, "Save"));
        saved("<DayTime:Adjust Active=\"true\" Hours=\"-2\"/>");
        waitFor(new Check() { public boolean ok() {
            List l = all(main, JLabel.class);
            for (int i = 0; i < l.size(); i++) {
                String t = ((JLabel) l.get(i)).getText();
                if ("0 hrs, 00 mins".equals(t)) return main.getTitle().equals("TimeBox");
            }
            return false;
        } });
        // Subtracting 2 hours puts program time behind the system clock, so off should be near
        // 7,200,000 ms, give or take a minute of slack.
        long off = System.currentTimeMillis() - TBUtils.getCurrentTime();
        assertTrue("" + off, Math.abs(off - 2 * 3600000L) < 60000);
    }

    static Window prefs() throws Exception {
        menu("Preferences...");
        return window("Preferences");
    }

    /** ttprefs.xml once it holds the text. */
    static String saved(final String text) throws Exception {
        final File f = new File(root(), "ttprefs.xml");
        // Polls until the text appears, then reads the file once more to return it, since a Check
        // can only answer true or false.
        waitFor(new Check() { public boolean ok() throws Exception {
            return new String(Files.readAllBytes(f.toPath())).indexOf(text) != -1;
        } });
        return new String(Files.readAllBytes(f.toPath()));
    }
}
