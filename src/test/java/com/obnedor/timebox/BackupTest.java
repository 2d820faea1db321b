/*
 * Exercises Create Backup File and Import Backup File against one program run seeded with a
 * current day and an archived day. The tests share state and run in name order. a_ writes
 * plain.zip and full.zip into the home, then b_ and c_ restore those zips after altering the files
 * on disk, answering the overwrite confirmation in two different ways.
 */
package com.obnedor.timebox;

import static com.obnedor.timebox.ProgramRun.*;
import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Time > Backup: backups with and without archives, restored over existing data. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackupTest {

    /**
     * The seeded current and archived day files, which every test alters and compares.
     */
    static File day, archived;

    @BeforeClass
    public static void startWithADayAndAnArchivedDay() throws Exception {
        newHome();
        Seed.projects(new String[] {"ACME"});
        day = Seed.day(Seed.data(), 2024, 1, 24, new String[] {"09:00|ACME|Not specified"}, "now");
        archived = Seed.day(new File(root(), "archive"), 2024, 1, 17,
            new String[] {"09:00|ACME|Not specified"}, "old");
        start();
    }

    @Test
    public void a_createBackupWithAndWithoutArchives() throws Exception {
        String data = "data/2024-00-22/2024-00-24.xml";
        // names sorts the entries, so these assertions don't depend on the order of entries in the
        // zip. Only full.zip holds the archived day.
        assertEquals("[/at.bak, /tasks.bak, " + data + "]", names(backup("plain.zip", false)));
        assertEquals("[/at.bak, /tasks.bak, archive/2024-00-15/2024-00-17.xml, " + data + "]",
            names(backup("full.zip", true)));
    }

    @Test
    public void b_restoreOverAllExistingDataAsksThenOverwrites() throws Exception {
        String saved = read(day);
        Seed.write(day, "changed");
        restore("plain.zip");
        click(button(window("Confirm Overwrite Data"), "Yes"));
        waitFor(new Check() { public boolean ok() throws Exception {
            return !read(day).equals("changed");
        } });
        assertEquals(saved, read(day));
    }

    @Test
    public void c_restoreOverSomeExistingDataKeepsThemIfAsked() throws Exception {
        String saved = read(archived);
        archived.delete();
        Seed.write(day, "changed");
        restore("full.zip");
        Window w = window("Confirm Overwrite Data");
        final JComboBox choice = (JComboBox) all(w, JComboBox.class).get(0);
        // Index 1 of the dialog's choice keeps existing files. Afterwards the deleted archived day
        // is back from the zip, while the changed day keeps its edit.
        edt(new Runnable() { public void run() { choice.setSelectedIndex(1); } });
        click(button(w, "OK"));
        waitFor(new Check() { public boolean ok() { return archived.exists(); } });
        assertEquals(saved, read(archived));
        assertEquals("changed", read(day));
    }

    /** Create Backup File..., the file chosen with "...", archives included or not. */
    static File backup(String name, boolean archives) throws Exception {
        menu("Create Backup File...");
        Window w = window("Create Backup");
        if (archives) click(button(w, "Include archived data in backup"));
        click(button(w, "..."));
        final File f = new File(home, name);
        chooseFile("Create Backup File", f);
        final AbstractButton ok = enabledButton(w, "OK");
        click(ok);
        // Waits for the Create Backup dialog to close before returning the file.
        waitFor(new Check() { public boolean ok() { return !ok.isShowing(); } });
        return f;
    }

    static void restore(String name) throws Exception {
        menu("Import Backup File...");
        chooseFile("Import Backup File", new File(home, name));
    }

    static String names(File zip) throws Exception {
        List l = Collections.list(new ZipFile(zip).entries());
        for (int i = 0; i < l.size(); i++) l.set(i, l.get(i).toString());
        Collections.sort(l);
        return l.toString();
    }

    static String read(File f) throws Exception {
        // The pause lets a pending write from the program settle before the file is read and
        // compared.
        Thread.sleep(200);
        return new String(Files.readAllBytes(f.toPath()));
    }
}
