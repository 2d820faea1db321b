/*
 * Edits one activity in a single row: a time picker, then a project combo box, then a task combo
 * box. A change to either combo reaches the shared item listener, and a change to the picker
 * reaches the change listener. Both call notifyTimeElementListeners, which calls each registered
 * TimeElementListener. Choosing the off-clock project disables the task combo. The kind of picker,
 * spinner or pulldowns, is read from the preferences when each instance's timePicker field is
 * initialized.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TimeElementListener;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;
import com.obnedor.timebox.prefs.PrefsContainer;
import com.obnedor.timebox.prefs.PrefsManager;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ActivityEditor extends JPanel {

  private JComboBox activityList = new JComboBox();
  private JComboBox taskList = new JComboBox();
  private TimePickable timePicker = makeTimePickable();
  private Vector timeElementListeners = new Vector();

  /**
   * Shared by both combo boxes, so any selection change in either counts as a time element change.
   */
  private ItemListener itemListener = new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
      notifyTimeElementListeners();
    };
  };

  /**
   * Registered only on the project combo. It casts the selection to Project, so that combo must
   * hold projects and have a non-null selection.
   */
  private ItemListener projectItemListener = new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
      if (activityList != null){
        Object o = activityList.getSelectedItem();
        Project at = (Project)o;
        taskList.setEnabled(!at.equals(Activity.offClockActivity));
      }
    };
  };

  private ChangeListener changeListener = new ChangeListener() {
    public void stateChanged(ChangeEvent e) {
      notifyTimeElementListeners();
    };
  };

  private GregorianCalendar cal;

  public ActivityEditor(Project[] activityTypes, Task[] tasks) {

    // Filling happens before any TimeElementListener can be registered, so the items added here
    // notify no one.
    setActivityTypes(activityTypes);
    setTasks(tasks);
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setForeground(ImageCan.darkGreyColor);

    setBackground(Color.white);

    timePicker.addChangeListener(changeListener);

    add((JComponent)timePicker);
    add(Box.createHorizontalStrut(2));
    add(activityList);
    add(taskList);

  }

  /**
   * Selecting the type and task can fire item events, so registered listeners may be notified
   * while the values load.
   */
  public void setValues(Activity act){
    Date time = act.getTime();
    setTime(time);
    setActivityType(act.getType());
    setTask(act.getTask());
  }

  private void setTime(Date time){
    timePicker.setTime(time);
  }

  public void addTimeElementListener(TimeElementListener el){
    timeElementListeners.add(el);
  }

  public void notifyTimeElementListeners(){
    Enumeration enumer = timeElementListeners.elements();
    while (enumer.hasMoreElements()){
      TimeElementListener tel = (TimeElementListener)enumer.nextElement();
      tel.timeElementChanged();
    }
  }

  public void setActivityTypes(Project[] acts){

    // Listeners are detached while the combo is cleared and refilled, since these steps change its
    // selection. Without this, each step would notify time element listeners and run the off-clock
    // check partway through.
    activityList.removeItemListener(itemListener);
    activityList.removeItemListener(projectItemListener);
    activityList.removeAllItems();
    int len = acts.length;
    for(int i = 0; i < len; i++) {
      activityList.addItem(acts[i]);
    }
    activityList.addItemListener(itemListener);
    activityList.addItemListener(projectItemListener);
  }

  public void setTasks(Task[] tasks){

    taskList.removeItemListener(itemListener);
    taskList.removeAllItems();
    int len = tasks.length;
    for(int i = 0; i < len; i++) {
      taskList.addItem(tasks[i]);
    }
    taskList.addItemListener(itemListener);
  }

  /**
   * Key listeners are also forwarded to the time picker so keys typed there reach them; the combo
   * boxes do not get them.
   */
  public void addKeyListener(KeyListener kl){
    super.addKeyListener(kl);
    timePicker.addKeyListener(kl);
  }

  public Date getTime(){
    return timePicker.getTime();
  }

  public Project getActivityType(){
    Project at = (Project)activityList.getSelectedItem();
    return at;
  }

  public void setActivityType(Project at){
    activityList.setSelectedItem(at);
    // at must not be null, because equals is called on it.
    taskList.setEnabled(!at.equals(Activity.offClockActivity));
  }

  public Task getTask(){
    Task t = (Task)taskList.getSelectedItem();
    return t;
  }

  public void setTask(Task t){
    taskList.setSelectedItem(t);
  }

  /**
   * Static so it can run from the timePicker field initializer, before the constructor body. The
   * getPrefsManager result is discarded, and only PrefsManager.prefs is read. Any type other than
   * the spinner constant gives the pulldowns.
   */
  private static TimePickable makeTimePickable(){
    // the picker type is read from the static prefs of PrefsManager
    TimeTracker.getInstance().getPrefsManager();
    int i = PrefsManager.prefs.getTimePickerType();
    TimePickable tp = null;
    if (i == PrefsContainer.TIME_PICKER_SPINNER)
      tp = new TimePickerSpinner();
    else
      tp = new TimePickerPulldowns();
    return tp;
  }

}
