/*
 * A Swing window that lists week folders at the top and shows a table of weekly totals below.
 * Picking a week asks the WeekManager to load it, and the manager later calls displayDays, which
 * fills the current table model. A combo box switches between project, task and default table
 * models, building a new table and reloading the selected week on each switch. Size, position,
 * divider location and combo choice are saved to QuickPrefs as they change and read back on
 * construction. A flag grid per week and table row lets each row's details window open only once
 * at a time.
 */
package com.obnedor.timebox.weekview;

import com.obnedor.timebox.FileInfo;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.entities.ActivityDescriptor;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.guicomponents.StatusBar;
import com.obnedor.timebox.guicomponents.WindowUtils;
import com.obnedor.timebox.prefs.QuickPrefs;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WeekViewFrame extends JFrame implements TableModelListener, WindowUtils.Cancelable {

    private WeekManager manager;
    static private WeekViewFrame wvfInstance;

    /**
     * Divider position applied whenever the table is replaced in setTableColumns, so a combo
     * switch moves the divider back here even after the constructor restored the saved location.
     */
    private static final int dividerLoc = 120;
    /**
     * The split pane divider is itself a component, so it reports componentMoved when dragged, and
     * each move stores the new location.
     */
    private ComponentListener dividerListener = new ComponentAdapter() {
        public void componentMoved(ComponentEvent e) {
            QuickPrefs.getInstance().setWeekViewFrameDividerLoc(centerPanel.getDividerLocation());

        }
    };

    /**
     * Stays null until setDirectoryList receives a non-null array; showDetails and the show-week
     * accessors index it directly.
     */
    private boolean weekDetailsOpen[][];
    private JSplitPane centerPanel;
    private JPanel bottomPanel;
    private JList weekList;
    private JTable wholeWeekTable;

    private JPanel wholeWeekPanel;
    private JScrollPane jScrollPane1;
    private JScrollPane listScrollPane;
    private JComboBox projectTaskCombo;
    private JButton showDetailsButton;

    private DefaultListModel listModel;
    private WeekAbstractTableModel tableModel;

    private StatusBar statusBar;

    public WeekViewFrame(WeekManager wm) {
        super();
        // The manager is assigned only after initComponents, which already calls
        // listSelectionChanged. This works because the list is empty then, so that method returns
        // before it uses the manager.
        initComponents();
        manager = wm;

        setIconImage(ImageCan.weekImage);

        setSize(QuickPrefs.getInstance().getWeekViewFrameSize());
        setLocation(QuickPrefs.getInstance().getWeekViewFrameLocation());
        setResizable(true);
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                QuickPrefs.getInstance().setWeekViewFrameSize(getSize());
            }

            public void componentMoved(ComponentEvent e) {
                QuickPrefs.getInstance().setWeekViewFrameLocation(getLocation());
            }
        });

        // Replaces the fixed divider location set in initComponents with the saved one.
        centerPanel.setDividerLocation(QuickPrefs.getInstance().getWeekViewFrameDividerLoc());
        // The cast requires the look and feel to give the split pane a BasicSplitPaneUI; any other
        // UI class throws ClassCastException here.
        BasicSplitPaneDivider divider = ((BasicSplitPaneUI) centerPanel.getUI()).getDivider();
        divider.addComponentListener(dividerListener);

        setTitle("Weekly Summaries");

        WindowUtils.addCloseListeners(this);
    }

    private void initComponents() {
        listModel = new DefaultListModel();

        centerPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        weekList = new JList(listModel);
        weekList.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        TBUtils.makeStandardListConform(weekList);
        weekList.setVisibleRowCount(4);

        listScrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        listScrollPane.setViewportView(weekList);


        jScrollPane1 = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // Builds the default model and table so the bottom pane has content before the combo
        // exists. statusBar is still null at this point, hence the null check in setTableColumns.
        setTableColumns(2);

        getContentPane().setLayout(new BorderLayout());

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm();
            }
        });

        weekList.addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent evt) {
                        // A plain selection change passes false; only a model switch forces a
                        // reload.
                        listSelectionChanged(false);
                    }
                });

        centerPanel.setTopComponent(listScrollPane);
        centerPanel.setDividerLocation(dividerLoc);
        centerPanel.setDividerSize(4);


        JLabel instructions = new JLabel("View the week containing Monday:");
        TBUtils.makeStandardLabelConform(instructions);
        JPanel instructionsPanel = new JPanel();
        instructionsPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        instructionsPanel.add(instructions);
        getContentPane().add(instructionsPanel, BorderLayout.NORTH);
        

        getContentPane().add(centerPanel, BorderLayout.CENTER);

        bottomPanel = new JPanel();
        bottomPanel.setLayout(new GridLayout(1, 3));

        statusBar = new StatusBar(ImageCan.miniFont);
        bottomPanel.add(statusBar);

        projectTaskCombo = new JComboBox(ActivityDescriptor.descriptorLabelsPlural);
        int idx = QuickPrefs.getInstance().getWeekViewProjectTaskIndex();
        // The index is set before the item listener is added, so restoring it fires nothing and
        // does not write the preference back.
        projectTaskCombo.setSelectedIndex(idx);
        // Replaces the model from the earlier setup call when the saved index is 0 or 1; any other
        // index returns early at the instanceof check.
        setTableColumns(idx);
        projectTaskCombo.addItemListener(new ItemListener() {
            // The combo reports both a deselect and a select event per change. The second call
            // finds the model already of the chosen type and returns without rebuilding.
            public void itemStateChanged(ItemEvent e) {
                setTableColumns(projectTaskCombo.getSelectedIndex());
                QuickPrefs.getInstance().setWeekViewProjectTaskIndex(projectTaskCombo.getSelectedIndex());
            }
        });
        TBUtils.makeSmallListConform(projectTaskCombo);
        bottomPanel.add(projectTaskCombo);

        showDetailsButton = new JButton("show details...");
        showDetailsButton.setMnemonic(KeyEvent.VK_S);
        TBUtils.makeSmallButtonConform(showDetailsButton);
        showDetailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDetails();
            }
        });
        bottomPanel.add(showDetailsButton);

        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    }

    private void listSelectionChanged(boolean force) {
        FileInfo fi = (FileInfo) weekList.getSelectedValue();
        if (fi != null) {
            repaint();
            // force is true when the table model was just replaced, so the week is loaded again
            // into the new, empty model.
            manager.setChoosenWeek(fi.getPath(), force);
            // The table is refilled, so any earlier row selection no longer enables the details
            // button.
            canShowSelectedDetails(false);
        }
    }

    private void canShowSelectedDetails(boolean enabled) {
        showDetailsButton.setEnabled(enabled);
    }

    private void createWholeWeekTable() {
        wholeWeekTable = new JTable();
        wholeWeekTable.setRowSelectionAllowed(true);
        TBUtils.makeStandardLabelConform(wholeWeekTable);

        // Reads the table from the viewport rather than the field, so it always acts on the table
        // currently shown.
        MouseListener detailsListener = new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                JTable table = (JTable) jScrollPane1.getViewport().getView();
                int selRow = table.getSelectedRow();
                // The last row never enables the button, matching showDetails, which ignores it.
                // With 5 rows, only rows 0 to 3 enable it.
                canShowSelectedDetails(selRow > -1 && selRow < table.getRowCount() - 1);
                if (e.getClickCount() >= 2) showDetails();
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                JTable table = (JTable) jScrollPane1.getViewport().getView();
                int selRow = table.getSelectedRow();
                canShowSelectedDetails(selRow > -1 && selRow < table.getRowCount() - 1);
            }

            public void mouseReleased(MouseEvent e) {
            }
        };
        wholeWeekTable.addMouseListener(detailsListener);

        // Column widths set by adjustTableSize hold, and overflow scrolls horizontally instead of
        // squeezing columns.
        wholeWeekTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        TBUtils.makeStandardHeaderLabelConform(wholeWeekTable.getTableHeader());
    }

    public void refreshTableColumns() {
        setTableColumns(projectTaskCombo.getSelectedIndex());
    }

    /**
     * Type 0 selects the project model and 1 the task model. Any other index, such as the 2 used
     * during setup, falls through to WeekTableModel. A new table is built on every call that
     * switches the type.
     */
    public void setTableColumns(int type) {
        // Kept so its listener can be detached once the new model is in place.
        WeekAbstractTableModel oldModel = tableModel;

        switch (type) {
            case 0:
                // Choosing the type already shown returns at once: no new table and no reload.
                if (tableModel instanceof WeekTableModelProject) return;
                tableModel = new WeekTableModelProject();
                break;
            case 1:
                if (tableModel instanceof WeekTableModelTask) return;
                tableModel = new WeekTableModelTask();
                break;
            default:
                if (tableModel instanceof WeekTableModel) return;
                tableModel = new WeekTableModel();
                break;
        }
        // Detaching stops the discarded model's change events from repainting the new table.
        if (oldModel != null) oldModel.removeTableModelListener(this);
        createWholeWeekTable();
        wholeWeekTable.setModel(tableModel);
        tableModel.addTableModelListener(this);
        jScrollPane1.setViewportView(wholeWeekTable);
        centerPanel.setBottomComponent(jScrollPane1);
        centerPanel.setDividerLocation(dividerLoc);

        wholeWeekTable.repaint();

        if (statusBar != null) statusBar.clearStatusText();

        // Forces a reload of the selected week, since the new model holds no days yet.
        listSelectionChanged(true);
    }

    private void showDetails() {
        JTable table = (JTable) jScrollPane1.getViewport().getView();
        int selRow = table.getSelectedRow();
        if (selRow == -1) return;
        if (selRow == (table.getRowCount() - 1)) return;

        int selWeek = weekList.getSelectedIndex();
        if (selWeek == -1) return;

        // Grows a week's flag row when the table has more rows than flags. For example, 7 flags
        // and selected row 9 give an array of length 10. A zero-length row is never grown and
        // blocks details.
        if (selRow >= weekDetailsOpen[selWeek].length && weekDetailsOpen[selWeek].length > 0)
            weekDetailsOpen[selWeek] = Arrays.copyOf(weekDetailsOpen[selWeek], selRow + 1);
        // A row whose details window is already marked open is not opened again.
        if (weekDetailsOpen[selWeek].length == 0 || weekDetailsOpen[selWeek][selRow]) return;

        // The title comes from column 0. The second string is read at column index
        // getColumnCount(), one past the last displayed column, so the model must answer that
        // index.
        DetailsViewer nv = new DetailsViewer(this, selWeek, selRow, (String) tableModel.getValueAt(selRow, 0),
                (String) tableModel.getValueAt(selRow, tableModel.getColumnCount()));
        nv.setLocationRelativeTo(this);
        nv.setVisible(true);

        // The flag stays set until removeShowWeek clears it for this week and row.
        addShowWeek(selWeek, selRow);
    }

    /**
     * Used both by the window-closing listener and by cancel; the manager is told before the frame
     * is disposed.
     */
    void exitForm() {
        setVisible(false);
        manager.frameClosed();
        dispose();
    }

    public void readyToShow() {
        setCursor(Cursor.getDefaultCursor());
        statusBar.clearStatusText();
        canShowSelectedDetails(false);
    }

    public void setDirectoryList(String[] dirs) {

        // The list is cleared even for a null array, which leaves weekDetailsOpen unchanged.
        listModel.clear();
        if (dirs == null) return;

        // Seven flags per week to start, grown as needed, indexed by table row, in the same order
        // as the list entries.
        // Reloading the list resets all flags. A null array only clears the list and keeps the old
        // flags.
        weekDetailsOpen = new boolean[dirs.length][7];

        for (int i = 0; i < dirs.length; i++) {
            listModel.addElement(new FileInfo(dirs[i]));
            weekDetailsOpen[i][0] = false;
            weekDetailsOpen[i][1] = false;
            weekDetailsOpen[i][2] = false;
            weekDetailsOpen[i][3] = false;
            weekDetailsOpen[i][4] = false;
            weekDetailsOpen[i][5] = false;
            weekDetailsOpen[i][6] = false;
        }
    }

    public void addShowWeek(int selWeek, int selRow) {
        // Unlike showDetails, this does not grow the flag row; a row past its end throws
        // ArrayIndexOutOfBoundsException.
        weekDetailsOpen[selWeek][selRow] = true;
    }

    public void removeShowWeek(int selWeek, int selRow) {
        weekDetailsOpen[selWeek][selRow] = false;
    }

    public boolean weekIsShowing(int week, int row) {
        // Throws the same exception for a week or row outside the current grid, or
        // NullPointerException before any list was loaded.
        return weekDetailsOpen[week][row];

    }

    public void displayDays(DayEntity[] days) {
        // Called once the manager has loaded the week requested through listSelectionChanged; the
        // status text uses the selected list entry.
        tableModel.setDayEntities(days);
        setStatusText("Loaded week of " + weekList.getSelectedValue());
        setCursor(Cursor.getDefaultCursor());
        JTable table = (JTable) jScrollPane1.getViewport().getView();
        // Column widths are adjusted after the data arrives, because the model can change its
        // columns when given new days.
        adjustTableSize(table);
        repaint();
    }

    /**
     * Estimates each header at 7 pixels per character and widens a column only when that estimate
     * exceeds its width. A 9-character header gives 63 pixels, so a 50-pixel column is set to 63.
     * The first column is instead set to 66 pixels (8 * 8 + 2).
     */
    private void adjustTableSize(JTable table) {
        table.setAutoResizeMode(table.AUTO_RESIZE_OFF);
        final int charWidth = 7;
        int colLen = table.getColumnCount();
        for (int i = 0; i < colLen; i++) {
            TableColumnModel model = table.getColumnModel();
            TableColumn thisCol = model.getColumn(i);
            int colSize = thisCol.getWidth();
            String colVal = thisCol.getHeaderValue().toString();
            int valLen = colVal.length() * charWidth;
            if (valLen > colSize) {
                if (i == 0)         // Names column
                    thisCol.setPreferredWidth(8 * 8 + 2);
                else
                    thisCol.setPreferredWidth(valLen);
            }
            thisCol.setResizable(true);
        }
    }

    public void setStatusText(String text) {
        statusBar.setStatusText(text);
    }

    public void tableChanged(TableModelEvent e) {
        // Any model change simply repaints the current table; columns are not resized here.
        wholeWeekTable.repaint();
    }

    public void cancel() {
        // Closes the window the same way as the close button, as required by
        // WindowUtils.Cancelable.
        exitForm();
    }
}
