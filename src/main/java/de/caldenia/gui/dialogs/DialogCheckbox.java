/*
 * Boolean dialog component backed by a JCheckBox; it starts as used, with the given default both
 * selected and stored.
 */
package de.caldenia.gui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class DialogCheckbox extends DialogComponent<Boolean> {
	private final JCheckBox box;

	public DialogCheckbox(boolean defaultVal) {
		unused = false;

		box = new JCheckBox("", defaultVal);
		this.defaultVal = defaultVal;

		box.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clicks on a box marked unused fire no change event.
				if (!isUnused()) {
					fireChangedEvent();
				}
			}
		});
	}

	@Override
	public Boolean get() {
		return Boolean.valueOf(box.isSelected());
	}

	/**
	 * Sets the value for the Checkbox
	 * 
	 */
	@Override
	public void set(Object val, boolean updateDefault) {
		// A null value clears the box; with updateDefault set, the value also becomes the new
		// default.
		Boolean b = val == null ? false : (Boolean) val;
		if (updateDefault) {
			defaultVal = b;
		}
		box.setSelected(b.booleanValue());
	}

	@Override
	public void setUnused(boolean u) {
		this.unused = u;
	}

	@Override
	public JComponent getComponent() {
		return box;
	}
}
