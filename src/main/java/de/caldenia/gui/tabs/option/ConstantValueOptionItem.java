/*
 * Option item whose value is fixed at construction and shown, if at all, as a plain label. It
 * always reports a value, ignores writes, and serializes through a ConstantValueDeSerializer built
 * from the same constant.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.ConstantValueDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ConstantValueOptionItem<T> extends AbstractCaldeniaOptionItem<T> {

	private final JLabel label;
	private final T constantValue;

	public ConstantValueOptionItem(final T constantValue) {
		this(constantValue, null);
	}

	public ConstantValueOptionItem(final T constantValue, final String labelText) {
		this.label = new JLabel(labelText);
		this.constantValue = constantValue;
	}
	
	/**
	 * True only when the label text is null, as with the one-argument constructor; an empty string
	 * counts as a label. CombinedOptionItem uses this to drop its spacing.
	 */
	public boolean hasEmptyLabel() {
		return label.getText() == null;
	}

	@Override
	public void setActiveNetworkSet(NetworkSet networks) {
	}

	@Override
	public JComponent getComponent() {
		return label;
	}

	@Override
	public T getValue() {
		return constantValue;
	}

	@Override
	public boolean hasValue(boolean showError) {
		return true;
	}

	@Override
	public boolean setValue(T value) {
		// The argument is ignored and the constant stays, yet success is reported.
		return true;
	}

	@Override
	public CaldeniaOptionItemDeSerializer<T> getDeSerializer() {
		return new ConstantValueDeSerializer<>(constantValue);
	}

}
