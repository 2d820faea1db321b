/*
 * Shows one recorded activity as a row that flips between a read-only label and an ActivityEditor,
 * held as two cards in a CardLayout. The justLabel flag tracks which card is showing, and
 * editActivity toggles it. When leaving edit mode, editActivity saves the edited time, project and
 * task into the activity and writes the day through TimeTracker. A » button opens a popup menu
 * with edit/save, cancel, delete, revert and note, and a double-click on the row also toggles. The
 * TimeEditManager checks time order before a save, removes deleted activities and refreshes the
 * screen after each toggle.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.NotesDialog;
import com.obnedor.timebox.entities.NotesListener;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ActivityWidget extends JPanel implements NotesListener {

  protected Activity activity;
  protected CardLayout cardLayout = new CardLayout(1, 0); // 1 pixel hgap
  protected JPanel cardPanel = new JPanel();
  protected JLabel activityLabel = new JLabel("                              ");
  protected JButton clickLabel;
  protected Border blurClickLabelBorder = new EmptyBorder(1, 1, 1, 1);
  protected ActivityEditor activityEditor;
  protected JPopupMenu popupMenu = new JPopupMenu();
  protected JMenuItem editItem = new JMenuItem("Edit");
  protected JMenuItem deleteItem = new JMenuItem("Delete");
  protected JMenuItem revertItem = new JMenuItem("Revert");
  protected JMenuItem cancelItem = new JMenuItem("Cancel");
  protected JMenuItem noteItem = new JMenuItem("Note...");
  /**
   * True while the label card shows. It starts true because the label card is added first, and
   * CardLayout shows the first card it is given.
   */
  protected boolean justLabel = true;
  protected TimeEditManager tester;

  public ActivityWidget(Activity act, TimeEditManager tem){
    activity = act;
    tester = tem;
    setBackground(Color.white);
    setOpaque(true);
    setForeground(ImageCan.darkGreyColor);
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    cardPanel.setLayout(cardLayout);
    cardPanel.setBackground(Color.white);
    // Must run before add(clickLabel) below, because this is where the button is created.
    setClickLabel();
    popupMenu.setFont(ImageCan.miniFont);
    editItem.setFont(ImageCan.miniFont);
    deleteItem.setFont(ImageCan.miniFont);
    revertItem.setFont(ImageCan.miniFont);
    cancelItem.setFont(ImageCan.miniFont);
    noteItem.setFont(ImageCan.miniFont);
    editItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        editActivity();
      }
    });
    deleteItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        deleteActivity();
      }
    });
    revertItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        revertValues();
      }
    });
    cancelItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        cancelEdit();
      }
    });
    noteItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        doNote();
      }
    });
    // edit items are disabled, since we start out showing just the label
    revertItem.setEnabled(false);
    cancelItem.setEnabled(false);
    popupMenu.add(editItem);
    popupMenu.add(cancelItem);
    popupMenu.add(new JSeparator());
    popupMenu.add(deleteItem);
    popupMenu.add(revertItem);
    popupMenu.add(new JSeparator());
    popupMenu.add(noteItem);
    activityLabel.setFont(ImageCan.largeFont);
    activityLabel.setBackground(Color.white);
    activityLabel.setOpaque(true);
    activityLabel.setForeground(ImageCan.darkGreyColor);
    setLabel();
    // The editor starts with the currently active projects and tasks; renewActivityTypes and
    // renewTasks replace them later.
    activityEditor = new ActivityEditor(ActivityManager.getActiveTypes(), ActivityManager.getActiveTasks());
    activityEditor.setBackground(Color.white);
    activityEditor.setOpaque(true);
    cardPanel.add(activityLabel, "Label");
    cardPanel.add(activityEditor, "Editor");
    add(clickLabel);
    add(Box.createHorizontalStrut(5));
    add(cardPanel);
    addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){
        if (e.getClickCount() >= 2)
          editActivity();
      }
    });
    // Caps the row at the editor's maximum size, so layouts that honour maximum sizes do not
    // stretch it further.
    setMaximumSize(activityEditor.getMaximumSize());
  }

  public void setClickLabel(){
    clickLabel = new JButton(" \u00bb ");
    clickLabel.setFont(ImageCan.monospaceFont);
    clickLabel.setForeground(ImageCan.darkGreyColor);
    clickLabel.setBackground(Color.white);
    clickLabel.setOpaque(false);
    clickLabel.setBorder(null);
    clickLabel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        popupMenu.show(clickLabel, clickLabel.getX()+8, clickLabel.getY()+4);
      }
    });
  }

  /**
   * Builds "<time> - <project nickname> : <task nickname>" and leaves out the task part for the
   * off-clock activity. A null project or task throws NullPointerException at getNickName. That
   * writes "???" in its place and tells the user to add the missing entry. The separator is
   * already appended by then, giving for example "<time> - ???".
   */
  public void setLabel(){
    StringBuffer sb = new StringBuffer(32);
    Date thisDate = activity.getTime();
    sb.append(TBUtils.makeTimeString(thisDate, false));
    Project at = activity.getType();
    Task t = activity.getTask();
    try {
      sb.append(" - ");
      sb.append(at.getNickName());
    } catch (NullPointerException npe){
      sb.append("???");
      ExceptionManager.showException(
          new Exception("TimeBox encountered a recorded project it did not recognize. " +
                        "Please open the Time > Projects & Tasks window and add any projects that might be missing."));
    }
    // Compares by identity with the off-clock object, not with equals.
    if (at != Activity.offClockActivity) {
      try {
        sb.append(" : ");
        sb.append(t.getNickName());
      } catch (NullPointerException npe){
        sb.append("???");
        ExceptionManager.showException(
            new Exception("TimeBox encountered a recorded task it did not recognize. " +
                          "Please open the Time > Projects & Tasks window and add any tasks that might be missing."));
      }
    }
    activityLabel.setText(sb.toString());
  }

  /**
   * While editing, returns the editor's unsaved time, so callers see the value being edited.
   */
  public Date getTime(){
    if (justLabel)
      return activity.getTime();
    else
      return activityEditor.getTime();
  }

  protected void editActivity(){
    if (!justLabel) {
      // If the manager reports the times out of order, the save is refused: nothing changes and
      // the editor stays open.
      boolean okSequence = tester.testSequence();
      if (!okSequence) {
        ExceptionManager.showException(
            "Some of the times are out of order. Please ensure that they are in order first.");
        return;
      }

      activity.setTimeAndTypeAndTask(activityEditor.getTime(),
                       activityEditor.getActivityType(),
                       activityEditor.getTask());
      setLabel();
      TimeTracker.getInstance().writeDay();
    } else {
      activityEditor.setValues(activity);
    }
    // With exactly two cards, next always switches to the other card.
    cardLayout.next(cardPanel);
    justLabel = !justLabel;
    if (justLabel){
      deleteItem.setEnabled(true);
      revertItem.setEnabled(false);
      cancelItem.setEnabled(false);
      editItem.setText("Edit");
    } else {
      deleteItem.setEnabled(false);
      revertItem.setEnabled(true);
      cancelItem.setEnabled(true);
      editItem.setText("Save");
    }
    tester.refreshScreen();
  }

  /**
   * Both the activity and this widget listen to the dialog; this widget's notifyOfNewNotes writes
   * the day.
   */
  public void doNote() {
    Frame masterFrame = TimeTracker.getInstance().getMasterFrame();
    final NotesDialog nd = new NotesDialog(masterFrame, true);
    nd.setLocationRelativeTo(masterFrame);
    nd.addNotesListener(activity);
    nd.addNotesListener(this);
    nd.setTitle("Add note for " + TBUtils.makeTimeString(activity.getTime(), false));
    nd.readyToShow(activity.getNote());
  }

  public void notifyOfNewNotes(String notes) {
    TimeTracker.getInstance().writeDay();
  }

  /**
   * Toggles only when the requested mode differs from the current one. Asking for edit mode while
   * the label shows opens the editor. Asking for label mode while editing saves through
   * editActivity.
   */
  public void setEditMode(boolean editMode) {
    if (editMode == justLabel)
      editActivity();
  }

  /**
   * Resets the label and the editor to the activity's stored values, discarding unsaved edits; the
   * mode does not change.
   */
  void revertValues(){
    setLabel();
    activityEditor.setValues(activity);
  }

  public void renewActivityTypes(Project[] acts){
    setLabel();
    activityEditor.setActivityTypes(acts);
  }

  public void renewTasks(Task[] tasks){
    setLabel();
    activityEditor.setTasks(tasks);
  }

  /**
   * Resets the editor to the stored values, then goes through the save path, so the unchanged
   * activity is written back and the day rewritten. The time order check still applies and can
   * keep the editor open.
   */
  public void cancelEdit(){
    revertValues();
    editActivity();
  }

  /**
   * Asks for confirmation in a modal dialog; only Yes hands the activity to the manager for
   * removal.
   */
  void deleteActivity(){
    JOptionPane pane = new JOptionPane(
        "Delete this occurance of '" +
        activity.getTypeNickName() + "'?",
        JOptionPane.QUESTION_MESSAGE,
        JOptionPane.YES_NO_OPTION);
    JDialog dialog = pane.createDialog(this, "Confirm Delete");
    dialog.show();
    Object selectedValue = pane.getValue();
    // Null means the dialog was closed without a choice.
    if (selectedValue == null)
      return;
    // Any exception, whether from a non-Integer value or from removeActivity, is reported to the
    // user instead of being thrown on.
    try {
      int i = ((Integer)selectedValue).intValue();
      // 0 is JOptionPane.YES_OPTION.
      if (i == 0)
        tester.removeActivity(activity);
    } catch (Exception e){
      ExceptionManager.showException("Unable to delete " + activity.getTypeNickName(), e);
    }
  }

}
