/*
 * Wraps a Swing check box as a Boolean option item. The option's value is the box's selected
 * state, and every toggle is passed to the inherited editingStoppedListener.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class BooleanOptionItem extends AbstractCaldeniaOptionItem<Boolean> {

	private final JCheckBox checkBox;
	
	public BooleanOptionItem() {
		this(new JCheckBox());
	}

	public BooleanOptionItem(String text) {
		this(new JCheckBox(text));
	}
	
	
	/**
	 * Both public constructors lead here, so the listener is attached exactly once, whatever label
	 * the box has.
	 */
	private BooleanOptionItem(final JCheckBox box) {
		this.checkBox = box;
		checkBox.addItemListener(editingStoppedListener);
	}
	
	
	@Override
	public JComponent getComponent() {
		return checkBox;
	}

	@Override
	public void setActiveNetworkSet(NetworkSet networks) {
	}

	@Override
	public Boolean getValue() {
		return checkBox.isSelected();
	}

	@Override
	public boolean setValue(Boolean value) {
		// A null value fails when it is unboxed, so callers must pass true or false; any non-null
		// value is accepted.
		checkBox.setSelected(value);
		return true;
	}

	@Override
	public CaldeniaOptionItemDeSerializer<Boolean> getDeSerializer() {
		return CaldeniaOptionItemDeSerializer.BOOLEAN;
	}
	
	
}
