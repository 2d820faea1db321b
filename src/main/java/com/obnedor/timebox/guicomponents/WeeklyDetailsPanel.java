/*
 * Weekly form of DetailsPanel: alongside the inherited time widget it adds a combo box of the
 * seven weekdays, which maps a TimeIncrement's Calendar day-of-week to a combo index and saves the
 * selection back as that Calendar constant.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;

class WeeklyDetailsPanel extends DetailsPanel
{
	private JComboBox dayComboBox = new JComboBox();
	
	JComboBox getDayComboBox()
	{
		return dayComboBox;
	}
	
	public WeeklyDetailsPanel(TimeIncrementSetter tis)
	{
		this(null, tis);
	}
	
	public WeeklyDetailsPanel(Date d, TimeIncrementSetter tis) 
	{
		super(d, tis);
		
		// The items are ordered Monday to Sunday, giving indexes 0 to 6, which the switch in
		// setTimeIncrement relies on.
		dayComboBox.addItem(new IntervalMenuItem(Calendar.MONDAY, "Every Monday"));
		dayComboBox.addItem(new IntervalMenuItem(Calendar.TUESDAY, "Every Tuesday"));
		dayComboBox.addItem(new IntervalMenuItem(Calendar.WEDNESDAY, "Every Wednesday"));
		dayComboBox.addItem(new IntervalMenuItem(Calendar.THURSDAY, "Every Thursday"));
		dayComboBox.addItem(new IntervalMenuItem(Calendar.FRIDAY, "Every Friday"));
		dayComboBox.addItem(new IntervalMenuItem(Calendar.SATURDAY, "Every Saturday"));
		dayComboBox.addItem(new IntervalMenuItem(Calendar.SUNDAY, "Every Sunday"));
		
		dayComboBox.setFont(manager.getFont());
		add(dayComboBox, BorderLayout.CENTER);
	}
	
	public void setEnabled(boolean b)
	{
		// dayComboBox is null while the superclass constructor runs, because field initializers
		// run after super(...), so overrides reached from there must skip it.
		if(timeWidget != null)
			timeWidget.setEnabled(b);
		
		if(dayComboBox != null)
			dayComboBox.setEnabled(b);
	}
	
	public void setTimeIncrement(TimeIncrement ti) 
	{
		timeWidget.setTime(ti.getDay());
		
		// A day value that matches no case leaves the current selection unchanged.
		switch(ti.getDayOfWeek())
		{
			case Calendar.MONDAY:
				dayComboBox.setSelectedIndex(0);
				break;
			case Calendar.TUESDAY:
				dayComboBox.setSelectedIndex(1);
				break;
			case Calendar.WEDNESDAY:
				dayComboBox.setSelectedIndex(2);
				break;
			case Calendar.THURSDAY:
				dayComboBox.setSelectedIndex(3);
				break;
			case Calendar.FRIDAY:
				dayComboBox.setSelectedIndex(4);
				break;
			case Calendar.SATURDAY:
				dayComboBox.setSelectedIndex(5);
				break;
			case Calendar.SUNDAY:
				dayComboBox.setSelectedIndex(6);
				break;
		}
	}

	public void saveTimeIncrementValues(TimeIncrement ti) 
	{
		ti.setDay(timeWidget.getTime());
		// The combo always holds seven items, and code is the Calendar constant that was passed
		// when the item was added.
		IntervalMenuItem imi = (IntervalMenuItem)dayComboBox.getSelectedItem();
		
		ti.setDayOfWeek(imi.code);
	}
	
	public void setFont(Font f)
	{
		super.setFont(f);
		if(dayComboBox != null)
			dayComboBox.setFont(f);
	}
	
	public void setForeground(Color c)
	{
		super.setForeground(c);
		if(dayComboBox != null)
			dayComboBox.setForeground(c);
	}
}
