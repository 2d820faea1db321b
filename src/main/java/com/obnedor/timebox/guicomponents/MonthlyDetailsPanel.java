/*
 * Extends the shared details panel for a monthly repeat by adding a combo box of month days next
 * to the inherited time widget. setTimeIncrement loads a TimeIncrement's time and day of month
 * into the widgets, and saveTimeIncrementValues writes them back. The combo's index and day are
 * tied: the item at index i carries code i + 1. The setEnabled, setFont and setForeground
 * overrides pass each setting on to the combo box as well.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import javax.swing.JComboBox;

class MonthlyDetailsPanel extends DetailsPanel
{
    /**
     * Field initializers run only after the superclass constructor, so overrides it calls see this
     * as null; that is why those overrides check it.
     */
    private JComboBox dayComboBox = new JComboBox();

    JComboBox getDayComboBox()
    {
        return dayComboBox;
    }

    public MonthlyDetailsPanel(TimeIncrementSetter tis)
    {
        // Starts with no date.
        this(null, tis);
    }

    public MonthlyDetailsPanel(Date d, TimeIncrementSetter tis)
    {
            
            super(d, tis);
            // Days 1 to 28 only, each of which exists in every month.
            dayComboBox.addItem(new IntervalMenuItem(1, "On day 1"));
            dayComboBox.addItem(new IntervalMenuItem(2, "On day 2"));
            dayComboBox.addItem(new IntervalMenuItem(3, "On day 3"));
            dayComboBox.addItem(new IntervalMenuItem(4, "On day 4"));
            dayComboBox.addItem(new IntervalMenuItem(5, "On day 5"));
            dayComboBox.addItem(new IntervalMenuItem(6, "On day 6"));
            dayComboBox.addItem(new IntervalMenuItem(7, "On day 7"));
            dayComboBox.addItem(new IntervalMenuItem(8, "On day 8"));
            dayComboBox.addItem(new IntervalMenuItem(9, "On day 9"));
            dayComboBox.addItem(new IntervalMenuItem(10, "On day 10"));
            dayComboBox.addItem(new IntervalMenuItem(11, "On day 11"));
            dayComboBox.addItem(new IntervalMenuItem(12, "On day 12"));
            dayComboBox.addItem(new IntervalMenuItem(13, "On day 13"));
            dayComboBox.addItem(new IntervalMenuItem(14, "On day 14"));
            dayComboBox.addItem(new IntervalMenuItem(15, "On day 15"));
            dayComboBox.addItem(new IntervalMenuItem(16, "On day 16"));
            dayComboBox.addItem(new IntervalMenuItem(17, "On day 17"));
            dayComboBox.addItem(new IntervalMenuItem(18, "On day 18"));
            dayComboBox.addItem(new IntervalMenuItem(19, "On day 19"));
            dayComboBox.addItem(new IntervalMenuItem(20, "On day 20"));
            dayComboBox.addItem(new IntervalMenuItem(21, "On day 21"));
            dayComboBox.addItem(new IntervalMenuItem(22, "On day 22"));
            dayComboBox.addItem(new IntervalMenuItem(23, "On day 23"));
            dayComboBox.addItem(new IntervalMenuItem(24, "On day 24"));
            dayComboBox.addItem(new IntervalMenuItem(25, "On day 25"));
            dayComboBox.addItem(new IntervalMenuItem(26, "On day 26"));
            dayComboBox.addItem(new IntervalMenuItem(27, "On day 27"));
            dayComboBox.addItem(new IntervalMenuItem(28, "On day 28"));


        // manager is inherited and is usable only once the superclass constructor has run.
        dayComboBox.setFont(manager.getFont());
        add(dayComboBox, BorderLayout.CENTER);
    }

  public void setTimeIncrement(TimeIncrement ti)
  {
      timeWidget.setTime(ti.getDay());
      // Index is day minus one: day 15 selects index 14, "On day 15". Day 0 gives -1, which clears
      // the selection, and a day above 28 is outside the combo's range, where JComboBox throws
      // IllegalArgumentException.
      dayComboBox.setSelectedIndex(ti.getDayOfMonth()-1);
  }

  public void setEnabled(boolean b)
  {
        // Null checks let this run before the time widget or combo box exist, such as during
        // superclass construction.
        if (timeWidget != null)
        {
            timeWidget.setEnabled(b);
        }
        super.setEnabled(b);
        if (dayComboBox != null)
        {
            dayComboBox.setEnabled(b);
        }
  }

  public void saveTimeIncrementValues(TimeIncrement ti)
  {
     // The time is saved in every case, even when no day is selected.
     ti.setDay(timeWidget.getTime());
     IntervalMenuItem imi = (IntervalMenuItem) dayComboBox.getSelectedItem();
     // With no selection, the TimeIncrement keeps its previous day of month.
     if (imi != null)
     {
       ti.setDayOfMonth(imi.code);
     }
  }

   public void setFont(Font f)
   {
       super.setFont(f);
       if (dayComboBox != null)
       {
        dayComboBox.setFont(f);
       }
   }

   public void setForeground(Color c)
   {
       super.setForeground(c);
       if (dayComboBox != null)
       {
        dayComboBox.setForeground(c);
       }
   }

}
