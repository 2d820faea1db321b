/*
 * Callbacks a MiniEditor uses to reject duplicate field values and report OK, Cancel and closing.
 */
package com.obnedor.timebox.guicomponents;

public interface MiniEditorManager
{
   public void nullMe();
   public boolean isDuplicateField(String proposedField);
   public void notifyMiniEditableChanged(MiniEditable e);
   public void notifyMiniEditableCancelled(MiniEditable e);

}
