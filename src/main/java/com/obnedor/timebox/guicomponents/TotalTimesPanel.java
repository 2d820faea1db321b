/*
 * Shows, for each active project, the minutes logged today and the minutes summed from a
 * user-chosen custom start date onward. setTimeLabels builds the grid and records each project's
 * two time labels in todayTimesMap and customTimesMap, and updateTime later fills those labels by
 * looking them up with the same actTypes entries. Today's totals come straight from the manager's
 * current DayEntity. Custom totals are recomputed on a low-priority background thread that
 * re-reads the XML day files, and this is throttled by lastCustomUpdate. The custom date is set
 * through dateCreated or cleared by a modifier-click, and both paths notify the manager via
 * glanceDateCreated.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.DateListener;
import com.obnedor.timebox.ImageCan;
import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.TimeTracker;
import com.obnedor.timebox.TimeWriter;
import com.obnedor.timebox.XmlTimeReader;
import com.obnedor.timebox.entities.Activity;
import com.obnedor.timebox.entities.ActivityManager;
import com.obnedor.timebox.entities.DayEntity;
import com.obnedor.timebox.entities.Project;
import com.obnedor.timebox.entities.Task;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TotalTimesPanel extends JPanel implements DateListener
{
	/**
	 * Maps each displayed Project to its JLabel in the "Today" column; customTimesMap does the
	 * same for the custom column, and both are rebuilt only by setTimeLabels.
	 */
	Map todayTimesMap = new HashMap();
	Map customTimesMap = new HashMap();
	
	/**
	 * Snapshot of active projects that updateTime and the background count iterate; it is
	 * refreshed only in setTimeLabels, so it stays in step with the label maps.
	 */
	Project[] actTypes = ActivityManager.getActiveTypes();
	
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	
	private JLabel todayLabel = new JLabel("Today");
	private static final String customDefault = "Custom \u00bb";
	private JLabel customLabel = new JLabel(customDefault);
	private Date customDate = null;
	private long lastCustomUpdate = 0;
	/**
	 * 1000*60*2 = 120000, which is two minutes when counted in milliseconds; it is the minimum gap
	 * between background recounts unless forced.
	 */
	private final long customUpdateWait = 1000 * 60 * 2;
	
	private TimeTracker manager;
	
	public TotalTimesPanel(TimeTracker tt)
	{
		super();
		
		// Backdating by one wait period means the elapsed time already exceeds customUpdateWait
		// once any time has passed, so the first updateTime with a custom date is not throttled.
		lastCustomUpdate = TBUtils.getCurrentTime() - customUpdateWait;
		
		manager = tt;

		this.setLayout(gbl);
		
		todayLabel.setFont(ImageCan.miniFont);
		customLabel.setFont(ImageCan.miniFont);
		
		todayLabel.setForeground(ImageCan.darkGreyColor);
		customLabel.setForeground(ImageCan.darkGreyColor);
		
		customLabel.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent me)
			{
				customLabel.setForeground(ImageCan.activeColor);
			}
			
			public void mouseExited(MouseEvent me)
			{
				customLabel.setForeground(ImageCan.darkGreyColor);
			}
			
			public void mousePressed(MouseEvent me){}
			
			public void mouseClicked(MouseEvent me)
			{
				// A Shift-, Ctrl- or Alt-click clears the custom date, and a plain click opens the
				// date chooser.
				if(me.isShiftDown() || me.isControlDown() || me.isAltDown())
					clearCustomDate();
				else
					chooseCustomDate();
			}
		});
		
		this.setTimeLabels();
	}
	
	public void setTimeLabels()
	{
		actTypes = ActivityManager.getActiveTypes();
		// With one or no active types it returns before clearing anything, so the previous rows
		// and maps stay as they were; on the first call the panel stays empty.
		if(actTypes.length <= 1)
			return;

		todayTimesMap.clear();
		customTimesMap.clear();
		
		// Rebuilds from scratch; the two header labels are reused and re-added on row 0.
		this.removeAll();
		
		// gbc is a shared field, so weightx and anchor values left over from one add carry into
		// the next unless they are reset.
		gbc.insets = new Insets(4, 4, 4, 4);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbl.setConstraints(todayLabel, gbc);
		this.add(todayLabel);
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 2;
		gbl.setConstraints(customLabel, gbc);
		this.add(customLabel);
		
		int i;
		
		for(i=0; i<actTypes.length; i++)
		{
			Project at = actTypes[i];
			if(!at.getKey().equals(Activity.offClockActivity.getKey()))
			{
				DraggableActivityTypeLabel typeLabel = new DraggableActivityTypeLabel(at);
				typeLabel.setToolTipText(at.getDescription());
				
				JLabel todayTimeLabel = new JLabel();
				JLabel customTimeLabel = new JLabel();
				
				typeLabel.setForeground(ImageCan.darkGreyColor);
				typeLabel.setFont(ImageCan.largeFont);
				
				todayTimeLabel.setForeground(ImageCan.darkGreyColor);
				todayTimeLabel.setFont(ImageCan.largeBoldFont);
				
				customTimeLabel.setForeground(ImageCan.darkGreyColor);
				customTimeLabel.setFont(ImageCan.largeBoldFont);
				
				// Rows follow the array index, so the skipped off-clock entry leaves an empty grid
				// row, which GridBagLayout gives no height. For example, with 3 types and
				// off-clock at index 1, rows 1 and 3 are used and off-clock goes to row 4.
				gbc.gridy = i+1;
	
				gbc.weightx = .4;
	
				gbc.gridx = 0;
				gbc.anchor = GridBagConstraints.EAST;
				gbl.setConstraints(typeLabel, gbc);
				this.add(typeLabel);
	
				gbc.gridx = 1;
				gbc.weightx = .2;
				gbc.anchor = GridBagConstraints.WEST;
				gbl.setConstraints(todayTimeLabel, gbc);
				this.add(todayTimeLabel);
				
				gbc.gridx = 2;
				gbc.weightx = .3;
				gbc.anchor = GridBagConstraints.WEST;
				gbl.setConstraints(customTimeLabel, gbc);
				this.add(customTimeLabel);
	
				gbc.gridx = 3;
				gbc.weightx = .4;
				
				Component glue = Box.createHorizontalGlue();
				gbl.setConstraints(glue, gbc);
				this.add(glue);
				
				todayTimesMap.put(at, todayTimeLabel);
				customTimesMap.put(at, customTimeLabel);
			}
		}

		//put off clock at the bottom
		Project offClockAt = Activity.offClockActivity;
		DraggableActivityTypeLabel offClockLabel = new DraggableActivityTypeLabel(offClockAt);
		offClockLabel.setToolTipText(offClockAt.getDescription());
	
		offClockLabel.setForeground(ImageCan.darkGreyColor);
		offClockLabel.setFont(ImageCan.largeFont);

		// i now equals actTypes.length, which places off-clock on the row after the last array
		// index.
		gbc.gridy = i+1;
		gbc.weightx = .4;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(offClockLabel, gbc);
		this.add(offClockLabel);
	}
	
	public void updateTime()
	{
		updateTime(false);
	}
	
	/**
	 * Refreshes the today column whenever a DayEntity exists, zeroes the custom column when no
	 * custom date is set, and otherwise launches a recount only if force is true or the wait has
	 * elapsed.
	 */
	public void updateTime(boolean force)
	{
		DayEntity de = manager.getToday();
		int actLen = actTypes.length;
		
		// If getToday returns null, the today labels keep their previous text.
		for(int i=0; de != null && i<actLen; i++)
		{
			Project at = actTypes[i];
			if(!at.getKey().equals(Activity.offClockActivity.getKey()))
			{
				JLabel timeLabel = (JLabel)todayTimesMap.get(at);
				if(timeLabel != null)
				{
					int mins = (int)de.getTotalMinutes(at.getKey(), null);
					timeLabel.setText(TimeTracker.makeDisplayTime(mins));
				}
			}
		}
		
		this.repaint();
		
		// Without a custom date, every custom label reads makeDisplayTime(0), and the method
		// returns before the throttle check.
		if(customDate == null)
		{
			for(int m=0; m<actLen; m++)
			{
				Project at = actTypes[m];
				if(!at.getKey().equals(Activity.offClockActivity.getKey()))
				{
					JLabel timeLabel = (JLabel)customTimesMap.get(at);
					if(timeLabel != null)
						timeLabel.setText(TimeTracker.makeDisplayTime(0));
				}
			}
			
			this.repaint();
			
			return;
		}
		
		if(force || (TBUtils.getCurrentTime() - lastCustomUpdate) > customUpdateWait)
		{
			Thread t = new Thread()
			{
				//get mondays from the root dir
				FileFilter dirFilter = new FileFilter()
				{
					public boolean accept(File dir)
					{
						boolean retVal = true;
						if(!dir.isDirectory())
							return false;
						
						Date d = DayEntity.deconstructFileName(dir.getName());
						Date fromMonday = TBUtils.getMonday(customDate);
						
						if(d.compareTo(fromMonday) < 0)
							retVal = false;
						
						return retVal;
					}
				};
				
				// Accepts only .xml files whose name date is not before customDate, which drops
				// the days in the first week that come before it.
				FilenameFilter xmlFilter = new FilenameFilter()
				{
					public boolean accept(File dir, String name)
					{
						boolean retVal = true;
						
						if(!name.endsWith(".xml"))
							return false;
						
						Date d = DayEntity.deconstructFileName(name);
						if(d.compareTo(customDate) < 0)
							retVal = false;
						
						return retVal;
					}
				};
				
				// A project that is missing from the result, or a null result because the data
				// directory could not be listed, shows 0.
				public void run()
				{
					Map minsMap = getMinutes(actTypes);
					
					for(int i=0; i<actTypes.length; i++)
					{
						Project at = actTypes[i];
						if(!at.getKey().equals(Activity.offClockActivity.getKey()))
						{
							int mins = 0;
							JLabel timeLabel = (JLabel)customTimesMap.get(at);
							if(timeLabel != null)
							{
								if(minsMap != null)
								{
									Integer mappedMins = (Integer)minsMap.get(at);
									if(mappedMins != null)
										mins = mappedMins.intValue();
								}
								
								timeLabel.setText(TimeTracker.makeDisplayTime(mins));
							}
						}
					}
				}
				
				// Sums each type's minutes across all accepted day files by rebuilding a DayEntity
				// from the reader's parallel time and type arrays. For example, files with 30 and
				// 45 minutes for one project give 75.
				Map getMinutes(Project[] actTypes)
				{
					HashMap retMap = new HashMap(actTypes.length);
	
					File[] dateDirs = (new File(TimeWriter.getCurrentDataDir())).listFiles(dirFilter);
					if(dateDirs == null)
						return null;
					
					for(int j=0; j<dateDirs.length; j++)
					{
						File currWeekDir = dateDirs[j];
						
						//read all xml files
						File[] days = currWeekDir.listFiles(xmlFilter);
	
						if(days != null)
						{
							for(int i=0; i<days.length; i++)
							{
								XmlTimeReader reader = new XmlTimeReader(days[i].getPath());
								reader.execute();
								Date currDay = DayEntity.deconstructFileName(days[i].getName());
								Date[] times = reader.getTimeArray();
								Project[] types = reader.getTypeArray();
	
								// Skips files whose arrays are missing or mismatched in length,
								// since the times and types are paired by index.
								if(times == null || types == null || times.length != types.length)
								{
									continue;
								}
								DayEntity de = new DayEntity(currDay);
	
								for(int n=0; n<times.length; n++)
								{
									Activity a = new Activity(types[n], Task.defaultTask, times[n]);
									de.addActivity(a);
								}
	
								//yank out the times per type
								for(int k=0; k<actLen; k++)
								{
									int thisMins = 0;
									Project thisType = actTypes[k];
									Integer prevMins = (Integer)retMap.get(thisType);
	
									if(prevMins != null)
										thisMins = prevMins.intValue();
	
									int newMins = (int)de.getTotalMinutes(thisType.getKey(), null);
									retMap.put(thisType, new Integer(thisMins + newMins));
								}
								// Yields after each file and each week folder to keep the
								// minimum-priority thread from holding the CPU.
								this.yield();
							}	//end for days in this week dir
							this.yield();
						}
					}	//end for each week dir
					return retMap;
				}
			};
	
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
			// The timestamp is taken at launch, so the throttle counts from the start of a
			// recount, not its end.
			lastCustomUpdate = TBUtils.getCurrentTime();
		}	
	}
	
	private void clearCustomDate()
	{
		// Does nothing when no custom date is set; otherwise it blocks on a modal confirm dialog.
		if(customDate != null)
		{
			//confirm the clear
			final JOptionPane pane = new JOptionPane("Clear the custom date?", 
					JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
				
			JDialog dialog = pane.createDialog(manager.getMasterFrame(), "Confirm Clear");
			
			dialog.show();
			Object selectedValue = pane.getValue();

			// getValue is null when the dialog is closed without a choice; a non-Integer value is
			// dropped by the empty catch.
			if(selectedValue == null)
			{
				return;
			}
			
			try
			{
				int i = ((Integer)selectedValue).intValue();

				if(i == JOptionPane.YES_OPTION)
				{
					//alert the manager the date has been reset
					setDate(null);

					manager.glanceDateCreated(null);
				}
			}
			catch(Exception e)
			{
			}
		}
	}
	
	public void chooseCustomDate()
	{
		NewDayCreator ndc = new NewDayCreator(manager.getMasterFrame(), this, customDate);
		ndc.setVisible(true);
	}
	
	/**
	 * Zeroing the timestamp makes the next updateTime's elapsed-time check pass, so it recounts
	 * without force.
	 */
	public void resetLastCustom()
	{
		lastCustomUpdate = 0;
	}
	
	public void dateCreated(Date date)
	{
		this.setDate(date);
		manager.glanceDateCreated(date);
	}
		
	/**
	 * Only stores the date and relabels the header; the totals change on the next updateTime,
	 * subject to the throttle.
	 */
	public void setDate(Date date)
	{
		customDate = date;
		
		if(date == null)
		{
			customLabel.setText(customDefault);
			customLabel.setToolTipText("Click to set");
		}
		else
		{
			customLabel.setText(TBUtils.makeDateString(date) + "+");
			customLabel.setToolTipText("Click to change; Shift-click to clear");
		}
	}
}
