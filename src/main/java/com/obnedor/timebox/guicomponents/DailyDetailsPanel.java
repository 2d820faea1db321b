/*
 * Detail panel whose only value is the increment's day time, shown and edited in the inherited
 * TimeWidget.
 */
package com.obnedor.timebox.guicomponents;

import java.util.Date;

class DailyDetailsPanel extends DetailsPanel {
    
    public DailyDetailsPanel(TimeIncrementSetter tis) {
        this(null, tis);
    }
    
    public DailyDetailsPanel(Date d, TimeIncrementSetter tis) {
        super(d, tis);
    }
    
    public void setEnabled(boolean b) {
        if(timeWidget != null)
            timeWidget.setEnabled(b);
    }
    
    public void setTimeIncrement(TimeIncrement ti) {
        // Copies ti's day value into the widget; saveTimeIncrementValues writes the widget's value
        // back the same way.
        timeWidget.setTime(ti.getDay());
    }
    
    public void saveTimeIncrementValues(TimeIncrement ti) {
        ti.setDay(timeWidget.getTime());
    }
}
