// Stand-in for the missing xnap-commons library: a tabbed pane whose tabs carry a close button,
// written from its callers (ViewPaneHandler, LegendPanel, TabTitleEditListener).
package org.xnap.commons.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A JTabbedPane whose tabs show their title and a small close button. Pressing the button does
 * not remove the tab; it asks the close listener, which decides.
 */
public class CloseableTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Told when the close button of a tab is pressed.
	 */
	public interface CloseListener {
		void closeRequested(Component component);
	}

	private CloseListener closeListener;

	public void setCloseListener(CloseListener listener) {
		this.closeListener = listener;
	}

	@Override
	public void insertTab(String title, Icon icon, Component component, String tip, int index) {
		super.insertTab(title, icon, component, tip, index);
		setTabComponentAt(index, new TabComponent());
	}

	/**
	 * Title label (always showing the tab's current title) and close button.
	 */
	private class TabComponent extends JPanel {
		private static final long serialVersionUID = 1L;

		TabComponent() {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			setOpaque(false);
			JLabel title = new JLabel() {
				private static final long serialVersionUID = 1L;

				@Override
				public String getText() {
					int i = indexOfTabComponent(TabComponent.this);
					return i < 0 ? "" : getTitleAt(i);
				}
			};
			title.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			add(title);
			JButton close = new JButton("\u00d7");
			close.setMargin(new Insets(0, 2, 0, 2));
			close.setBorderPainted(false);
			close.setContentAreaFilled(false);
			close.setFocusable(false);
			close.setToolTipText("close");
			close.addActionListener(e -> {
				int i = indexOfTabComponent(TabComponent.this);
				if (i >= 0 && closeListener != null) {
					closeListener.closeRequested(CloseableTabbedPane.this.getComponentAt(i));
				}
			});
			add(close);
		}

		@Override
		public String getToolTipText() {
			int i = indexOfTabComponent(this);
			return i < 0 ? null : getToolTipTextAt(i);
		}
	}

}
