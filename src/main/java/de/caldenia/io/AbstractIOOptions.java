package de.caldenia.io;

import de.caldenia.util.Lang;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.M.ChoiceOptionItem;
import org.calderio.graphml.M.OptionHandler;

/**
 * this class is an abstract class of the IOOptions. Contained is an
 * implementation for a cell's delimiter, the textframe-delimiter and a
 * filePreview. All IOOptions extending this class will have these things in
 * their dialog.
 * 
 * 
 * @see de.caldenia.io.IOOptions
 * 
 */
public abstract class AbstractIOOptions implements IOOptions {
	/** string constants */
	protected static final String TEXT_FRAME = Lang
			.getString("io.adjacencyMatrix.textframe");
	/**
	 * These localized labels are also the keys used to look the options up again. They must match
	 * the labels the subclasses create the options with.
	 */
	protected static final String CELL_DELIMITER = Lang
			.getString("io.adjacencyMatrix.cellDelimiter");

	private static final int AMOUNT_OF_LINES_PREVIEW = 100;

	public static final char EMPTY_CHAR = ' ';
	public static final char NULL_CHAR = '\0';
	/**
	 * static constants which contain the options for comboboxes and their number
	 * for default value.
	 */
	static final String[] CELL_DELIMITERS = { ";", ",", ":",
			Lang.getString("io.adjacencyMatrix.option.tab"),
			Lang.getString("io.adjacencyMatrix.option.empty") };
	static final String[] TEXTFRAME = { "\"", "'",
			Lang.getString("io.adjacencyMatrix.option.none") };
	/**
	 * The defaults are indices into the arrays above, so 0 selects ";" and "\"".
	 */
	static final int DEFAULT_CELL_DELIMITER = 0;
	static final int DEFAULT_TEXTFRAME = 0;
	/**
	 * Index of the "none" entry in TEXTFRAME. It has to follow that array if entries are added or
	 * reordered.
	 */
	static final int NO_TEXTFRAME = 2;

	static final String[] PRE_SET_FOR = {
			Lang.getString("io.adjacencyMatrix.preset.userDefined"), "MS Excel",
			"OpenOffice" };
	/**
	 * Index 0 of PRE_SET_FOR is the user defined preset.
	 */
	static final int DEFAULT_PROG = 0;

	/** true if dialog is for Inport, false if the output dialog is needed */
	protected boolean isForInput;

	/** the ID for this Dialog */
	protected String dialogID;

	/**
	 * the option handler of the dialog
	 */
	protected OptionHandler oh;

	/** the targetfile or the sourcefile, depends whether input or output) */
	protected File file;

	// /////////////////////////////////////////////////////////////////////////////
	// methods for options
	// /////////////////////////////////////////////////////////////////////////////
	/**
	 * unused in this class
	 */
	public void doApply(Object[] arg) {
		// nothing to do
	}

	/**
	 * resets the option handler
	 */
	public void doReset() {
		oh.resetValues();
	}

	/**
	 * gets the instance of the used Visual-instance and returns the Input for
	 * the delimiter
	 * 
	 * @return the delimiter
	 */
	public char getCellDelimiter() {
		// Builds the option handler on first use. This relies on getOptionHandler() assigning oh.
		if (oh == null)
			getOptionHandler();
		String text = ((ChoiceOptionItem) oh.getItem(CELL_DELIMITER))
				.getStringValue();
		// Tab and empty are shown as localized words, so they are mapped back to characters. Any
		// other choice uses its first character, e.g. ";" gives ';'.
		if (text.equals(Lang.getString("io.adjacencyMatrix.option.tab")))
			return '\t';
		else if (text.equals(Lang.getString("io.adjacencyMatrix.option.empty")))
			return EMPTY_CHAR;
		return text.charAt(0);
	}

	/**
	 * gets the instance of the used Visual-instance and returns the Input for
	 * the text frame delimiter
	 * 
	 * @return the textframe delimiter
	 */
	public char getTextFrameDelimiter() {
		String text = ((ChoiceOptionItem) oh.getItem(TEXT_FRAME))
				.getStringValue();
		// The "none" choice becomes '\0', which opencsv treats as "no quote character".
		if (text.equals(Lang.getString("io.adjacencyMatrix.option.none")))
			return NULL_CHAR;
		return text.charAt(0);
	}

	/**
	 * This method returns the first lines of the given file as a String.
	 * 
	 * @return the input-file as a String
	 * @throws IOException
	 */
	protected String getFileAsString() throws IOException {
		StringBuffer sb = new StringBuffer();
		BufferedReader br = new BufferedReader(new FileReader(file));
		String line = br.readLine();
		// Reads at most 100 lines. Each line is ended with '\n' whatever the file used, and an
		// empty file gives "".
		int i = AMOUNT_OF_LINES_PREVIEW;
		while (line != null && i > 0) {
			sb.append(line);
			sb.append('\n');
			line = br.readLine();
			i--;
		}
		br.close();
		return sb.toString();
	}

	/**
	 * set the targetfile
	 * 
	 * @param file
	 *            the given file
	 * @see de.caldenia.io.IOOptions#setFile(java.io.File)
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * loads the previous settings to the properties of the previous call
	 * usefull for conputing the results with the same parameters in a row
	 * 
	 * @see de.caldenia.io.IOOptions#retrieveConfiguration(org.apache.commons.configuration2.Configuration)
	 */
	public void retrieveConfiguration(Configuration configuration) {
		// Only keys that are present are applied. The stored values are read back as int indices.
		if (configuration.getProperty(dialogID + ".cellDelimiter") != null)
			((ChoiceOptionItem) oh.getItem(CELL_DELIMITER))
					.setSelectedIndex(configuration.getInt(dialogID
							+ ".cellDelimiter"));
		if (configuration.getProperty(dialogID + ".textframe") != null)
			((ChoiceOptionItem) oh.getItem(TEXT_FRAME))
					.setSelectedIndex(configuration
							.getInt(dialogID + ".textframe"));
	}

	/**
	 * Saves the properties, which were used to compute the values to make them
	 * available in future.
	 * 
	 * @see de.caldenia.io.IOOptions#storeConfiguration(org.apache.commons.configuration2.Configuration)
	 */
	public void storeConfiguration(Configuration configuration) {
		configuration.setProperty(dialogID + ".cellDelimiter",
				oh.getSelectedIndex(CELL_DELIMITER));
		configuration.setProperty(dialogID + ".textFrame",
				oh.getSelectedIndex(TEXT_FRAME));
	}

	/**
	 * shows the text areas on the second tab of the given tabbed pane as a
	 * monospaced file preview without line wrapping
	 */
	public static void customFileViewer(final JComponent tabPane) {
		JTextArea jta = null;
		JPanel panel;
		try {
			// Returns silently if the component is not a tabbed pane or has no second tab.
			panel = (JPanel) ((JTabbedPane) tabPane).getComponentAt(1);
		} catch (Exception e) {
			return;
		}
		final Component[] c = panel.getComponents();
		
		// Only text areas exactly three levels below the panel are changed. Every component at the
		// two levels above them must be a JComponent, or the cast fails.
		for (final Component component : c) {				
			final Component[] d = ((JComponent) component).getComponents();

			for (int j = 0, e = d.length; j < e; j++) {
				final Component[] f = ((JComponent) d[j]).getComponents();
				
				for (Component c2 : f) {
					if(c2 instanceof JTextArea) {
						jta = (JTextArea) c2;
						jta.setBackground(Color.WHITE);				
						jta.setAutoscrolls(false);
						jta.setLineWrap(false);
						// Keeps the view at the start of the preview instead of its end.
						jta.setCaretPosition(0);
						jta.setFont(new Font("Monospaced", jta.getFont().getStyle(), jta.getFont().getSize()));
					}
				}
			}
		}
	}
}
