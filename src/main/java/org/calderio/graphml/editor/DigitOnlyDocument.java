/*
 * Document that keeps only the digits of any inserted text, plus a leading character at offset 0
 * when the inherited check allows it.
 */
package org.calderio.graphml.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

class DigitOnlyDocument extends FilteredDocument {

	public DigitOnlyDocument() {
		buffer = new StringBuffer();
	}

	public void insertString(int offset, String s, AttributeSet attributeset) throws BadLocationException {
		if (s == null)
			return;
		char chars[] = s.toCharArray();
		// The buffer is reused across calls and is cleared before each filtering pass.
		buffer.setLength(0);
		int start = 0;
		if (chars.length > 0) {
			if (offset == 0 && isLeadingCharAllowed(chars[0])) {
				buffer.append(chars[0]);
				start++;
			}
			for (int k = start; k < chars.length; k++)
				if (Character.isDigit(chars[k]))
					buffer.append(chars[k]);

		}
		super.insertString(offset, buffer.toString(), attributeset);
	}

	private final StringBuffer buffer;
}
