/*
 * Spinner editor whose text field formats and parses through the given NumberFormat. It yields
 * Double values to match the option items' spinner models.
 */
package de.caldenia.gui.tabs.option;

import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Spinner editor that shows and parses the value with a given NumberFormat (e.g. a percentage or
 * a number with a unit), which JSpinner.NumberEditor can only do with a pattern.
 */
public class FormattedNumberEditor extends JSpinner.DefaultEditor {

	private static final long serialVersionUID = 1L;

	public FormattedNumberEditor(JSpinner spinner, NumberFormat format) {
		super(spinner);
		NumberFormatter formatter = new NumberFormatter(format);
		// The spinner models of the option items hold doubles.
		formatter.setValueClass(Double.class);
		// Partial text such as "1." may be typed. The value is committed on Enter or focus loss,
		// not after each keystroke.
		formatter.setAllowsInvalid(true);
		formatter.setCommitsOnValidEdit(false);
		JFormattedTextField field = getTextField();
		field.setEditable(true);
		field.setFormatterFactory(new DefaultFormatterFactory(formatter));
		field.setHorizontalAlignment(JFormattedTextField.RIGHT);
		// Shows the current value at once.
		field.setValue(spinner.getValue());
	}

}
