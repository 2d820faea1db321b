/*
 * A dialog that shows a message as stacked bold labels, with a fixed icon on the left and a Done
 * button below. Long text is broken at the first space at or after 70 characters, and again at
 * each newline. The constructor builds the dialog, centres it on the parent and shows it. Closing
 * the window has no effect; only Done hides and disposes it.
 */
package com.obnedor.timebox.guicomponents;

import com.obnedor.timebox.ImageCan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class LongMessageDialog extends JDialog {

    private final int MAX_CHARS = 70;
    private String message;

    public LongMessageDialog(Frame parent, String s, String title, Image mainImg) {
        super(parent, title);
        message = s;
        // Created before initComponents, which places it on the west side.
        exPtLabel = new JLabel(new ImageIcon(ImageCan.qwikMessageBigImage));
        initComponents();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * Recurses on the remaining text, one label per call. Example: a 100-character line whose
     * first space after 70 is at index 73 becomes a label of 73 characters, and the rest is
     * trimmed on the next call.
     */
    private void addText(String msg) {
        if (msg == null || msg.trim().equals("")) {
            return;
        }

        String text1 = msg.trim();
        String text2 = "";

        if (msg.length() > MAX_CHARS) {
            // If no space follows position 70, the whole message stays on one label, however long.
            int spaceIndex = msg.indexOf(" ", MAX_CHARS);

            if (spaceIndex != -1) {
                text1 = msg.substring(0, spaceIndex);
                text2 = msg.substring(spaceIndex, msg.length());
            } else {
                text1 = msg;
                text2 = "";
            }
        }

        int retIndex = text1.indexOf("\n");

        // Example: "a\nb" gives a label "a", then a " " spacer label, then the recursion handles
        // "b".
        if (retIndex != -1) {
            text2 = text1.substring(retIndex + 1) + text2;
            text1 = text1.substring(0, retIndex);
            jPanel3.add(makeLabel(text1));
            jPanel3.add(makeLabel(" "));
        } else {
            jPanel3.add(makeLabel(text1));
        }

        addText(text2);
    }

    private void initComponents() {
        // The layout must be set before addText, because addText adds the labels to this panel.
        jPanel3.setLayout(new RowLayout());
        jPanel3.setBorder(new EmptyBorder(8, 8, 8, 12));
        addText(message);
        okPanel = new JPanel();
        okButton = new JButton();
        // Only the Done button closes the dialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().add(jPanel3, BorderLayout.CENTER);

        okButton.setText("   Done   ");
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        okPanel.setAlignmentX(0.0F);
        okPanel.add(okButton);
        getContentPane().add(okPanel, BorderLayout.SOUTH);

        getContentPane().add(exPtLabel, BorderLayout.WEST);
        setResizable(false);
        pack();
    }

    private JLabel makeLabel(String txt) {
        JLabel l = new JLabel(txt);
        l.setForeground(Color.darkGray);
        l.setFont(ImageCan.standardBoldFont);
        return l;
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        closeMe();
    }

    private void closeMe() {
        setVisible(false);
        dispose();
    }

    private JPanel jPanel3 = new JPanel();
    private JPanel okPanel;
    private JButton okButton;
    private JLabel exPtLabel;
}
