/*
 * Window that shows the DTD text produced by DtdWriter in a read-only monospaced text area. The
 * constructor writes the DTD into an in-memory byte buffer through an OutputStreamWriter, decodes
 * those bytes back into a String and places it in the area. getInstance lazily creates one shared
 * frame, and closing the window only hides it, so the same frame can be shown again.
 */
package com.obnedor.timebox;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DtdViewer extends JFrame {
    private static DtdViewer instance;

    /** Creates new form */
    public DtdViewer() {
        initComponents();
        setSize(420,180);
        setLocation(220,20);
        // 4096 is only the starting capacity; the buffer grows if the DTD is longer.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
        OutputStreamWriter osw = new OutputStreamWriter(baos);
        try {
            DtdWriter.writeDtd(osw);
        } catch (Exception e) {
            setDtd(">>Unable to view DTD<<");
        }

        StringBuffer sb = new StringBuffer(128);

        // new String(byte[]) decodes with the platform default charset, the same default the
        // OutputStreamWriter uses to encode.
        String s = new String(baos.toByteArray());
        setDtd(s + sb.toString());
        setIconImage(ImageCan.dtdImage);
   }

    public static DtdViewer getInstance() {
        // The first call builds the frame and every later call returns that same object.
        if(instance == null) {
            instance = new DtdViewer();
            return instance;
        }
        return instance;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        scroller = new JScrollPane();
        dtdArea = new JTextArea();

        setName("dtdFrame");
        setTitle("DTD Viewer");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        dtdArea.setEditable(false);
        dtdArea.setFont(new java.awt.Font("Monospaced", 0, 12));
        scroller.setViewportView(dtdArea);

        getContentPane().add(scroller, java.awt.BorderLayout.CENTER);
    }

    /** Closes the dialog */
    final void exitForm(java.awt.event.WindowEvent evt) {
        // The frame is hidden but not disposed, so getInstance can keep handing out the same
        // window.
        setVisible(false);
    }

    private void setDtd(String dtd) {
        dtdArea.setText(dtd);

    }

    public static void main(String[] args) {
        new DtdViewer().show();
    }

    private JScrollPane scroller;
    private JTextArea dtdArea;

}
