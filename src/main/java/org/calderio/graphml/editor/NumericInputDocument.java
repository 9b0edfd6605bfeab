/*
 * Filters inserted text down to the characters of a decimal number, using the locale's decimal
 * separator and an optional exponent with sign.
 */
package org.calderio.graphml.editor;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

class NumericInputDocument extends FilteredDocument {
	private char decimalSeparator;
	private final StringBuffer buffer;

	public NumericInputDocument(Locale locale) {
		this.buffer = new StringBuffer();
		this.decimalSeparator = getDecimalSeparator2(locale);
	}

	public void setDecimalSeparator(char separator) {
		this.decimalSeparator = separator;
	}

	/**
	 * Inserts only digits, at most one decimal separator, at most one exponent
	 * and a sign directly after the exponent.
	 */
	public void insertString(int offset, String s, AttributeSet attributeset) throws BadLocationException {
		if (s == null)
			return;
		char chars[] = s.toCharArray();
		buffer.setLength(0);
		int start = 0;
		if (chars.length > 0) {
			// A first character at offset 0 that the inherited leading-character check accepts is
			// kept unfiltered and uncounted.
			if (offset == 0 && isLeadingCharAllowed(chars[0])) {
				buffer.append(chars[0]);
				start++;
			}
			// Separators and exponents already in the whole document are counted first, so limits
			// hold across insertions: with "1.5" present, inserting "." is dropped.
			String existingText = super.getText(0, super.getLength());
			int separatorCount = 0;
			int exponentCount = 0;
			int exponentPos = -1;
			int signPos = -1;
			char existing[] = existingText.toLowerCase().toCharArray();
			for (int j = 0; j < existing.length; j++) {
				if (decimalSeparator == existing[j])
					separatorCount++;
				if ('e' == existing[j]) {
					exponentCount++;
					exponentPos = j;
					// signPos marks a sign already following an existing exponent, which blocks
					// any further sign.
					if (j + 1 < existing.length && ('+' == existing[j + 1] || '-' == existing[j + 1]))
						signPos = j + 1;
				}
			}
			for (int k = start; k < chars.length; k++) {
				boolean isSeparator = decimalSeparator == chars[k];
				if (isSeparator)
					separatorCount++;
				boolean isExponent = 'e' == Character.toLowerCase(chars[k]);
				if (isExponent) {
					exponentCount++;
					// Positions are document offsets, so a sign must sit right after an exponent:
					// inserting "-3" at offset 4 into "1.5e" finds the exponent at 3, giving
					// "1.5e-3".
					exponentPos = offset + k;
				}
				if (Character.isDigit(chars[k])
						|| isSeparator
						&& separatorCount < 2
						|| isExponent
						&& exponentCount < 2
						|| ('+' == chars[k] || '-' == chars[k])
						&& exponentPos == offset + k - 1
						&& signPos < 0)
					buffer.append(chars[k]);
			}
		}
		super.insertString(offset, buffer.toString(), attributeset);
	}

	/**
	 * For example, Locale.GERMANY gives ','.
	 */
	public static char getDecimalSeparator2(Locale locale) {
		return (new DecimalFormatSymbols(locale)).getDecimalSeparator();
	}

}
