/*
 * Base for panels that show one TimeWidget along the bottom of a transparent BorderLayout and move
 * values between it and a TimeIncrement through the two abstract methods.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import javax.swing.JPanel;

abstract class DetailsPanel extends JPanel {
    protected TimeWidget timeWidget;
    protected TimeIncrementSetter manager;
    
    public DetailsPanel(TimeIncrementSetter tis) {
        this(null, tis);
    }
    
    public DetailsPanel(Date d, TimeIncrementSetter tis) {
        manager = tis;
        
        // tis must not be null, since its font is read here; d may be null, as the one-argument
        // constructors pass.
        timeWidget = new TimeWidget(d, manager.getFont(), true);
        
        setLayout(new BorderLayout());
        add(timeWidget, BorderLayout.SOUTH);
        setOpaque(false);
        timeWidget.setOpaque(false);
    }
    
    public void setFont(Font f) {
        super.setFont(f);
        // Swing can call setFont and setForeground while the JPanel constructor runs, before
        // timeWidget is assigned, hence the null checks.
        if(timeWidget != null)
            timeWidget.setFont(f);
    }
    public void setForeground(Color c) {
        super.setForeground(c);
        if(timeWidget != null)
            timeWidget.setForeground(c);
    }
    
    public abstract void setTimeIncrement(TimeIncrement ti);
    public abstract void saveTimeIncrementValues(TimeIncrement ti);
}
