/*
 * Edits a NumberMatcher through three checkboxes, less than, equal and greater than, laid out in
 * one row. The checkboxes are the only state. getValue builds a new matcher from their current
 * selection, and setValue copies a matcher's three flags back into them. The deserializer stores
 * and loads the same three flags under fixed XML keys, so saving and loading work on matcher
 * objects without touching the checkboxes. Several flags may be set at once, e.g. less and equal
 * together.
 */
package de.caldenia.selection.match.gui;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.selection.match.NumberMatcher;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public class NumberMatcherOptionItem<T extends Number> extends
		AbstractCaldeniaOptionItem<NumberMatcher<T>> {

	/**
	 * XML attribute keys for the three flags; renaming them stops settings stored under the old
	 * keys from loading.
	 */
	private static final String IS_GREATER = "greater";
	private static final String IS_EQUAL = "equal";
	private static final String IS_LESS = "less";

	/**
	 * margin between checkboxes in px
	 */
	private static final int ITEM_SPACING = 2;

	protected final JCheckBox less = new JCheckBox("<");
	/**
	 * Only equal starts selected, so a fresh item yields a matcher that accepts equal values.
	 */
	protected final JCheckBox equal = new JCheckBox("=", true);
	protected final JCheckBox greater = new JCheckBox(">");

	private final JPanel panel;

	public NumberMatcherOptionItem() {
		// Each checkbox click is reported through the inherited editingStoppedListener.
		less.addActionListener(editingStoppedListener);
		equal.addActionListener(editingStoppedListener);
		greater.addActionListener(editingStoppedListener);

		panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(0, ITEM_SPACING, 0, ITEM_SPACING);
		constraints.fill = GridBagConstraints.BOTH;
		// All three share gridy 0 and the default relative gridx, so GridBagLayout places them
		// side by side in add order: <, =, >.
		constraints.gridy = 0;

		panel.add(less, constraints);
		panel.add(equal, constraints);
		panel.add(greater, constraints);
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	/**
	 * Left empty because the checkboxes do not depend on the active networks.
	 */
	@Override
	public void setActiveNetworkSet(NetworkSet networks) {
	}

	@Override
	public NumberMatcher<T> getValue() {
		return new NumberMatcher<T>(less.isSelected(), equal.isSelected(),
				greater.isSelected());
	}

	@Override
	public boolean hasValue(boolean entireNet) {
		// With all three boxes cleared this returns false, even though getValue would still build
		// a matcher with every flag off.
		return less.isSelected() || equal.isSelected() || greater.isSelected();
	}

	@Override
	public boolean setValue(NumberMatcher<T> value) {
		less.setSelected(value.isLess());
		equal.setSelected(value.isEqual());
		greater.setSelected(value.isGreater());
		// Any matcher is accepted, so this always reports success.
		return true;
	}

	@Override
	public CaldeniaOptionItemDeSerializer<NumberMatcher<T>> getDeSerializer() {
		return new CaldeniaOptionItemDeSerializer<NumberMatcher<T>>() {

			@Override
			public NumberMatcher<T> loadFromXML(Element node) {
				return new NumberMatcher<T>(loadBool(node, IS_LESS), loadBool(
						node, IS_EQUAL), loadBool(node, IS_GREATER));
			}

			@Override
			public void storeToXML(Element node, NumberMatcher<T> data) {
				storeBool(node, IS_LESS, data.isLess());
				storeBool(node, IS_EQUAL, data.isEqual());
				storeBool(node, IS_GREATER, data.isGreater());
			}
		};
	}
}
