/*
 * Runs the main methods of DtdViewer and RowLayoutTester in the test JVM and inspects the windows
 * they open. The DTD text must declare the day and activity elements. Each of the two titled
 * panels must lay out its three rows as RowLayout does, with stretched rows in the panel whose
 * title ends in "true".
 */
package com.obnedor.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnedor.timebox.guicomponents.RowLayoutTester;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.junit.Test;

/** DtdViewer.main and RowLayoutTester.main, run as their own programs. */
public class EntryPointsTest {

    @Test
    public void dtdViewerShowsTheDayFileDtd() throws Exception {
        ProgramRun.newHome();
        DtdViewer.main(new String[0]);
        Window w = ProgramRun.window("DTD Viewer");
        String dtd = ((JTextArea) ProgramRun.all(w, JTextArea.class).get(0)).getText();
        assertTrue(dtd, dtd.indexOf("<!ELEMENT DayTime:Day (DayTime:Activity*,DayTime:Notes*)>") != -1);
        assertTrue(dtd, dtd.indexOf("<!ATTLIST DayTime:Activity type CDATA #REQUIRED") != -1);
    }

    @Test
    public void rowLayoutTesterStacksBothPanelsAndStretchesOnlyTheSecond() throws Exception {
        RowLayoutTester.main(new String[0]);
        final JPanel[] panels = new JPanel[2];
        ProgramRun.waitFor(new ProgramRun.Check() { public boolean ok() {
            Frame[] fs = Frame.getFrames();
            for (int i = 0; i < fs.length; i++) {
                java.util.List l = ProgramRun.all(fs[i], JPanel.class);
                for (int j = 0; j < l.size(); j++) {
                    JPanel p = (JPanel) l.get(j);
                    if (p.isShowing() && p.getBorder() instanceof TitledBorder) {
                        String t = ((TitledBorder) p.getBorder()).getTitle();
                        // A title ending in "true" marks the stretched panel, stored at index 1.
                        // The other panel goes to index 0.
                        panels[t.endsWith("true") ? 1 : 0] = p;
                    }
                }
            }
            return panels[0] != null && panels[1] != null;
        } });
        for (int s = 0; s < 2; s++) {
            Container p = panels[s];
            int inner = p.getWidth() - p.getInsets().left - p.getInsets().right;
            int y = p.getInsets().top;
            assertEquals(3, p.getComponentCount());
            for (int i = 0; i < 3; i++) {
                Component c = p.getComponent(i);
                assertEquals("row " + i + " stacked", y, c.getY());
                assertEquals(c.getPreferredSize().height, c.getHeight());
                // Stretched rows span the width inside the insets. The others keep their preferred
                // width, as RowLayout.layoutContainer sets them.
                assertEquals(s == 1 ? inner : c.getPreferredSize().width, c.getWidth());
                // 5 is the gap between rows that the tester's panels are expected to use.
                y += c.getHeight() + 5;
            }
            // The loop adds one gap too many, so y - 5 is the last row's bottom. With a top inset
            // of 20 and three rows of 30, y ends at 125 and the bottom is at 120.
            assertTrue("last row inside its panel", y - 5 <= p.getHeight() - p.getInsets().bottom);
        }
    }
}
