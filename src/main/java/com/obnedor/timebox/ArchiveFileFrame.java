package com.obnedor.timebox;

import com.obnedor.exception.ExceptionManager;
import com.obnedor.filesystem.FileDeleter;
import com.obnedor.filesystem.FileMover;
import com.obnedor.filesystem.FilesystemChangeListener;
import com.obnedor.filesystem.FilesystemChangeNotifier;
import com.obnedor.timebox.guicomponents.DraggableTree;
import com.obnedor.timebox.guicomponents.DroppableImageToButton;
import com.obnedor.timebox.guicomponents.DroppableListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** Handles the display and manipulation of archived "week" data
 */

public class ArchiveFileFrame extends JFrame implements FilesystemChangeListener, DroppableListener {

	/**
	 * The filesystem change registration made at the end of this constructor is undone only in
	 * exitForm.
	 */
	public ArchiveFileFrame(ApplicationScreen as) {
		
		// Set the calling screen
		manager = as;
	
		// Compose the screen
		initComponents();
		// Must follow initComponents, which sets top and rootDir. The archive directory is then
		// mirrored into the root node.
		createNodes(top, rootDir);
		setTitle(frameTitle);
		setSize(220,340);
		setIconImage(ImageCan.archiveImage);
		setLocation(16, 20);
		
		// Make the screen listen for changes to the current file set
		FilesystemChangeNotifier.addFilesystemChangeListener(this);
	}

	private void initComponents() {
		
		// The root file and the root node's FileInfo are both built from the same archive path,
		// which is read twice.
		rootDir = new File(TimeWriter.getCurrentArchiveDir());
		top = new DefaultMutableTreeNode(new FileInfo(TimeWriter.getCurrentArchiveDir()));
		
		jTree1 = new DraggableTree(top, treeText);		
		fileScrollPane = new javax.swing.JScrollPane(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm(evt);
			}
	});
		
	jTree1.addTreeSelectionListener(new TreeSelectionListener() {
		
		// The week buttons and menu items stay enabled only while the last selected node is a
		// non-leaf FileInfo whose isOldWeekDirectory is true. Any other selection, or none,
		// disables them and leaves activeWeek at its previous value.
		public void valueChanged(TreeSelectionEvent e) {
			
			// Default to disabling buttons
			setWeekCanBeChanged(false);
			
			// The lead selection is null when the selection is cleared.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
			if (node == null) return;
			Object nodeInfo = node.getUserObject();
			// A directory with no entries has no children and counts as a leaf here, so an empty
			// week never enables the actions.
			if (!node.isLeaf() && (nodeInfo instanceof FileInfo)) {
				FileInfo fileInfo = (FileInfo) nodeInfo;
				if (fileInfo.isOldWeekDirectory()) {
					setWeekCanBeChanged(true);
					activeWeek = fileInfo;
				}		
			} 
		}
	});

    // Set the fonts of the JTree
    jTree1.setFont(ImageCan.standardFont);
 
    // This makes the popup menu appear when the mouse is clicked on the tree
    jTree1.addMouseListener(new MouseListener() {
        public void mouseClicked(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
        // Some platforms send the popup trigger on press and others on release, so both events are
        // checked.
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());			    
			}			
		}
	});

		// Get the files into the tree panel
		fileScrollPane.setMinimumSize(new java.awt.Dimension(100, 100));
		fileScrollPane.setViewportView(jTree1);

		// Initialize and place the buttons panel
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));	
		buttonPanel.add(fileButton);
		buttonPanel.add(trashButton);
		buttonPanel.add(Box.createHorizontalGlue());

		// Define what happens when a button is pushed
		fileButton.setEnabled(false);
		fileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				unarchiveSelectedWeek();
			}
		});
		
		fileButton.setToolTipText("Unarchive the selected week");
		
		// Define what happens when a button is pushed
		trashButton.setEnabled(false);
		trashButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				trashSelectedWeek();
			}
		});
		trashButton.setToolTipText("Delete the selected week");

		// Put components on the screen
		getContentPane().add(fileScrollPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Create the popup menu
		popupMenu = new JPopupMenu();
		
		unarchiveWeekMenuItem = new JMenuItem("Unarchive week");
		unarchiveWeekMenuItem.setEnabled(false);
		trashWeekMenuItem = new JMenuItem("Delete week");
		trashWeekMenuItem.setEnabled(false);
		
		reloadMenuItem = new JMenuItem("Reload data");

        // Add items to the popup menu
        popupMenu.add(unarchiveWeekMenuItem);
		popupMenu.add(trashWeekMenuItem);
		popupMenu.add(new JSeparator());
		popupMenu.add(reloadMenuItem);
							
		// Define actions for items on the popup menu
        unarchiveWeekMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	unarchiveSelectedWeek();
            }
        });

        // Define actions for items on the popup menu
        trashWeekMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	trashSelectedWeek();
            }
        });
		
		reloadMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reloadTree();				
			}
		});

	} // End of initComponents()
	
	// Adds the current file structure to the tree
	private void createNodes(DefaultMutableTreeNode top, File currDir) {
				
		// Recursively mirrors currDir under top. Files become leaf nodes that allow no children,
		// and directories become nodes that allow children and are filled in turn. Each level
		// catches its own exception. A failure inside one subdirectory is reported and its
		// siblings are still listed. A failure at this level stops the remaining entries here.
		try {
			
			if (currDir == null) return;
			
			// Go through the data files and mark them on the tree
			File[] files = currDir.listFiles();
			
			// listFiles returns null when currDir is not a readable directory, and the node is
			// then left empty.
			if (files == null) return;
			
			for (int i = 0; i < files.length; i++) {
				
				if (files[i].isFile()) {
					// Hidden files are skipped, but hidden directories are still added and walked.
					if (!files[i].isHidden()) {				
						top.add(new DefaultMutableTreeNode(new FileInfo(files[i].getPath()), false));
					}
				}
				else if (files[i].isDirectory()) {
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new FileInfo(files[i].getPath()), true);					
					top.add(newNode);
					createNodes(newNode, files[i]); 
				} 
			}
			
		} catch (Exception e) {
			ExceptionManager.showException("Error loading files into edit file screen.", e);			
		}
		
	} // End of createNodes()

	public void showSelf() {
		// The tree is rebuilt on every show so it reflects files changed while the frame was
		// hidden.
		reloadTree();
		setVisible(true);
	}
	
	/**
	 * The same root node is emptied and refilled. A new model is set so the tree drops its cached
	 * structure and redraws.
	 */
	public void reloadTree() {
		// Clean out the tree
		top.removeAllChildren();		
		// Repopulate the tree
		createNodes(top, rootDir);
		// Tell the tree to change itself
		jTree1.setModel(new DefaultTreeModel(top));		
	}
	
	/**
	 * Any change notice rebuilds the entire tree.
	 */
	public void filesystemChanged() {
		reloadTree();
	}

	private void setWeekCanBeChanged(boolean canChange) {
		unarchiveWeekMenuItem.setEnabled(canChange);
		trashWeekMenuItem.setEnabled(canChange);
		fileButton.setEnabled(canChange);
		trashButton.setEnabled(canChange);
	}
	
	// If an item is dropped on a droppable widget, do something about it
    public void itemDropped(Object param) {
		// The dropped value's string is matched against the command strings given to the two
		// buttons. Anything else is ignored. Drops pass false, so they skip the confirmation
		// dialog.
		if (param.toString().equals(unarchiveText)) {
    	    unarchiveSelectedWeek(false);
		} else if (param.toString().equals(trashText)) {
		    trashSelectedWeek(false);
		}
    }
	
	private void unarchiveSelectedWeek() {
		unarchiveSelectedWeek(true);	
	}

	/**
	 * Acts on every selected path, not only activeWeek. Any node holding a FileInfo is counted,
	 * whatever the selection listener enabled, but only old week directories are moved. With
	 * verify false no dialog is shown.
	 */
	private void unarchiveSelectedWeek(boolean verify) {
		
		TreePath[] tp = jTree1.getSelectionPaths();
		List nodeInfoList = new ArrayList(tp.length);
		
		Object[] nodeInfos; 
		Object nodeInfo;
		DefaultMutableTreeNode node;
		FileInfo fileInfo;
		Object o;
		boolean write;
		int weekCount = 0;
		JDialog dialog;
		
		// Create a list of the selected weeks
		for(int i=0; i < tp.length; i++) {
            nodeInfos = tp[i].getPath();
			// Get the object at the end of the line, so to speak
		    nodeInfo = nodeInfos[nodeInfos.length-1];
			node = (DefaultMutableTreeNode)nodeInfo;
			o = node.getUserObject();
			if (o instanceof FileInfo) {
				fileInfo = (FileInfo)o;
				nodeInfoList.add(fileInfo);
				weekCount++;
			}			
		}
		
		if (verify) {
		    write = false;
			JOptionPane pane = new JOptionPane("You are about to unarchive " + weekCount + " weeks. Continue?", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			dialog = pane.createDialog(this, "Confirm Unarchive Weeks");
			dialog.show();
			dialog.dispose();
			Object selectedValue = pane.getValue();
			// A null value means the dialog was closed without a choice, and nothing is moved.
			if (selectedValue == null) {
			    return;
			} else {
				try {
			        int choice = ((Integer)selectedValue).intValue();
			        if (choice == JOptionPane.YES_OPTION) {
					    write = true;
			        }
				} catch (Exception e) {
					// The message names activeWeek, the last week picked in the tree, which may
					// differ from the selected set.
					ExceptionManager.showException("Unable to unarchive week " + activeWeek.getName(), e);
				}
			}
			if (!write) {
				return;
			}
		}
			
		// Now work through the list of nodes
		Iterator iter = nodeInfoList.iterator();
		File[] moveFiles;
		FileMover mover;
		
		while(iter.hasNext()) {
		    fileInfo = (FileInfo)iter.next();
			if (!fileInfo.isOldWeekDirectory()) continue;
			moveFiles = fileInfo.listFiles();
			mover = new FileMover(moveFiles);
			// The target joins the data directory string directly to the week name, so
			// getCurrentDataDir must end in a separator. For example, "/data/" plus "week3" gives
			// "/data/week3".
			mover.setToDirectory(new File(TimeWriter.getCurrentDataDir() + fileInfo.getName()));
		    // A failure is reported per week, and the loop goes on to the next one.
		    try {			
                mover.moveFiles(false);
			} catch (Exception e) {
				ExceptionManager.showException(e);
			}
		}
		
	}
	
	private void trashSelectedWeek() {
		trashSelectedWeek(true);	
	}

	/**
	 * Uses the same selection rules as unarchiveSelectedWeek. The files listed for each selected
	 * week are handed to a FileDeleter.
	 */
	private void trashSelectedWeek(boolean verify) {
		
		TreePath[] tp = jTree1.getSelectionPaths();
		List nodeInfoList = new ArrayList(tp.length);
		
		Object[] nodeInfos; 
		Object nodeInfo;
		DefaultMutableTreeNode node;
		FileInfo fileInfo;
		Object o;
		boolean delete;
		int weekCount = 0;
		JDialog dialog;
		
		// Create a list of the selected weeks
		for(int i=0; i < tp.length; i++) {
            nodeInfos = tp[i].getPath();
			// Get the object at the end of the line, so to speak
		    nodeInfo = nodeInfos[nodeInfos.length-1];
			node = (DefaultMutableTreeNode)nodeInfo;
			o = node.getUserObject();
			if (o instanceof FileInfo) {
				fileInfo = (FileInfo)o;
				nodeInfoList.add(fileInfo);
				weekCount++;
			}			
		}
		
		if (verify) {
		    delete = false;
			JOptionPane pane = new JOptionPane("You are about to permanently delete " + weekCount + " weeks. Continue?", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			dialog = pane.createDialog(this, "Confirm Delete Weeks");
			dialog.show();
			dialog.dispose();
			Object selectedValue = pane.getValue();
			if (selectedValue == null) {
			    return;
			} else {
				try {
			        int choice = ((Integer)selectedValue).intValue();
			        if (choice == JOptionPane.YES_OPTION) {
					    delete = true;
			        }
				} catch (Exception e) {
					ExceptionManager.showException("Unable to unarchive week " + activeWeek.getName(), e);
				}
			}
			if (!delete) {
				return;
			}
		}
			
		// Now work through the list of nodes
		Iterator iter = nodeInfoList.iterator();
		File[] doomedFiles;
		FileDeleter deleter;
		
		while(iter.hasNext()) {
		    fileInfo = (FileInfo)iter.next();
			if (!fileInfo.isOldWeekDirectory()) continue;
			doomedFiles = fileInfo.listFiles();
			deleter = new FileDeleter(doomedFiles);
		    // Each week's failure is reported on its own, and the remaining weeks are still
		    // processed.
		    try {			
                deleter.deleteFiles();
			} catch (Exception e) {
				ExceptionManager.showException(e);
			}
		}
		
	}

	/**
	 * The listener is removed first so no reload reaches a disposed frame. nullMe then lets the
	 * calling screen release this frame.
	 */
	final void exitForm(java.awt.event.WindowEvent evt) {		
	  	FilesystemChangeNotifier.removeFilesystemChangeListener(this);
	  	dispose();
      	setVisible(false);
      	manager.nullMe(this);
  	}

	private String frameTitle = "Archive";
	/**
	 * This drag key is shared by the tree and both buttons, which lets the buttons accept drags
	 * from this tree.
	 */
	private final String treeText = "treeArchive";
	/**
	 * trashText and unarchiveText are given to the buttons and come back through itemDropped, so
	 * they must stay distinct.
	 */
	private final String trashText = "trashArchive";
	private final String unarchiveText = "unArchive";

	// Panel to hold the buttons
	private javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
	
	// Buttons
	private javax.swing.JScrollPane fileScrollPane;
	private DroppableImageToButton fileButton = new DroppableImageToButton(new ImageIcon(ImageCan.dayImage), treeText, this, unarchiveText);
	private DroppableImageToButton trashButton = new DroppableImageToButton(new ImageIcon(ImageCan.trashImage), treeText, this, trashText);

	// Root directory
	private File rootDir;
		
	// Tree root node
	private volatile DefaultMutableTreeNode top;
	
	// Tree that displays the file names
	private DraggableTree jTree1;
			
	// Popup menu and menu items
	private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JMenuItem reloadMenuItem;
    private javax.swing.JMenuItem unarchiveWeekMenuItem;
    private javax.swing.JMenuItem trashWeekMenuItem;

    private DocumentListener documentListener;
	
	// The selected week
	private FileInfo activeWeek;
	
	// The screen that called this one
	private ApplicationScreen manager;
			
} // End of class
