package com.obnedor.helpfiles;

import javax.swing.JEditorPane;

/**
 * Simple extension of JEditorPane to expose scrollToReference().
 */
@SuppressWarnings("serial")
class HTMLEditor extends JEditorPane {

    /**
     * HelpFrame.scrollTo casts each tab's view to this class, so every tab editor must be an
     * HTMLEditor.
     */
    @Override
    public void scrollToReference(String name) {
        super.scrollToReference(name);
    }
    
}
