/*
 * Static helpers that bind Escape to cancel and Enter to save on the root pane of a JDialog,
 * JFrame or JWindow, but only when that window implements Cancelable or Saveable. They also build
 * a look-and-feel border with an etched fallback. The three addCloseListeners overloads differ
 * only in their parameter type.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class WindowUtils
{
	public static void addCloseListeners(final JDialog w)
	{
		if(w instanceof Cancelable)
		{
			// Binding on WHEN_IN_FOCUSED_WINDOW makes the key work whichever child component has
			// focus. The action's name serves as the shared key between the input map and the
			// action map, and because the names "Cancel" and "Save" differ, a window implementing
			// both interfaces keeps both bindings.
			KeyStroke ks = KeyStroke.getKeyStroke("ESCAPE");
			Action action = new AbstractAction("Cancel")
			{
				public void actionPerformed(ActionEvent e)
				{
					((Cancelable)w).cancel();
				}
			};
			
			Object binding = action.getValue(Action.NAME);
			JComponent comp = w.getRootPane();
			comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, binding);
			comp.getActionMap().put(binding, action);
		}
		
		if(w instanceof Saveable)
		{
			KeyStroke ks = KeyStroke.getKeyStroke("ENTER");
			Action action = new AbstractAction("Save")
			{
				public void actionPerformed(ActionEvent e)
				{
					Saveable s = (Saveable)w;
					// Enter is ignored while canSave returns false.
					if(s.canSave())
						s.save();
				}
			};

			Object binding = action.getValue(Action.NAME);
			JComponent comp = w.getRootPane();
			comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, binding);
			comp.getActionMap().put(binding, action);
		}
	}
	
	public static void addCloseListeners(final JFrame w)
	{
		if(w instanceof Cancelable)
		{
			KeyStroke ks = KeyStroke.getKeyStroke("ESCAPE");
			Action action = new AbstractAction("Cancel")
			{
				public void actionPerformed(ActionEvent e)
				{
					((Cancelable)w).cancel();
				}
			};
			
			Object binding = action.getValue(Action.NAME);
			JComponent comp = w.getRootPane();
			comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, binding);
			comp.getActionMap().put(binding, action);
		}
		
		if(w instanceof Saveable)
		{
			KeyStroke ks = KeyStroke.getKeyStroke("ENTER");
			Action action = new AbstractAction("Save")
			{
				public void actionPerformed(ActionEvent e)
				{
					Saveable s = (Saveable)w;
					if(s.canSave())
						s.save();
				}
			};
			
			Object binding = action.getValue(Action.NAME);
			JComponent comp = w.getRootPane();
			comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, binding);
			comp.getActionMap().put(binding, action);
		}
	}
	
	public static void addCloseListeners(final JWindow w)
	{
		if(w instanceof Cancelable)
		{
			KeyStroke ks = KeyStroke.getKeyStroke("ESCAPE");
			Action action = new AbstractAction("Cancel")
			{
				public void actionPerformed(ActionEvent e)
				{
					((Cancelable)w).cancel();
				}
			};
			
			Object binding = action.getValue(Action.NAME);
			JComponent comp = w.getRootPane();
			comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, binding);
			comp.getActionMap().put(binding, action);
		}
		
		if(w instanceof Saveable)
		{
			KeyStroke ks = KeyStroke.getKeyStroke("ENTER");
			Action action = new AbstractAction("Save")
			{
				public void actionPerformed(ActionEvent e)
				{
					Saveable s = (Saveable)w;
					if(s.canSave())
						s.save();
				}
			};
			
			Object binding = action.getValue(Action.NAME);
			JComponent comp = w.getRootPane();
			comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, binding);
			comp.getActionMap().put(binding, action);	
		}
	}
	
	public static Border makeFancyBorder()
	{
		// UIManager returns null when the current look and feel defines no border under this key,
		// which triggers the etched fallback.
		Border border = UIManager.getBorder("TitledBorder.aquaVariant");
		if(border == null)	//use etched as a backup plan
			border = BorderFactory.createEtchedBorder();
		
		return border;
	}
	
	public static Border makeFancyBorder(String title)
	{
		Border border = WindowUtils.makeFancyBorder();
		
		// Wraps the base border in a titled border carrying the given caption.
		border = BorderFactory.createTitledBorder(border, title);
		
		return border;
	}
	
	/**
	 * Implemented by windows that Escape should close through cancel.
	 */
	public static interface Cancelable
	{
		public void cancel();
	}
	
	/**
	 * Implemented by windows where Enter calls save, but only once canSave allows it.
	 */
	public static interface Saveable
	{
		public void save();
		public boolean canSave();
	}
}
