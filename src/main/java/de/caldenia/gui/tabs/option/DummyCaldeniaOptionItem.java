package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * general purpose caldenia item that is used to contain arbitrary components
 * that do not make sense for the use in any other OptionItem. It should be used
 * whenever an OptionItem needs to be added for display, but no value should be
 * set / generated from it.
 * 
 */
public final class DummyCaldeniaOptionItem extends
		AbstractCaldeniaOptionItemDummy {

	private final JPanel panel;
	private final List<Component> components = new ArrayList<>();

	public DummyCaldeniaOptionItem(final LayoutManager layout) {
		this.panel = new JPanel(layout);
	}

	/**
	 * Only this component is tracked. Components added later through add() are not enabled or
	 * disabled by setEnabled.
	 */
	public DummyCaldeniaOptionItem(final Component component) {
		this(new BorderLayout());
		add(component, BorderLayout.CENTER);
		components.add(component);
	}
	
	public DummyCaldeniaOptionItem() {
		this(new BorderLayout());
	}

	public void add(final Component component,
			final Object layoutConstraints) {
		panel.add(component, layoutConstraints);
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	@Override
	public boolean hasValue(boolean showError) {
		// Holds no value, so it never blocks the dialog.
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (final Component component : components) {
			component.setEnabled(enabled);
		}
	}
	
	@Override
	public void setActiveNetworkSet(NetworkSet networks) {
		super.setActiveNetworkSet(networks);
		// A null or empty network set disables the panel and the tracked component; a non-empty
		// set enables them.
		setEnabled((networks != null) && !networks.isEmpty());
	}

}
