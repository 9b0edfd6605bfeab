/*
 * Splits CSV lines into cells and writes cells back into lines, as a parser that opencsv can use.
 * parseLineMulti does the work: it walks each line once, tracking whether it is inside a frame and
 * whether it is at the start of a cell. It keeps an unclosed framed cell in pending between calls,
 * so successive calls must come from one input, in order. parseLine clears that state first and
 * treats a frame left open as an error. parseToLine goes the other way and frames only the values
 * that need it.
 */
package de.caldenia.io.csv;

import com.opencsv.ICSVParser;
import com.opencsv.enums.CSVReaderNullFieldIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The CSV parser of the import dialogs and attribute handlers, for a CSVReader
 * (CSVReaderBuilder.withCSVParser) or for parsing preview lines one by one.
 * <ul>
 * <li>Cells are split at the cell delimiter. With mergeCellDelimiters a run of delimiters counts
 * as one, and runs at the start or end of a line make no empty cell (for columns aligned with
 * spaces or tabs).</li>
 * <li>A cell that starts with the text frame delimiter is framed: delimiters and line breaks
 * inside belong to the cell, and a doubled frame character stands for one. The character 0 means
 * no framing.</li>
 * <li>A line that starts with ignoreLines (if not empty) is ignored: it is returned as one cell
 * holding the whole line and {@link #lastLineIgnored()} is true until the next line is parsed.
 * Readers must check it after every line.</li>
 * <li>A frame left open at the end of a line makes the parser pending: the cells completed so far
 * are returned, and the open cell goes on with the next line, so that the results of both lines
 * together make the record (as CSVReader joins them).</li>
 * </ul>
 */
public class CSVCustomParser implements ICSVParser {

	private final char cellDelimiter;
	private final char textFrameDelimiter;
	private final boolean mergeCellDelimiters;
	private final String ignoreLines;

	/** the text of an open framed cell, or null */
	private String pending;
	/**
	 * Every parseLineMulti call sets this, including the null end-of-input call, so it describes
	 * only the most recent line.
	 */
	private boolean lastLineIgnored;

	public CSVCustomParser(char cellDelimiter, char textFrameDelimiter, boolean mergeCellDelimiters,
			String ignoreLines) {
		this.cellDelimiter = cellDelimiter;
		this.textFrameDelimiter = textFrameDelimiter;
		this.mergeCellDelimiters = mergeCellDelimiters;
		this.ignoreLines = ignoreLines;
	}

	/**
	 * @return whether the line parsed last was ignored (it starts with the ignore text)
	 */
	public boolean lastLineIgnored() {
		return lastLineIgnored;
	}

	@Override
	public char getSeparator() {
		return cellDelimiter;
	}

	@Override
	public char getQuotechar() {
		return textFrameDelimiter;
	}

	@Override
	public boolean isPending() {
		return pending != null;
	}

	@Override
	public String getPendingText() {
		return pending == null ? "" : pending;
	}

	/**
	 * Parses one line, going on with an open framed cell of the line before. A null line ends the
	 * input: the open cell, if any, is returned alone; otherwise null is returned.
	 */
	@Override
	public String[] parseLineMulti(String line) throws IOException {
		// Returning pending at end of input keeps the text of a frame that was never closed
		// instead of dropping it.
		if (line == null) {
			lastLineIgnored = false;
			if (pending == null) {
				return null;
			}
			String rest = pending;
			pending = null;
			return new String[] { rest };
		}
		boolean continued = pending != null;
		// The ignore check is skipped while a frame continues, so a continuation line that starts
		// with the ignore text stays cell content.
		if (!continued && ignoreLines != null && !ignoreLines.isEmpty() && line.startsWith(ignoreLines)) {
			lastLineIgnored = true;
			return new String[] { line };
		}
		lastLineIgnored = false;

		List<String> cells = new ArrayList<>();
		StringBuilder cell = new StringBuilder();
		// A continued line starts inside the frame. cellStart is false so that, once the frame
		// closes, a later frame character in the same cell is kept as text.
		boolean framed = continued;
		boolean cellStart = !continued;
		if (continued) {
			// NEWLINE from ICSVParser puts back the line break between the two lines, so the cell
			// keeps its multi-line text.
			cell.append(pending).append(NEWLINE);
			pending = null;
		}
		// NULL_CHARACTER is the character 0, which turns framing off; a frame character then
		// counts as ordinary text.
		boolean hasFrame = textFrameDelimiter != NULL_CHARACTER;
		int i = 0;
		int length = line.length();
		// Leading delimiters are skipped only on a fresh line, because the first characters of a
		// continued line are still inside the frame.
		if (mergeCellDelimiters && !continued) {
			while (i < length && line.charAt(i) == cellDelimiter) {
				i++;
			}
		}
		boolean endsWithMergedRun = false;
		for (; i < length; i++) {
			char c = line.charAt(i);
			if (framed) {
				// A doubled frame character gives one character, and the second one is skipped. A
				// single frame character closes the frame, and the text after it up to the next
				// delimiter joins the same cell. With " as frame, "a""b",c gives the cells a"b and
				// c.
				if (c == textFrameDelimiter) {
					if (i + 1 < length && line.charAt(i + 1) == textFrameDelimiter) {
						cell.append(c);
						i++;
					} else {
						framed = false;
					}
				} else {
					cell.append(c);
				}
			} else if (c == cellDelimiter) {
				cells.add(cell.toString());
				cell.setLength(0);
				cellStart = true;
				// The whole run is used up here, so it makes no empty cells. endsWithMergedRun
				// records whether the run reached the line end: with space as delimiter, "a  b  "
				// gives [a, b] and no trailing empty cell.
				if (mergeCellDelimiters) {
					while (i + 1 < length && line.charAt(i + 1) == cellDelimiter) {
						i++;
					}
					endsWithMergedRun = i + 1 == length;
				}
			} else if (hasFrame && c == textFrameDelimiter && cellStart) {
				framed = true;
				cellStart = false;
			} else {
				cell.append(c);
				cellStart = false;
			}
		}
		// An open frame is not added to the cells. It goes to pending and is completed by the next
		// call.
		if (framed) {
			pending = cell.toString();
		} else if (!endsWithMergedRun) {
			cells.add(cell.toString());
		}
		return cells.toArray(new String[cells.size()]);
	}

	/**
	 * Parses a line on its own; an open frame at its end is an error.
	 */
	@Override
	public String[] parseLine(String line) throws IOException {
		// Clears what an earlier multi-line parse left behind, so this line is parsed on its own.
		pending = null;
		String[] cells = parseLineMulti(line);
		if (pending != null) {
			pending = null;
			// pending is cleared before the throw so that the parser can still be used afterwards.
			throw new IOException("unterminated text frame in line: " + line);
		}
		return cells;
	}

	@Override
	public String parseToLine(String[] values, boolean applyQuotesToAll) {
		StringBuilder sb = new StringBuilder();
		try {
			parseToLine(values, applyQuotesToAll, sb);
		} catch (IOException e) {
			// a StringBuilder does not throw
		}
		return sb.toString();
	}

	/**
	 * Writes the values as one line; a value is framed if applyQuotesToAll is set or if it holds
	 * the delimiter, the frame character or a line break (and a frame character is set).
	 */
	@Override
	public void parseToLine(String[] values, boolean applyQuotesToAll, Appendable appendable)
			throws IOException {
		boolean hasFrame = textFrameDelimiter != NULL_CHARACTER;
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				appendable.append(cellDelimiter);
			}
			// A null value is written as an empty cell.
			String value = values[i] == null ? "" : values[i];
			// When framing is off, every value is written as it is, whatever characters it holds.
			boolean frame = hasFrame && (applyQuotesToAll || value.indexOf(cellDelimiter) >= 0
					|| value.indexOf(textFrameDelimiter) >= 0 || value.indexOf('\n') >= 0
					|| value.indexOf('\r') >= 0);
			if (frame) {
				String doubled = String.valueOf(textFrameDelimiter) + textFrameDelimiter;
				appendable.append(textFrameDelimiter)
						.append(value.replace(String.valueOf(textFrameDelimiter), doubled))
						.append(textFrameDelimiter);
			} else {
				appendable.append(value);
			}
		}
	}

	@Override
	public CSVReaderNullFieldIndicator nullFieldIndicator() {
		// NEITHER means no field is read as null; the parser returns empty cells as empty strings.
		return CSVReaderNullFieldIndicator.NEITHER;
	}

	@Override
	public void setErrorLocale(Locale errorLocale) {
		// the messages of this parser are not localised
	}
}
