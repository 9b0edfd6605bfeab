/*
 * Keeps one closable tab per network bundle, each tab being a layered pane that stacks a legend
 * panel above the bundle's view, and keeps the application's active network in step with the
 * selected tab. Tabs are mapped back to bundles through componentToBundel, while legends sit in a
 * list that is appended in the same order as tabs, so tab index i has legend i. The helpers that
 * look up a legend rely on this alignment, and removeTab keeps it by dropping the legend at the
 * tab's index before the tab leaves the pane. Popup menus and the close buttons both hand networks
 * to the window's save-and-close request rather than removing tabs directly.
 */
package de.caldenia.gui.window;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Lang;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xnap.commons.gui.CloseableTabbedPane;

/**
 * Handles the tab pane containing the networks
 */
public class ViewPaneHandler  {

	private final CloseableTabbedPane viewTabbedPane;

	/**
	 * Keys are the layered panes used as tab components, not the bundles' views.
	 */
	private final HashMap<Component, NetworkBundle> componentToBundel;

	/** The caldenia window */
	private final CaldeniaWindow window;

	/** The legend for the network in the different views */
	public ArrayList<LegendPanel> legendPanel;
	
	/**
	 * Shared by every tab's layered pane; when false they skip painting and report themselves as
	 * not showing.
	 */
	private boolean paintEnabled = true;

	/**
	 * Sets up the view pane
	 * @param inWindow the caldenia window
	 */
	public ViewPaneHandler(CaldeniaWindow inWindow) {

		// initialize the tab pane
		this.window = inWindow;
		this.componentToBundel = new HashMap<>();
		viewTabbedPane = new CloseableTabbedPane();
		// The title editing listener is registered only in development mode.
		if(Mediator.DEVEL_MODE) {
			TabTitleEditListener listener = new TabTitleEditListener(viewTabbedPane, window);
			viewTabbedPane.addChangeListener(listener);
			viewTabbedPane.addMouseListener(listener);
		}
		viewTabbedPane.setTabPlacement(JTabbedPane.TOP);
		viewTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		viewTabbedPane.addMouseListener(new MyMouseListener());
		viewTabbedPane.addChangeListener(new MyChangeListener());
		viewTabbedPane.setCloseListener(new MyCloseListener());
		Dimension size = new Dimension(ConfigurationManager
				.getInt("gui.dialog.minWidth"), ConfigurationManager
		.getInt("gui.dialog.minHeight"));
		viewTabbedPane.setMinimumSize(size);

		legendPanel = new ArrayList<>();
	}

	/**
	 * Gives access to the tab pane.
	 * @return the tab pane
	 */
	public JTabbedPane getPane() {
		return viewTabbedPane;
	}

	public int getTabCount() {
		return this.viewTabbedPane.getTabCount();
	}

	public void addTab(NetworkBundle bundle) {
		// The overrides check paintEnabled at paint, paintComponent, paintChildren and isShowing,
		// so setPaintEnabled(false) blanks every tab at once.
		JLayeredPane layeredPane = new JLayeredPane(){
			
			@Override
			public void paint(Graphics g) {
				if(paintEnabled) {
					super.paint(g);
				}
			}
			
			public void paintComponent(Graphics g) {
				if(paintEnabled) {
					super.paintComponent(g);
				}
			};
			
			public boolean isShowing() {
				return paintEnabled && super.isShowing();
			}
			
			protected void paintChildren(Graphics g) {
				if(paintEnabled ) {
					super.paintChildren(g);
				}
			}
		};
		final JComponent comp = bundle.getView();
		// A JLayeredPane has no layout manager by default, so this keeps the view filling the pane
		// from the origin whenever an ancestor is resized.
		comp.addHierarchyBoundsListener(new HierarchyBoundsListener() {
			
			@Override
			public void ancestorResized(HierarchyEvent event) {
				comp.setBounds(layeredPane.getBounds());
				comp.setLocation(0, 0);
			}
			
			@Override
			public void ancestorMoved(HierarchyEvent event) {
			}
		});
		// The legend is appended to the list before the tab is added, keeping list and tab indices
		// aligned as long as tabs are only added at the end.
		legendPanel.add(new LegendPanel(this.window, viewTabbedPane, comp));
		layeredPane.add(comp, 0);
		// Takes the legend created just above, which is the last entry; position 0 puts it above
		// the view (position 1 would leave it hidden behind the view).
		layeredPane.add(legendPanel.get(legendPanel.size()-1), 0);
		bundle.setTab(layeredPane);
		// Mapped before addTab, since adding the first tab can select it and fire the change
		// listener, which looks up this pane.
		componentToBundel.put(layeredPane, bundle);
		viewTabbedPane.addTab(bundle.getTabName(), layeredPane);
	}

	public void removeTab(NetworkBundle bundle) {
		if(bundle == null || bundle.getTab() == null) {
			return;
		}
		// The index must be taken while the tab is still in the pane, because removing the tab
		// first would return -1 and shift the alignment.
		int index = getTabIndexForBundle(bundle);
		this.legendPanel.remove(index).dispose();
		this.viewTabbedPane.remove(bundle.getTab());
		componentToBundel.remove(bundle.getTab());
	}

	/**
	 * Selects the tab of the given network bundle
	 * @param bundle the network bundle
	 */
	public void setSelectedComponent(NetworkBundle bundle) {
		viewTabbedPane.setSelectedComponent(bundle.getTab());
		viewTabbedPane.getBoundsAt(viewTabbedPane.getSelectedIndex());
	}

	public NetworkBundle getSelectedComponent() {
		return componentToBundel.get(this.viewTabbedPane.getSelectedComponent());
	}

	/**
	 * Re-reads each tab's title and tooltip from its bundle in tab order.
	 */
	public void setTitles() {
		for(int i = 0; i < getTabCount(); i++) {
			NetworkBundle bundle = componentToBundel.get(viewTabbedPane.getComponentAt(i));
			this.viewTabbedPane.setTitleAt(i, bundle.getTabName());
			this.viewTabbedPane.setToolTipTextAt(i, bundle.getTabToolTip());
		}
	}

	private class MyCloseListener implements CloseableTabbedPane.CloseListener {
		@Override
		public void closeRequested(Component tab) {
			// Refreshes template state before asking the window to save and close the tab's
			// network; the tab is not removed here.
			window.getMediator().getTemplateManager().refreshNetworkWithTemplates();
			window.requestSaveAndCloseImmediateReturn(Collections.singletonList(componentToBundel.get(tab).getNetwork()), null);
		}
	}

	private class MyChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent inE) {
			// A selected index of -1 means no tab is left, which clears the active network.
			Network nw = (viewTabbedPane.getSelectedIndex() == -1) ? null : componentToBundel.get(viewTabbedPane.getSelectedComponent()).getNetwork();
			window.getMediator().setActiveNetwork(nw);
		}
	}

	private class MyMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent inE) {
			handlePopup(inE);
		}
		@Override
		public void mouseReleased(MouseEvent inE) {
			handlePopup(inE);
		}

		private void handlePopup(final MouseEvent inE) {
			if (!inE.isPopupTrigger()) {
				return;
			}

			final int tabNumber = viewTabbedPane.getUI().tabForCoordinate(
					viewTabbedPane, inE.getX(), inE.getY());

			// A click on the pane that is not on a tab gives a negative index and shows no menu.
			if (tabNumber < 0) {
				return;
			}
			final Component tabComp = viewTabbedPane
			.getComponentAt(tabNumber);
			if (tabComp == null) {
				return;
			}

			final JPopupMenu popup = new JPopupMenu();
			JMenuItem closeItem = new JMenuItem(Lang
					.getString("tab.popup.close"));
			popup.add(closeItem);
			closeItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					popup.setVisible(false);
					window.requestSaveAndCloseImmediateReturn(Collections.singletonList(componentToBundel.get(tabComp).getNetwork()), null);
				}
			});
			JMenuItem closeAllItem = new JMenuItem(Lang
					.getString("tab.popup.closeAll"));
			popup.add(closeAllItem);
			closeAllItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					popup.setVisible(false);
					// Close all sends every mapped network; its order follows the map's iteration,
					// not the tab order.
					window.requestSaveAndCloseImmediateReturn(convertToNetworkList(componentToBundel.values()), null);
				}
			});
			JMenuItem closeOtherItem = new JMenuItem(Lang
					.getString("tab.popup.closeOther"));
			popup.add(closeOtherItem);
			closeOtherItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					popup.setVisible(false);
					final NetworkBundle bundle = componentToBundel.get(tabComp);
					// The clicked tab's bundle is left out by equals, and every other mapped
					// bundle is closed.
					final List<NetworkBundle> toClose = componentToBundel.values().stream().filter(b -> !b.equals(bundle)).collect(Collectors.toList());
					window.requestSaveAndCloseImmediateReturn(convertToNetworkList(toClose), null);
				}
			});
			popup.setLocation(
					(int) (inE.getX() + viewTabbedPane.getLocationOnScreen().getX()),
					(int) (inE.getY() + viewTabbedPane.getLocationOnScreen().getY()));
			popup.show(viewTabbedPane, inE.getX(), inE.getY());
		}
	}
	
	/**
	 * Keeps the collection's order and maps each bundle to its network.
	 */
	private static List<Network> convertToNetworkList(Collection<NetworkBundle> bundle) {
		return bundle.stream().map(NetworkBundle::getNetwork).collect(Collectors.toList());
	}

	/* * Legend handling*/

	/**
	 * Sets the visibility of the legendPanel.
	 * @param bol
	 * @param table
	 */
	public void setLegendVisibility(boolean bol, String table) {
		// Only the selected tab's legend is changed; with no tab selected nothing happens.
		LegendPanel panel = getCurrentLegend();
		if(panel == null) {
			return;
		}
		// Keys other than these two change neither table but still re-check the panel's visibility
		// below.
		if(table.equals("template.edge")) {
			panel.edgeTable.setVisible(bol);
		}
		else if(table.equals("template.node")) {
			panel.nodeTable.setVisible(bol);
		}
		// The panel is hidden when both tables are hidden or when the edge table and panel
		// preferred heights add up to zero; otherwise a hidden panel is sized to its preferred
		// size before showing, since with no layout manager it would otherwise have no size.
		if(!panel.edgeTable.isVisible() && !panel.nodeTable.isVisible() || panel.edgeTable.getPreferredSize().height + panel.getPreferredSize().height == 0) {
			panel.setVisible(false);
		}
		else if(!panel.isVisible()) {
			panel.setSize(panel.getPreferredSize().width, panel.getPreferredSize().height);
			panel.setVisible(true);
		}
		//Sets the maximal size of the EdgeTemplatePanel after a trigger by changing the size of the legend.
		window.getMediator().getTemplateManager().getEdgeTemplatePanel().setLegendPanelHeight();	
	}

	public LegendPanel getCurrentLegend() {
		int index = viewTabbedPane.getSelectedIndex();
		// Relies on the tab and legend lists sharing indices.
		return(index < 0) ? null : legendPanel.get(index);
	}
	
	public LegendPanel getLegend(Network nw) {
		// Looks the bundle up through the mediator, then uses the bundle overload.
		return nw == null ? null :  getLegend(window.getMediator().getBundle(nw));
	}
	
	public LegendPanel getLegend(NetworkBundle bundle) {
		int index = getTabIndexForBundle(bundle);
		// A bundle whose tab is not in the pane gives index -1 and a null legend.
		return index < 0 ? null : legendPanel.get(index);
	}

	private int getTabIndexForBundle(NetworkBundle bundle) {
		JTabbedPane tabbedPane = getPane();
		return tabbedPane.indexOfComponent(bundle.getTab());
	}

	public void refreshLegend() {
		// Applies to the selected tab's legend only; with no selection it returns without effect.
		LegendPanel legend = getCurrentLegend();
		if(legend == null) {
			return;
		}
		legend.edgeTable.firePropertyChange("", true, true);
		legend.nodeTable.firePropertyChange("", true, true);
	}
	
	/**
	 * Callers are expected to set this back to true; the panes are not repainted automatically
	 * when it changes.
	 */
	public void setPaintEnabled(boolean paintEnabled) {
		this.paintEnabled = paintEnabled;
	}

}
