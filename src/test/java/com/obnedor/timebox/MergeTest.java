/*
 * Seeds one account with project ACME and days on 24 and 25 January and 5 February 2024, then
 * checks both merge directions in name order. The first test exports 22–28 January to a zip and
 * compares its entries with the seeded files. The second builds another account's zip with zip,
 * imports it, answers the two unknown-project dialogs and reads the merged day files, at.bak and
 * the log. day24 and day25 are shared so the import can be checked in the very files the export
 * read.
 */
package com.obnedor.timebox;

import static com.obnedor.timebox.ProgramRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.entities.Project;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Time > Merge Times: a merge file out of this account; one from another account in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MergeTest {

    static File day24, day25;

    @BeforeClass
    public static void startWithTwoDays() throws Exception {
        newHome();
        Seed.projects(new String[] {"ACME"});
        // day24's notes are local, which the import test later expects beside the other account's
        // remote.
        day24 = Seed.day(Seed.data(), 2024, 1, 24, new String[] {"13:00|ACME|Not specified",
            "14:00|Off-clock|Not specified"}, "local");
        day25 = Seed.day(Seed.data(), 2024, 1, 25, new String[] {"15:00|ACME|Not specified",
            "16:00|Off-clock|Not specified"}, "");
        // This February day lies outside the exported range.
        Seed.day(Seed.data(), 2024, 2, 5, new String[] {"15:00|ACME|Not specified"}, "");
        start();
    }

    @Test
    public void createMergeFileHoldsTheDaysInRange() throws Exception {
        menu("Create Merge File...");
        Window m = window("Export Times to Merge");
        from22To28January2024(m);
        click(button(m, "..."));
        final File zip = new File(home, "m.zip");
        chooseFile("Export Merge File", zip);
        final AbstractButton ok = enabledButton(m, "OK");
        click(ok);
        waitFor(new Check() { public boolean ok() { return !ok.isShowing(); } });
        ZipFile z = new ZipFile(zip);
        // 22–28 January covers the 24th and 25th but not 5 February, hence exactly two entries.
        assertEquals(2, z.size());
        // Names count months from 0, so January 2024 is 2024-00, and both days sit in the folder
        // of Monday 22 January.
        ZipEntry e = z.getEntry("data/2024-00-22/2024-00-24.xml");
        assertEquals(new String(Files.readAllBytes(day24.toPath())),
            new String(z.getInputStream(e).readAllBytes()));
        assertTrue(z.getEntry("data/2024-00-22/2024-00-25.xml") != null);
    }

    @Test
    public void importMergeFileMapsOrAddsUnknownProjects() throws Exception {
        File other = new File(home, "other");
        File in = new File(other, "data");
        File in25 = Seed.day(in, 2024, 1, 25, new String[] {"08:00|Off-clock|Not specified",
            "09:00|Gizmo|Not specified", "10:00|Off-clock|Not specified"}, "");
        // its first activity has no type
        Seed.write(in25, new String(Files.readAllBytes(in25.toPath())).replaceFirst(" type=\"Off-clock\"", ""));
        // The other account has Widget on the 24th with notes remote, and Gizmo on the 25th and
        // 26th; ACME already exists here, while Widget and Gizmo do not.
        File zip = zip(other, new File[] {
            Seed.day(in, 2024, 1, 24, new String[] {"09:00|Widget|Not specified",
                "10:00|Off-clock|Not specified"}, "remote"),
            in25,
            Seed.day(in, 2024, 1, 26, new String[] {"09:00|Gizmo|Not specified"}, "")});
        menu("Import Merge File...");
        chooseFile("Import Merge File", zip);
        final Window d = window("Unrecognized Project");
        final JComboBox to = (JComboBox) all(d, JComboBox.class).get(0);
        edt(new Runnable() { public void run() {
            for (int i = 0; i < to.getItemCount(); i++) {
                // Selects ACME, by key, as the project Widget is converted to.
                if (((Project) to.getItemAt(i)).getKey().equals("ACME")) to.setSelectedIndex(i);
            }
        } });
        click(button(d, "Convert merged instances of Widget to"));
        click(button(d, "OK"));
        waitFor(new Check() { public boolean ok() { return !d.isShowing(); } });
        // The second Unrecognized Project dialog is accepted as it stands; Gizmo then appears in
        // day25 and in at.bak.
        click(button(window("Unrecognized Project"), "OK"));
        waitFor(new Check() { public boolean ok() throws Exception {
            return new String(Files.readAllBytes(day25.toPath())).indexOf("Gizmo") != -1;
        } });
        // The 26th had no file here, so the import creates it in the same week folder as day24.
        assertTrue(new File(day24.getParentFile(), "2024-00-26.xml").exists());
        String s24 = new String(Files.readAllBytes(day24.toPath()));
        // Splitting yields one more piece than there are matches: the seeded 13:00 ACME plus
        // Widget converted to ACME give three pieces, so 2.
        assertEquals(s24, 2, s24.split("type=\"ACME\"").length - 1);
        // The notes of both accounts survive the merge.
        assertTrue(s24, s24.indexOf("remote") != -1 && s24.indexOf("local") != -1);
        String s25 = new String(Files.readAllBytes(day25.toPath()));
        assertTrue(s25, s25.indexOf("type=\"Gizmo\"") != -1 && s25.indexOf("type=\"ACME\"") != -1);
        // The typeless first activity is written as Off-clock with its 08:00 stamp, and Gizmo
        // keeps its 09:00 stamp.
        assertTrue(s25, s25.indexOf("Off-clock\" task=\"Not specified\" note=\"\" stamp=\"" + at(25, 8)) != -1
            && s25.indexOf("Gizmo\" task=\"Not specified\" note=\"\" stamp=\"" + at(25, 9)) != -1);
        String bak = new String(Files.readAllBytes(new File(root(), "at.bak").toPath()));
        assertTrue(bak, bak.indexOf("Gizmo") != -1);
        assertFalse("an exception was logged", new File(home, "tb.log").exists());
    }

    static long at(int day, int hour) {
        // GregorianCalendar counts months from 0, so this is January's day at hour:00 in the
        // default time zone.
        return new java.util.GregorianCalendar(2024, 0, day, hour, 0).getTimeInMillis();
    }

    /** A merge file as another account's Create Merge File writes it. */
    static File zip(File base, File[] days) throws Exception {
        File zip = new File(base, "in.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (int i = 0; i < days.length; i++) {
            // Entry names are paths relative to base, such as data/2024-00-22/2024-00-24.xml, the
            // same shape as Create Merge File's entries.
            String name = days[i].getPath().substring(base.getPath().length() + 1);
            out.putNextEntry(new ZipEntry(name));
            out.write(Files.readAllBytes(days[i].toPath()));
        }
        // Closing finishes the archive before it is imported.
        out.close();
        return zip;
    }
}
