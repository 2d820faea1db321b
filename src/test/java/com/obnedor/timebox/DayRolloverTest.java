/*
 * Moves the program's clock past midnight and sends one timer tick, then checks that today becomes
 * the next day and what its file holds. Both tests share one program run with ACME added. Each
 * rolls over one more day from wherever the previous test left off, since the target is computed
 * from the current today.
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

/** The first timer tick after midnight starts the new day. */
public class DayRolloverTest {

    static TimeTracker tt;

    @BeforeClass
    public static void startWithAcme() throws Exception {
        tt = ProgramRun.start();
        ProgramRun.edt(new Runnable() { public void run() {
            tt.getDescriptorPickerDialog().addDescriptor(new Project("ACME", true));
        } });
    }

    /** Moves the program's clock (its time adjustment) to 0:01 the day after today and ticks. */
    static String tickAfterMidnight() {
        Calendar next = new GregorianCalendar();
        next.setTime(tt.getToday().getDate());
        next.add(Calendar.DATE, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 1);
        // The offset is the target minus the real time now. At 15:00 the program is set 9h01m
        // ahead and reads 0:01 of the next day.
        TBUtils.setAdjustTimeMillis(next.getTimeInMillis() - System.currentTimeMillis());
        TBUtils.setDoAdjustTime(true);
        tt.receiveTimerTick();
        return DayEntity.constructFileName(next.getTime()) + ".xml";
    }

    @Test
    public void openActivityIsCarriedIntoTheNewDay() throws Exception {
        tt.notifyOfNewActivity(ActivityManager.getActivityTypeForKey("ACME"));
        assertEquals(tickAfterMidnight(), tt.getToday().getFileName());
        assertTrue(ProgramRun.todayFile().indexOf("type=\"ACME\"") != -1);
    }

    @Test
    public void offClockIsNotCarriedButTheNewDayIsWritten() throws Exception {
        tt.notifyOfNewActivity(ActivityManager.getActivityTypeForKey("Off-clock"));
        assertEquals(tickAfterMidnight(), tt.getToday().getFileName());
        // No activity element at all, so the off-clock activity was not carried into the new day.
        assertEquals(-1, ProgramRun.todayFile().indexOf("DayTime:Activity"));
    }
}
