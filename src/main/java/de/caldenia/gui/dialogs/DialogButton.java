/*
 * Adapts a JButton with the given label and action listener to the dialog component interface; it
 * holds no value, so get returns an empty string and set and setUnused ignore their input.
 */
package de.caldenia.gui.dialogs;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Wraps a button in a dialog component.
 */
public class DialogButton extends DialogComponent<String> {

	private JButton button;
	
	public DialogButton(String name, ActionListener listener) {
		button = new JButton(name);
		button.addActionListener(listener);
	}

	@Override
	public String get() {
		return "";
	}

	@Override
	public void set(Object value, boolean effective) {
	}

	@Override
	public void setUnused(boolean u) {
	}

	@Override
	public JComponent getComponent() {
		return button;
	}

}
