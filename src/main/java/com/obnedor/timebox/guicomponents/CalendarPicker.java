/*
 * Shows a modal month grid in which the user clicks a day. The chosen year, zero-based month and
 * day go to a CalendarListener, and closing the window calls its abandon method instead. The
 * shared GregorianCalendar is always kept on day 1 of the shown month, so its weekday gives the
 * grid offset. CalendarHeader's arrows and month combo update the header's own month and year,
 * then call headerChanged, which copies them into the calendar and has loadDate relabel the 42
 * reused CalendarCell labels. A click on a non-filler cell calls dayPicked, which reports the date
 * and disposes the dialog.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.StaticProperties;
import com.obnedor.timebox.TBUtils;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class CalendarPicker extends JDialog {
    /**
     * The constructors pin this to day 1, and headerChanged changes only month and year, so moving
     * from a 31st to February can never roll the date into March.
     */
    private GregorianCalendar cal = new GregorianCalendar();
    private CalendarHeader header = new CalendarHeader();
    private JPanel dayOfWeekPanel = new JPanel();
    private JPanel cellPanel = new JPanel();
    private JPanel contentPanel = new JPanel();
    
    private CalendarListener listener;
    
    /**
     * Opens on the month of the current time from TBUtils; like the other constructors it builds
     * and positions the dialog but does not make it visible.
     */
    public CalendarPicker(Frame f, CalendarListener cl, int x, int y) {
        this(f, cl, x, y, new java.util.Date(TBUtils.getCurrentTime()));
    }
    
    public CalendarPicker(Frame f, CalendarListener cl, int x, int y, Date d) {
        // Modal, so once shown it blocks input to its owner until it is disposed.
        super(f, true);
        listener = cl;
        cal.setTime(d);
        // Day 1 is required because loadDate reads DAY_OF_WEEK from this calendar as the weekday
        // the month starts on.
        cal.set(GregorianCalendar.DATE, 1);
        initComponents();
        setLocation(x, y);
    }
    
    // These execute if this dialog is spawned by another dialog, as opposed to a frame.
    public CalendarPicker(Dialog dg, CalendarListener cl, int x, int y) {
        this(dg, cl, x, y, new java.util.Date(TBUtils.getCurrentTime()));
    }
    
    public CalendarPicker(Dialog dg, CalendarListener cl, int x, int y, Date d) {
        super(dg, true);
        listener = cl;
        cal.setTime(d);
        cal.set(GregorianCalendar.DATE, 1);
        initComponents();
        setLocation(x, y);
    }
    
    private void initComponents() {
        // One row of seven headers, Sunday first, matching DAY_OF_WEEK numbering where Sunday is
        // 1; the black background shows through the 1-pixel gaps as grid lines.
        dayOfWeekPanel.setLayout(new GridLayout(1, 7, 1, 1));
        dayOfWeekPanel.setBackground(Color.black);
        
        Font lblFont = new Font("Dialog", Font.BOLD, 10);
        
        JLabel lblS = new JLabel("Su");
        lblS.setFont(lblFont);
        lblS.setBackground(Color.lightGray);
        lblS.setOpaque(true);
        
        JLabel lblM = new JLabel("Mo");
        lblM.setFont(lblFont);
        lblM.setBackground(Color.lightGray);
        lblM.setOpaque(true);
        
        JLabel lblTT = new JLabel("Tu");
        lblTT.setFont(lblFont);
        lblTT.setBackground(Color.lightGray);
        lblTT.setOpaque(true);
        
        JLabel lblW = new JLabel("We");
        lblW.setFont(lblFont);
        lblW.setBackground(Color.lightGray);
        lblW.setOpaque(true);
        
        JLabel lblT = new JLabel("Th");
        lblT.setFont(lblFont);
        lblT.setBackground(Color.lightGray);
        lblT.setOpaque(true);
        
        JLabel lblF = new JLabel("Fr");
        lblF.setFont(lblFont);
        lblF.setBackground(Color.lightGray);
        lblF.setOpaque(true);
        
        JLabel lblSS = new JLabel("Sa");
        lblSS.setFont(lblFont);
        lblSS.setBackground(Color.lightGray);
        lblSS.setOpaque(true);
        
        dayOfWeekPanel.add(lblS);
        dayOfWeekPanel.add(lblM);
        dayOfWeekPanel.add(lblTT);
        dayOfWeekPanel.add(lblW);
        dayOfWeekPanel.add(lblT);
        dayOfWeekPanel.add(lblF);
        dayOfWeekPanel.add(lblSS);
        
        // Zero rows lets GridLayout make as many rows of seven as there are cells, which is six
        // rows for the 42 cells.
        cellPanel.setLayout(new GridLayout(0, 7, 1, 1));
        cellPanel.setBackground(Color.black);
        
        dayOfWeekPanel.setBorder(new EmptyBorder(1, 1, 1, 1));
        cellPanel.setBorder(new EmptyBorder(1, 1, 1, 1));
        
        // 42 cells is six weeks, enough for the worst case of six leading blanks plus 31 days (37
        // cells); loadDate relabels these same cells and casts each child to CalendarCell, so
        // nothing else may be added here.
        for(int i = 42; i > 0; i--)
            cellPanel.add(new CalendarCell(-1));
        
        // The header starts on the calendar's month and year; set does not call headerChanged.
        header.set(cal.get(GregorianCalendar.MONTH), cal.get(GregorianCalendar.YEAR));
        
        contentPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(2, 2, 2, 2)));
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(header);
        contentPanel.add(Box.createVerticalStrut(2));
        contentPanel.add(dayOfWeekPanel);
        contentPanel.add(cellPanel);
        
        getContentPane().add(contentPanel);
        
        // The grid is filled before pack so the dialog is sized with real labels.
        loadDate();
        pack();
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing from the window frame counts as cancelling, not picking.
                listener.abandon();
            }
        });
        
        // If we're on a Mac, then prevent the calendar from being resized.
        if(StaticProperties.isMac)
            setResizable(false);
    }
    
    private void loadDate() {
        // MONTH is zero-based, 0 for January to 11 for December.
        int month = cal.get(GregorianCalendar.MONTH);
        int year = cal.get(GregorianCalendar.YEAR);
        int dayOfWeek = cal.get(GregorianCalendar.DAY_OF_WEEK);
        int numDays = 30;
        
        // Indices 0, 2, 4, 6, 7, 9 and 11 are January, March, May, July, August, October and
        // December; the rest keep 30 except February below.
        if(month == 0 || month == 2 || month == 4 || month == 6 || month == 7 || month == 9 || month == 11)
            numDays = 31;
        if(month == 1) {
            // isLeapYear uses the Gregorian rule, so a year divisible by 400 gives 29 days and one
            // divisible by 100 but not by 400 gives 28.
            if(cal.isLeapYear(year))
                numDays = 29;
            else
                numDays = 28;
        }
        
        // The cell panel is taken out while its labels change and added back at the end, the same
        // last position initComponents gave it.
        contentPanel.remove(cellPanel);
        
        int cellsRemaining = 42;
        int cellCount = 0;
        // Leading blanks: DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday (4) gets
        // three gray filler cells under Sunday to Tuesday.
        for(int i = 1; i < dayOfWeek; i++) {
            CalendarCell cell = (CalendarCell)cellPanel.getComponent(cellCount++);
            cell.setDay(-1);
            cellsRemaining--;
        }
        
        // Day numbers follow the blanks; for that Wednesday month with 31 days, days 1 to 31 fill
        // cells 3 through 33.
        for(int i = 1; i <= numDays; i++) {
            CalendarCell cell = (CalendarCell)cellPanel.getComponent(cellCount++);
            cell.setDay(i);
            cellsRemaining--;
        }
        
        // Whatever is left of the 42 is blanked, here 42 - 3 - 31 = 8 cells, so no label from a
        // previously shown month survives.
        for(int i = cellsRemaining; i > 0; i--) {
            CalendarCell cell = (CalendarCell)cellPanel.getComponent(cellCount++);
            cell.setDay(-1);
        }
        
        contentPanel.add(cellPanel);
        contentPanel.repaint();
    }
    
    
    
    /**
     * Called by CalendarHeader after each month or year change; it takes the header's values as
     * given and redraws the grid for them.
     */
    public void headerChanged() {
        cal.set(GregorianCalendar.MONTH, header.getMonth());
        cal.set(GregorianCalendar.YEAR, header.getYear());
        loadDate();
    }
    
    /**
     * pickedDay comes from a cell and is 1-based, while the month passed on is zero-based from
     * GregorianCalendar.
     */
    public void dayPicked(int pickedDay) {
        listener.datePicked(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH), pickedDay);
        
        // The listener is dropped only after its single datePicked call.
        listener = null;
        setVisible(false);
        dispose();
    }
    
    
    /**
     * A grid square that is either a day number or a gray filler; fillers ignore clicks and hover.
     */
    class CalendarCell extends JLabel {
        private int day;
        private boolean isFiller = false;
        
        public final Color inactiveColor = Color.white;
        public final Color activeColor = Color.yellow;
        /**
         * Fillers show a single space rather than empty text, so their label still has text height
         * like the numbered cells.
         */
        private String bogusText = " ";
        
        public CalendarCell(int i) {
            super();
            setOpaque(true);
            setDay(i);
            initComponents();
        }
        
        private void initComponents() {
            setFont(new Font("Dialog", Font.PLAIN, 10));
            setBorder(new EmptyBorder(1, 2, 2, 2));
            
            addMouseListener(new MouseAdapter() {
                // Clicks on filler cells are ignored, so only real days reach dayPicked.
                public void mouseClicked(MouseEvent e) {
                    if(! isFiller)
                        dayPicked(day);
                }
                // Hover highlight: yellow while the pointer is over a day, back to white on exit.
                public void mouseEntered(MouseEvent e) {
                    if(! isFiller)
                        setBackground(activeColor);
                }
                public void mouseExited(MouseEvent e) {
                    if(! isFiller)
                        setBackground(inactiveColor);
                }
            });
        }
        
        public void setDay(int i) {
            day = i;
            // Any value below 1, such as the -1 used throughout, marks the cell as a filler.
            if(i < 1) {
                isFiller = true;
                setText(bogusText);
                setBackground(Color.gray);
            }
            else {
                isFiller = false;
                setText(String.valueOf(i));
                setBackground(inactiveColor);
            }
        }
        
        public String toString() {
            return "CalendarCell: " + day + (isFiller ? " (filler)" : "");
        }
    }
    
    /**
     * Month and year navigation row; it keeps its own month and year, which headerChanged copies
     * into the calendar.
     */
    class CalendarHeader extends JPanel {
        private JLabel yearLabel = new JLabel();
        /**
         * The combo's index must line up with GregorianCalendar's zero-based months, since set
         * selects by month index and comboListener reads the index back as the month.
         */
        private JComboBox monthCombo = new JComboBox(TBUtils.getMonths());
        
        private BorderButton yearDownButton = new BorderButton("<");
        private BorderButton yearUpButton = new BorderButton(">");
        private BorderButton monthDownButton = new BorderButton("<");
        private BorderButton monthUpButton = new BorderButton(">");
        
        private int year, month;
        
        public CalendarHeader() {
            super();
            initComponents();
        }
        
        private void initComponents() {
            Font font = new Font("Dialog", Font.PLAIN, 10);
            Font arrowFont = new Font("Dialog", Font.PLAIN, 9);
            
            yearLabel.setFont(font);
            monthCombo.setFont(font);
            
            yearDownButton.setFont(arrowFont);
            yearUpButton.setFont(arrowFont);
            monthDownButton.setFont(arrowFont);
            monthUpButton.setFont(arrowFont);
            
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            add(Box.createHorizontalGlue());
            add(monthDownButton);
            add(monthCombo);
            add(monthUpButton);
            add(Box.createHorizontalStrut(1));
            add(yearDownButton);
            add(yearLabel);
            add(yearUpButton);
            add(Box.createHorizontalGlue());
            
            // The year arrows change only the year and keep the month.
            yearDownButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int y = year;
                    y--;
                    set(month, y);
                    headerChanged();
                }
            });
            
            yearUpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int y = year;
                    y++;
                    set(month, y);
                    headerChanged();
                }
            });
            
            // comboListener is a field initializer, which has already run by the time this
            // constructor body calls initComponents.
            monthCombo.addItemListener(comboListener);
            
            monthDownButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int m = month;
                    int y = year;
                    
                    // Months wrap: going down from January (0) gives December (11) of the previous
                    // year.
                    if(m != 0 )
                        m--;
                    else {
                        m = 11;
                        y--;
                    }
                    
                    set(m, y);
                    headerChanged();
                }
            });
            
            monthUpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int m = month;
                    int y = year;
                    
                    // Going up from December (11) gives January (0) of the next year.
                    if(m != 11)
                        m++;
                    else {
                        m = 0;
                        y++;
                    }
                    
                    set(m, y);
                    headerChanged();
                }
            });
        }
        
        public void set(int month, int year) {
            // The listener is detached while the index is set in code, so the change does not run
            // comboListener and an extra headerChanged before the year field below is updated.
            monthCombo.removeItemListener(comboListener);
            monthCombo.setSelectedIndex(month);
            this.month = month;
            
            yearLabel.setText(String.valueOf(year));
            this.year = year;
            
            monthCombo.addItemListener(comboListener);
        }
        
        public int getMonth() {
            return month;
        }
        
        public int getYear() {
            return year;
        }
        
        /**
         * Handles a user's choice in the combo: only the month changes, the year stays, and the
         * grid reloads.
         */
        ItemListener comboListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                month = monthCombo.getSelectedIndex();
                headerChanged();
            }
        };
    }
}
