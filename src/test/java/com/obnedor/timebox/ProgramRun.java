package com.obnedor.timebox;

import com.obnedor.timebox.guicomponents.NagDialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assert;

/**
 * Test helper: starts the program from TimeTracker.main in a fresh scratch home (each test class
 * runs in its own JVM), and finds and presses what a user would.
 */
public class ProgramRun {

    public static File home;

    /** Points user.home at a new scratch folder; call before any program class loads. */
    public static File newHome() {
        home = new File("target/homes/home" + System.nanoTime()).getAbsoluteFile();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.util.prefs.userRoot", new File(home, ".java").getPath());
        return home;
    }

    /** Starts the program as its users do and waits until it has fully loaded. */
    public static TimeTracker start() throws Exception {
        if (home == null) newHome();
        pressNagsAsTheyEnable();
        TimeTracker.main(new String[0]);
        waitFor(new Check() { public boolean ok() { return TimeTracker.hasFullyLoaded; } });
        return TimeTracker.getInstance();
    }

    /** The data folder of the default account. */
    public static File root() {
        return new File(home, "Library/Preferences/Timebox Prefs");
    }

    public interface Check { boolean ok() throws Exception; }

    public static void waitFor(Check c) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs r on the event thread without waiting, for whatever opens a modal dialog. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Waits for a showing window whose title contains the text. */
    public static Window window(final String title) throws Exception {
        final Window[] found = new Window[1];
        waitFor(new Check() { public boolean ok() {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++) {
                String t = ws[i] instanceof Frame ? ((Frame) ws[i]).getTitle()
                         : ws[i] instanceof Dialog ? ((Dialog) ws[i]).getTitle() : null;
                if (ws[i].isShowing() && t != null && t.indexOf(title) != -1) {
                    found[0] = ws[i];
                    return true;
                }
            }
            return false;
        } });
        return found[0];
    }

    /** All components of the given class under c, in tree order. */
    public static List all(Component c, Class type) {
        List l = new ArrayList();
        collect(c, type, l);
        return l;
    }

    private static void collect(Component c, Class type, List l) {
        if (type.isInstance(c)) l.add(c);
        if (c instanceof JMenu) {
            Component[] items = ((JMenu) c).getMenuComponents();
            for (int i = 0; i < items.length; i++) collect(items[i], type, l);
        }
        else if (c instanceof Container) {
            Component[] kids = ((Container) c).getComponents();
            for (int i = 0; i < kids.length; i++) collect(kids[i], type, l);
        }
    }

    /** The first button or menu item under c whose text, trimmed, is the given text. */
    public static AbstractButton button(Component c, String text) {
        List l = all(c, AbstractButton.class);
        for (int i = 0; i < l.size(); i++) {
            AbstractButton b = (AbstractButton) l.get(i);
            if (b.getText() != null && b.getText().trim().equals(text)) return b;
        }
        throw new AssertionError("no button " + text);
    }

    /** Waits until a button or menu item with the text is under c and enabled, and returns it. */
    public static AbstractButton enabledButton(final Component c, final String text) throws Exception {
        final AbstractButton[] found = new AbstractButton[1];
        waitFor(new Check() { public boolean ok() {
            try {
                found[0] = button(c, text);
            }
            catch (AssertionError notYet) {
                return false;
            }
            return found[0].isEnabled();
        } });
        return found[0];
    }

    /** Chooses a menu item of the main window, as a user would, without waiting for it. */
    public static void menu(String text) throws Exception {
        JMenuBar bar = TimeTracker.getInstance().getMasterFrame().getJMenuBar();
        final JMenuItem item = (JMenuItem) button(bar, text);
        later(new Runnable() { public void run() { item.doClick(); } });
    }

    /** Presses a button on the event thread without waiting. */
    public static void click(final AbstractButton b) {
        later(new Runnable() { public void run() { b.doClick(); } });
    }

    /** The nag dialog of an unregistered copy: waits for its OK to enable, then presses it. */
    static void pressNagsAsTheyEnable() {
        Thread t = new Thread() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(200);
                        Window[] ws = Window.getWindows();
                        for (int i = 0; i < ws.length; i++) {
                            if (ws[i] instanceof NagDialog && ws[i].isShowing()) {
                                AbstractButton ok = button(ws[i], "OK");
                                if (ok.isEnabled()) click(ok);
                            }
                        }
                    }
                    catch (Throwable ex) {}
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * Waits for the file dialog of that title, types the file's path into its name field and
     * presses Enter, as a user would (the AWT dialog: surefire sets sun.awt.disableGtkFileDialogs).
     */
    public static void chooseFile(String title, File f) throws Exception {
        final FileDialog fd = (FileDialog) window(title);
        waitFor(new Check() { public boolean ok() {   // its Cancel button is added last
            List l = all(fd, Button.class);
            return l.size() > 0 && ((Button) l.get(l.size() - 1)).isShowing();
        } });
        synchronized (fd.getTreeLock()) { }   // a dialog shown off the event thread has ended its show
        List fields = all(fd, TextField.class);
        final TextField name = (TextField) fields.get(fields.size() - 1);
        final String path = f.getAbsolutePath();
        later(new Runnable() { public void run() {
            name.setText(path);
            name.dispatchEvent(new ActionEvent(name, ActionEvent.ACTION_PERFORMED, path));
        } });
    }

    /** The text of today's day file as the program last wrote it ("" before the first write). */
    public static String todayFile() throws Exception {
        com.obnedor.timebox.entities.DayEntity d = TimeTracker.getInstance().getToday();
        File f = new File(TimeWriter.getCurrentDataDir() + d.getDirectoryName() + d.getFileName());
        return f.exists() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    /** Types into a field key by key, as a user does, so its key listeners see the typing. */
    public static void type(final JTextComponent f, final String text) throws Exception {
        edt(new Runnable() { public void run() {
            f.setText("");
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                long now = System.currentTimeMillis();
                f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, ch));
                f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
            }
        } });
        Assert.assertEquals(text, f.getText());
    }

    /** A mouse click at x, y on c, delivered on the event thread without waiting. */
    public static void mouseClick(final Component c, final int x, final int y, final int count) {
        later(new Runnable() { public void run() {
            long now = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, MouseEvent.BUTTON1_MASK, x, y, count, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, MouseEvent.BUTTON1_MASK, x, y, count, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, MouseEvent.BUTTON1_MASK, x, y, count, false, MouseEvent.BUTTON1));
        } });
    }

    /** Presses the button that opens the titled dialog, types the name, presses OK; waits until it closes. */
    public static void newDescriptor(Window w, String button, String title, String name) throws Exception {
        click(button(w, button));
        final Window d = window(title);
        type((JTextField) all(d, JTextField.class).get(0), name);
        click(button(d, "OK"));
        waitFor(new Check() { public boolean ok() { return !d.isShowing(); } });
    }

    /** Waits until today's day file holds the text. */
    public static void waitForToday(final String text) throws Exception {
        waitFor(new Check() { public boolean ok() throws Exception { return todayFile().indexOf(text) != -1; } });
    }

    /** Presses the button that opens a popup menu and chooses the item, without waiting for it. */
    public static void popupItem(final AbstractButton opener, final String text) throws Exception {
        final AbstractButton[] item = new AbstractButton[1];
        edt(new Runnable() { public void run() {
            opener.doClick();
            item[0] = button((Component) javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0], text);
        } });
        click(item[0]);
    }

    /** Sets a window's From and To dates (its first four combos and two fields) to 22 and 28 January 2024. */
    public static void from22To28January2024(Window w) throws Exception {
        final List combos = all(w, JComboBox.class);
        final List years = all(w, JTextField.class);
        edt(new Runnable() { public void run() {
            ((JComboBox) combos.get(0)).setSelectedIndex(0);
            ((JComboBox) combos.get(1)).setSelectedIndex(21);
            ((JTextField) years.get(0)).setText("2024");
            ((JComboBox) combos.get(2)).setSelectedIndex(0);
            ((JComboBox) combos.get(3)).setSelectedIndex(27);
            ((JTextField) years.get(1)).setText("2024");
        } });
    }

    /** Today at the given hour and minute, in milliseconds. */
    public static long todayAt(int hour, int minute) {
        java.util.Calendar c = new java.util.GregorianCalendar();
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, minute);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
