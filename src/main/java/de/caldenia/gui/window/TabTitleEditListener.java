/*
 * Swaps a text field into the selected tab's header on double-click. The edit ends on Enter,
 * Escape, focus loss or a tab change. editedIndex is the only state flag and is -1 while idle; the
 * previous tab component is kept so it can be put back. Renaming sets a temporary name on the
 * selected network bundle, then refreshes the tab titles and the window title.
 */
package de.caldenia.gui.window;

import de.caldenia.base.NetworkBundle;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xnap.commons.gui.CloseableTabbedPane;

/**
 * Lets the user rename a network by double-clicking its tab: a text field replaces the tab
 * title; Enter or leaving the field renames the network, Escape or switching tabs cancels.
 */
public class TabTitleEditListener extends MouseAdapter implements ChangeListener {

	private final CloseableTabbedPane tabbedPane;
	private final CaldeniaWindow window;
	private final JTextField editor = new JTextField();
	private int editedIndex = -1;
	private java.awt.Component previousTabComponent;

	public TabTitleEditListener(CloseableTabbedPane tabbedPane, CaldeniaWindow window) {
		this.tabbedPane = tabbedPane;
		this.window = window;
		editor.setBorder(null);
		editor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					finishEditing(true);
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					finishEditing(false);
				}
			}
		});
		editor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				finishEditing(true);
			}
		});
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2) {
			return;
		}
		int index = tabbedPane.indexAtLocation(e.getX(), e.getY());
		// Only the selected tab can be edited, so the bundle read here and in finishEditing is the
		// edited one. Switching tabs cancels through stateChanged.
		if (index < 0 || index != tabbedPane.getSelectedIndex()) {
			return;
		}
		NetworkBundle bundle = window.getViewPaneHandler().getSelectedComponent();
		if (bundle == null) {
			return;
		}
		editedIndex = index;
		editor.setText(bundle.getNetworkName());
		editor.selectAll();
		previousTabComponent = tabbedPane.getTabComponentAt(index);
		tabbedPane.setTabComponentAt(index, editor);
		editor.requestFocusInWindow();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		finishEditing(false);
	}

	private void finishEditing(boolean rename) {
		if (editedIndex < 0) {
			return;
		}
		int index = editedIndex;
		// Cleared before anything else. Removing the editor can make it lose focus, and that
		// second call returns at once, as does the one after Enter or Escape.
		editedIndex = -1;
		// The tab may have been closed meanwhile.
		if (index < tabbedPane.getTabCount()) {
			tabbedPane.setTabComponentAt(index, previousTabComponent);
		}
		String name = editor.getText().trim();
		NetworkBundle bundle = window.getViewPaneHandler().getSelectedComponent();
		// A name that is blank after trimming is ignored, and the old name stays.
		if (rename && bundle != null && !name.isEmpty()) {
			bundle.setTemporaryName(name);
			window.getViewPaneHandler().setTitles();
			window.updateTitle();
		}
	}

}
