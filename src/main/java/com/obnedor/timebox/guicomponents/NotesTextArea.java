package com.obnedor.timebox.guicomponents;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A subclass of JTextArea that wraps lines at word boundaries.
 *
 */
public class NotesTextArea extends javax.swing.JTextArea {
	
	public NotesTextArea(int rows, int cols) {
		super (rows, cols);
		setLnF ();
	}
	
	public NotesTextArea() {
		setLnF ();
	}
	
	/**
	 * Prevents insertion of the ampersand '&', the less-than '&lt;',
	 * or the greater-than '&gt;' characters.  The ampersand is replaced
	 * with a '+' sign.  The others are consumed.
	 */
	private final void addCharControls () {
		addKeyListener (new KeyAdapter () {
			public void keyTyped (KeyEvent e) {
				if (e.getKeyChar () == '&') {
					Toolkit.getDefaultToolkit ().beep ();
					e.setKeyChar ('+');
				} else if (e.getKeyChar () == '<') {
					Toolkit.getDefaultToolkit ().beep ();
					e.consume ();
				} else if (e.getKeyChar () == '>') {
					Toolkit.getDefaultToolkit ().beep ();
					e.consume ();
				}
			}
		});
	}
	
	private final void setLnF () {
		// Word wrapping only takes effect with line wrap on. Both constructors call this; being
		// private, it cannot be overridden, so the constructor call always runs this version.
		setLineWrap (true);
		setWrapStyleWord (true);
	}
}
