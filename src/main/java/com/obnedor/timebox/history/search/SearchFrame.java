/*
 * Builds a window for choosing criteria to search recorded days. The criteria are a note phrase
 * with a case option, project and task check boxes each with an any/all choice, and a from/to week
 * range taken from the subdirectories of the current data directory. The constructor builds every
 * control and then registers for filesystem change events, which rebuild both week lists. The
 * Search button, or save through the Saveable interface, disables both buttons and passes the
 * selections, flags, week labels and phrase to a SearchCompiler thread, along with the owning
 * TimeFileFrame and this frame. The Cancel button, window closing and the Cancelable path all go
 * through closeMe.
 */
package com.obnedor.timebox.history.search;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FilesystemChangeListener;
import com.obnedor.filesystem.FilesystemChangeNotifier;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.guicomponents.RowLayout;
import com.obnedor.timebox.guicomponents.WindowUtils;
import com.obnedor.timebox.history.TimeFileFrame;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Implements three callbacks: a filesystem change refreshes the week combos, cancel closes the
 * frame, and save runs a search, which is allowed only while the Search button is enabled.
 */
public class SearchFrame extends JFrame implements FilesystemChangeListener, WindowUtils.Cancelable, WindowUtils.Saveable {

    /**
     * Set true when the data directory could be listed at construction, even if it held no week
     * directories.
     */
    private boolean haveWeeks = false;
    /**
     * Boxes and types are added in the same step, so index i here matches index i in
     * activityTypeList, and doSearch depends on that pairing; taskButtonList and taskList pair up
     * the same way.
     */
    private ArrayList activityButtonList = new ArrayList();  // A list of check boxes for the project selection
    private ArrayList activityTypeList = new ArrayList();    // A list of the type of activity for each of the check boxes
    private ArrayList taskButtonList = new ArrayList();  // A list of check boxes for the task selection
    private ArrayList taskList = new ArrayList();    // A list of the task for each of the check boxes
    
    private JButton cancelButton = new JButton("    Cancel    ");
    private JButton searchButton = new JButton("    Search    ");
    private JPanel cancelPanel = new JPanel();
    private JPanel searchPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();

    private JPanel phrasePanel = new JPanel();
    private JLabel phraseLabel = new JLabel("Notes include the word or phrase: ");
    private JTextField phraseText = new JTextField(30);
    private JCheckBox phraseCaseCheckbox = new JCheckBox("Case Sensitive");

    private JPanel includePanel = new JPanel();

    private JPanel includeProjectsInnerPanel = new JPanel();
    private JScrollPane includeProjectsScrollPane = new JScrollPane(includeProjectsInnerPanel);
    /**
     * Index 0 means any and index 1 means all, because doSearch passes selectedIndex == 1 as the
     * all flag; reordering these strings would flip the search meaning.
     */
    private final String[] clientConjunctions = {"Include any selected projects:", "Include all selected projects:"};
    private JComboBox includeProjectsList = new JComboBox(clientConjunctions);

    private JPanel includeTasksInnerPanel = new JPanel();
    private JScrollPane includeTasksScrollPane = new JScrollPane(includeTasksInnerPanel);
    private final String[] taskConjunctions = {"Include any selected tasks:", "Include all selected tasks:"};
    private JComboBox includeTasksList = new JComboBox(taskConjunctions);

    private JPanel dateRangePanel = new JPanel();
    /**
     * Null until initComponents gives each one either the week labels or an empty model.
     */
    private JComboBox dateFromCombo;
    private JComboBox dateToCombo;

    private JPanel contentPanel = new JPanel();
    /**
     * First check box added to each list, or null when none was added; showSelf reads its height
     * for the scroll step.
     */
    private JComponent projectComponentForHeight;
    private JComponent taskComponentForHeight;
    

    private TimeFileFrame timeFileFrame;

    public SearchFrame(TimeFileFrame tff) {
        timeFileFrame = tff;

        initComponents();
        setTitle("Search for Days");
        setLocationRelativeTo(tff);
        pack();
        setResizable(false);
        setIconImage(ImageCan.searchImage);
        // Registered only after initComponents has created the date combos, so a change event
        // always finds them set; closeMe removes the registration.
        FilesystemChangeNotifier.addFilesystemChangeListener(this);
        WindowUtils.addCloseListeners(this);
    }

    private void initComponents() {
        phrasePanel.setLayout(new RowLayout(4, true));
        phrasePanel.setBorder(WindowUtils.makeFancyBorder("Notes"));
        TBUtils.makeStandardLabelConform(phraseLabel);
        TBUtils.makeStandardTextConform(phraseText);
        TBUtils.makeStandardLabelConform(phraseCaseCheckbox);
        TBUtils.makeStandardButtonConform(cancelButton);
        TBUtils.makeStandardButtonConform(searchButton);
        phrasePanel.add(phraseLabel);
        phrasePanel.add(phraseText);
        phrasePanel.add(phraseCaseCheckbox);

        // Every active type except the one keyed Off-clock gets a check box that starts checked,
        // so by default all projects are included.
        Project[] typeNames = ActivityManager.getActiveTypes();
        includeProjectsInnerPanel.setLayout(new GridLayout(typeNames.length-1, 1));
        JCheckBox newCheckBox;
        int len = typeNames.length;
        for (int i = 0; i < len; i++) {
            if (!(typeNames[i].getKey()).equals("Off-clock")) {
                newCheckBox = new JCheckBox(typeNames[i].getNickName(), true);
                TBUtils.makeStandardLabelConform(newCheckBox);
                includeProjectsInnerPanel.add(newCheckBox);
                activityButtonList.add(newCheckBox);
                activityTypeList.add(typeNames[i]);
                if (projectComponentForHeight == null)
                    projectComponentForHeight = newCheckBox;
            }
        }

        // All active tasks get a checked box; unlike projects, none is skipped.
        Task[] tasks = ActivityManager.getActiveTasks();
        len = tasks.length;
        includeTasksInnerPanel.setLayout(new GridLayout(len, 1));
        for (int i = 0; i < len; i++) {
            newCheckBox = new JCheckBox(tasks[i].getNickName(), true);
            TBUtils.makeStandardLabelConform(newCheckBox);
            includeTasksInnerPanel.add(newCheckBox);
            taskButtonList.add(newCheckBox);
            taskList.add(tasks[i]);
            if (taskComponentForHeight == null)
                taskComponentForHeight = newCheckBox;
        }

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        includePanel.setLayout(gbl);
        includePanel.setBorder(WindowUtils.makeFancyBorder("Projects & Tasks"));

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = .2;
        gbc.ipadx = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        TBUtils.makeSmallListConform(includeProjectsList);
        gbl.setConstraints(includeProjectsList, gbc);
        includePanel.add(includeProjectsList);

        gbc.gridx = 1;
        TBUtils.makeSmallListConform(includeTasksList);
        gbl.setConstraints(includeTasksList, gbc);
        includePanel.add(includeTasksList);

        gbc.gridx = 0;
        gbc.gridy = 1;
        // The second row holds the two scroll panes and reuses the fill and anchor set for the
        // first row, with a larger horizontal weight.
        gbc.weightx = .6;
        includeProjectsScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The fixed 150 by 70 preferred size keeps a long list from growing the window; the
        // vertical bar appears once the boxes are taller than the pane.
        includeProjectsScrollPane.setPreferredSize(new Dimension(150, 70));
        gbl.setConstraints(includeProjectsScrollPane, gbc);
        includePanel.add(includeProjectsScrollPane);

        gbc.gridx = 1;
        includeTasksScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        includeTasksScrollPane.setPreferredSize(new Dimension(150, 70));
        gbl.setConstraints(includeTasksScrollPane, gbc);
        includePanel.add(includeTasksScrollPane);

        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        dateRangePanel.setLayout(gbl);
        dateRangePanel.setBorder(WindowUtils.makeFancyBorder("Date Range"));
        
        // A null result means the data directory could not be listed, so empty combos are used and
        // haveWeeks stays false; each getAllWeeks call below rescans the directory.
        ArrayList allWeeks = getAllWeeks();
        if (allWeeks != null) {
            
            dateFromCombo = new JComboBox(getAllWeeks().toArray());
            dateToCombo = new JComboBox(getAllWeeks().toArray());
            haveWeeks = true;
            // A directory that can be listed but holds no weeks leaves both combos disabled;
            // filesystemChanged enables them once weeks appear.
            if (getAllWeeks().toArray().length == 0) {
                dateFromCombo.setEnabled(false);
                dateToCombo.setEnabled(false);
            }
        }
        else {
            dateFromCombo = new JComboBox();
            dateToCombo = new JComboBox();
        }
        
        TBUtils.makeStandardListConform(dateFromCombo);
        TBUtils.makeStandardListConform(dateToCombo);
        JLabel fromLabel = new JLabel(" From week:");
        TBUtils.makeStandardLabelConform(fromLabel);
        JLabel toLabel = new JLabel("  To week:");
        TBUtils.makeStandardLabelConform(toLabel);

        dateFromCombo.setEditable(false);
        dateToCombo.setEditable(false);
        // Defaults the range to everything listed: with three weeks, From stays on index 0 and To
        // moves to index 2, the first and last in sorted name order.
        if (dateToCombo.getItemCount() > 1)
            dateToCombo.setSelectedIndex(dateToCombo.getItemCount()-1);
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = .5;
        gbc.ipadx = 6;
        gbl.setConstraints(fromLabel, gbc);
        dateRangePanel.add(fromLabel);

        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1;
        gbl.setConstraints(dateFromCombo, gbc);
        dateRangePanel.add(dateFromCombo);

        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = .5;
        gbl.setConstraints(toLabel, gbc);
        dateRangePanel.add(toLabel);

        gbc.gridx = 3;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1;
        gbl.setConstraints(dateToCombo, gbc);
        dateRangePanel.add(dateToCombo);

        contentPanel.setLayout(new RowLayout(1, true));
        contentPanel.add(phrasePanel);
        contentPanel.add(includePanel);
        contentPanel.add(dateRangePanel);

        cancelButton.setMnemonic(KeyEvent.VK_C);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        searchButton.setMnemonic(KeyEvent.VK_S);
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });


        cancelPanel.add(cancelButton);
        searchPanel.add(searchButton);

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(cancelPanel);
        buttonPanel.add(searchPanel);

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        // Closing the window goes through closeMe instead of a default close action, so the
        // listener is removed and the frame is hidden, not disposed.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeMe();
            }
        });
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Sets each scroll pane's unit increment to the height of its first check box, read once the
     * frame is shown, so one arrow click moves one row; a list with no boxes keeps the default
     * step.
     */
    public void showSelf() {
        setVisible(true);
        if (projectComponentForHeight != null) {
            JScrollBar scrollBar = includeProjectsScrollPane.getVerticalScrollBar();
            scrollBar.setUnitIncrement(projectComponentForHeight.getHeight());
        }
        if (taskComponentForHeight != null) {
            JScrollBar scrollBar = includeTasksScrollPane.getVerticalScrollBar();
            scrollBar.setUnitIncrement(taskComponentForHeight.getHeight());
        }
    }

    /**
     * Rebuilds both week combos from a fresh directory scan; clearing them first keeps labels from
     * being duplicated, and items go in the sorted order getAllWeeks returns.
     */
    public void filesystemChanged() {
            dateFromCombo.removeAllItems();
            dateToCombo.removeAllItems();
            ArrayList weeks = getAllWeeks();
            // The data directory may be missing; treat that as no weeks
            Object[] dates = (weeks == null) ? new Object[0] : weeks.toArray();
            for (int i = 0; i < dates.length; i++) {
                dateFromCombo.addItem(dates[i]);
                dateToCombo.addItem(dates[i]);
            }
            if (dates.length > 0) {
                dateFromCombo.setEnabled(true);
                dateToCombo.setEnabled(true);
            }

            // Adding items leaves the first one selected, so the last week is selected again as
            // the To end.
            if (dateToCombo.getItemCount() > 1) {
                dateToCombo.setSelectedIndex(dateToCombo.getItemCount()-1);
            }
    }

    /**
     * Disabling the Search button also makes canSave return false, so the Saveable path cannot
     * start another search.
     */
    public void searchButtonActionPerformed(ActionEvent event) {
        cancelButton.setEnabled(false);
        searchButton.setEnabled(false);
        doSearch();
    }

    public void cancelButtonActionPerformed(ActionEvent event) {
        closeMe();
    }
    
    /**
     * Removes the listener before hiding, so a hidden frame gets no more directory refreshes; the
     * frame is hidden, not disposed.
     */
    public void closeMe() {
        FilesystemChangeNotifier.removeFilesystemChangeListener(this);
        setVisible(false);
    }

    /**
     * Needs at least one week in each combo; otherwise it reports that there is no data and
     * closes, with both buttons still disabled.
     */
    private void doSearch() {
        if (dateFromCombo.getItemCount() >= 1 && dateToCombo.getItemCount() >= 1) {
            ArrayList al = new ArrayList();
            int len = activityButtonList.size();
            // Keeps the Project at the same index as each checked box; if every box is unchecked,
            // an empty list is passed.
            for (int i = 0; i < len; i++) {
                JCheckBox thisBox = (JCheckBox)activityButtonList.get(i);
                if (thisBox != null && thisBox.isSelected())
                    al.add(activityTypeList.get(i));
            }
            ArrayList tal = new ArrayList();
            len = taskButtonList.size();
            for (int i = 0; i < len; i++) {
                JCheckBox thisBox = (JCheckBox)taskButtonList.get(i);
                if (thisBox != null && thisBox.isSelected())
                    tal.add(taskList.get(i));
            }

            // Runs the search on its own thread so the event thread is not held up. The any/all
            // flags are true when the second combo entry is chosen, and the week range is passed
            // as the displayed labels, which are present because each combo holds at least one
            // item.
            Thread sCompiler = new SearchCompiler(al, tal, includeProjectsList.getSelectedIndex()==1,
                                                  includeTasksList.getSelectedIndex()==1, dateFromCombo.getSelectedItem().toString(),
                                                  dateToCombo.getSelectedItem().toString(), phraseText.getText(), phraseCaseCheckbox.isSelected(),
                                                  timeFileFrame, this);
            sCompiler.start();
        }
        else {
            ExceptionManager.showException("There is no data on which to search.");
            closeMe();
        }
    }

    /**
     * Returns the names of the subdirectories of the current data directory, or an empty array
     * when that directory does not exist; File.list returns null if the path exists but is not a
     * directory or cannot be read.
     */
    public String[] getAllClients() {
        String[] empty = new String[0];

        File rootDir = new File(TimeWriter.getCurrentDataDir());
        if (!rootDir.exists()) {
            return empty;
        }

        String[] clientNames = rootDir.list(new FilenameFilter(){
                public boolean accept(File file, String name) {
                    if ((new File(file, name)).isDirectory()) return true;
                    return false;
                }
            }
        );
        return clientNames;
    }

    /**
     * Returns the subdirectories of the current data directory as week labels. The result is null
     * when File.list fails, as for a missing directory, and an empty list when there are no
     * subdirectories. Each name is converted by DayEntity.convertMonthIntToMonthAbbr, and a label
     * already present is skipped, so two directories that map to the same label give one entry.
     */
    public ArrayList getAllWeeks() {
        ArrayList listOfWeeks = new ArrayList(64);

        File currDir = new File(TimeWriter.getCurrentDataDir());

        String[] weekNames = currDir.list(new FilenameFilter(){
                public boolean accept(File file, String name) {
                    if ((new File(file, name)).isDirectory()) return true;
                    return false;
                }
            }
        );
        if (weekNames == null)
            return null;
        // The file system lists in any order; sorted, the default range runs from the first week
        // to the last.
        java.util.Arrays.sort(weekNames);

        for (int j = 0; j < weekNames.length; j++) {
            if (!listOfWeeks.contains(DayEntity.convertMonthIntToMonthAbbr(weekNames[j])))
                listOfWeeks.add(DayEntity.convertMonthIntToMonthAbbr(weekNames[j]));
        }

        return listOfWeeks;
    }
    //********************************
    //*****The Cancelable Methods*****
    //********************************

    public void cancel() {
        // Same effect as the Cancel button: unregister and hide.
        closeMe();
    }

    //****************************************
    //*****The Saveable Methods*****
    //****************************************

    public boolean canSave() {
        // True only until a search starts, since starting one disables the Search button.
        return searchButton.isEnabled();
    }

    /**
     * Same steps as the Search button: disable both buttons, then search.
     */
    public void save() {
        cancelButton.setEnabled(false);
        searchButton.setEnabled(false);
        doSearch();
    }
}
