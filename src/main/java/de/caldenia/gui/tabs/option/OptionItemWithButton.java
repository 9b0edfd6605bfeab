package de.caldenia.gui.tabs.option;

import de.caldenia.gui.tabs.CaldeniaOptionItem;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Special caldenia option item that wraps another caldenia option item and adds an
 * action button.
 */
public class OptionItemWithButton<T> extends CombinedOptionItem<T, Void, T> {

	/**
	 * Constructor wrapping an option item and adding a button labeled with an
	 * action
	 * 
	 * @param optionItem
	 *            The caldenia option item
	 * @param action
	 *            The action that will be assigned to the button that will be
	 *            added to the option item
	 */
	public OptionItemWithButton(CaldeniaOptionItem<T> optionItem, Action action) {
		// The second part is only a button and carries no value, hence Void.
		super(optionItem, new DummyCaldeniaOptionItem(new JButton(action)), true);
	}

	@Override
	protected T createCombined(T first, Void second) {
		// The combined value is just the wrapped item's value.
		return first;
	}

	@Override
	protected T getFirst(T combined) {
		return combined;
	}

	@Override
	protected Void getSecond(T combined) {
		// The button part has no value to extract.
		return null;
	}

}
