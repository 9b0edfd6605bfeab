package de.caldenia.ext.nlp;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Instances of this class are used to point to one occurance of a word in the
 * source text of a TextNetwork.
 * </p>
 * <p>
 * It is immutable.
 * </p>
 * 
 */
public class TextPosition implements Serializable, Comparable<TextPosition> {

	private final int mSentenceIndex;
	private final int mWordIndex;

	/**
	 * Parses "s,w" as written by toString(). Spaces around each index are trimmed. Fewer than two
	 * parts throws ArrayIndexOutOfBoundsException, and extra parts are ignored.
	 */
	public TextPosition(String posString) {
		String[] posArray = posString.split(",");
		mSentenceIndex = Integer.parseInt(posArray[0].trim());
		mWordIndex = Integer.parseInt(posArray[1].trim());
		if (mSentenceIndex < 0) {
			throw new IllegalArgumentException("sentenceIndex must be >= 0: "
					+ mSentenceIndex);
		}
		if (mWordIndex < 0) {
			throw new IllegalArgumentException("wordIndex must be >= 0: "
					+ mWordIndex);
		}
	}

	/**
	 * Creates a TextPosition. Both indices are 0 based!
	 */
	public TextPosition(int sentenceIndex, int wordIndex) {
		if (sentenceIndex < 0) {
			throw new IllegalArgumentException("sentenceIndex must be >= 0: "
					+ sentenceIndex);
		}
		if (wordIndex < 0) {
			throw new IllegalArgumentException("wordIndex must be >= 0: "
					+ wordIndex);
		}
		mSentenceIndex = sentenceIndex;
		mWordIndex = wordIndex;
	}

	/**
	 * Returns a 0 based sentence index
	 */
	public int getSentenceIndex() {
		return mSentenceIndex;
	}

	/**
	 * Returns a 0 based word index
	 */
	public int getWordIndex() {
		return mWordIndex;
	}

	@Override
	public int compareTo(TextPosition other) {
		// Both indices are >= 0, so the subtraction cannot overflow. Order is by sentence, then by
		// word.
		int diff = mSentenceIndex - other.mSentenceIndex;
		if (diff != 0) {
			return diff;
		}
		else {
			return mWordIndex - other.mWordIndex;
		}
	}

	@Override
	public String toString() {
		return mSentenceIndex + "," + mWordIndex;
	}

	/**
	 * Joins with ';', e.g. "0,3;2,1", which parseTextPositions reads back. A null list gives "".
	 */
	public static String toString(List<TextPosition> positions) {
		if (positions == null) {
			return "";
		}

		String posString = "";

		for (TextPosition position : positions) {
			posString += (posString.length() == 0) ? position : ";" + position;
		}

		return posString;
	}

	/**
	 * Null gives an empty list. An empty string splits into one empty entry, and parseInt throws
	 * on it.
	 */
	public static List<TextPosition> parseTextPositions(String posString) {
		List<TextPosition> textpos = new LinkedList<TextPosition>();
		if (posString != null) {
			String[] posArray = posString.split(";");
			for (String pos : posArray) {
				textpos.add(new TextPosition(pos));
			}
		}
		return textpos;
	}

}
