/*
 * Modal dialog offering a tool that repairs data files, projects and tasks affected by the 'entity
 * name' problem, plus a help popup and a Done button. Pressing the fix button asks for
 * confirmation, then runs the EntityFixer steps on a background thread while a progress window
 * advances through five stages. The result is reported on the Swing event thread, and Done stays
 * disabled until then.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.timebox.entities.EntityFixer;
import com.obnedor.timebox.guicomponents.ProgressFrame;
import com.obnedor.timebox.guicomponents.RowLayout;
import com.obnedor.timebox.guicomponents.WindowUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class HelpToolsFrame extends JDialog implements WindowUtils.Cancelable {
	private JButton entityFixButton = new JButton("'entity name' fix ");
	private JLabel entityFixHelpLabel = new JLabel(" What's this?");
	private JButton doneButton = new JButton("Done");
	
	public HelpToolsFrame(Frame parent) {
		super(parent, "Help Tools", true); // Modal...
		
		// Client property a look-and-feel may read for a smaller window style; one that does not
		// recognise it ignores it.
		getRootPane().putClientProperty("Window.style", "small");
		
		initComponents();
		
		pack();
		setResizable(false);
		// The window's own close does nothing; closing is left to the listeners added by
		// WindowUtils.addCloseListeners below.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Done after pack so the final size is known when centring on the parent.
		setLocationRelativeTo(parent);
		
		WindowUtils.addCloseListeners(this);
	}
	private void initComponents() {
		TBUtils.makeStandardButtonConform(entityFixButton);
		TBUtils.makeStandardButtonConform(doneButton);
		TBUtils.makeStandardLabelConform(entityFixHelpLabel);
		
		// Entity fix panel...
		
		JPanel entityFixPanel = new JPanel();
		entityFixPanel.setLayout(new RowLayout(5,
														true));
		// The strut and glue keep the button at a small fixed inset and push the help label to the
		// right edge.
		entityFixPanel.add(Box.createHorizontalStrut(6));
		entityFixPanel.add(entityFixButton);
		entityFixPanel.add(Box.createHorizontalGlue());
		entityFixPanel.add(entityFixHelpLabel);
		
		// The label acts as a link: pressing it opens the help dialog, and hovering swaps its
		// colour between the active and dark grey colours.
		entityFixHelpLabel.addMouseListener(new MouseAdapter() {
			/** Bring up help. */
			public void mousePressed(MouseEvent e) {
				showEntityFixHelp();
			}
			public void mouseEntered(MouseEvent me) {
                entityFixHelpLabel.setForeground(ImageCan.activeColor);
            }
            public void mouseExited(MouseEvent me) {
                entityFixHelpLabel.setForeground(ImageCan.darkGreyColor);
            }
		});
		
		entityFixButton.addActionListener(new ActionListener() {
			/** Run the fix. */
			public void actionPerformed(ActionEvent e) {
				performFix();
			}
		}); 
		
		// Gradient button style... 
		entityFixButton.putClientProperty ("JButton.buttonType", "gradient");
		
		entityFixPanel.setBorder(new EmptyBorder(5,5,5,5));

		JPanel buttonPanel = new JPanel(); // Defaults to FlowLayout.CENTER
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(doneButton);
		
		doneButton.addActionListener(new ActionListener() {
			/** Close window. */
			public void actionPerformed(ActionEvent e) {
				sayBye();
			}
		}); 
		
		getContentPane().add(entityFixPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	/**
	 * Asks for confirmation first; only a Yes answer starts the background fix.
	 */
	private void performFix() {
		boolean goAhead = false;
		
		// Make sure user reads warning...
		JOptionPane pane = new JOptionPane(("Are you sure you want to initiate this fix? It will potentially effect all of your data files,"+
												"\nas well as some of the projects you've entered.\nYou should only perform this fix if you are seeing an error message when you start the application"+
												"\nthat is preventing some data from being read properly.\n\nSee 'What's this?' for more information."), 
												JOptionPane.QUESTION_MESSAGE,
			                          			JOptionPane.YES_NO_OPTION);
        JDialog dialog = pane.createDialog(this, "Really initiate fix?");
    	dialog.show();
    	Object selectedValue = pane.getValue();
    	// getValue is null when the dialog is closed without a choice, so nothing happens.
    	if (selectedValue == null) {
    		return;	
    	}
    	
    	try {
    		// YES_OPTION is 0, so any other integer, such as NO at 1, leaves goAhead false; a
    		// non-Integer value fails the cast and is reported instead.
    		int i = ((Integer)selectedValue).intValue();
    		if (i == 0) { // Yes
    			goAhead = true;
    		}
    	} catch (Exception e) {
    		ExceptionManager.showException("Unable to initiate fix", e);	
    	}
    	if (goAhead) {
    		// Done is disabled while the fix runs and is re-enabled by doneFix once the result is
    		// shown.
    		doneButton.setEnabled(false);
    		ProgressFrame pf = new ProgressFrame(null, this); 
    		// Runs off the event thread so the dialog is not frozen during the fix; results go
    		// back to the UI through doneFix.
    		new Thread() {
				public void run() {
					try {
						// Five increments, one per stage: launch, create the fixer, data files,
						// projects, tasks.
						pf.setNumberOfIncrements(5);
						pf.setCurrentIncrement(1);
						pf.setVisible(true);
						pf.setLabel("Launching tools...");
			
						pf.setCurrentIncrement(2);
						EntityFixer fixer = new EntityFixer();
						
						pf.setLabel("Fixing data files...");
						pf.setCurrentIncrement(3);
						// Each fixer call returns how many items it changed, and the steps run in
						// this fixed order.
						int numFixedFiles = fixer.fixDataFiles(true);
						
						pf.setLabel("Fixing projects...");
						pf.setCurrentIncrement(4);
						int numProjects = fixer.fixProjects();
						
						pf.setLabel("Fixing tasks...");
						pf.setCurrentIncrement(5);
						int numTasks = fixer.fixTasks();
						
						// Any non-zero count is reported as a completed fix; for example, 0 files,
						// 2 projects and 0 tasks still reports completion with all three numbers.
						if (numFixedFiles > 0 || numProjects > 0 || numTasks > 0) {
							pf.closeMe();
							doneFix("Fix Completed", "The fix has been completed.\n"+numProjects+" projects, "+numTasks+" tasks, and "+numFixedFiles+" data files were modified.");
						} else {
							pf.closeMe();
							doneFix("Fix Not Performed", "No corrupted data was found.");
						}
					} catch (Throwable t) {
						// Any Throwable, errors included, closes the progress window and reports
						// its message, which also re-enables Done.
						pf.closeMe();
						doneFix("An error occurred...", "An error was encountered, so the fix was not applied; "+t.getMessage());
					}
    			}
			}.start();
    	}
	}
	private void doneFix(final String header, final String message) {
		// Called from the worker thread, so the message dialog and button state are handled on the
		// event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(HelpToolsFrame.this, message, header, JOptionPane.INFORMATION_MESSAGE);
				
				doneButton.setEnabled(true);
			}
		});
	}
	private void showEntityFixHelp() {
		class EntityFixHelpDialog extends JDialog {
			JTextArea textArea;
			JScrollPane scroller = new JScrollPane();
			JButton okButton = new JButton(" OK ");
			public EntityFixHelpDialog(JDialog parent) {
				super(parent, "Fixing 'entity name' error");
				
				String msg = ("Older versions of TimeBox allowed projects to be named with certain characters that newer versions may not read properly. "+
									"For that, this fix has been added."+"\n\n"+
									"Do you need to apply the fix? Probably not, unless you've been specifically advised to do so. Only if you see an error message that mentions an "+
									"'entity name' during application startup would you consider applying this fix. It is worth noting that applying this fix will likely affect many "+
									"data files, as well the names of some projects and.or tasks that you have created."+"\n"+
									"It is advised that you make a backup file before applying the fix, but once you've determined that the fix has been successful, discard that backup and "+
									"replace it with a new one; reading in an old backup file after applying the fix will likely negate the fix."+"\n"+
									"Similarly, it is not advised after applying the fix to try importing any merge files made prior to applying the fix.");
				// The 14 rows by 50 columns set the preferred size used by pack, and word wrapping
				// keeps long lines inside that width.
				textArea = new JTextArea(msg, 14, 50);
				TBUtils.makeStandardTextConform(textArea);
				TBUtils.makeStandardButtonConform(okButton);
				textArea.setEditable(false);
				textArea.setLineWrap(true);
				textArea.setWrapStyleWord(true);
				scroller.setViewportView(textArea);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Hides and releases only the help dialog; the tools dialog stays open.
						setVisible(false);
		        		dispose();
					}	
				});
				
				getContentPane().add(scroller, BorderLayout.CENTER);
				JPanel okPanel = new JPanel();
				okPanel.add(okButton);
				getContentPane().add(okPanel, BorderLayout.SOUTH);
				pack();
			}	
		}
		new EntityFixHelpDialog(this).setVisible(true);
	}
	/**
	 * Shared close path for Done and cancel: hide the window, then release its resources.
	 */
	private void sayBye() {
		setVisible(false);
		dispose();
	}
	public void cancel() {
		sayBye();	
	}
}
