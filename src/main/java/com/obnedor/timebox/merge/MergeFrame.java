/*
 * Shows a small window where the user picks a From and To date and a file path, then hands the two
 * dates and the file to MergeManager.doExportMerge and closes. Both year fields share one key
 * listener that blocks ASCII letters, punctuation and a fifth digit. Each date is built from combo
 * indexes and the year by makeDate on a single calendar fixed at midnight. The path can be typed
 * or picked in the OS save dialog; fileSetByOs records which, so badFileName checks the shape of
 * typed paths only. OK is enabled only while the field is non-blank, runs doOutput, and like
 * Cancel finishes in closeMe.
 */
package com.obnedor.timebox.merge;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.StaticProperties;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.guicomponents.RowLayout;
import com.obnedor.timebox.guicomponents.WindowUtils;

import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

public class MergeFrame
        extends JFrame
        implements WindowUtils.Saveable, WindowUtils.Cancelable {

    private JPanel dateRangePanel = new JPanel();
    protected JTextField fromYearText = new JTextField(4);
    protected JComboBox fromMonthCombo = new JComboBox(TBUtils.getMonths());
    protected JComboBox fromDayCombo = new JComboBox(TBUtils.getDays());
    protected JTextField toYearText = new JTextField(4);
    protected JComboBox toMonthCombo = new JComboBox(TBUtils.getMonths());
    protected JComboBox toDayCombo = new JComboBox(TBUtils.getDays());
    protected JPanel fromWidget = new JPanel();
    protected JPanel toWidget = new JPanel();
    protected JButton okButton = new JButton("  OK  ");
    protected JButton cancelButton = new JButton("Cancel");
    protected JPanel buttonPanel = new JPanel();
    private JButton selectButton = new JButton("...");
    private JTextField selectField = new JTextField();
    private JPanel selectPanel = new JPanel();
    private File outputFile;
    /**
     * True when the path came from the save dialog, false once the user types in the field;
     * badFileName skips its shape checks while it is true.
     */
    private boolean fileSetByOs = false;

    /**
     * Any ASCII letter or punctuation is swallowed. Once the field holds four characters, a
     * further digit is swallowed too unless text is selected, in which case the digit replaces the
     * selection. With 2024 typed, pressing 5 does nothing, but selecting 24 and pressing 5 gives
     * 205. Keys outside these ranges, such as Backspace, pass through.
     */
    protected KeyListener yearListener = new KeyAdapter() {
        public void keyTyped(KeyEvent ke) {
            char c = ke.getKeyChar();
            JTextComponent source = (JTextComponent) ke.getSource();
            String enteredText = source.getText();
            if (isHardNonDigitChar(c)) {
                ke.consume();
            } else {
                if (enteredText.length() >= 4) {
                    if (isHardChar(c)) {
                        String selTxt = source.getSelectedText();
                        if (selTxt == null
                                || selTxt.length() == 0) {
                            ke.consume();
                        }
                    }
                }
            }
        }

        public boolean isHardNonDigitChar(char c) {
            // now check for some non-numeric characters that may have snuck through
            if (('a' <= c && c <= 'z')
                    || ('A' <= c && c <= 'Z')
                    || ('!' <= c && c <= '/')
                    || ('[' <= c && c <= '`')
                    || ('{' <= c && c <= '~')
                    || (':' <= c && c <= '@')) {
                return true;
            }
            return false;
        }

        // keyTyped calls isHardNonDigitChar first, so by the time this runs only the digit range
        // can still match.
        public boolean isHardChar(char c) {
            // some non-digit ascii values
            if (('a' <= c && c <= 'z')
                    || ('A' <= c && c <= 'Z')
                    || ('!' <= c && c <= '/')
                    || ('[' <= c && c <= '`')
                    || (':' <= c && c <= '@')
                    || ('{' <= c && c <= '~')
                    // range of digits
                    || ('0' <= c && c <= '9')) {
                return true;
            }
            return false;
        }
    };

    private MergeManager manager;
    private Calendar cal = new GregorianCalendar();

    /**
     * With HOUR, AM_PM, MINUTE, SECOND and MILLISECOND at zero, every Date that makeDate later
     * yields falls at midnight.
     */
    public MergeFrame(MergeManager mm) {
        // zero the time-of-day fields once; makeDate only sets the date fields
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, 0);
        manager = mm;
        // The components must exist before pack, which sizes the window to them.
        initComponents();
        setTitle("Export Times to Merge");
        pack();
        setResizable(false);
        setIconImage(ImageCan.mergeImage);
        WindowUtils.addCloseListeners(this);
    }

    private void initComponents() {
        fromWidget.setLayout(new BoxLayout(fromWidget, BoxLayout.X_AXIS));
        TBUtils.makeStandardListConform(fromMonthCombo);
        TBUtils.makeStandardListConform(fromDayCombo);
        TBUtils.makeStandardListConform(fromYearText);
        fromWidget.add(fromMonthCombo);
        fromWidget.add(fromDayCombo);
        fromWidget.add(fromYearText);
        fromWidget.add(Box.createHorizontalStrut(4));
        fromYearText.addKeyListener(yearListener);
        // The From date defaults to the first month and first day of the current year.
        fromMonthCombo.setSelectedIndex(0);
        fromDayCombo.setSelectedIndex(0);
        fromYearText.setText(String.valueOf(TBUtils.getCurrentYear()));

        toWidget.setLayout(new BoxLayout(toWidget, BoxLayout.X_AXIS));
        TBUtils.makeStandardListConform(toMonthCombo);
        TBUtils.makeStandardListConform(toDayCombo);
        TBUtils.makeStandardListConform(toYearText);
        toWidget.add(toMonthCombo);
        toWidget.add(toDayCombo);
        toWidget.add(toYearText);
        toYearText.addKeyListener(yearListener);
        // dateEls is read as day, month index and year in that order; for example, a day of 15
        // selects combo index 14.
        int[] dateEls = TBUtils.getCurrentDateElements();
        toDayCombo.setSelectedIndex(dateEls[0] - 1);  // arrays of dates are 1-offset
        toMonthCombo.setSelectedIndex(dateEls[1]);
        toYearText.setText(String.valueOf(dateEls[2]));

        TBUtils.getAllWeeksArray();
        JLabel fromLabel = new JLabel("From Date:");
        TBUtils.makeStandardLabelConform(fromLabel);
        JLabel toLabel = new JLabel("To Date:");
        TBUtils.makeStandardLabelConform(toLabel);
        dateRangePanel.setLayout(new GridLayout(2, 2));
        dateRangePanel.add(fromLabel);
        dateRangePanel.add(toLabel);
        dateRangePanel.add(fromWidget);
        dateRangePanel.add(toWidget);

        selectPanel.setLayout(new BoxLayout(selectPanel, BoxLayout.X_AXIS));
        selectField.setFont(ImageCan.standardFont);
        selectField.setColumns(30);
        // Typing means the path is the user's own again, so fileSetByOs is cleared and the OK
        // button is re-evaluated.
        selectField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent ke) {
                fileSetByOs = false;
                checkForReadiness();
            }
        });
        selectPanel.add(selectField);
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseFile();
            }
        });
        selectButton.setFont(ImageCan.standardFont);
        selectPanel.add(selectButton);
        JLabel fileLabel = new JLabel("Export to File:");
        TBUtils.makeStandardLabelConform(fileLabel);
        JPanel filePanel = new JPanel();
        filePanel.setLayout(new RowLayout(false));
        filePanel.add(fileLabel);
        filePanel.add(selectPanel);

        TBUtils.makeStandardButtonConform(okButton);
        TBUtils.makeStandardButtonConform(cancelButton);
        // OK stays disabled until checkForReadiness sees non-blank text in the file field.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                doOutput();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                closeMe();
            }
        });
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new EmptyBorder(1, 4, 1, 4));
        mainPanel.setLayout(new RowLayout(true));
        mainPanel.add(dateRangePanel);
        mainPanel.add(Box.createVerticalStrut(6));
        mainPanel.add(filePanel);
        mainPanel.add(Box.createVerticalStrut(6));
        mainPanel.add(buttonPanel);
        getContentPane().add(mainPanel);
    }

    /**
     * A month index and day go straight into the calendar. For example, makeDate(15, 0, 2024)
     * yields 15 January 2024 at midnight. A day past the month's end, such as 31 with month index
     * 3, rolls into the next month because GregorianCalendar is lenient by default.
     */
    private synchronized Date makeDate(int day, int month, int year) {
        // synchronized since the one calendar instance is reused for every call
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        return cal.getTime();
    }

    /**
     * Checks the years first, then the file path, and stops with a message at the first failure;
     * only after both pass does it export and close the window.
     */
    public void doOutput() {
        // The key listener allows shorter text, so a year such as 202 is caught here.
        if (fromYearText.getText() == null
                || toYearText.getText() == null
                || fromYearText.getText().length() != 4
                || toYearText.getText().length() != 4) {
            ExceptionManager.showException("The 'From' and 'To' years need to be represented as 4-digit numbers");
            return;
        }
        int fromYear, toYear;
        // Four characters need not be a number, for instance if text was pasted, so parseInt acts
        // as a second check.
        try {
            fromYear = Integer.parseInt(fromYearText.getText());
            toYear = Integer.parseInt(toYearText.getText());
        } catch (Exception e) {
            ExceptionManager.showException("The 'From' and 'To' years need to be represented as 4-digit numbers");
            return;
        }
        // Month indexes are passed unchanged to makeDate, while day indexes get one added because
        // index 0 stands for the first day.
        int fromMonth = fromMonthCombo.getSelectedIndex();
        int toMonth = toMonthCombo.getSelectedIndex();
        int fromDay = fromDayCombo.getSelectedIndex() + 1;
        int toDay = toDayCombo.getSelectedIndex() + 1;
        String s = selectField.getText();
        // The field text is checked with badFileName and for blank text before a File is built
        // from it.
        if (outputFile == null || outputFile.getPath() != s) {
            if (badFileName(s)) {
                ExceptionManager.showException(s + " doesn't appear to be a proper file name.");
                return;
            }
            if (s == null || s.trim().equals("")) {
                ExceptionManager.showException("Please ensure a valid filename is entered");
                return;
            }
            outputFile = new File(s);
        }
        manager.doExportMerge(makeDate(fromDay, fromMonth, fromYear),
                makeDate(toDay, toMonth, toYear),
                outputFile);
        closeMe();
    }

    /**
     * Returns true for a path it rejects. Blank text is always rejected and a dialog-chosen path
     * is always accepted. Otherwise, on Windows a path of three or more characters must start with
     * a drive letter, a colon and a backslash, as in C:\out.xml, and elsewhere it must start with
     * /, so out.xml fails on both.
     */
    public boolean badFileName(String s) {
        if (s == null || s.trim().equals("")) {
            return true;
        }
        if (fileSetByOs) {
            return false;
        }
        if (StaticProperties.isWindows) {
            if (s.length() < 3) {
                return false;
            }
            char drive = s.charAt(0);
            char colon = s.charAt(1);
            char slash = s.charAt(2);
            return !(('a' <= drive && drive <= 'z')
                    || ('A' <= drive && drive <= 'Z'))
                    || colon != ':' || slash != '\\';
        } else { // for unix
            return !s.startsWith("/");
        }
    }

    /**
     * OK, Cancel and cancel() all end here; the manager is told through nullMe only after the
     * window is disposed.
     */
    public void closeMe() {
        setVisible(false);
        dispose();
        manager.nullMe(this);
    }

    private void chooseFile() {
        // uses AWT's non-swing file dialog for OS functionality
        FileDialog chooser = new FileDialog(this, "Export Merge File", FileDialog.SAVE);
        // The AWT FileDialog is modal, so this returns only after the user closes it. A cancelled
        // dialog gives null names and leaves the previous file and field text untouched.
        chooser.setVisible(true);
        String dirName = chooser.getDirectory();
        String fileName = chooser.getFile();
        if (fileName != null && dirName != null) {
            // The dialog-built path is shown in the field and marked with fileSetByOs, so
            // badFileName accepts it without shape checks.
            outputFile = new File(dirName, fileName);
            selectField.setText(outputFile.getPath());
            fileSetByOs = true;
            checkForReadiness();
        }
    }

    /**
     * Only blank versus non-blank matters here; whether the path is well formed is judged by
     * badFileName when OK is pressed.
     */
    private void checkForReadiness() {
        if (selectField.getText() == null
                || selectField.getText().trim().equals("")) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

    /**
     * canSave, save and cancel implement the WindowUtils interfaces by reusing the button paths.
     * Saving is possible exactly when OK is enabled, and it runs the same doOutput.
     */
    public boolean canSave() {
        return okButton.isEnabled();
    }

    public void save() {
        doOutput();
    }

    public void cancel() {
        closeMe();
    }
}
