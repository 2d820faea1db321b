/*
 * Orders activity descriptors so the off-clock activity comes first, the default task next, and
 * all others by key, ignoring case.
 */
package com.obnedor.timebox.entities.sort;

import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityDescriptor;
import com.obnedor.timebox.entities.Task;

import java.util.Comparator;

public class AlphabeticalSort extends ActivityDescriptorSort {

  protected Comparator getComparator(){ return comparator; }

  private Comparator comparator = new Comparator() {

    public int compare(Object o1, Object o2) {
      // Any pair that is not two descriptors compares as equal (0).
      if (o1 instanceof ActivityDescriptor &&
          o2 instanceof ActivityDescriptor) {
        if (o1.equals(Activity.offClockActivity))
          return -1;
        else if (o2.equals(Activity.offClockActivity))
          return 1;
        else if (o1.equals(Task.defaultTask))
          return -1;
        else if (o2.equals(Task.defaultTask))
          return 1;
        ActivityDescriptor ad1 = (ActivityDescriptor)o1;
        ActivityDescriptor ad2 = (ActivityDescriptor)o2;
        // Lowercasing first puts "apple" before "Banana", while a case-sensitive compare would put
        // "Banana" first because uppercase letters sort lower.
        return ad1.getKey().toLowerCase().compareTo(ad2.getKey().toLowerCase());
      }
      else
        return 0;
    }

  };

}
