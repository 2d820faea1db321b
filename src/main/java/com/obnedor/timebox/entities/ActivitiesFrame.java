/*
 * Dialog for editing the project and task lists held in a PrefsContainer. setValues copies the
 * container's arrays into two working lists by calling clone() on each entry. Each add, delete,
 * sort, move or outside list change edits one list and then rebuilds that side's rows through
 * setTypes or setTasks and createButton. Each row has a checkbox for the active flag plus delete,
 * edit, up and down controls, which are greyed out for locked descriptors. OK writes both lists
 * back as arrays, saves through the PrefsManager and disposes the dialog; cancel disposes it
 * without writing the lists back.
 */
package com.obnedor.timebox.entities;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.sort.ActivityDescriptorSort;
import com.obnedor.timebox.entities.sort.AlphabeticalSort;
import com.obnedor.timebox.guicomponents.MiniEditable;
import com.obnedor.timebox.guicomponents.MiniEditor;
import com.obnedor.timebox.guicomponents.MiniEditorManager;
import com.obnedor.timebox.guicomponents.RowLayout;
import com.obnedor.timebox.guicomponents.WindowUtils;
import com.obnedor.timebox.prefs.PrefsContainer;
import com.obnedor.timebox.prefs.PrefsManager;
import com.obnedor.timebox.prefs.QuickPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Registers as an ActivityListener in the constructor and unregisters on OK or cancel, so outside
 * changes to the project or task lists rebuild the rows only while it is open.
 */
public class ActivitiesFrame extends JDialog implements DescriptorManager, ActivityListener, WindowUtils.Cancelable, WindowUtils.Saveable {
  
  /**
   * Receives notifyPrefsHaveChanged, savePrefs and cancelFrame when the dialog closes; setManager
   * can replace it.
   */
  private PrefsManager manager;
  /**
   * Source of the lists in setValues and target of the arrays written in doOk; while it is null,
   * setValues leaves the lists empty.
   */
  private PrefsContainer prefsContainer;
  private String helpString;

  private Frame parent;
  /**
   * Working lists edited by the dialog; their order is the order shown and the order doOk writes
   * back. The listener callbacks replace them with new ArrayLists.
   */
  private List projectList = new ArrayList();
  private List taskList = new ArrayList();
  /**
   * Alternating row backgrounds handed out by getRowColor.
   */
  private Color[] rowColors = { Color.white, ImageCan.rowDelineateColor };
  /**
   * Rows coloured so far on each side; these counts are never reset, so after three projects are
   * drawn the count is 3 and the next rebuild starts with rowColors[1].
   */
  private int projectRowColorCount = 0;
  private int taskRowColorCount = 0;

  /**
   * Last row built by createButton; setVisible uses its height as the project scroller's scroll
   * step.
   */
  private JPanel panelForHeight;

  protected ActivityDescriptorSort alphaSort = new AlphabeticalSort();
  

  /** Creates new form ActivitiesFrame */
    public ActivitiesFrame(Frame parent, boolean modal, PrefsManager pm, PrefsContainer pc) {
        // setValues must run before initComponents so the rows built there show the loaded lists;
        // the buttons it enables already exist because field initialisers run before the rest of
        // the constructor body. Size and location come from QuickPrefs and are written back on
        // every resize or move.
        super(parent, modal);
        manager = pm;
        prefsContainer = pc;
        this.parent = parent;
        setValues();
        initComponents();
        setModal(modal);
        checkForReadiness();
        setResizable(true);
        setSize(QuickPrefs.getInstance().getActivitiesFrameSize());
        setLocation(QuickPrefs.getInstance().getActivitiesFrameLocation());
        addComponentListener(new ComponentAdapter() {
          public void componentResized(ComponentEvent e) {
            QuickPrefs.getInstance().setActivitiesFrameSize(getSize());
          }
          public void componentMoved(ComponentEvent e) {
            QuickPrefs.getInstance().setActivitiesFrameLocation(getLocation());
          }
        });
        WindowUtils.addCloseListeners(this);
        ActivityManager.addActivityListener(this);
    }

    public void setManager(PrefsManager pm) {
      manager = pm;
    }

    public void setPrefsContainer(PrefsContainer pc) {
      prefsContainer = pc;
    }

    /**
     * Reloads both lists from the container, so the dialog edits the objects returned by clone()
     * and not the container's arrays until doOk. Cancel is enabled only when the container reports
     * isExisting. It does not rebuild the row panels.
     */
    public void setValues() {
      if (prefsContainer == null) {
        return;
      }
      setIsOkayToCancel(prefsContainer.isExisting());
      Project[] ats = prefsContainer.getActivityTypes();
      int len = ats.length;
      projectList.clear();
      for (int i = 0; i < len; i++) {
        projectList.add((Project)ats[i].clone());
      }
      Task[] ts = prefsContainer.getTasks();
      len = ts.length;
      taskList.clear();
      for (int i = 0; i < len; i++) {
        taskList.add((Task)ts[i].clone());
      }
      
      checkForReadiness();
    }

  /**
   * Dispatches on getType: type 0 is cast to Project and type 1 to Task; any other value is
   * ignored.
   */
  public void addDescriptor(ActivityDescriptor d) {
    switch ( d.getType() ) {
      case 0:
        addActivityType((Project)d);
        break;
      case 1:
        addTask((Task)d);
        break;
    }
  }

    /**
     * Appends to the end of the project list, then clears and rebuilds every project row and
     * re-checks readiness, because the new project may be the first one.
     */
    public void addActivityType(Project at) {
      projectList.add(at);
      projectPanel.removeAll();
      setTypes();
      projectScroller.setViewportView(projectPanel);
      checkForReadiness();
    }

    /**
     * Same steps as addActivityType, for the task side.
     */
    public void addTask(Task t) {
      taskList.add(t);
      taskPanel.removeAll();
      setTasks();
      taskScroller.setViewportView(taskPanel);
      checkForReadiness();
    }

  /**
   * Descriptors of any other type are left alone.
   */
  private void removeActivityDescriptor(ActivityDescriptor ad) {
    if (ad.getType() == ActivityDescriptor.PROJECT) {
      removeActivityType((Project)ad);
    } else if (ad.getType() == ActivityDescriptor.TASK) {
      removeTask((Task)ad);
    }
  }

    /**
     * The project must be in the list: if indexOf, which matches with equals, returned -1,
     * remove(int) would throw.
     */
    private synchronized void removeActivityType(Project at) {
      projectList.remove(projectList.indexOf(at));
      projectPanel.removeAll();
      setTypes();
      projectScroller.setViewportView(projectPanel);
      checkForReadiness();
    }

    private synchronized void removeTask(Task t) {
      taskList.remove(taskList.indexOf(t));
      taskPanel.removeAll();
      setTasks();
      taskScroller.setViewportView(taskPanel);
      checkForReadiness();
    }

    /**
     * OK depends only on there being at least one project; an empty task list does not disable it.
     */
    public void checkForReadiness() {
      if (projectList.size() < 1) {
        setIsOkayToExit(false);
        return;
      }

      setIsOkayToExit(true);
      return;
    }

    /**
     * Sets the default button again on each call so that Enter stays bound to OK.
     */
    public void setIsOkayToExit(boolean b) {
      okButton.setEnabled(b);
      getRootPane().setDefaultButton(okButton);
    }

    /**
     * Reflects prefsContainer.isExisting(); canSave reports the same state.
     */
    public void setIsOkayToCancel(boolean b) {
      cancelButton.setEnabled(b);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds two halves in a 1x2 GridLayout, projects on the left and tasks on the right, each
        // with a scroller of rows and a bottom strip holding an Abc sort button and a new button.
        // DO_NOTHING_ON_CLOSE leaves window closing to the listeners that
        // WindowUtils.addCloseListeners attaches in the constructor.
        setTitle("Projects and Tasks");
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JPanel mainContentPanel = new JPanel();
        mainContentPanel.setLayout(new java.awt.GridLayout(1, 2));


        JPanel activityTypeSuperPanel = new JPanel();
        activityTypeSuperPanel.setLayout(new BorderLayout());
        activityTypeSuperPanel.setBorder(WindowUtils.makeFancyBorder("Projects"));

        // Builds the rows from projectList, which setValues has already filled.
        setTypes();
        projectScroller.setViewportView(projectPanel);
        projectScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        projectScroller.setPreferredSize(new Dimension(250, 150));
        activityTypeSuperPanel.add(projectScroller, BorderLayout.CENTER);

        alphaSortProjectButton.setFont(ImageCan.miniFont);
        alphaSortProjectButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            sortProjects( alphaSort );
          }
        });
        // Look-and-feel hint; a look-and-feel that doesn't read this property ignores it.
        alphaSortProjectButton.putClientProperty("JButton.buttonType", "gradient");
        newProjectPanel.add(alphaSortProjectButton);
        newProjectButton.setFont(ImageCan.miniFont);
        newProjectButton.setMnemonic('P');
        newProjectButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            makeNewActivityType();
          }
        });
        newProjectButton.putClientProperty("JButton.buttonType", "gradient");
        newProjectPanel.add(newProjectButton);
        newProjectPanel.setOpaque(false);

        activityTypeSuperPanel.add(newProjectPanel, BorderLayout.SOUTH);
        mainContentPanel.add(activityTypeSuperPanel);

        // okay, and here is the second Super Panel...
        JPanel taskSuperPanel = new JPanel();
        taskSuperPanel.setLayout(new BorderLayout());
        taskSuperPanel.setBorder(WindowUtils.makeFancyBorder("Tasks"));

        // Task rows are built the same way, from taskList.
        setTasks();
        taskScroller.setViewportView(taskPanel);
        taskScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        taskScroller.setPreferredSize(new Dimension(250, 150));
        taskSuperPanel.add(taskScroller, BorderLayout.CENTER);
        alphaSortTaskButton.setFont(ImageCan.miniFont);
        alphaSortTaskButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            sortTasks( alphaSort );
          }
        });
        alphaSortTaskButton.putClientProperty("JButton.buttonType", "gradient");
        newTaskPanel.add(alphaSortTaskButton);
        newTaskButton.setFont(ImageCan.miniFont);
        newTaskButton.setMnemonic('T');
        newTaskButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            makeNewTask();
          }
        });
        newTaskButton.putClientProperty("JButton.buttonType", "gradient");
        newTaskPanel.add(newTaskButton);
        newTaskPanel.setOpaque(false);


        taskSuperPanel.add(newTaskPanel, BorderLayout.SOUTH);
        mainContentPanel.add(taskSuperPanel);



        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));



        TBUtils.makeStandardButtonConform(cancelButton);
        TBUtils.makeStandardButtonConform(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            cancelButtonActionPerformed(evt);
          }
        });

        buttonsPanel.add(cancelButton);

        okButton.setText("   OK   ");
        okButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            doOk();
          }
        });
        buttonsPanel.add(okButton);

        // The OK and Cancel strip goes at the bottom, below both halves.
        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        getContentPane().add(mainContentPanel, BorderLayout.CENTER);
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Adds one row per project to projectPanel in list order. Callers first clear the panel with
     * removeAll, because add appends after any rows already there.
     */
    public void setTypes() {
      projectPanel.setLayout(new RowLayout( 0, true ));
      int len = projectList.size();
      for (int i = 0; i < len; i++) {
        Project actType = (Project)projectList.get(i);
        createButton(projectPanel, actType);
      }
    }

    public void setTasks() {
      taskPanel.setLayout(new RowLayout( 0, true ));
      int len = taskList.size();
      for (int i = 0; i < len; i++) {
        Task t = (Task)taskList.get(i);
        createButton(taskPanel, t);
      }
    }

    /**
     * Builds one row: the checkbox on the left and a strip of delete, edit, up and down labels on
     * the right. The listeners capture ad, so each control acts on that descriptor object in the
     * working list.
     */
    private void createButton(JPanel jp, ActivityDescriptor ad) {
      JPanel buttonRowPanel = new JPanel();
      // Every row shares one GridBagLayout; setConstraints stores a copy of c, so changing c's
      // fields for the next component leaves earlier ones unchanged.
      buttonRowPanel.setLayout(gridbag);
      buttonRowPanel.setBackground(getRowColor(ad));
      final JCheckBox thisBox = new JCheckBox(ad.getKey(), ad.isActive());
      if (ad.isLocked()) {
        thisBox.setEnabled(false);
      }
      thisBox.setFont(ImageCan.standardFont);
      thisBox.setOpaque(false);
      thisBox.setForeground(ImageCan.darkGreyColor);
      // The listener checks isLocked again because the box is disabled only once, when the row is
      // created.
      thisBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (!ad.isLocked()) {
            ad.setActive(thisBox.isSelected());
          }
        }
      });
      c.weightx = 0.7;
      c.insets = new Insets(0, 2, 0, 0);
      c.anchor = GridBagConstraints.WEST;
      gridbag.setConstraints(thisBox, c);
      buttonRowPanel.add(thisBox);

      EmptyBorder deleteEmptyBorder = new EmptyBorder(2, 2, 2, 2);
      EtchedBorder deleteEtchedBorder = new EtchedBorder(EtchedBorder.LOWERED);
      final JLabel deleteLabel = new JLabel(" delete ");
      deleteLabel.setBorder(deleteEmptyBorder);
      deleteLabel.setFont(ImageCan.miniFont);

      // A locked descriptor gets a grey delete label with no listener, so it cannot be deleted
      // from this dialog.
      if (ad.isLocked()) {
        deleteLabel.setForeground(ImageCan.lightGreyColor);
      } else {
        deleteLabel.setForeground(Color.red);
        deleteLabel.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            deleteActivityDescriptor(ad);
          }
          public void mouseEntered(MouseEvent e) {
            deleteLabel.setBorder(deleteEtchedBorder);
          }
          public void mouseExited(MouseEvent e) {
            deleteLabel.setBorder(deleteEmptyBorder);
          }
        });
      }

      EmptyBorder emptyBorder = new EmptyBorder(2, 2, 2, 2);
      EtchedBorder etchedBorder = new EtchedBorder(EtchedBorder.LOWERED);
      final JLabel editLabel = new JLabel("  edit...  ");
      editLabel.setBorder(emptyBorder);
      editLabel.setFont(ImageCan.miniFont);
      editLabel.setForeground(Color.red);
      // The edit label is active even for locked descriptors.
      editLabel.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          editActivityDescriptor(ad, e);
        }
        public void mouseEntered(MouseEvent e) {
          editLabel.setBorder(etchedBorder);
        }
        public void mouseExited(MouseEvent e) {
          editLabel.setBorder(emptyBorder);
        }
      });

      // an entry can't be moved past either end of its list or past a locked neighbour
      boolean noUp = false;
      boolean noDown = false;
      // Example: projects [A, B(locked), C]; for C at idx 2 there is no row below, so noDown is
      // true, and B above is locked, so noUp is true, which leaves both arrows grey.
      if (ad.getType() == ActivityDescriptor.PROJECT) {
        int idx = projectList.indexOf(ad);
        if (idx > 0) {
          ActivityDescriptor nextUp = (ActivityDescriptor)projectList.get(idx-1);
          noUp = nextUp != null && nextUp.isLocked();
        } else {
          noUp = true;
        }
        if (idx < projectList.size()-1) {
          ActivityDescriptor nextDown = (ActivityDescriptor)projectList.get(idx+1);
          noDown = nextDown != null && nextDown.isLocked();
        } else {
          noDown = true;
        }
      } else {
        int idx = taskList.indexOf(ad);
        if (idx > 0) {
          ActivityDescriptor nextUp = (ActivityDescriptor)taskList.get(idx-1);
          noUp = nextUp != null && nextUp.isLocked();
        } else {
          noUp = true;
        }
        if (idx < taskList.size()-1) {
          ActivityDescriptor nextDown = (ActivityDescriptor)taskList.get(idx+1);
          noDown = nextDown != null && nextDown.isLocked();
        } else {
          noDown = true;
        }
      }

      final JLabel upLabel = new JLabel(new ImageIcon(ImageCan.upImage));
      upLabel.setBorder(emptyBorder);
      upLabel.setFont(ImageCan.miniFont);
      // A grey arrow gets no listener, so clicking it does nothing.
      if (ad.isLocked() || noUp) {
        upLabel.setIcon(new ImageIcon(ImageCan.upGreyImage));
      } else {
        upLabel.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            moveActivityDescriptorUp(ad);
          }
          public void mouseEntered(MouseEvent e) {
            upLabel.setBorder(etchedBorder);
          }
          public void mouseExited(MouseEvent e) {
            upLabel.setBorder(emptyBorder);
          }
        });
      }

      final JLabel downLabel = new JLabel(new ImageIcon(ImageCan.downImage));
      downLabel.setBorder(emptyBorder);
      downLabel.setFont(ImageCan.miniFont);
      if (ad.isLocked() || noDown) {
        downLabel.setIcon(new ImageIcon(ImageCan.downGreyImage));
      } else {
        downLabel.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            moveActivityDescriptorDown(ad);
          }
          public void mouseEntered(MouseEvent e) {
            downLabel.setBorder(etchedBorder);
          }
          public void mouseExited(MouseEvent e) {
            downLabel.setBorder(emptyBorder);
          }
        });
      }

      JPanel smallButtonPanel = new JPanel();
      smallButtonPanel.setOpaque(false);
      smallButtonPanel.setLayout( new BoxLayout(smallButtonPanel, BoxLayout.X_AXIS) );
      smallButtonPanel.add(deleteLabel);
      smallButtonPanel.add(editLabel);
      smallButtonPanel.add(upLabel);
      smallButtonPanel.add(downLabel);

      // Right-aligns the control strip; weightx 0.5 here against 0.7 for the checkbox splits extra
      // width between the two cells.
      c.weightx = 0.5;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 0, 0, 2);
      gridbag.setConstraints(smallButtonPanel, c);
      buttonRowPanel.add(smallButtonPanel);

      jp.add(buttonRowPanel);
      // Overwritten by each row, so it ends up holding the last row built.
      panelForHeight = buttonRowPanel;
    }

    private void makeNewActivityType() {
      // Opens a creator for the PROJECT type, with this dialog as its DescriptorManager and the
      // master frame as owner.
      new NewDescriptorCreator(this, TimeTracker.getInstance().getMasterFrame(), ActivityDescriptor.PROJECT);
    }

    private void makeNewTask() {
      new NewDescriptorCreator(this, TimeTracker.getInstance().getMasterFrame(), ActivityDescriptor.TASK);
    }

    /**
     * At most one MiniEditor is open at a time; the manager's nullMe clears this field so another
     * can open, and killSelf closes it.
     */
    private MiniEditor lilWin;

    /**
     * Places the editor 10 pixels up and left of the click, in screen coordinates: a label at
     * screen (300, 200) clicked at (5, 4) gives (295, 194). While an editor exists, a click only
     * brings it to the front, even a click for another descriptor. Duplicate checks go by nickname
     * within the descriptor's own list.
     */
    public void editActivityDescriptor(final ActivityDescriptor ad, MouseEvent e) {
      Component theSource = (Component)e.getSource();
        if (lilWin == null) {
          Point point = theSource.getLocationOnScreen();
          int xLoc = e.getX() + point.x - 10;
          int yLoc = e.getY() + point.y - 10;
          MiniEditorManager mgr = new MiniEditorManager() {
            public boolean isDuplicateField(String s) {
              if (ad.getType() == ActivityDescriptor.PROJECT) {
                return isDuplicateActivityType(s);
              } else {
                return isDuplicateTask(s);
              }
            }
            public void notifyMiniEditableChanged(MiniEditable me) {
              newItemAdded();
            }
            public void notifyMiniEditableCancelled(MiniEditable editable) {
            }
            public void nullMe() {
              lilWin = null;
            }

          };
            lilWin = new MiniEditor(xLoc, yLoc, ad, "Nickname", "Description", "Edit " + ad.getKey(), ImageCan.smallLabelFont, ImageCan.darkGreyColor, mgr);
            lilWin.setVisible(true);
        }
        lilWin.toFront();
    }

    /**
     * Asks for confirmation in a modal YES/NO dialog and removes the descriptor from the working
     * list only on YES; the container changes only when OK is pressed. The message names the
     * reading used for older data: Off-clock for projects, Not specified for tasks.
     */
    public void deleteActivityDescriptor(final ActivityDescriptor ad) {
      int type = ad.getType();
      StringBuffer sb = new StringBuffer("Permanently remove ");
      sb.append(ad.getKey());
      sb.append(" as a ");
      // descriptorLabels is indexed by the descriptor type.
      sb.append(ActivityDescriptor.descriptorLabels[type].toLowerCase());

      if (type == ActivityDescriptor.PROJECT) {
        sb.append("?\nIf this project is encountered when reading in older data,\n");
        sb.append("it will be read in as '");
        sb.append("Off-clock");
        sb.append("'.");
      } else {
        sb.append("?\nIf this task is encountered when reading in older data,\n");
        sb.append("it will be read in as '");
        sb.append("Not specified");
        sb.append("'.");
      }

      JOptionPane pane = new JOptionPane(sb.toString(), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
      JDialog dialog = pane.createDialog(ActivitiesFrame.this, "Confirm Delete");
      // show blocks until the modal dialog closes, so getValue below holds the user's choice.
      dialog.show();
      Object selectedValue = pane.getValue();
      // getValue is null when the dialog is closed without a button; NO reaches the switch and
      // matches no case, so nothing changes.
      if (selectedValue == null) {
        return;
      }
      try {
        int i = ((Integer)selectedValue).intValue();
        switch ( i ) {
          case JOptionPane.YES_OPTION:
            removeActivityDescriptor(ad);
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
        ExceptionManager.showException("Unable to delete " + ad.getKey(), e);
      }

    }

  /**
   * Rebuilds the rows from projectList after sort.sort, so only a reordering of that same list
   * object shows on screen.
   */
  private void sortProjects(ActivityDescriptorSort sort) {
    sort.sort( projectList );
    projectPanel.removeAll();
    setTypes();
    projectScroller.setViewportView(projectPanel);
    checkForReadiness();
  }

  private void sortTasks(ActivityDescriptorSort sort) {
    sort.sort( taskList );
    taskPanel.removeAll();
    setTasks();
    taskScroller.setViewportView(taskPanel);
    checkForReadiness();
  }


  /**
   * Removing and reinserting one slot earlier swaps ad with the entry above it: [A, B, C] with C
   * at idx 2 becomes [A, B] and then [A, C, B]. The idx != 0 guard matches the grey arrow on the
   * top row.
   */
  private void moveActivityDescriptorUp(final ActivityDescriptor ad) {
      if (ad.getType() == ActivityDescriptor.PROJECT) {
        int idx = projectList.indexOf(ad);
        if (idx != 0) {
          projectList.remove(ad);
          projectList.add(idx-1, ad);
          projectPanel.removeAll();
          setTypes();
          projectScroller.setViewportView(projectPanel);
          checkForReadiness();
        }
      } else {
        int idx = taskList.indexOf(ad);
        if (idx != 0) {
          taskList.remove(ad);
          taskList.add(idx-1, ad);
          taskPanel.removeAll();
          setTasks();
          taskScroller.setViewportView(taskPanel);
          checkForReadiness();
        }
      }
    }

    /**
     * Mirror of the up move: [A, B, C] with A at idx 0 becomes [B, C] and then [B, A, C]; the last
     * row is refused.
     */
    private void moveActivityDescriptorDown(final ActivityDescriptor ad) {
      if (ad.getType() == ActivityDescriptor.PROJECT) {
        int idx = projectList.indexOf(ad);
        if (idx != projectList.size()-1) {
          projectList.remove(ad);
          projectList.add(idx+1, ad);
          projectPanel.removeAll();
          setTypes();
          projectScroller.setViewportView(projectPanel);
          checkForReadiness();
        }
      } else {
        int idx = taskList.indexOf(ad);
        if (idx != taskList.size()-1) {
          taskList.remove(ad);
          taskList.add(idx+1, ad);
          taskPanel.removeAll();
          setTasks();
          taskScroller.setViewportView(taskPanel);
          checkForReadiness();
        }
      }
    }

  /**
   * Unregisters first so later list-change broadcasts no longer rebuild this dialog. It then hides
   * the dialog, writes both lists back in their current order, notifies and saves through the
   * manager, and only then disposes.
   */
  public void doOk() {
    ActivityManager.removeActivityListener(this);
    setVisible( false );
    prefsContainer.setActivityTypes( makeActivityTypeArray(projectList) );
    prefsContainer.setTasks( makeTaskArray(taskList) );
    manager.notifyPrefsHaveChanged();
    manager.savePrefs();
    manager.cancelFrame(this);
    dispose();
  }

    private void cancelButtonActionPerformed(ActionEvent evt) {
      killSelf();
    }


    /**
     * Runs after super.setVisible, so the last row has a laid-out height to use as the project
     * scroller's unit increment; the task scroller keeps its default step. It also runs when the
     * dialog is hidden.
     */
    public void setVisible(boolean b) {
      super.setVisible(b);
      if (panelForHeight != null) {
        JScrollBar scrollBar = projectScroller.getVerticalScrollBar();
        scrollBar.setUnitIncrement(panelForHeight.getHeight());
      }
    }

  /**
   * Alternates on counter parity for each side: counts 0, 1 and 2 give white, the delineate
   * colour, and white.
   */
  public Color getRowColor(ActivityDescriptor ad) {
    if (ad.getType() == ActivityDescriptor.PROJECT) {
      return rowColors[ (projectRowColorCount++ % 2) ];
    } else {
      return rowColors[ (taskRowColorCount++ % 2) ];
    }
  }

  /**
   * Discards the working lists: nothing is written to the container. Unlike doOk, it closes any
   * open MiniEditor and disposes before calling cancelFrame.
   */
  private void killSelf() {
    ActivityManager.removeActivityListener(this);
    setVisible(false);
    if (lilWin != null) {
      lilWin.closeMe();
      lilWin = null;
    }
    dispose();
    manager.cancelFrame(this);
  }

  public void newItemAdded() {
  }

  /**
   * Checks the nickname, not the key, in the list matching descType; any type other than PROJECT
   * is checked against the tasks.
   */
  public boolean isDuplicateDescriptor(String name, int descType) {
    if (descType == ActivityDescriptor.PROJECT) {
      return isDuplicateActivityType(name);
    } else {
      return isDuplicateTask(name);
    }
  }

    public boolean isDuplicateActivityType(String s) {
      return isDuplicateActivityTypeNickname(s);
    }

    /**
     * Compares getKey() with equals, so matching is case-sensitive and stops at the first hit.
     */
    public boolean isDuplicateActivityTypeName(String name) {
      boolean retVal = false;
      for (int i = 0; i < projectList.size(); i++) {
        if (((Project)projectList.get(i)).getKey().equals(name)) {
          retVal = true;
          break;
        }
      }
      return retVal;
    }

    /**
     * Same scan as the key check, but over getNickName().
     */
    public boolean isDuplicateActivityTypeNickname(String name) {
      boolean retVal = false;
      for (int i = 0; i < projectList.size(); i++) {
        if (((Project)projectList.get(i)).getNickName().equals(name)) {
          retVal = true;
          break;
        }
      }
      return retVal;
    }

    public boolean isDuplicateTask(String s) {
      return isDuplicateTaskNickname(s);
    }

    public boolean isDuplicateTaskName(String name) {
      boolean retVal = false;
      for (int i = 0; i < taskList.size(); i++) {
        if (((Task)taskList.get(i)).getKey().equals(name)) {
          retVal = true;
          break;
        }
      }
      return retVal;
    }

    public boolean isDuplicateTaskNickname(String name) {
      boolean retVal = false;
      for (int i = 0; i < taskList.size(); i++) {
        if (((Task)taskList.get(i)).getNickName().equals(name)) {
          retVal = true;
          break;
        }
      }
      return retVal;
    }

    /**
     * Copies the list into a Project array in list order; the array holds the same objects as the
     * list.
     */
    private Project[] makeActivityTypeArray(List atList) {
      Project[] returnAtArray = new Project[atList.size()];
      Iterator i = atList.iterator();
      int count = 0;
      while (i.hasNext()) {
        Project thisType = (Project)i.next();
        returnAtArray[count++] = thisType;
      }
      return returnAtArray;
    }

    private Task[] makeTaskArray(List tList) {
      Task[] returnTArray = new Task[tList.size()];
      Iterator i = tList.iterator();
      int count = 0;
      while (i.hasNext()) {
        Task thisTask = (Task)i.next();
        returnTArray[count++] = thisTask;
      }
      return returnTArray;
    }

  public synchronized void activityTypeListChanged(Project[] types) {
    int len = types.length;
    // Replaces the list with clones of the passed objects. Unsaved additions, deletions and
    // reordering of projects in this dialog are lost. Like the edit methods, it re-runs
    // checkForReadiness.
    projectList = new ArrayList(len);
    for (int i = 0; i < len; i++) {
      projectList.add((Project)types[i].clone());
    }
    projectPanel.removeAll();
    setTypes();
    projectScroller.setViewportView(projectPanel);
    checkForReadiness();
  }

  /**
   * Replaces the task list with clones, which loses unsaved task edits. It skips checkForReadiness
   * because readiness depends only on projects.
   */
  public synchronized void taskListChanged(Task[] tasks) {
    int len = tasks.length;
    taskList = new ArrayList(len);
    for (int i = 0; i < len; i++) {
      taskList.add((Task)tasks[i].clone());
    }
    taskPanel.removeAll();
    setTasks();
    taskScroller.setViewportView(taskPanel);
  }

  public void anActivityChanged(Activity a) {
  }

    private JPanel projectPanel = new JPanel();
    private JPanel newProjectPanel = new JPanel();
    /**
     * initComponents sets the vertical scrollbar policy again for this scroller.
     */
    private JScrollPane projectScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    private JButton newProjectButton = new JButton("new project...");
    private JButton alphaSortProjectButton = new JButton("Abc");

    private JPanel taskPanel = new JPanel();
    private JPanel newTaskPanel = new JPanel();
    private JScrollPane taskScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    private JButton newTaskButton = new JButton("new task...");
    private JButton alphaSortTaskButton = new JButton("Abc");

    private JPanel buttonsPanel = new JPanel();

    private JButton cancelButton = new JButton();
    private JButton okButton = new JButton();



    private GridBagLayout gridbag = new GridBagLayout();
    /**
     * Shared by the components of every row; createButton sets weightx, insets and anchor before
     * each setConstraints.
     */
    private GridBagConstraints c = new GridBagConstraints();
    private String newString = "( New... )";

    /**
     * Cancelable hook; takes the same path as the Cancel button.
     */
    public void cancel() {
      killSelf();
    }

    /**
     * Tied to the Cancel button's state, so saving is offered only when the container already
     * existed.
     */
    public boolean canSave() {
      return cancelButton.isEnabled();
    }
    public void save() {
      doOk();
    }
}
