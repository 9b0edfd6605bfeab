package de.caldenia.gui.search;

import de.caldenia.gui.tabs.AbstractAlgorithmCard;
import de.caldenia.gui.tabs.AbstractChooseCard;
import de.caldenia.gui.tabs.AbstractTabCard;
import de.caldenia.gui.tabs.TopLevelTab;
import de.caldenia.gui.window.CaldeniaWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.DefaultCaret;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * A text field for browsing through a menu tree.
 * 
 * Basically, this text field contains a popup, in which a certain part of
 * the menu tree is represented. A user can select specific nodes with a
 * double click or the return key.
 * 
 */
public class SearchField extends JTextField {
	private boolean alreadyFocused = false;
	
	private final JPopupMenu popup = new JPopupMenu();
	private final JTree jTree;
	private final DefaultTreeModel treeModel;
	private final JTabbedPane controlPane; 
	private final List<TopLevelTab> cards;
	private final String standardText = "search";
	private final Logger logger = Logger.getLogger(SearchField.class);
	private TreePath currentPath;
	private final CaldeniaWindow window;
	private boolean changedSize = false;
	private String lastInput = null;
	private int descriptionMode = 0;
	private static final String BUTTON_DESC_AUTO="auto"; 
	private static final String BUTTON_DESC_ALWAYS_ON=">>";
	private static final String BUTTON_DESC_ALWAYS_OFF="<<";
	
	public final static int AUTOOPENDESCRIPTION = 0;
	public final static int NEVEROPENDESCRIPTION = 1;
	public final static int ALWAYSOPENDESCRIPTION = 2;
	
	private final AlgorithmDescription algoDesc;
	private JSplitPane popupSplit;
	private JButton descriptionModeButton;
	
	/**
	 * Construct a search field for a certain CaldeniaWindow
	 * @param window the CaldeniaWindow for which the search field is used
	 */
	public SearchField(CaldeniaWindow window) {
		this.setText(standardText);
		algoDesc = new AlgorithmDescription();
		
		this.window = window;
		cards = window.getTabCards();
		controlPane = window.getControlPane();
		
		// convert cards to abstract tab cards
		List<AbstractTabCard> tabs = new LinkedList<AbstractTabCard>();
		for (TopLevelTab tab : cards) {
			tabs.add(tab.getCard());
		}

		TreeItem ti = new TreeItem();
		ti.description[0] = "algorithms";
		ti.description[1] = "";
		
		// build the tree
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(ti);
		// jTree shares this root with treeModel; updateList later switches between treeModel and
		// filtered copies.
		treeModel = new DefaultTreeModel(root);
		jTree = new JTree(root);
		jTree.setRootVisible(false);
		((DefaultTreeCellRenderer) jTree.getCellRenderer()).setLeafIcon(null);
		
		buildTree(tabs, null);
		
		this.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent fe) {
				// Clears the "search" placeholder on the first focus only;
				// setAlreadyFocused(false) enables the clearing again.
				if (!alreadyFocused) {
					((SearchField) fe.getSource()).setText("");
					alreadyFocused = true;
				}
			}
		});
		
		JScrollPane scroll = new JScrollPane(jTree);
		scroll.setBorder(null);
		
		// all focus traversal shall go through the search field
		jTree.setFocusable(false);
		scroll.getVerticalScrollBar().setFocusable(false);
		scroll.getHorizontalScrollBar().setFocusable(false);
		
		// the selection in the tree has changed
		jTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent tse) {
				setCurrentPath(tse.getPath());
				updateDescription();
			}
		});
		
		jTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2) {
					Object[] path = currentPath.getPath();
					// Double clicks on the hidden root are ignored; path[0] alone names no card.
					if (path.length > 1) {
						accessTab(path);
						closePopup();
					}
				}
			}
		});

		// allow only single selection
		jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		JPanel listPanel = new JPanel();
		descriptionModeButton= new JButton(BUTTON_DESC_AUTO);
		descriptionModeButton.setPreferredSize(new Dimension(70, 23));
		descriptionModeButton.setFocusable(false);
		descriptionModeButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent ae) {
				// when pressed, switch description mode to next value (cycling)
				switch(descriptionMode) {
					case AUTOOPENDESCRIPTION:
						setDescriptionMode(NEVEROPENDESCRIPTION);
						requestFocus();
						break;
					case NEVEROPENDESCRIPTION:
						setDescriptionMode(ALWAYSOPENDESCRIPTION);
						requestFocus();
						break;
					case ALWAYSOPENDESCRIPTION:
						setDescriptionMode(AUTOOPENDESCRIPTION);
						requestFocus();
						break;
				}
			}
		});
		
		// the content of popup
		listPanel.setLayout(new BorderLayout());
		
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		infoPanel.add(descriptionModeButton);
		
		listPanel.add(infoPanel, BorderLayout.NORTH);
		listPanel.add(scroll, BorderLayout.CENTER);
		
		// The popup is not focusable, so it is closed when the window loses focus instead of
		// staying on screen.
		window.addWindowFocusListener(new WindowFocusListener() {
			
			@Override
			public void windowLostFocus(WindowEvent arg0) {
				// close the popup when the window loses focus
				closePopup();
			}
			
			@Override
			public void windowGainedFocus(WindowEvent arg0) {}
		});
		
		popup.add(listPanel);
		popup.setFocusable(false);
		
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				showPopup();
			}
		});
		
		// give the popup an etched border
		popup.setBorder(BorderFactory.createEtchedBorder());
		
		
		MouseAdapter resizeListener = new MouseAdapter() {
			
			private int x, y, currentW, currentH;
			private boolean draggingR = false;
			private boolean draggingB = false;
			Point origin;
			private double maxW, maxH;
			private final int cornerFuzziness = 5;
			private final Dimension minDimension = new Dimension(50, 50);
			
			// memoize the state right before a drag and drop operation
			public void mousePressed(MouseEvent me) {
				x = me.getX();
				y = me.getY();
				currentW = popup.getWidth();
				currentH = popup.getHeight();
				// the insets of the popup border
				Insets insets = popup.getInsets();
				
				// if we press the corner of the right side of the popup
				if (((popup.getWidth() - (insets.right + cornerFuzziness)) <= x) && ((popup.getWidth() >= x))) {
					draggingR = true;
				}

				// if we press the corner of the bottom of the popup
				if (((popup.getHeight() - (insets.bottom + cornerFuzziness)) <= y) && ((popup.getHeight() >= y))) {
					draggingB = true;
				}
				
				// if we press the corner of the bottom-right corner of the popup
				if (((popup.getWidth() - (insets.right + cornerFuzziness)) <= x) && ((popup.getWidth() >= x))
						&& ((popup.getHeight() - (insets.bottom + cornerFuzziness)) <= y) && ((popup.getHeight() >= y))) {
					draggingB = true;
					draggingR = true;
				}
				
				// make sure that when popup reaches the bottom, that we cannot pull it out of the window
				Dimension windowDimension = window.getSize();
				
				// The origin in window coordinates is taken once per press, so the drag limits
				// refer to where the popup was when the drag started.
				origin = SwingUtilities.convertPoint(popup, 0, 0, window);
				// leave some space!
				maxW = 0.99 * windowDimension.getWidth();
				maxH = 0.99 * windowDimension.getHeight();
			}
			
			// user has dynamically moved the bottom right corner
			// don't expand the popup unnecessarily
			public void mouseDragged(MouseEvent me) {
				// movement
				int deltaX = me.getX() - x;
				int deltaY = me.getY() - y;
				
				// fix width and height and change them after we're done computing
				int newW = popup.getWidth();
				int newH = popup.getHeight(); 
				
				// if we're dragging the right corner
				if (draggingR) {
					// if there's still space
					if (maxW > (currentW + deltaX + origin.getX())) {
						newW = currentW + deltaX;
						// changedSize makes showPopup keep the user's size instead of snapping
						// back to the width of the field.
						changedSize = true;
					} else {
						newW = (int) (maxW - origin.getX());
					}
				}
				
				// if we're dragging the bottom
				if (draggingB) {
					// if there's still space
					if (maxH > (currentH + deltaY + origin.getY())) {
						newH = currentH + deltaY;
						changedSize = true;
					} else {
						newH = (int) (maxH - origin.getY());
					}
				}

				// The 50 by 50 minimum is applied after the window limit and wins over it.
				if (newW < minDimension.width) {
					newW = minDimension.width;
				}
				if (newH < minDimension.height) {
					newH = minDimension.height;
				}
				popup.setPreferredSize(new Dimension(newW, newH));
				popup.validate();
				popup.pack();
			}
			
			public void mouseReleased(MouseEvent me) {
				draggingB = false;
				draggingR = false;
			}
			
			public void mouseExited(MouseEvent me) {
				// only reset mouse cursor, if there is no resizing happening
				if (!draggingB && !draggingR) {
					window.setCursor(Cursor.getDefaultCursor());
					popup.setCursor(Cursor.getDefaultCursor());
				}
			}
			
			// if we're at the border or in the corner, change the appearance of the cursor
			public void mouseMoved(MouseEvent me) {
				x = me.getX();
				y = me.getY();
				Insets insets = popup.getInsets();
				
				// we're in the corner
				if (((popup.getWidth() - (insets.right + cornerFuzziness)) <= x) && ((popup.getWidth() >= x))
						&& ((popup.getHeight() - (insets.bottom + cornerFuzziness)) <= y) && ((popup.getHeight() >= y))) {
					window.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
					popup.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				}
				// we're at the side
				else if (((popup.getWidth() - insets.right) <= x) && ((popup.getWidth() >= x))) {
					window.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
					popup.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				}
				// we're at the bottom
				else if (((popup.getHeight() - insets.bottom) <= y) && ((popup.getHeight() >= y))) {
					window.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
					popup.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				}
				// we're not anywhere at the border, of course
				else {
					window.setCursor(Cursor.getDefaultCursor());
					popup.setCursor(Cursor.getDefaultCursor());
				}
			}
		};
		
		popup.addMouseListener(resizeListener);
		popup.addMouseMotionListener(resizeListener);
		
		this.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent ke) {
				int keyCode = ke.getKeyCode();
				SearchField source = (SearchField) ke.getSource();
				
				switch(keyCode) {
					case KeyEvent.VK_UP:
						source.selectPrevious();
						break;
					case KeyEvent.VK_DOWN:
						source.selectNext();
						break;
					case KeyEvent.VK_PAGE_DOWN:
						scrollDown(true);
						break;
					case KeyEvent.VK_PAGE_UP:
						scrollDown(false);
						break;
				}
			}
			
			private void scrollDown(boolean onlyScroll) {
				JViewport viewport = scroll.getViewport(); 
				JTree view = (JTree) viewport.getView();
				if (view == null) {
					return;
				}
				int[] selectedRows = view.getSelectionRows();
				// exactly one selected row
				if (selectedRows != null && selectedRows.length == 1) {
					int selectedY = selectedRows[0] * view.getRowHeight();
					int newID;
					if (onlyScroll) {
						// leave blank line
						int canDisplay = ((viewport.getHeight() - (selectedY - viewport.getViewPosition().y)) / view.getRowHeight()) - 1;

						newID = selectedRows[0] + canDisplay;
						if (newID >= view.getRowCount()) {
							newID = view.getRowCount() - 1;
						}
					} else {
						// For example, selected row 15 at y 300 in a viewport 200 high with rows
						// 20 high gives 100 / 20 - 1 = 4. Rows below 0 are clamped to the first
						// row.
						newID = ((selectedY - viewport.getHeight()) / view.getRowHeight()) - 1;
						if (newID < 0) {
							newID = 0;
						}
					}
					
					view.setSelectionPath(view.getPathForRow(newID));
					
					TreePath newTree = view.getSelectionPath();
					if (newTree != null) {
				        Rectangle bounds = view.getPathBounds(newTree);
				        // resize rectangle
				        bounds.height = view.getVisibleRect().height;
				        view.scrollRectToVisible(bounds);
					}
				}
			}
			
			public void keyReleased(KeyEvent ke) {
				int keyCode = ke.getKeyCode();
				SearchField source = (SearchField) ke.getSource();
				switch(keyCode) {
					// if the user hits the Enter key, the currently selected tab is going to be accessed
					case KeyEvent.VK_ENTER:
						if (popup.isShowing()) {
							TreePath selected = jTree.getSelectionPath();
							Object[] path = (selected == null) ? null : selected.getPath();
							// Only paths below the hidden root lead to a card.
							if (source.popup.isShowing() && (path != null) && (path.length > 1)) {
								accessTab(path);
								closePopup();
							}
						} else {
							showPopup();
						}
						break;
					// if the user hits the Escape key, the popup shall close
					case KeyEvent.VK_ESCAPE:
						source.closePopup();
						break;
				    // do not allow these keys to interfere with the usual behaviour
					case KeyEvent.VK_DOWN:
					case KeyEvent.VK_PAGE_DOWN:
					case KeyEvent.VK_PAGE_UP:
					case KeyEvent.VK_UP:
						break;
					// Any other key, including typed characters, refilters the open list or opens
					// the popup.
					default:
						if (popup.isShowing()) {
							source.updateList();
						} else {
							showPopup();
						}
				}
			}
		});
		
		popup.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
				// remove the enter key bindings if this search field is hidden
				unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
			}
			
			public void popupMenuCanceled(PopupMenuEvent pme) {}
			
			public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {}
		});
		jTree.setRequestFocusEnabled(true);
		
		popupSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		popupSplit.setOneTouchExpandable(true);
		
		JButton detachButton = new JButton("detach");
		detachButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// create a new dialog displaying current description
				new AlgorithmDescriptionDialog(new AlgorithmDescription(getTab(currentPath.getPath())), window);
				// set setting to NEVER SHOW
				setDescriptionMode(1);
				// close popup
				closePopup();
			}
		});
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BorderLayout());
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(detachButton);
		textPanel.add(buttonPanel, BorderLayout.NORTH);
		textPanel.add(algoDesc, BorderLayout.CENTER);
		
		popupSplit.setRightComponent(textPanel);
		
		DefaultCaret caret = new DefaultCaret();
		setCaret(caret);
	}
	
	/**
	 * getNextNode walks the model in preorder, which matches the row order because every node is
	 * expanded.
	 */
	protected void selectNext() {
		TreePath currentSelection = jTree.getSelectionPath();
		if (currentSelection != null) {
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)(currentSelection.getPath()[currentSelection.getPathCount()-1]);
		    DefaultMutableTreeNode nextNode = currentNode.getNextNode();
		    if (nextNode == null) {
		    	return;
		    }
		    TreePath newPath = new TreePath(nextNode.getPath());
		    jTree.setSelectionPath(newPath);
		    jTree.scrollPathToVisible(newPath);
		}
	}

	protected void selectPrevious() {
		TreePath currentSelection = jTree.getSelectionPath();
		if (currentSelection != null) {
			DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)(currentSelection.getPath()[currentSelection.getPathCount()-1]);
		    DefaultMutableTreeNode nextNode = currentNode.getPreviousNode();
		    if (nextNode == null) {
		    	return;
		    }
		    TreePath newPath = new TreePath(nextNode.getPath());
		    jTree.setSelectionPath(newPath);
		    jTree.scrollPathToVisible(newPath);
		}
	}

	/**
	 * The popup's single child is either the list panel or popupSplit, which holds the list on the
	 * left and the description on the right. This method swaps between the two according to
	 * descriptionMode.
	 */
	private void updateDescription() {
		boolean descriptionAvailable=false;
		// create the algorithm description
		if(descriptionMode != NEVEROPENDESCRIPTION){
			StringBuilder caption = new StringBuilder();
			AbstractTabCard tab=getTab(currentPath.getPath(),caption);
			descriptionAvailable=algoDesc.showDescription(tab,caption.toString());
		}
		// the popup might have no components
		if (popup.getComponentCount() == 0) {
			return;
		}
		
		Component component = popup.getComponent(0);
		// only show description window when you have to and when one is available at all
		if(descriptionMode == AUTOOPENDESCRIPTION){
			if (component instanceof JSplitPane && !descriptionAvailable) {
				hideDescription((JSplitPane) component);
			} else if (descriptionAvailable && !(component instanceof JSplitPane)) {
				showDescription(component);
			}
		} else if(descriptionMode == NEVEROPENDESCRIPTION){
			if (component instanceof JSplitPane) {
				// just to make sure
				hideDescription((JSplitPane) component);
			}
		}else if(descriptionMode == ALWAYSOPENDESCRIPTION){
			if (!(component instanceof JSplitPane)) {
				showDescription(component);
			}
		}
		popup.pack();
	}

	/**
	 * Puts the list panel back as the popup's only child and sizes the popup to the list panel
	 * plus the borders.
	 */
	private void hideDescription(JSplitPane component) {
		Component temp = component.getLeftComponent();
		popup.removeAll();
		popup.add(temp);

		Insets insets = component.getInsets();
		popup.setPopupSize(
				temp.getWidth() + popup.getInsets().right + popup.getInsets().left + insets.left, 
				temp.getHeight() + popup.getInsets().bottom + popup.getInsets().top + insets.top + insets.bottom);
		requestFocus();
	}

	private void showDescription(Component component) {
		// The old width of the list becomes the divider position, so the list keeps its size while
		// 600 pixels are added for the description.
		int oldDivider = component.getWidth();
		popup.removeAll();
		popupSplit.setLeftComponent(component);
		
		popup.add(popupSplit);
		popup.setPopupSize(new Dimension (popup.getWidth() + 600, popup.getHeight()));
		// Keeps the wider size when the popup is shown again.
		changedSize = true;
		popupSplit.setDividerLocation(oldDivider);
		requestFocus();
	}

	/**
	 * Build up the tree that is going to be represented in the popup
	 * @param topLevelCards all tab cards that are on the first tree level
	 * @param currentNode the link to the parent node, or null for the top level
	 */
	private void buildTree(Iterable<? extends AbstractTabCard> topLevelCards, Link currentNode) {
		// traverse tree with a depth-first search
		for (AbstractTabCard curCard : topLevelCards) {
			// item to add
			TreeItem ti = new TreeItem();
			// description[0] is the card name that getTab and accessTab match against later; the
			// help text in description[1] is only used by the search.
			ti.description[0] = curCard.getCardName();
			ti.description[1] = curCard.getHelpText();
			DefaultMutableTreeNode curTree = new DefaultMutableTreeNode(ti);
			
			// add the card to tree
			if (currentNode != null) {
				currentNode.jNode.add(curTree);
			} else {
				// add top level item to mutable tree root
				DefaultMutableTreeNode rootTree = (DefaultMutableTreeNode) treeModel
						.getRoot();
				rootTree.add(curTree);
			}

			if (curCard instanceof AbstractChooseCard) {
				// add tree node
				Link newNode = new Link(curCard.getCardName(), currentNode, curTree);
				
				AbstractChooseCard card = (AbstractChooseCard) curCard;
				// extract child cards
				Collection<? extends AbstractTabCard> col = card.getChildCards().values();
				// Child nodes appear in the iteration order of getChildCards().values().
				buildTree(col, newNode);
			}
		}
	}

	public void setCurrentPath(TreePath currentPath) {
		this.currentPath = currentPath;
	}
	
	private AbstractTabCard getTab(Object[] path) {
		return getTab(path,null);
	}
	
	private AbstractTabCard getTab(Object[] path, StringBuilder caption) {
		// if we select the root of the tree, return null
		if ((path == null) || (path.length == 1)) {
			return null;
		}
		// convert top-level nodes to string names
		String[] nodeNames = new String[path.length - 1];
		for (int i = 1; i < path.length; i++) {
			nodeNames[i - 1] = (((TreeItem) ((DefaultMutableTreeNode) path[i])
					.getUserObject()).description[0]);
		}
		
		// get top level tab
		TopLevelTab tlt = null;
		for (TopLevelTab tab : cards) {
			if (tab.getCard().getCardName().equals(nodeNames[0])) {
				tlt = tab;
				break;
			}
		}

		// if no top level card with matching name was found
		if (tlt == null) {
			logger.error("did not find a matching top level card");
			return null;
		}
				
		// "hide" abstract tab card and recurse on it...
		AbstractTabCard currentTab = tlt.getCard();
		if(caption!=null)
			caption.append(nodeNames[0]);
		
		for (int i = 1; i < nodeNames.length; i++) {
			if(caption!=null)
				caption.append(" - "+nodeNames[i]);
			if (currentTab instanceof AbstractChooseCard) {
	            AbstractTabCard tab = ((AbstractChooseCard)currentTab).getChildCards().get(nodeNames[i]);
	            if (tab == null) {
	            	return currentTab;
	            } else {
	            	currentTab = tab;
	            }
			} else if (currentTab instanceof AbstractAlgorithmCard) {
	            return currentTab;
			} else {
	            return currentTab;
			}
		}

		// return tab
		return currentTab;
	}

	/**
	 * Access tab that is represented by the name path.
	 * 
	 * @param path the tree nodes leading from the root to the tab
	 */
	public void accessTab(Object[] path) {
		if (path == null) {
			return;
		}
		// convert top-level nodes to string names
		String[] nodeNames = new String[path.length - 1];
		for (int i = 1; i < path.length; i++) {
			nodeNames[i - 1] = (((TreeItem) ((DefaultMutableTreeNode) path[i])
					.getUserObject()).description[0]);
		}
		
		// get top level tab
		TopLevelTab tlt = null;
		for (TopLevelTab tab : cards) {
			if (tab.getCard().getCardName().equals(nodeNames[0])) {
				tlt = tab;
				break;
			}
		}

		// if no top level card with matching name was found
		if (tlt == null) {
			logger.error("did not find a matching top level card");
			return;
		}

		// show tab
		controlPane.setSelectedComponent(tlt.getPanel());
				
		// "hide" abstract tab card and recurse on it...
		AbstractTabCard currentTab = tlt.getCard();

			for (int i = 1; i < nodeNames.length; i++) {
				if (currentTab instanceof AbstractChooseCard) {
                    AbstractChooseCard card = (AbstractChooseCard)currentTab;
                    AbstractTabCard tab = card.getChildCards().get(nodeNames[i]);
                    card.selectionChanged(tab);
                    card.updateSelectionComponents();
                    if (tab == null) {
                    	break;
                    } else {
                    	currentTab = tab;
                    }
				} else if (currentTab instanceof AbstractAlgorithmCard) {
                    break;
				} else {
					break;
				}
			}
	}

	/**
	 * Create a reference to a child node in the tree
	 */
	private class Link {
		private final Link parent;
		private final String name;
		private final DefaultMutableTreeNode jNode;

		private Link(String name, Link parentNode, DefaultMutableTreeNode child) {
			this.name = name;
			this.parent = parentNode;
			jNode = child;
		}
	}

	/**
	 * internal tree class
	 */
	private class TreeItem {
		public String[] description = new String[2];

		public TreeItem() {
			description[0] = "";
			description[1] = "";
		}

		@Override
		public String toString() {
			if (description[0] != null) {
				return description[0];
			}
			
			return "";
		}
	}

	public void closePopup() {
		popup.setVisible(false);
		// Resets a resize cursor that would otherwise stay on the window after the popup is
		// closed.
		window.setCursor(Cursor.getDefaultCursor());
	}

	public void showPopup() {
		updateList();
			
		// get the position of this popup in window coordinates
		Point popupOrigin = SwingUtilities.convertPoint(popup, 0, 0, window);
		// leave some space!
		double maxHeight = 0.99 * window.getHeight();
		
		popup.show(this, 0, this.getHeight());
		
		// if size wasn't changed, make sure that the size is the same as the search field
		if (!changedSize) {
			// Unless the user resized the popup or a description widened it, the popup takes the
			// width of the field.
			popup.setPreferredSize(new Dimension(this.getWidth(), popup.getHeight()));
		}
		
		// make sure it doesn't go out of bounds
		if ((popup.getHeight() + popupOrigin.getY()) > maxHeight) {
			popup.setPreferredSize(new Dimension(popup.getWidth(), (int) (maxHeight - popupOrigin.getY())));
		}
		
		popup.pack();		
		
		// The popup must not take the focus, so that typing keeps reaching the field.
		requestFocus();
	}
	
	private void updateList() {
		// update the tree model if something has changed in the SearchField's text 
		DefaultMutableTreeNode newSelection;
		String newText = this.getText().toLowerCase();
		
		// the text hasn't changed, so there is no need to update the search list.
		if (newText.equals(lastInput)) {
			return;
		}
		
		DefaultMutableTreeNode rootTree = (DefaultMutableTreeNode) treeModel.getRoot();
		
		// just show all elements once again
		if ((newText.matches("\\s+")) || (newText.equals(""))) {
			// Whitespace-only or empty text restores the full, unfiltered model and preselects the
			// first node after the hidden root.
			jTree.setModel(treeModel);
			newSelection = ((DefaultMutableTreeNode) treeModel.getRoot()).getNextNode();
		} else {
			// set the model to a subtree of the model
			List<DefaultMutableTreeNode> list = fillTree(rootTree, newText);
			
			if (list.isEmpty()) {
				TreeItem ti = new TreeItem();
				ti.description[0] = "nothing found";
				ti.description[1] = "";
				DefaultMutableTreeNode file = new DefaultMutableTreeNode(ti);
				jTree.setModel(new DefaultTreeModel(file));
				newSelection = null;
			}
			else {
				TreeItem ti = new TreeItem();
				ti.description[0] = "algorithms";
				ti.description[1] = "";
				DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(ti);			
				for (DefaultMutableTreeNode node : list) {
					deepAdd(rootNode, node);
				}
				
				// The first match is preselected, so Enter right after typing opens it.
				newSelection = rootNode.getFirstLeaf();
				jTree.setModel(new DefaultTreeModel(rootNode));
			}
		}

		// Expanding one row inserts its children as new rows, so the expansion continues over the
		// rows that appear until the count stops growing.
		expandAllNodes(jTree, 0, jTree.getRowCount());
		
		// if we have a new selection, set it
		if (newSelection != null) {
			selectDefault(newSelection);
		}

		lastInput = newText;
	}

	/**
	 * Select a default node on the tree.
	 * 
	 * @param newSelection the node that will be selected if possible
	 * @see TreePath
	 */
	private void selectDefault(DefaultMutableTreeNode newSelection) {
		TreePath newPath = new TreePath(newSelection.getPath());
		jTree.setSelectionPath(newPath);
	    jTree.scrollPathToVisible(newPath);
	}

	/**
	 * Expand all nodes from the start row to the end row.
	 * 
	 * If rows are added later on, then this method calls itself to expand them. 
	 * 
	 * @param tree
	 *            the tree to expand
	 * @param startRow
	 *            the index from which rows are supposed to be expanded
	 * @param endRow
	 *            the index up to which rows are supposed to be expanded
	 */
	private void expandAllNodes(JTree tree, int startRow, int endRow) {
		for (int i = startRow; i < endRow; i++) {
			tree.expandRow(i);
		}

		if (tree.getRowCount() != endRow) {
			expandAllNodes(tree, endRow, tree.getRowCount());
		}
	}

	/**
	 * Get all the elements that match the string <code>toMatch</code> in the
	 * subtree.
	 * 
	 * @param currentTree
	 *            the subtree, in-depth
	 * @param toMatch
	 *            the string that is supposed to match
	 */
	private List<DefaultMutableTreeNode> fillTree(DefaultMutableTreeNode currentTree,
			String toMatch) {
		// return list
		List<DefaultMutableTreeNode> list = new LinkedList<DefaultMutableTreeNode>();

		// check for a leaf
		if (currentTree.getChildCount() > 0) {
			// go through subtree
			Enumeration<?> e = currentTree.children();
			while (e.hasMoreElements()) {
				// the node
				DefaultMutableTreeNode curTree = (DefaultMutableTreeNode) e.nextElement();
				// Every word of the query must occur somewhere in itemName, in any order.
				String[] wordsToMatch = toMatch.split("\\s+");

				TreeItem ti = (TreeItem) curTree.getUserObject();
				String itemName = ti.description[0].toLowerCase() + " "
						+ ti.description[1].toLowerCase();
				
				// add parent nodes also, since they might comprise the element searched
				// traverse parental relations
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) curTree.getParent();
				while (parentNode != null) {
					ti = (TreeItem) parentNode.getUserObject();
					if (ti != null) {
						String itemParentName = ti.description[0].toLowerCase() + " "
								+ ti.description[1].toLowerCase();
						
						itemName += " " + itemParentName; 
						parentNode = (DefaultMutableTreeNode) parentNode.getParent();
					} else {
						parentNode = null;
					}
				}
				
				// if we've hit a matching result
				boolean allMatched = true;
				for (String currentToMatch : wordsToMatch) {
					
					// we don't want to match anything to empty strings
					if ((currentToMatch != "") && (!itemName.contains(currentToMatch))) {
						allMatched = false;
						break;
					}
				}
				
				// add result
				if (allMatched) {
					list.add(curTree);
				} else {
					// recurse on child 
					List<DefaultMutableTreeNode> toAdd = fillTree(curTree,
							toMatch);
					
					// add the elements that were returned by the recursion on the child
					if (!toAdd.isEmpty()) {
						DefaultMutableTreeNode child = new DefaultMutableTreeNode(
								curTree.getUserObject());
						// add elements to new root node
						for (DefaultMutableTreeNode node : toAdd) {
							deepAdd(child, node);
						}
						list.add(child);
					}
				}
			}
		}

		return list;
	}

	private void deepAdd(DefaultMutableTreeNode rootTree,
			DefaultMutableTreeNode treeToAdd) {
		// go through subtree
		Enumeration<?> e = treeToAdd.children();
		DefaultMutableTreeNode child = new DefaultMutableTreeNode(
				treeToAdd.getUserObject());
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode curTree = (DefaultMutableTreeNode) e.nextElement();

			deepAdd(child, curTree);
		}
		rootTree.add(child);
	}

	public void setAlreadyFocused(boolean b) {
		alreadyFocused = b;
	}

	/**
	 * Values other than the three mode constants are ignored and leave the mode unchanged.
	 */
	public void setDescriptionMode(int active) {
		boolean setModeInternal = false;
		switch(active){
			case(AUTOOPENDESCRIPTION):
				setModeInternal = true;
				descriptionModeButton.setText(BUTTON_DESC_AUTO);
				break;
			case(ALWAYSOPENDESCRIPTION):
				setModeInternal = true;
				descriptionModeButton.setText(BUTTON_DESC_ALWAYS_ON);
				break;
			case(NEVEROPENDESCRIPTION):
				setModeInternal = true;
				descriptionModeButton.setText(BUTTON_DESC_ALWAYS_OFF);
				break;
		}
		
		if(setModeInternal){
			descriptionMode = active;
			updateDescription();
		}
	}
	
}
