/*
 * Holds the CSV settings shared by reading and writing: three flags plus the chosen cell
 * delimiter, quote character and encoding. It also defines the enums offering those choices. Each
 * enum's toString gives the display label, and its getter gives the char or Charset the parser
 * uses. All fields are public final and set once in the constructor.
 */
package de.caldenia.io.csv;

import java.nio.charset.Charset;

/**
 * contains parameters that are necessary for input and output of csv files.
 */
public class CSVCommonParameters {

	public enum CellDelimiter {
		/**
		 * TAB and SPACE display as words because their characters would be invisible in a
		 * selection list.
		 */
		SEMICOLON(";", ';'), COMMA(",", ','), COLON(":", ':'), TAB("TAB", '\t'), SPACE(
				"SPACE", ' ');

		private String stringrepresentation;
		private char charRepresentation;

		private CellDelimiter(String stringrep, char charrep) {
			this.stringrepresentation = stringrep;
			this.charRepresentation = charrep;
		}

		@Override
		public String toString() {
			return this.stringrepresentation;
		}

		public char getCharValue() {
			return this.charRepresentation;
		}
	}

	public enum TextframeDelimiter {
		/**
		 * NONE carries the char value 0 alongside its label, while the other two carry the real
		 * quote character.
		 */
		DOUBLE_QUOTE("\"", '\"'), SINGLE_QUOTE("'", '\''), NONE("NONE", (char) 0);

		private String stringrepresentation;
		private char charRepresentation;

		private TextframeDelimiter(String stringrep, char charrep) {
			this.stringrepresentation = stringrep;
			this.charRepresentation = charrep;
		}

		@Override
		public String toString() {
			return this.stringrepresentation;
		}

		public char getCharValue() {
			return this.charRepresentation;
		}
	}

	public enum Encoding {
		/**
		 * DEFAULT takes the JVM's default charset when the enum class loads. Its label is built
		 * from that charset's display name, e.g. "DEFAULT (UTF-8)" on a UTF-8 platform.
		 */
		DEFAULT(null, Charset.defaultCharset()), WINDOWS("windows-1252",
				Charset.forName("Cp1252")), MACINTOSH("macintosh",
				Charset.forName("MacRoman")), UTF8("UTF-8",
				Charset.forName("UTF-8")), UTF16("UTF-16",
				Charset.forName("UTF-16"));

		private final Charset charset;

		private final String name;

		private Encoding(String name, Charset charset) {
			this.charset = charset;
			// A null name marks the platform-default entry, whose label is built from the charset
			// instead of being fixed.
			if (name == null) {
				this.name = "DEFAULT (" + charset.displayName() + ")";
			} else {
				this.name = name;
			}
		}

		public Charset getCharset() {
			return this.charset;
		}

		@Override
		public String toString() {
			return this.name;
		}

	}

	/**
	 * The public final fields make an instance unchangeable after construction. The constructor
	 * stores the enum references without null checks.
	 */
	public final boolean rowLabelsEnabled;

	public final boolean directedEdgesEnabled;

	public final boolean mergeEmptyCells;

	public final CellDelimiter cellDelimiter;

	public final TextframeDelimiter textFrameDelimiter;

	public final Encoding encoding;

	/**
	 * constructor
	 * 
	 * @param rowLabelsEnabled
	 * @param directedEdgesEnabled
	 * @param mergeEmptyCells
	 * @param cellDelimiter
	 * @param textFrameDelimiter
	 * @param encoding
	 */
	public CSVCommonParameters(boolean rowLabelsEnabled,
			boolean directedEdgesEnabled, boolean mergeEmptyCells,
			CellDelimiter cellDelimiter, TextframeDelimiter textFrameDelimiter,
			Encoding encoding) {
		this.rowLabelsEnabled = rowLabelsEnabled;
		this.directedEdgesEnabled = directedEdgesEnabled;
		this.mergeEmptyCells = mergeEmptyCells;
		this.cellDelimiter = cellDelimiter;
		this.textFrameDelimiter = textFrameDelimiter;
		this.encoding = encoding;
	}
}
