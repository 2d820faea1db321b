/*
 * Adds a project on the event thread and waits for its draggable label in the main window. It then
 * drags that label with the real mouse onto the first DroppableScroller and waits for today's day
 * file to log the project.
 */
package com.obnedor.timebox;

import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.guicomponents.DraggableActivityTypeLabel;
import com.obnedor.timebox.guicomponents.DroppableScroller;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.List;

import org.junit.Test;

/** Dragging a project label from Time Totals onto today's list logs that project. */
public class ProjectDropTest {

    /**
     * Screen coordinates of the component's middle, the form Robot needs.
     */
    static Point centre(Component c) {
        Point p = c.getLocationOnScreen();
        return new Point(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
    }

    @Test
    public void droppedProjectIsLogged() throws Exception {
        final TimeTracker tt = ProgramRun.start();
        ProgramRun.edt(new Runnable() { public void run() {
            tt.getDescriptorPickerDialog().addDescriptor(new Project("ACME", true));
        } });
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            return ProgramRun.all(tt.getMasterFrame(), DraggableActivityTypeLabel.class).size() > 1;
        } });
        // A pause before screen positions are read, so the labels' final layout is used.
        Thread.sleep(1000);
        List labels = ProgramRun.all(tt.getMasterFrame(), DraggableActivityTypeLabel.class);
        Component acme = null;
        for (int i = 0; i < labels.size(); i++)
            if ("ACME".equals(((DraggableActivityTypeLabel) labels.get(i)).getText())) acme = (Component) labels.get(i);
        Point from = centre(acme);
        Point to = centre((Component) ProgramRun.all(tt.getMasterFrame(), DroppableScroller.class).get(0));
        Robot r = new Robot();
        r.setAutoDelay(50);
        r.mouseMove(from.x, from.y);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Ten intermediate moves with the button held make the motion a drag; from (100, 100) to
        // (300, 200), step 5 lands on (200, 150).
        for (int i = 1; i <= 10; i++)
            r.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        ProgramRun.waitForToday("type=\"ACME\"");
    }
}
