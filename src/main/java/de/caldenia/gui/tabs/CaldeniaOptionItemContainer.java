/*
 * Lays out option items in a two-column GridBagLayout panel: a label in column 0 and the item
 * component in column 1, or one component spanning both columns for wide items, dummies and
 * headings. All add methods share and mutate one GridBagConstraints and advance gridy after each
 * row, so rows stack in call order until close() adds an optional filler and nulls the
 * constraints. Value changes of every labelled or wide item are relayed through one shared
 * listener to the container's own listeners. Subclasses override toggleOptionItemsEnabled and call
 * affectsOthers so that an item's final value change re-evaluates which items are enabled.
 */
package de.caldenia.gui.tabs;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.option.DummyCaldeniaOptionItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A special JPanel implementation to arrange and hold a list of CaldeniaOptionItems.
 * 
 */
public class CaldeniaOptionItemContainer extends JPanel {

  private static final int HEADER_SPACING = 12;

  private static final int ITEM_SPACING = 3;

  /**
   * Shared layout state: every add method overwrites gridx, gridwidth and weights before adding.
   * After close() it is null, so any later add call throws a NullPointerException.
   */
  private GridBagConstraints gbc;

  /**
   * Keeps insertion order and also holds dummy items; the map below holds only labelled and wide
   * items, keyed to their description with HTML tags removed.
   */
  private final List<CaldeniaOptionItem<?>> optionItems = new ArrayList<CaldeniaOptionItem<?>>();
  private final Map<CaldeniaOptionItem<?>, String> options = new HashMap<CaldeniaOptionItem<?>, String>();

  private NetworkSet activeNetworkSet;

  private boolean enabled = true;

	private final List<ValueChangeListener> changeListeners = new ArrayList<ValueChangeListener>();
	private final ActionEvent event = new ActionEvent(this,
			-1, null);

	/**
	 * One instance is registered on every labelled or wide item and forwards its flag unchanged to
	 * all container listeners.
	 */
	private final ValueChangeListener parameterChangeListener = new ValueChangeListener() {
		@Override
		public void valueChanged(boolean hasActiveNetworkSet) {
			valuesChanged(hasActiveNetworkSet);
		}
	};

	/**
	 * Cleared by a wide item added with thenBreak, whose weighty of 1.0 already takes up the spare
	 * vertical space.
	 */
	private boolean needsFiller = true;

	public CaldeniaOptionItemContainer() {
		super(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(ITEM_SPACING, ITEM_SPACING, ITEM_SPACING,
				ITEM_SPACING);
	}

	public void close() {
		setActiveNetworkSet(null);
		//ensure correct state of option items
		toggleOptionItemsEnabled();
		if (needsFiller) {
			// The glue row takes all spare vertical height, so the item rows stay packed at the
			// top instead of spreading out.
			gbc.weighty = 1.0;
			gbc.weightx = 0.0;
			gbc.gridx = 0;
			add(Box.createGlue(), gbc);
		}
		gbc = null;
	}

	/**
	 * Only a change reported with dirty false re-runs toggleOptionItemsEnabled; the registered
	 * listener is never stored, so it stays on the affector.
	 */
	protected void affectsOthers(CaldeniaOptionItem<?> affector) {
		affector.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean dirty) {
				// A value still being typed or dragged does not toggle the enabled states; its final
				// change does.
				if (dirty) {
					return;
				}
				toggleOptionItemsEnabled();
			}
		});
	}

	/**
	 * Empty hook for subclasses; it runs from close(), from affectsOthers listeners and from
	 * setEnabled(true).
	 */
	protected void toggleOptionItemsEnabled() {
	}

	public void addOptionItem(CaldeniaOptionItem<?> item, String desc) {
		addOptionItem(item, desc, true);
	}

	public void addOptionItem(CaldeniaOptionItem<?> item, String desc,
			boolean withLabel) {
		optionItems.add(item);
		item.addValueChangeListener(parameterChangeListener);
		options.put(item, removeHTML(desc));
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.weighty = 0.0;
		if (withLabel) {
			// The label gets no horizontal weight, a 5-pixel top inset and north anchoring; the
			// previous insets and anchor are restored afterwards so only the label is affected.
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.NORTH;
			JLabel label = new JLabel(desc);
			Insets keep = gbc.insets;
			gbc.insets = new Insets(5, 0, 0, 0);
			label.setVerticalAlignment(SwingConstants.TOP);
			add(label, gbc);
			item.setLabel(label);
			label.setLabelFor(item.getComponent());
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.insets = keep;
		}
		// gridx was set to 0 above, so the item always lands in column 1; without a label column 0
		// of that row stays empty.
		gbc.gridx += 1;
		gbc.weightx = 1.0;
		add(item.getComponent(), gbc);
		gbc.gridy += 1;
	}

	public void addDummyOptionItem(DummyCaldeniaOptionItem item) {
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		optionItems.add(item);
		add(item.getComponent(), gbc);
		gbc.gridy += 1;
	}

	public void addWideOptionItem(CaldeniaOptionItem<?> item, String desc,
			boolean thenBreak) {
		optionItems.add(item);
		item.addValueChangeListener(parameterChangeListener);
		options.put(item, removeHTML(desc));
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		// With thenBreak this row absorbs the extra height, which is why close() then skips its
		// glue.
		gbc.weighty = thenBreak ? 1.0 : 0.0;
		add(item.getComponent(), gbc);
		gbc.gridy += 1;
		if (thenBreak) {
			needsFiller = false;
		}
	}

	protected void addHeading(String string) {
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		Insets oldInsets = gbc.insets;
		// The very first component of the panel gets no top gap; any later heading is separated by
		// 12 pixels. The heading and its separator use two rows.
		gbc.insets = new Insets(
				getComponentCount() == 0 ? 0 : HEADER_SPACING,
				ITEM_SPACING, 0, ITEM_SPACING);
		add(new JLabel("<html><b>" + string), gbc);
		gbc.gridy += 1;
		gbc.insets = new Insets(0, 0, 0, 0);
		add(new JSeparator(), gbc);
		gbc.insets = oldInsets;
		gbc.gridy += 1;
	}

	public Map<CaldeniaOptionItem<?>, String> getOptionsMap() {
		// Read-only view, whereas getOptionsInOrder returns the list itself, so callers can alter
		// it.
		return Collections.unmodifiableMap(options);
	}

	public List<CaldeniaOptionItem<?>> getOptionsInOrder() {
		return optionItems;
	}

	private String removeHTML(String desc) {
		// Each tag is replaced separately because the match is lazy, for example "<b>Max</b>
		// depth" becomes " Max   depth", then " Max depth", then "Max depth" after trim.
		return desc.replaceAll("<.*?>", " ").replaceAll("\\s+", " ").trim();
	}

	public void setActiveNetworkSet(NetworkSet activeNetworkSet) {
		this.activeNetworkSet = activeNetworkSet;

		for (CaldeniaOptionItem<?> item : optionItems) {
			item.setActiveNetworkSet(activeNetworkSet);
		}
	}

	public NetworkSet getActiveNetworkSet() {
		return activeNetworkSet;
	}

	/**
	 * Inactive items are skipped, so an empty container or one with only inactive items yields
	 * true.
	 */
	public boolean allOptionsHaveValues(boolean hasActiveNetworkSet) {
		for (CaldeniaOptionItem<?> item : optionItems) {
			if (item.isActive() && !item.hasValue(hasActiveNetworkSet)) {
				return false;
			}
		}
		return true;
	}

  @Override
  public void setEnabled(boolean enabled) {
    // Items are all set to the new state first; when enabling, the toggle hook then disables
    // dependent items again, while disabling leaves every item off. Listeners are then notified
    // with false.
    this.enabled = enabled;

		for (CaldeniaOptionItem<?> item : optionItems) {
			item.setEnabled(enabled);
		}
		if (enabled) {
			toggleOptionItemsEnabled();
		}
		valuesChanged(false);
		repaint();
	}

	@Override
	public boolean isEnabled() {
		// Reads only this field; super.setEnabled is never called, so JPanel's own enabled state
		// is not used.
		return enabled;
	}

	protected void revalidatePanel() {
		revalidate();
		repaint();
	}

	private void valuesChanged(boolean hasActiveNetworkSet) {
		for (ValueChangeListener vcl : changeListeners) {
			vcl.valueChanged(hasActiveNetworkSet);
		}
	}

	public void addValuesChangedListener(ValueChangeListener valueChangeListener) {
		changeListeners.add(valueChangeListener);
	}

	public void removeValuesChangedListener(
			ValueChangeListener valueChangeListener) {
		changeListeners.remove(valueChangeListener);
	}

}
