/*
 * Shows a dialog for editing what each activity descriptor's key maps to, with one label and one
 * text field per descriptor. Each field starts from the given map's value for that key, or from
 * the key itself when there is none. Edits are collected in a separate map, so the given map is
 * left as it was. Save hands the collected map and the first descriptor to
 * SubmitManager.swapDataMaps; both Save and Cancel then call nullMe on the manager and dispose the
 * dialog.
 */
package com.obnedor.timebox.submit;

import com.obnedor.timebox.TBUtils;
import com.obnedor.timebox.entities.ActivityDescriptor;
import com.obnedor.timebox.entities.Project;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public
class DataMapFrame
    extends JDialog
{
    /**
     * startDataMap holds the mappings shown at open; endDataMap gathers key-to-text pairs for
     * every row shown, including unchanged ones.
     */
    private Map startDataMap, endDataMap;
    private ActivityDescriptor[] descriptors;
    private JPanel mapPanel = new JPanel();
    private JScrollPane scroller = new JScrollPane();
    private JButton saveButton = new JButton(" Save ");
    private JButton cancelButton = new JButton("Cancel");
    private SubmitManager manager;

    public DataMapFrame(final SubmitManager sm,
                        final Map m,
                        final ActivityDescriptor[] descriptors)
    {
        super(sm.getPrefsFrame(),"Data Mapping");
        // The map is required; a null map is rejected before any component is built.
        if (m == null) throw new NullPointerException("Cannot create a data map frame w/ a null map");
        this.manager = sm;
        this.startDataMap = m;
        this.endDataMap = new HashMap();
        this.descriptors = descriptors;
        initComponents();
    }

    public void initComponents() {
        TBUtils.makeStandardButtonConform(saveButton);
        TBUtils.makeStandardButtonConform(cancelButton);
        // Zero rows with two columns lets the grid grow to any number of label and field pairs.
        mapPanel.setLayout(new GridLayout(0,2));
        int len=descriptors.length;
        for (int i=0; i<len; i++) {
            ActivityDescriptor ad = descriptors[i];
            // A Project whose key is Off-clock gets no row and so no entry in the saved map.
            if ((ad instanceof Project) && (ad.getKey().equals("Off-clock"))) {
                continue;
            }
            mapPanel.add(makeMapLabel(ad));
            mapPanel.add(makeMapValue(ad));
        }
        scroller.setViewportView(mapPanel);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                closeMe();
            }
        });

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                saveMap();
            }
        });

        JPanel cancelPanel = new JPanel();
        cancelPanel.add(cancelButton);
        JPanel savePanel = new JPanel();
        savePanel.add(saveButton);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1,2));
        buttonPanel.add(cancelPanel);
        buttonPanel.add(savePanel);

        getContentPane().add(scroller,BorderLayout.CENTER);
        getContentPane().add(buttonPanel,BorderLayout.SOUTH);
        pack();
        // Caps the height at 20 pixels under the screen height, e.g. 748 on a 768-pixel screen,
        // leaving the scroll pane to reach the rest; the width keeps its packed size.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int screenHeight = screenSize.height;
        int myHeight = this.getHeight();
        if (myHeight > screenHeight - 20) {
            setSize(this.getWidth(),screenHeight-20);
        }
        setResizable(false);
        // Pressing Enter in a field saves.
        getRootPane().setDefaultButton(saveButton);
    }

    public JComponent makeMapLabel(final ActivityDescriptor ad) {
        StringBuffer sb = new StringBuffer(ad.getNickName());
        sb.append(" = ");
        JLabel label = new JLabel(sb.toString());
        // Seeding here means a row the user never edits is still saved with its shown value.
        endDataMap.put(ad.getKey(),getMapping(ad));
        TBUtils.makeStandardLabelConform(label);
        return label;
    }

    public JComponent makeMapValue(final ActivityDescriptor ad) {
        JTextField textfield = new JTextField(getMapping(ad),12);
        textfield.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent ke) {
                // Updated after each key release, so the map holds the field's latest typed text.
                endDataMap.put(ad.getKey(),textfield.getText());
            }
        });
        TBUtils.makeStandardTextConform(textfield);
        return textfield;
    }

    public String getMapping(final ActivityDescriptor ad) {
        // Falls back to the key itself; e.g. key X with no entry shows and saves X.
        String currMapping = ((startDataMap==null) || (startDataMap.get(ad.getKey()) == null))?
            ad.getKey() :
            (String) startDataMap.get(ad.getKey());
        return currMapping;
    }

    public void closeMe() {
        manager.nullMe(this);
        setVisible(false);
        dispose();
    }

    public void saveMap() {
        // Only descriptors[0] is passed with the map, so the array needs at least one element.
        manager.swapDataMaps(this.endDataMap,this.descriptors[0]);
        closeMe();
    }
}
