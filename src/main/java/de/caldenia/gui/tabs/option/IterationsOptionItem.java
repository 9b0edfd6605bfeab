/*
 * Integer option bounded below by zero, with Integer.MAX_VALUE as its upper bound.
 */
package de.caldenia.gui.tabs.option;

/**
 * An {@link IntegerOptionItem} for numbers of iterations (and similar counts): at least 0, no
 * upper bound.
 */
public class IterationsOptionItem extends IntegerOptionItem {

	public IterationsOptionItem(int value) {
		super(value, 0, Integer.MAX_VALUE);
	}

}
