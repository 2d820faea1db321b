/*
 * Dialog that collects a name, description and active flag for a new project or task and adds it
 * to a DescriptorManager. Each constructor stores the manager and type, builds the form through
 * initComponents and shows it at once. Key listeners filter characters in both text fields. Every
 * key release in the name field re-runs checkForReadiness, which keeps the OK button enabled only
 * while the trimmed name is non-empty. OK runs saveActivityType, and the dialog is disposed only
 * when that save succeeded.
 */
package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NewDescriptorCreator extends JDialog
{
	public NewDescriptorCreator(DescriptorManager manager, Frame parent, int type)
	{
		super(parent);
		
		this.manager= manager;
		descriptorType= type;
		
		initComponents();
		setVisible(true);
	}
	
	public NewDescriptorCreator(DescriptorManager manager, JDialog parent, int type)
	{
		super(parent);
		
		this.manager= manager;
		descriptorType= type;
		
		initComponents();
		setVisible(true);
	}
	
	private void initComponents()
	{
		//exits handled by "cancel button"
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		
		jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));
		jPanel1.setBorder(new EmptyBorder(3,3,3,3));
		
		TBUtils.makeStandardLabelConform(nameLabel);
		JPanel namePanel= new JPanel();;
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		namePanel.add(nameLabel);
		namePanel.add (Box.createHorizontalGlue());
		jPanel1.add(namePanel);
		
		TBUtils.makeStandardLabelConform(nameText);
		nameText.setFont(ImageCan.standardFont);
		// Filtering happens in keyTyped: consuming the event keeps the character out of the field,
		// and setKeyChar swaps the character that gets inserted, so '&' becomes '+' while '<' and
		// '>' are dropped, each with a beep.
		nameText.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent evt)
			{
				// Runs on release rather than on typing, so the check sees the field after the
				// keystroke's edit; for example, deleting the last character disables OK.
				nameTextKeyReleased(evt);
			}
			
			public void keyTyped(KeyEvent e)
			{
				if(e.getKeyChar() == '&')
				{
					java.awt.Toolkit.getDefaultToolkit().beep();
					e.setKeyChar('+');				//the replacement is arbitrary...
				}
				else if(e.getKeyChar() == '<')
				{
					java.awt.Toolkit.getDefaultToolkit().beep();
					e.consume();				//gobble this
				}
				else if(e.getKeyChar() == '>')
				{
					java.awt.Toolkit.getDefaultToolkit().beep();
					e.consume();				//gobble this
				}
			}
		});
		jPanel1.add(nameText);
		
		jPanel1.add(Box.createRigidArea(new Dimension(150, 5)));
		
		TBUtils.makeStandardLabelConform(descLabel);
		JPanel descPanel= new JPanel();;
		descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.X_AXIS));
		descPanel.add(descLabel);
		descPanel.add (Box.createHorizontalGlue());
		jPanel1.add(descPanel);
		
		TBUtils.makeStandardLabelConform(descText);
		descText.setFont(ImageCan.standardFont);
		descText.setRows(8);
		descText.setLineWrap(true);
		descText.setWrapStyleWord(true);
		descText.addKeyListener(keyListener);
		// The scroll pane is added rather than descText because the text area already sits in its
		// viewport, and a Swing component can have only one parent.
		jPanel1.add(descScroller);
		
		jPanel1.add(Box.createRigidArea( new Dimension(150, 5)));
		
		TBUtils.makeStandardLabelConform(activeCheck);
		JPanel activePanel= new JPanel();;
		activePanel.setLayout(new BoxLayout(activePanel, BoxLayout.X_AXIS));
		activePanel.add(activeCheck);
		activePanel.add (Box.createHorizontalGlue());
		jPanel1.add(activePanel);
		
		
		//button portion------------------------------------------------------------
		buttonPanel.setLayout(new java.awt.GridLayout(1, 2));

		TBUtils.makeStandardButtonConform(cancelButton);
		TBUtils.makeStandardButtonConform(okButton);
		
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancelButtonActionPerformed(evt);
			}
		});
		cancelPanel.add(cancelButton);

		buttonPanel.add(cancelPanel);

		okButton.setText("  OK  ");
		// OK starts disabled because the name is empty; checkForReadiness enables it once a
		// non-blank name is typed.
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				okButtonActionPerformed(evt);
			}
		});
		okPanel.add(okButton);

		buttonPanel.add(okPanel);
		//--------------------------------------------------------------------------
		
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Enter pressed in the name field fires OK, which only has an effect while the button is
		// enabled.
		getRootPane().setDefaultButton(okButton);
			
		setSize(200, 235);
		setResizable(false);
		
		// Type 0 is titled as a project and matches the ActivityType branch in saveActivityType;
		// any other value is treated as a task.
		if(descriptorType == 0) 
		{
			setTitle("New Project");		
		}
		else
		{
			setTitle("New Task");
		}
	}
	
	/**
	 * Re-shows the dialog and raises it above other windows.
	 */
	public void showSelf()
	{
		setVisible(true);
		toFront();
	}
	
	final void nameTextKeyReleased(KeyEvent evt)
	{
		checkForReadiness();
	}
	
	private void nameTextKeyTyped(KeyEvent evt)
	{
		checkForReadiness();
	}
	
	//the user hit OK!
	private void okButtonActionPerformed(ActionEvent evt)
	{
		saveActivityType();
		// Read only after the save, since saveActivityType overwrites the flag that
		// checkForReadiness set.
		if(isOkayToExit)
			closeMe();
	}
	
	//the user cancelled!
	private void cancelButtonActionPerformed(ActionEvent evt)
	{
		closeMe();
	}
	
	/**
	 * Hides and then disposes, releasing the window's native resources; unlike NotesDialog, this
	 * dialog is not kept for reuse.
	 */
	private void closeMe()
	{
		setVisible(false);
		dispose();		
	}
	
	private void saveActivityType()
	{
		// On a duplicate name nothing is added and the method returns early;
		// okButtonActionPerformed then keeps the dialog open.
		if(manager.isDuplicateDescriptor(nameText.getText(), descriptorType))
		{
			ExceptionManager.showException( "Duplicate name", new Exception("The name \"" + nameText.getText() + "\" is already being used by another activity type. Please pick another name."));
			isOkayToExit= false;
			return;
		}
		
		ActivityDescriptor ad= null;
		// The name text is passed as both of the first two constructor arguments.
		if(descriptorType == 0)
			ad= new ActivityType(nameText.getText(), nameText.getText(), activeCheck.isSelected(), descText.getText());
		else 
			ad= new Task(nameText.getText(), nameText.getText(), activeCheck.isSelected(), descText.getText());
		
		manager.addDescriptor(ad);
		isOkayToExit= true;
	}
		
	public void checkForReadiness()
	{
		// Trimming means a name of only spaces has length 0 and keeps OK disabled.
		if(nameText.getText().trim().length() < 1)
		{
			setIsOkayToExit(false);
		}
		else
		{
			setIsOkayToExit(true);
		}
	}
	
	public void setIsOkayToExit(boolean okayToExit)
	{
		okButton.setEnabled(okayToExit);
		isOkayToExit= okayToExit;
	}
	
	//strips newlines and tabs typed into the description
	KeyListener keyListener= new KeyAdapter()
	{
		public void keyTyped(KeyEvent e)
		{
			// Only newline and tab are handled: the typed character is replaced, and the text is
			// then scanned for one such character to remove.
			if(e.getKeyChar() == '\n' || e.getKeyChar() == '\t')
			{
				java.awt.Toolkit.getDefaultToolkit().beep();
				e.setKeyChar((char)KeyEvent.VK_BACK_SPACE);		//the replacement is arbitrary...
				String desc= descText.getText();
				// A trailing newline or tab is cut first; otherwise the first newline, then the
				// first tab, anywhere in the text is spliced out, so ab, newline, cd becomes abcd.
				// Only one character is removed per keystroke.
				if(desc != null && (desc.endsWith("\n") || desc.endsWith("\t")))
				{
					descText.setText(desc.substring(0, desc.length()-1));
				}
				//handle the case of someone typing in a newline in the middle
				else if(desc.indexOf("\n") != -1)
				{
					descText.setText(desc.substring(0, desc.indexOf("\n")) + desc.substring(desc.indexOf("\n")+1, desc.length()));
				}
				else if(desc.indexOf("\t") != -1)
				{
					descText.setText(desc.substring(0, desc.indexOf("\t")) + desc.substring(desc.indexOf("\t")+1, desc.length()));
				}
			}
		}
	};
	
	private JPanel jPanel1= new JPanel();
	
	private JLabel nameLabel= new JLabel("Name :");
	private JTextField nameText= new JTextField();
	
	private JLabel descLabel= new JLabel("Description :");
	JTextArea descText= new JTextArea();
	private JScrollPane descScroller= new JScrollPane(descText);
			
	/**
	 * Starts checked, so new descriptors are active unless the box is cleared.
	 */
	private JCheckBox activeCheck= new JCheckBox("Active ", true);
	
	private JPanel buttonPanel= new JPanel();
	private JPanel cancelPanel= new JPanel();
	private JButton cancelButton= new JButton("Cancel");
	private JPanel okPanel= new JPanel();
	private JButton okButton= new JButton("  OK  ");

	/**
	 * Set by setIsOkayToExit while typing and overwritten by saveActivityType;
	 * okButtonActionPerformed closes only when it is true.
	 */
	private boolean isOkayToExit;
	private DescriptorManager manager;
	private int descriptorType;
}
