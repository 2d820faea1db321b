/*
 * Opens a window with two stacked panels that hold the same three components, one laid out with
 * RowLayout(5, false) and one with RowLayout(5, true), so the two stretch settings can be compared
 * side by side.
 */
package com.obnedor.timebox.guicomponents;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class RowLayoutTester {

    public static void main(String[] args) {
        JFrame f = new JFrame();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Two rows and one column stack the panels vertically, with each getting the same height.
        JPanel p = new JPanel(new GridLayout(2,1));

        JPanel p1 = makePanel(false);
        JPanel p2 = makePanel(true);

        p.add(p1);
        p.add(p2);
        f.getContentPane().add(p);

        // Packing sizes the frame from the preferred sizes that each RowLayout reports.
        f.pack();


        f.setVisible(true);
    }

    /**
     * Builds a fresh set of components on every call, because a Swing component can sit in only
     * one parent at a time.
     */
    private static JPanel makePanel(boolean stretch) {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new RowLayout(5, stretch));
        topPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),"RowLayout stretch=" + stretch));
        JButton b = new JButton("Test me");
        topPanel.add(b);

        JPanel p = new JPanel();
        p.setBorder(new EmptyBorder(5,5,5,5));
        JLabel l = new JLabel("In a panel w/ border of 5");
        // Opaque, so the label's own background shows and the 5-pixel empty border around it stays
        // visible.
        l.setOpaque(true);
        p.add(l);
        topPanel.add(p);

        // A long single-line label gives the layout a wide component to handle.
        JLabel l2 = new JLabel("Here is a label that has a lot of words and is pretty long");
        topPanel.add(l2);

        return topPanel;
    }
}
