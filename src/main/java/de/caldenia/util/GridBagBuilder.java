/*
 * Holds one component and its own GridBagConstraints. Each setter writes one constraint field and
 * returns this, so calls can be chained. add() hands the component and constraints to the
 * container. Fields that are never set keep the GridBagConstraints defaults. Call order is free,
 * but add() must come last.
 */
package de.caldenia.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Fluent way to add a component to a container with a GridBagLayout:
 * {@code GridBagBuilder.get(c).x(0).y(1).fill(...).add(panel)}.
 */
public class GridBagBuilder {

	private final Component component;
	/**
	 * Every builder starts from a new GridBagConstraints, so settings never leak from one
	 * component to the next.
	 */
	private final GridBagConstraints constraints = new GridBagConstraints();

	private GridBagBuilder(Component component) {
		this.component = component;
	}

	public static GridBagBuilder get(Component component) {
		// Creates a new builder per call, so builders are not meant to be shared.
		return new GridBagBuilder(component);
	}

	public GridBagBuilder x(int x) {
		constraints.gridx = x;
		return this;
	}

	public GridBagBuilder y(int y) {
		constraints.gridy = y;
		return this;
	}

	public GridBagBuilder width(int width) {
		constraints.gridwidth = width;
		return this;
	}

	public GridBagBuilder height(int height) {
		constraints.gridheight = height;
		return this;
	}

	public GridBagBuilder weightX(double weight) {
		constraints.weightx = weight;
		return this;
	}

	public GridBagBuilder weightY(double weight) {
		constraints.weighty = weight;
		return this;
	}

	public GridBagBuilder fill(int fill) {
		constraints.fill = fill;
		return this;
	}

	public GridBagBuilder anchor(int anchor) {
		constraints.anchor = anchor;
		return this;
	}

	public GridBagBuilder insets(Insets insets) {
		constraints.insets = insets;
		return this;
	}

	/**
	 * Adds the component to the container with the constraints set so far.
	 */
	public void add(Container container) {
		// add() can be called more than once. Each call passes the current constraints again.
		container.add(component, constraints);
	}

}
