/*
 * Callback contract that receives activity additions, removals, whole-list replacements and notes
 * changes.
 */
package com.obnedor.timebox;

public interface DayEntityListener {

      public void activityRemoved(Activity a);
      public void activityAdded(Activity a);
      public void activityListChanged(Activity[] activities);
      public void notesChanged();
}
