/*
 * Modal dialog listing imported activity type names that are not in the local project list, each
 * with a checkbox that starts checked. When OK is pressed, the labels of the boxes still checked
 * go to MergeManager.addNewTypes, which adds them as projects and saves the preferences, and then
 * the dialog closes. The constructor shows the dialog and returns only after that.
 */
package com.obnedor.timebox.merge;

import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.guicomponents.RowLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class UnrecognizedTypesDialog extends JDialog {

    /**
     * The elements are cast to String when the checkboxes are built.
     */
    private Collection unrecognizedTypes;
    private Collection checkboxes;
    private MergeManager manager;

    public UnrecognizedTypesDialog(Collection types, Frame f, MergeManager mm) {
        super(f, "Unrecognized Activity Types", true);
        manager = mm;
        unrecognizedTypes = types;
        initComponents();
        pack();
        setResizable(false);
        // Closing the window is disabled, so OK is the only way out and addNewTypes always runs,
        // with an empty list when every box is unchecked.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setVisible(true);
    }

    public void initComponents() {
        checkboxes = new ArrayList();
        JPanel checkboxPanel = new JPanel();
        checkboxPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
        checkboxPanel.setLayout(new RowLayout(4, true));
        JLabel label1 = new JLabel("The following activity types were merged, but not recognized.");
        JLabel label2 = new JLabel(
                "You might want them to be added to your list of activity types.");
        JLabel label3 = new JLabel(
                "Please ensure that the types you want added are checked below");
        JLabel label4 = new JLabel("and click 'OK'");
        JPanel instructionsPanel = new JPanel();
        instructionsPanel.setLayout(new RowLayout(0, false));
        TBUtils.makeStandardLabelConform(label1);
        TBUtils.makeStandardLabelConform(label2);
        TBUtils.makeStandardLabelConform(label3);
        TBUtils.makeStandardLabelConform(label4);
        instructionsPanel.add(label1);
        instructionsPanel.add(label2);
        instructionsPanel.add(label3);
        instructionsPanel.add(label4);
        checkboxPanel.add(instructionsPanel);
        // One checkbox per name, in the collection's iteration order; each box is also kept in
        // checkboxes so done can read its state.
        Iterator iter = unrecognizedTypes.iterator();
        JCheckBox box;
        while (iter.hasNext()) {
            box = new JCheckBox((String) iter.next(), true);
            TBUtils.makeStandardLabelConform(box);
            checkboxPanel.add(box);
            checkboxes.add(box);
        }
        JButton okButton = new JButton(" OK ");
        TBUtils.makeStandardButtonConform(okButton);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalGlue());
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                done();
            }
        });
        checkboxPanel.add(buttonPanel);
        getContentPane().add(checkboxPanel, BorderLayout.CENTER);
    }

    public void done() {
        Iterator iter = checkboxes.iterator();
        List typeList = new ArrayList();
        JCheckBox box;
        while (iter.hasNext()) {
            box = (JCheckBox) iter.next();
            // The label is the text the box was created with, which is the original type name.
            if (box.isSelected()) typeList.add(box.getLabel());
        }
        manager.addNewTypes(typeList);
        setVisible(false);
        dispose();
    }

} // end class UnrecognizedTypesDialog
