/*
 * Handles the cancel action of a mini editor by telling the editor's manager that this editable
 * was cancelled, and only then closing the editor.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MiniEditorCancelListener implements ActionListener 
{
	private final MiniEditor editor;
	private final MiniEditable editable;
	MiniEditorCancelListener(MiniEditor me, MiniEditable mene)
	{
		this.editor = me;
		this.editable = mene;
	}

	public void actionPerformed(ActionEvent ev)
	{
		editor.manager.notifyMiniEditableCancelled(editable);
		editor.closeMe();
	}
}
