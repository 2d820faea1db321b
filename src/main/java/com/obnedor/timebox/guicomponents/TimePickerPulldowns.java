package com.obnedor.timebox.guicomponents;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Time picker made of hour, minute and AM/PM pulldown menus. Like TimePickerSpinner, getTime keeps
 * the date (and the seconds) of the time it was given; only the time of day changes.
 */
public class TimePickerPulldowns extends JPanel implements TimePickable
{
	private Calendar originalTime = new GregorianCalendar();
	private JComboBox hourCombo = new JComboBox();
	private JComboBox minuteCombo = new JComboBox();
	private JComboBox amPmCombo = new JComboBox();
	private JLabel colonLabel = new JLabel(":");
	private Vector changeListeners = new Vector();

	private ItemListener itemListener = new ItemListener()
	{
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange() == ItemEvent.SELECTED)
				fireStateChanged();
		}
	};

	public TimePickerPulldowns()
	{
		this(new Date());
	}//end constructor

	public TimePickerPulldowns(Date d)
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// Hour 12 comes first, as Calendar.HOUR 0 stands for 12 o'clock.
		hourCombo.addItem("12");
		for (int i = 1; i < 12; i++)
			hourCombo.addItem(String.valueOf(i));
		for (int i = 0; i < 60; i++)
			minuteCombo.addItem(i < 10 ? "0" + i : String.valueOf(i));
		amPmCombo.addItem("AM");
		amPmCombo.addItem("PM");

		add(hourCombo);
		add(colonLabel);
		add(minuteCombo);
		add(amPmCombo);
		setTime(d);

		hourCombo.addItemListener(itemListener);
		minuteCombo.addItemListener(itemListener);
		amPmCombo.addItemListener(itemListener);
	}//end constructor

	public Date getTime()
	{
		Calendar retValCal = (Calendar) originalTime.clone();
		retValCal.set(Calendar.HOUR, hourCombo.getSelectedIndex());
		retValCal.set(Calendar.MINUTE, minuteCombo.getSelectedIndex());
		retValCal.set(Calendar.AM_PM, amPmCombo.getSelectedIndex() == 0 ? Calendar.AM : Calendar.PM);
		return retValCal.getTime();
	}//end method getTime

	public void setTime(Date d)
	{
		originalTime.setTime(d);
		hourCombo.setSelectedIndex(originalTime.get(Calendar.HOUR));
		minuteCombo.setSelectedIndex(originalTime.get(Calendar.MINUTE));
		amPmCombo.setSelectedIndex(originalTime.get(Calendar.AM_PM) == Calendar.AM ? 0 : 1);
	}//end method setTime

	public void addChangeListener(ChangeListener l)
	{
		changeListeners.add(l);
	}//end method addChangeListener

	public void removeChangeListener(ChangeListener l)
	{
		changeListeners.remove(l);
	}//end method removeChangeListener

	private void fireStateChanged()
	{
		ChangeEvent ce = new ChangeEvent(this);
		Enumeration enumer = changeListeners.elements();
		while (enumer.hasMoreElements())
			((ChangeListener) enumer.nextElement()).stateChanged(ce);
	}//end method fireStateChanged

	/**
	 * The null checks matter because JPanel's constructor sets the font and colours before the
	 * combo boxes exist.
	 */
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		if (hourCombo != null)
		{
			hourCombo.setEnabled(b);
			minuteCombo.setEnabled(b);
			amPmCombo.setEnabled(b);
		}
	}//end method setEnabled

	public void setFont(Font f)
	{
		super.setFont(f);
		if (hourCombo != null)
		{
			hourCombo.setFont(f);
			minuteCombo.setFont(f);
			amPmCombo.setFont(f);
			colonLabel.setFont(f);
		}
	}//end method setFont

	public void setForeground(Color c)
	{
		super.setForeground(c);
		if (hourCombo != null)
		{
			hourCombo.setForeground(c);
			minuteCombo.setForeground(c);
			amPmCombo.setForeground(c);
			colonLabel.setForeground(c);
		}
	}//end method setForeground

}//end class TimePickerPulldowns
