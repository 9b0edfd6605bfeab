/*
 * Wraps the parent option item's component in a panel and puts a "+" and a "-" button to its
 * right. Each button runs the listener passed in. getComponent is overridden so that callers get
 * the combined panel instead of the bare item.
 */
package de.caldenia.visualization.geometry.gui.tab;

import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A scale factor item with a button to scale up and one to scale down right away.
 */
class MultipleLimitDoubleOptionItemWithButtons extends MultipleLimitDoubleOptionItem {

	private final JPanel panel = new JPanel(new BorderLayout());

	MultipleLimitDoubleOptionItemWithButtons(double value, double min, double max, double sliderMin,
			double sliderMax, double step, double stepWidth, ActionListener up, ActionListener down) {
		super(value, min, max, sliderMin, sliderMax, step, stepWidth);
		JButton upButton = new JButton("+");
		upButton.addActionListener(up);
		JButton downButton = new JButton("-");
		downButton.addActionListener(down);
		JPanel buttons = new JPanel(new GridLayout(1, 2));
		buttons.add(upButton);
		buttons.add(downButton);
		// super.getComponent() is needed here: the overridden getComponent returns panel itself,
		// so calling it would add the panel to itself.
		panel.add(super.getComponent(), BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.EAST);
	}

	/**
	 * Returning the wrapper puts the buttons wherever the item's component is placed.
	 */
	@Override
	public JComponent getComponent() {
		return panel;
	}
}
