/*
 * Splits a string once on runs of whitespace, then hands out the pieces in order through two
 * method pairs that share one index.
 */
package de.caldenia.util;

import java.util.Enumeration;

public class StringSplitTokenizer implements Enumeration<String> {

	private String[] tokens;
	private int index;

	public StringSplitTokenizer(String format) {
		// Leading whitespace yields an empty first token, while trailing whitespace yields none.
		this.tokens = format.split("(\\s)+");
		this.index = 0;
	}

	public boolean hasMoreTokens() {
		return index < tokens.length;
	}

	@Override
	public boolean hasMoreElements() {
		return index < tokens.length;
	}

	public String nextToken() {
		return tokens[index++];
	}

	@Override
	public String nextElement() {
		return tokens[index++];
	}

	public int countTokens() {
		return tokens.length - index;
	}

}
