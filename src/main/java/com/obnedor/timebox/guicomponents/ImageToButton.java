/*
 * A JPanel that acts as a clickable icon. Hovering swaps the empty border for an etched one, and a
 * click sends an ActionEvent with command "click" to each registered ActionListener. When
 * disabled, it shows a grey copy of the icon and ignores hover and clicks.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class ImageToButton
        extends JPanel
        implements MouseListener {

    protected ImageIcon icon;
    protected ImageIcon greyIcon;
    protected JLabel iconLabel = new JLabel();
    /**
     * Fixed once by initSelf from the icon size; later layout changes never update it.
     */
    private Dimension preferredSize = new Dimension(0, 0);
    private final EmptyBorder emptyBorder = new EmptyBorder(2, 2, 2, 2);
    private final EtchedBorder etchedBorder = new EtchedBorder(EtchedBorder.LOWERED);
    /**
     * Tracked here instead of through super.setEnabled, which is never called, so the Component's
     * own enabled state does not change.
     */
    private boolean enabled = true;

    public ImageToButton(ImageIcon icon) {
        setIcon(icon);
        initSelf();
    }

    private void setIcon(ImageIcon icon) {
        this.icon = icon;
        // The icon must be non-null, because the grey copy is made from its image right away.
        Image image = GrayFilter.createDisabledImage(icon.getImage());
        greyIcon = new ImageIcon(image);
    }

    public void setEnabled(boolean b) {
        enabled = b;

        if (b) {
            iconLabel.setIcon(icon);
        } else {
            iconLabel.setIcon(greyIcon);
        }
    }

    public Dimension getPreferredSize() {
        return preferredSize;
    }

    @SuppressWarnings("unchecked")
    public void addActionListener(ActionListener al) {
        actionListeners.add(al);
    }

    public void removeActionListener(ActionListener al) {
        actionListeners.remove(al);
    }

    private void initSelf() {
        iconLabel.setIcon(icon);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(iconLabel);
        setBorder(emptyBorder);
        addMouseListener(this);
        int iconHeight = icon.getIconHeight();
        int iconWidth = icon.getIconWidth();
        // Example: a 16x16 icon gives a preferred size of 22x22, which includes the 2-pixel border
        // on each side.
        int totalWidth = iconWidth + 6;
        int totalHeight = iconHeight + 6;
        preferredSize = new Dimension(totalWidth, totalHeight);
    }

    public void mouseEntered(MouseEvent e) {
        showHilite(true);
    }

    public void mouseExited(MouseEvent e) {
        showHilite(false);
    }

    protected void showHilite(boolean b) {
        if (!enabled) {
            return;
        }

        if (b) {
            setBorder(etchedBorder);
        } else {
            setBorder(emptyBorder);
        }
    }

    @SuppressWarnings("unchecked")
    public void mouseClicked(MouseEvent e) {
        if (!enabled) {
            return;
        }

        Iterator iter = actionListeners.iterator();

        while (iter.hasNext()) {
            ActionListener tempAl = (ActionListener) iter.next();
            // Each listener gets a new event whose source is the clicked panel.
            tempAl.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "click"));
        }
    }

    /**
     * Only completed clicks matter; press and release are left empty.
     */
    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    @SuppressWarnings("unchecked")
    private List actionListeners = new ArrayList();
}
