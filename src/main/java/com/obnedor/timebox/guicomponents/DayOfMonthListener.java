package com.obnedor.timebox.guicomponents;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens for changes in the day of the month
 * drop list.
 */
class DayOfMonthListener
    implements ItemListener {

  private final MonthlyDetailsPanel owner;

  DayOfMonthListener(MonthlyDetailsPanel owner) {
    this.owner = owner;
  }

  // Pass the chosen day of the month on to the manager.
  public void itemStateChanged(ItemEvent ie) {
    // This reads the combo's current selection, not the event's item, so deselect and select
    // events both report the current day.
    IntervalMenuItem item
	= (IntervalMenuItem) owner.getDayComboBox().getSelectedItem();
    if (owner.manager != null && item != null) {
      owner.manager.setDayOfMonth(item.code);
    }
  }
} // End class DayOfMonthListener
