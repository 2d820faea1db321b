package com.obnedor.helpfiles;

import javax.swing.Icon;

/**
 * One tab of a HelpFrame: its title, icon and tooltip, and its page, given either as a file name
 * (type HelpFrame.TYPE_FILE) or as an HTML string (type HelpFrame.TYPE_STRING).
 */
public interface HelpFileComponent {
    public Icon getIcon();
    public String getHtmlFileName();
    public String getHtmlString();
    public int getType();
    public String getTabTitle();
    public String getToolTipText();
}
