/*
 * Base class for the program's Swing actions, wrapping AbstractAction's putValue keys in typed
 * setters so each subclass can set its label, icon, mnemonic and shortcut.
 */
package com.obnedor.timebox.actions;

import com.obnedor.timebox.StaticProperties;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class TBAction extends AbstractAction {

    public TBAction() {
        super();
    }

    public TBAction(String name) {
        super(name);
    }

    public TBAction(String name, Icon icon) {
        super(name, icon);
    }

    public void setMnemonic(int it) {
        putValue(AbstractAction.MNEMONIC_KEY, new Integer(it));
    }

    public void setAccelerator(int key) {
        // The shortcut combines the given key code with StaticProperties.menuKeyMask, so callers
        // pass only a key such as KeyEvent.VK_A.
        putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(key, StaticProperties.menuKeyMask));
    }



    public void setText(String s) {
        putValue(AbstractAction.NAME, s);
    }



    public void setIcon(Icon icon) {
        putValue(AbstractAction.SMALL_ICON, icon);
    }


}
