package com.obnedor.timebox.guicomponents;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MiniEditorKeyFilter extends KeyAdapter
{
	private final MiniEditor editor;
	MiniEditorKeyFilter(MiniEditor me)
	{
		editor = me;
	}
	
	public void keyTyped(KeyEvent ev)
	{
		System.out.println("Key!!!");
		// newlines and tabs are rejected: beep and turn them into a backspace
		if (ev.getKeyChar() == '\n')
		{
			Toolkit.getDefaultToolkit().beep();
			// Octal 010 is the backspace character. The event is altered in place rather than
			// consumed, so it still reaches later handlers.
			ev.setKeyChar('\010');
		}
		else if (ev.getKeyChar() == '\t')
		{
			Toolkit.getDefaultToolkit().beep();
			ev.setKeyChar('\010');
		}
	}
}
