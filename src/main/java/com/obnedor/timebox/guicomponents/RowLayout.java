package com.obnedor.timebox.guicomponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the visible components one per row, top to bottom in the order they were added. gap is
 * the space in pixels between rows. With stretch (full width) on, every row is as wide as the
 * container; otherwise each keeps its preferred width, left-aligned.
 */
public class RowLayout implements LayoutManager {

    private int gap;
    private boolean stretch;

    public RowLayout() {
        this(2, false);
    }

    public RowLayout(int gap) {
        this(gap, false);
    }

    public RowLayout(boolean stretch) {
        this(2, stretch);
    }

    public RowLayout(int gap, boolean stretch) {
        this.gap = gap;
        this.stretch = stretch;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /**
     * The rows' heights plus the gaps between them and the insets, and the widest row; panels in a
     * scroll pane rely on this to scroll.
     */
    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int width = 0;
            int height = 0;
            int rows = 0;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                if (c.isVisible()) {
                    Dimension d = c.getPreferredSize();
                    width = Math.max(width, d.width);
                    height += d.height;
                    rows++;
                }
            }
            if (rows > 1) {
                height += gap * (rows - 1);
            }
            return new Dimension(width + insets.left + insets.right,
                                 height + insets.top + insets.bottom);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int fullWidth = parent.getWidth() - insets.left - insets.right;
            int y = insets.top;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                if (c.isVisible()) {
                    Dimension d = c.getPreferredSize();
                    c.setBounds(insets.left, y, stretch ? fullWidth : d.width, d.height);
                    y += d.height + gap;
                }
            }
        }
    }
}
