/*
 * Sends the day chosen in the weekly panel's combo box to the panel's manager whenever the
 * selection changes.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DayItemListener implements ItemListener	{

    private final WeeklyDetailsPanel panel;

    DayItemListener(WeeklyDetailsPanel panel)   	{
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) 	{
        // Reads the current selection rather than the event's item, so deselect and select events
        // both send the same code.
        IntervalMenuItem dayOfWeek = (IntervalMenuItem)panel.getDayComboBox().getSelectedItem();
        panel.manager.setDayOfWeek(dayOfWeek.code);
    }
}
