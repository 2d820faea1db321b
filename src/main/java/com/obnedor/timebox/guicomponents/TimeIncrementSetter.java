package com.obnedor.timebox.guicomponents;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The combo picks daily, weekly or monthly and a CardLayout shows the matching DetailsPanel; the
 * TimeIncrement changes only through saveTimeIncrementValues, setDayOfWeek and setDayOfMonth.
 */
public class TimeIncrementSetter extends JPanel
{
	/**
	 * Frequency corresponding to 1 time per day
	 */
	private static final String DAILY = "Daily";

	/**
	 * Frequency corresponding to 1 time per week
	 */
	private static final String WEEKLY = "Weekly";

	/**
	 * Frequency corresponding to 1 time per month
	 */
	private static final String MONTHLY = "Monthly";

	private final JComboBox intervalCombo = new JComboBox();

	private CardLayout cardLayout = new CardLayout(1, 0);
	private JPanel cardPanel = new JPanel();

	private DetailsPanel dailyDetailsPanel;
	private DetailsPanel weeklyDetailsPanel;
	private DetailsPanel monthlyDetailsPanel;
	private DetailsPanel currDetailsPanel;

	/**
	 * Card names map to panels so itemChanged can find the shown panel from the selected item's
	 * label.
	 */
	private HashMap panelHash = new HashMap(3);

	private ItemListener itemListener = new ItemListener()
	{
		public void itemStateChanged (ItemEvent ie)
		{
			itemChanged();
		}
	};
	private TimeIncrement increment;

	/**
	 * Creates a new TimeIncrementSetter
	 */
	public TimeIncrementSetter()
	{
		// Leaves increment null; setDayOfWeek, setDayOfMonth and saveTimeIncrementValues need
		// setTimeIncrement first.
		initComponents();
	}//end default constructor

	/**
	 * Creates a new TimeIncrementSetter and sets its font
	 *
	 * @param f Font
	 */
	public TimeIncrementSetter(Font f)
	{
		this(null, f);
	}//end constructor

	public TimeIncrementSetter(TimeIncrement ti, Font f)
	{
		//set the font before calling initComponents() so that the GUI font
		// Swing uses will be correct
		this.setFont(f);

		// A null increment becomes a fresh one with no day, so it is never ready to submit.
		if (ti == null)
			ti = new TimeIncrement();
		
		initComponents();
		setTimeIncrement(ti);
	}//end constructor

	public void setEnabled(boolean b)
	{
		// Only the combo and the shown details panel change; the other cards keep their previous
		// enabled state.
		if (intervalCombo != null)
			intervalCombo.setEnabled(b);

		if (currDetailsPanel != null)
			currDetailsPanel.setEnabled(b);
	}//end method setEnabled

	/**
	 * Initialize this UI
	 */
	public void initComponents()
	{
		setLayout(new BorderLayout());

		dailyDetailsPanel = new DailyDetailsPanel(this);
		weeklyDetailsPanel = new WeeklyDetailsPanel(this);
		monthlyDetailsPanel = new MonthlyDetailsPanel(this);

		cardPanel.setLayout(cardLayout);
		cardPanel.add(dailyDetailsPanel, DAILY);
		cardPanel.add(weeklyDetailsPanel, WEEKLY);
		cardPanel.add(monthlyDetailsPanel, MONTHLY);

		cardLayout.addLayoutComponent(dailyDetailsPanel, DAILY);
		cardLayout.addLayoutComponent(weeklyDetailsPanel, WEEKLY);
		cardLayout.addLayoutComponent(monthlyDetailsPanel, MONTHLY);

		panelHash.put(DAILY, dailyDetailsPanel);
		panelHash.put(WEEKLY, weeklyDetailsPanel);
		panelHash.put(MONTHLY, monthlyDetailsPanel);

		// For the two-argument constructor this is the font set before initComponents ran.
		intervalCombo.setFont(getFont());
		// Item order must match the indices 0, 1 and 2 used in setInterval.
		intervalCombo.addItem(new IntervalMenuItem(TimeIncrement.INTERVAL_DAY, DAILY));
		intervalCombo.addItem(new IntervalMenuItem(TimeIncrement.INTERVAL_WEEK, WEEKLY));
		intervalCombo.addItem(new IntervalMenuItem(TimeIncrement.INTERVAL_MONTH, MONTHLY));
		intervalCombo.addItemListener(itemListener);

		add(intervalCombo, BorderLayout.NORTH);
		add(cardPanel, BorderLayout.CENTER);
		setOpaque(false);
		cardPanel.setOpaque(false);
		dailyDetailsPanel.setOpaque(false);
		weeklyDetailsPanel.setOpaque(false);
		monthlyDetailsPanel.setOpaque(false);
	}//end method initComponents

	public void setTimeIncrement(TimeIncrement ti)
	{
		increment = ti;
		// Selecting the interval first points currDetailsPanel at the right card before it is
		// loaded from ti.
		setInterval(ti.getInterval());
		
		if (currDetailsPanel != null)
			currDetailsPanel.setTimeIncrement(ti);
	}//end method setTimeIncrement

	public void setInterval(int i)
	{
		if (intervalCombo == null)
			return;
			
		// The listener is detached during the programmatic selection and itemChanged is called
		// once afterwards; an unknown interval code leaves the current selection as it was.
		intervalCombo.removeItemListener(itemListener);
		switch (i)
		{
			case TimeIncrement.INTERVAL_DAY:

				intervalCombo.setSelectedIndex(0);
				break;
			case TimeIncrement.INTERVAL_WEEK:
				intervalCombo.setSelectedIndex(1);
				break;
			case TimeIncrement.INTERVAL_MONTH:
				intervalCombo.setSelectedIndex(2);
				break;
		}//end switch statement

		itemChanged();
		intervalCombo.addItemListener(itemListener);
	}//end method setInterval

	public void itemChanged()
	{
		IntervalMenuItem imi = (IntervalMenuItem) intervalCombo.getSelectedItem();
		// The item's label is used as the card name, so IntervalMenuItem labels must equal DAILY,
		// WEEKLY and MONTHLY.
		cardLayout.show(cardPanel, imi.label);
		
		//set current detailsPanel
		currDetailsPanel = (DetailsPanel) panelHash.get(imi.label);
		
		//not yet added to a container while still being constructed
		if (getParent() != null)
			getParent().repaint();
	}//end method itemChanged

	public void setDayOfWeek(int i)
	{
		increment.setDayOfWeek(i);
	}//end method setDayOfWeek

	public void setDayOfMonth(int i)
	{
		increment.setDayOfMonth(i);
	}//end method setDayOfMonth

	public void saveTimeIncrementValues()
	{
		IntervalMenuItem imi = (IntervalMenuItem) intervalCombo.getSelectedItem();
		//set the new interval in the TimeIncrement
		increment.setInterval(imi.code);
		
		if (currDetailsPanel != null)
			currDetailsPanel.saveTimeIncrementValues(increment);
	}//end method saveTimeIncrementValues

	public void setFont(Font f)
	{
		super.setFont(f);
		
		//set the font for the comboBox and all children
		
		//guard against setFont() being called before intervalCombo & the details
		// panels are initialized
		if (intervalCombo != null)
			intervalCombo.setFont(f);
		if ((dailyDetailsPanel == null)
			|| (weeklyDetailsPanel == null)
			|| (monthlyDetailsPanel == null))
			return;
			
		dailyDetailsPanel.setFont(f);
		weeklyDetailsPanel.setFont(f);
		monthlyDetailsPanel.setFont(f);
	}//end method setFont

	public void setForeground(Color c)
	{
		super.setForeground(c);
		
		//guard against setForeground() being called before intervalCombo & the
		// details panels are initialized
		if (intervalCombo != null)
			intervalCombo.setForeground(c);
		if ((dailyDetailsPanel == null)
			|| (weeklyDetailsPanel == null)
			|| (monthlyDetailsPanel == null))
			return;

		dailyDetailsPanel.setForeground(c);
		weeklyDetailsPanel.setForeground(c);
		monthlyDetailsPanel.setForeground(c);
	}//end method setForeground
	
}//end class TimeIncrementSetter
