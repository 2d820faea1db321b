/*
 * Builds a backup zip by hand, with one seeded day file under data/ and an at.bak entry listing
 * ACME, and imports it into a newly started program in an empty home. It checks that the project
 * list and the day file come back unchanged and that nothing was logged to tb.log.
 */
package com.obnedor.timebox;

import static com.obnedor.timebox.ProgramRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.entities.ActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** A backup (as BackupTest writes it) restored into a freshly started, empty home. */
public class BackupIntoEmptyHomeTest {

    @Test
    public void restoreBringsBackDaysAndProjects() throws Exception {
        newHome();
        File old = new File(home, "old");
        File day = Seed.day(new File(old, "data"), 2024, 1, 24,
            new String[] {"09:00|ACME|Not specified"}, "x");
        File zip = new File(home, "b.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Entry names follow the layout BackupTest finds in the zips the program writes, including
        // the leading slash on at.bak.
        out.putNextEntry(new ZipEntry("data/2024-00-22/2024-00-24.xml"));
        out.write(Files.readAllBytes(day.toPath()));
        out.putNextEntry(new ZipEntry("/at.bak"));
        out.write(Seed.list("project", "Off-clock", new String[] {"ACME"}).getBytes());
        out.close();
        start();
        menu("Import Backup File...");
        chooseFile("Import Backup File", zip);   // no day exists, so it restores without asking
        final File bak = new File(root(), "at.bak");
        // Polls at.bak because the import may finish after chooseFile returns. The tab-separated
        // line is the ACME entry as the program writes it back.
        waitFor(new Check() { public boolean ok() throws Exception {
            String s = new String(Files.readAllBytes(bak.toPath()));
            return s.indexOf("ACME\tACME\ttrue\tfalse\tACME work") != -1;
        } });
        assertTrue(ActivityManager.isDuplicateTypeKey("ACME"));
        File restored = new File(Seed.data(), "2024-00-22/2024-00-24.xml");
        assertEquals(new String(Files.readAllBytes(day.toPath())),
            new String(Files.readAllBytes(restored.toPath())));
        assertFalse("an exception was logged", new File(home, "tb.log").exists());
    }
}
