/*
 * Adapts a CSVAbstractEditor to the AbstractIOOptions contract used by import and export,
 * answering delimiter, merge, encoding and ignore-line queries from the editor's current controls.
 * setFile forwards the chosen file and its text to the editor so the preview shows it. The
 * configuration methods persist settings under keys prefixed with dialogID, storing combo indexes
 * rather than values, and only input options keep the merge flag and ignore-line prefix.
 */
package de.caldenia.io.csv;

import de.caldenia.io.AbstractIOOptions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.M.OptionHandler;

public abstract class CSVAbstractIOOptions<T extends CSVAbstractEditor> extends
		AbstractIOOptions {

	private final T editor;

	/**
	 * Fills the inherited isForInput and dialogID fields; dialogID prefixes every configuration
	 * key.
	 */
	protected CSVAbstractIOOptions(boolean forInput, String dialogID, T editor) {
		isForInput = forInput;
		this.dialogID = dialogID;
		this.editor = editor;
	}

	/**
	 * The editor keeps the file so that a later encoding change can reread it; if reading the file
	 * as a string fails, the previous preview text stays.
	 */
	@Override
	public void setFile(File file) {
		super.setFile(file);
		try {
			editor.setFile(file);
			editor.setPreviewText(getFileAsString());
		} catch (IOException iox) {
		}
	}

	public T getEditor() {
		return editor;
	}

	@Override
	public char getCellDelimiter() {
		return editor.getCellDelimiter().getCharValue();
	}

	public boolean isMergeCellDelimiters() {
		return editor.isMergeCellDelimiters();
	}

	void setMergeCellDelimiters(boolean value) {
		editor.setMergeCellDelimiters(value);
	}

	@Override
	public char getTextFrameDelimiter() {
		return editor.getTextframeDelimiter().getCharValue();
	}

	public Charset getEncoding() {
		return editor.getEncoding().getCharset();
	}

	/**
	 * Only input options have an ignore-line prefix; output options throw.
	 */
	public String getIgnoreLines() {
		if (!isForInput) {
			throw new IllegalStateException("This IOHandler is for output only");
		}
		return editor.getIgnoreLines();
	}

	@Override
	public OptionHandler getOptionHandler() {
		throw new IllegalStateException(
				"The CSV IOOptions has no OptionHandler");
	}

	/**
	 * Returns a fixed key chosen only by direction, independent of the dialogID given to the
	 * constructor.
	 */
	@Override
	public String getDialogID() {
		if (isForInput) {
			return "attrbsDialog.impexp.in";
		} else {
			return "attrbsDialog.impexp.out";
		}
	}

	/**
	 * Each key is applied only if present, so missing keys leave the editor's current values.
	 * Order matters: the preset is restored after the delimiters, so a fixed preset overrides
	 * them, and the merge flag comes last because delimiter changes reset the merge checkbox.
	 */
	@Override
	public void retrieveConfiguration(Configuration configuration) {
		if (configuration.getProperty(dialogID + ".cellDelimiter") != null) {
			editor.setCellDelimiter(configuration.getInt(dialogID
					+ ".cellDelimiter"));
		}
		if (configuration.getProperty(dialogID + ".textframe") != null) {
			editor.setTextframeDelimiter(configuration.getInt(dialogID
					+ ".textframe"));
		}
		if (configuration.getProperty(dialogID + ".preset") != null) {
			editor.setPreset(configuration.getInt(dialogID + ".preset"));
		}
		if (isForInput) {
			if (configuration.getProperty(dialogID + ".mergeCellDelimiters") != null) {
				editor.setMergeCellDelimiters(configuration
						.getBoolean(dialogID + ".mergeCellDelimiters"));
			}
			if (configuration.getProperty(dialogID + ".ignoreLines") != null) {
				editor.setIgnoreLines(configuration
						.getString(dialogID + ".ignoreLines"));
			}
		}

	}

	/**
	 * Writes the keys that retrieveConfiguration reads, with the delimiters and preset stored as
	 * combo indexes.
	 */
	@Override
	public void storeConfiguration(Configuration configuration) {
		configuration.setProperty(dialogID + ".cellDelimiter",
				editor.getCellDelimiterIndex());
		configuration.setProperty(dialogID + ".textframe",
				editor.getTextframeDelimiterIndex());
		configuration.setProperty(dialogID + ".preset",
				editor.getPresetIndex());
		if (isForInput) {
			configuration.setProperty(dialogID + ".mergeCellDelimiters",
					editor.isMergeCellDelimiters());
			configuration.setProperty(dialogID + ".ignoreLines",
					editor.getIgnoreLines());
		}
	}

	/**
	 * True only when all three specifiers differ pairwise. For example, (id, from, to) gives true,
	 * while (id, id, to) or three nulls give false, because Objects.equals treats two nulls as
	 * equal.
	 */
	boolean validSettings(String name, String source, String target) {
		// check if the given field-specifiers are internally consistent
		if (!Objects.equals(name, source) && !Objects.equals(name, target)
				&& !Objects.equals(source, target)) {
			return true;
		}
		return false;
	}

}
