/*
 * Builds the Swing panel shared by CSV import and export settings: a file-format section with
 * presets, cell and text-frame delimiters and cell merging, plus encoding, an ignore-line prefix,
 * auto-detection and a live preview table for input only. The raw preview text is held in
 * previewText. The controls' listeners reparse it through updatePreviewTable, which refills the
 * row and ignored-line lists that the preview table was built with and then asks the table to
 * update. Changing the encoding instead rereads up to 100 lines from the file given to setFile.
 */
package de.caldenia.io.csv;

import de.caldenia.base.Mediator;
import de.caldenia.io.Helper4IO;
import de.caldenia.io.csv.CSVCommonParameters.CellDelimiter;
import de.caldenia.io.csv.CSVCommonParameters.Encoding;
import de.caldenia.io.csv.CSVCommonParameters.TextframeDelimiter;
import de.caldenia.util.GridBagBuilder;
import de.caldenia.util.Lang;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.calderio.graphml.editor.BaseEditor;

/**
 * This abstract class provides a base for CSV input and CSV output options.
 */

public abstract class CSVAbstractEditor implements BaseEditor {

	/**
	 * Spacing used around each cell of the file-format and preview grids and around the two
	 * sections in mainPanel.
	 */
	protected static final Insets DEFAULT_INSETS = new Insets(5, 5, 5, 5);
	protected static final Insets SLIM_INSETS = new Insets(2, 5, 2, 5);

	/**
	 * Preset names in combo order; index 0 is the user-defined entry that keeps the delimiter
	 * combos editable, and any other index forces semicolon and double quote.
	 */
	static final String[] PRE_SET_FOR = {
			Lang.getString("io.adjacencyMatrix.preset.userDefined"), "MS Excel",
			"OpenOffice" };
	/**
	 * Selects the variant: input adds encoding, the ignore-line prefix, the detection button and
	 * the preview section, while output shows only presets, merging and delimiters.
	 */
	protected final boolean isForInput;

	/**
	 * File that updatePreviewString rereads when the encoding changes.
	 */
	protected File file;

	/**
	 * Raw text the preview is parsed from; while it is null, updatePreviewTable returns at once.
	 */
	protected String previewText;

	/**
	 * Rows shown by the preview table, which receives these same list objects in initGUI, so they
	 * are cleared and refilled in place rather than replaced.
	 */
	private ArrayList<String[]> dataList;
	private ArrayList<Integer> ignoredLineIndexes;
	/**
	 * Flags passed by reference to the preview table, so changing a value changes what the table
	 * reads without rebuilding it.
	 */
	protected MutableBoolean headerEnabled, rowLabelsEnabled,
			columnRenamingEnabled;

	protected CSVPreviewTable previewTable;

	protected JPanel mainPanel;

	private JButton buttonAutoDetectFile;

	private JCheckBox checkBoxMergeCell;
	private JComboBox<CellDelimiter> comboBoxCellDelimiter;
	private JComboBox<TextframeDelimiter> comboBoxTextframe;
	private JComboBox<Encoding> comboBoxEncoding;

	private JComboBox<String> comboBoxPreset;

	private JTextField ignoreLinesTextField = new JTextField();

	private JScrollPane previewScrollPane = new JScrollPane();

	/**
	 * isForInput is assigned before initGUI and the panel builders because createFileFormatPanel
	 * reads it. initGUI must run before the layout code because it creates the components placed
	 * there, and listeners are attached only once every component exists.
	 */
	protected CSVAbstractEditor(boolean forInput) {
		isForInput = forInput;
		initGUI();

		// create layout
		GridBagBuilder.get(createFileFormatPanel()).x(0).y(1)
				.fill(GridBagConstraints.BOTH)
				.anchor(GridBagConstraints.LINE_START)
				.insets(DEFAULT_INSETS).weightX(0.5).add(mainPanel);
		if (isForInput) {
			GridBagBuilder.get(createPreviewPanel()).x(0).y(2)
					.fill(GridBagConstraints.BOTH)
					.anchor(GridBagConstraints.LINE_START)
					.insets(DEFAULT_INSETS).weightX(.5).weightY(.5).add(mainPanel);
		}

		// attach listeners
		createActionlisteners();
	}

	/**
	 * Creates all controls and the preview table; the constructor lays these fields out and
	 * attaches listeners right after this call.
	 */
	protected void initGUI() {
		mainPanel = new JPanel(new GridBagLayout());

		buttonAutoDetectFile = new JButton("try detection");
		checkBoxMergeCell = new JCheckBox("merge empty cells");

		comboBoxCellDelimiter = new JComboBox<CellDelimiter>(
				CellDelimiter.values());

		comboBoxTextframe = new JComboBox<TextframeDelimiter>(
				TextframeDelimiter.values());

		comboBoxEncoding = new JComboBox<Encoding>(Encoding.values());

		comboBoxPreset = new JComboBox<String>(PRE_SET_FOR);
		ignoreLinesTextField = new JTextField();

		dataList = new ArrayList<String[]>();
		ignoredLineIndexes = new ArrayList<Integer>();

		headerEnabled = new MutableBoolean(false);
		rowLabelsEnabled = new MutableBoolean(false);
		columnRenamingEnabled = new MutableBoolean(false);

		previewScrollPane = new JScrollPane();
		// The table is given the same list and flag objects that updatePreviewTable later mutates.
		previewTable = new CSVPreviewTable(dataList, ignoredLineIndexes,
				headerEnabled, rowLabelsEnabled, columnRenamingEnabled);
		previewScrollPane.setViewportView(previewTable);
		previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}

	/**
	 * Row 0 holds presets, the merge checkbox and, for input, the detection button; row 1 holds
	 * the delimiters; row 2 holds encoding and the ignore prefix for input, while output gets an
	 * empty filler instead.
	 */
	private JPanel createFileFormatPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder("file format"));

		// row 0
		GridBagBuilder.get(new JLabel("presets")).x(0).y(0)
				.fill(GridBagConstraints.HORIZONTAL)
				.anchor(GridBagConstraints.LINE_START)
				.insets(DEFAULT_INSETS).add(panel);

		GridBagBuilder.get(comboBoxPreset).x(1).y(0)
				.fill(GridBagConstraints.HORIZONTAL)
				.anchor(GridBagConstraints.LINE_START)
				.insets(DEFAULT_INSETS).add(panel);

		GridBagBuilder.get(checkBoxMergeCell).x(2).y(0).width(2)
				.fill(GridBagConstraints.HORIZONTAL)
				.anchor(GridBagConstraints.LINE_START)
				.insets(DEFAULT_INSETS).add(panel);

		if (isForInput) {
			GridBagBuilder.get(buttonAutoDetectFile).x(4).y(0)
					.anchor(GridBagConstraints.LINE_END).insets(DEFAULT_INSETS)
					.add(panel);
		}

		// row 1
		GridBagBuilder.get(new JLabel("cell delimiter: ")).x(0).y(1)
				.fill(GridBagConstraints.HORIZONTAL)
				.anchor(GridBagConstraints.LINE_START)
				.insets(DEFAULT_INSETS).add(panel);
		GridBagBuilder.get(comboBoxCellDelimiter).x(1).y(1)
				.fill(GridBagConstraints.HORIZONTAL)
				.anchor(GridBagConstraints.LINE_START)
				.insets(DEFAULT_INSETS).add(panel);

		GridBagBuilder.get(new JLabel("textframe: ")).x(2).y(1)
				.fill(GridBagConstraints.HORIZONTAL)
				.anchor(GridBagConstraints.LINE_START)
				.insets(DEFAULT_INSETS).add(panel);
		GridBagBuilder.get(comboBoxTextframe).x(3).y(1).width(2)
				.anchor(GridBagConstraints.LINE_START)
				.insets(DEFAULT_INSETS).add(panel);

		// row 2
		if (isForInput) {
			GridBagBuilder.get(new JLabel("encoding: ")).x(0).y(2)
					.anchor(GridBagConstraints.LINE_START)
					.insets(DEFAULT_INSETS).add(panel);
			GridBagBuilder.get(comboBoxEncoding).x(1).y(2)
					.fill(GridBagConstraints.HORIZONTAL)
					.anchor(GridBagConstraints.LINE_START)
					.insets(DEFAULT_INSETS).add(panel);

			GridBagBuilder.get(new JLabel("ignore lines starting with: ")).x(2).y(2)
					.fill(GridBagConstraints.HORIZONTAL)
					.anchor(GridBagConstraints.LINE_START)
					.insets(DEFAULT_INSETS).add(panel);
			// The only input-row field with horizontal weight, so it absorbs extra width.
			GridBagBuilder.get(ignoreLinesTextField).x(3).y(2).width(2)
					.weightX(1).fill(GridBagConstraints.HORIZONTAL)
					.anchor(GridBagConstraints.LINE_START)
					.insets(DEFAULT_INSETS).add(panel);
		} else {
			// Empty filler with horizontal weight 1 at the end of row 1, so the output layout
			// stretches there rather than across the combos.
			GridBagBuilder.get(new JLabel()).x(4).y(1)
					.weightX(1).fill(GridBagConstraints.HORIZONTAL)
					.anchor(GridBagConstraints.LINE_START)
					.insets(DEFAULT_INSETS).add(panel);
		}
		return panel;
	}

	private JPanel createPreviewPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder("preview"));

		// row 0
		GridBagBuilder.get(previewScrollPane).x(0).y(0)
				.fill(GridBagConstraints.BOTH).weightX(.5).weightY(.5)
				.add(panel);

		if (Mediator.DEVEL_MODE) {
		}
		return panel;
	}

	protected void createActionlisteners() {
		// Any edit to the ignore prefix, typed or made through setIgnoreLines, reparses the
		// preview.
		ignoreLinesTextField.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void removeUpdate(DocumentEvent e) {
						updatePreviewTable();
					}

					@Override
					public void insertUpdate(DocumentEvent e) {
						updatePreviewTable();
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						updatePreviewTable();
					}
				});
		comboBoxPreset.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Compares the display string. Selecting a fixed preset sets semicolon and double
				// quote programmatically, which fires those combos' action listeners, so the merge
				// box is recomputed and the preview reparsed before the combos are disabled.
				if (((JComboBox<?>) arg0.getSource()).getSelectedItem()
						.equals(PRE_SET_FOR[0])) {
					comboBoxCellDelimiter.setEnabled(true);
					comboBoxTextframe.setEnabled(true);
				} else {
					checkBoxMergeCell.setSelected(false);
					setCellDelimiter(CellDelimiter.SEMICOLON);
					setTextframeDelimiter(TextframeDelimiter.DOUBLE_QUOTE);
					comboBoxCellDelimiter.setEnabled(false);
					comboBoxTextframe.setEnabled(false);
				}
			}
		});
		comboBoxCellDelimiter.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Tab or space turns merging of empty cells on and any other delimiter turns it
				// off, overwriting the user's checkbox choice. setSelected fires no action event,
				// so the preview is refreshed explicitly.
				if (getCellDelimiter() == CellDelimiter.TAB
						|| getCellDelimiter() == CellDelimiter.SPACE) {
					setMergeCellDelimiters(true);
				} else {
					setMergeCellDelimiters(false);
				}
				updatePreviewTable();
			}
		});
		comboBoxTextframe.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				updatePreviewTable();
			}
		});
		buttonAutoDetectFile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				guessFileFormat();
			}
		});
		checkBoxMergeCell.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				updatePreviewTable();
			}
		});
		comboBoxEncoding.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Encoding changes how the bytes decode, so the file is reread instead of
				// reparsing the cached text.
				updatePreviewString();
			}
		});
	}

	public void setFile(File f) {
		file = f;
	}

	public CSVPreviewTable getCSVPreviewTable() {
		return previewTable;
	}

	/**
	 * Reads up to 100 lines with the chosen charset, ends each with a newline and hands the text
	 * to setPreviewText. If an IOException occurs after some lines, those lines are kept, so the
	 * preview may show a truncated file.
	 */
	private void updatePreviewString() {
		StringBuffer contentBuffer = new StringBuffer();
		try {
			BufferedReader reader = Helper4IO.createBufferedStreamReader(
					new FileInputStream(file), getEncoding().getCharset());
			// read at most 100 lines into the contentBuffer
			String nextLine = reader.readLine();
			int numLines = 100;
			while (nextLine != null && numLines > 0) {
				contentBuffer.append(nextLine);
				contentBuffer.append('\n');
				numLines--;
				nextLine = reader.readLine();
			}
			reader.close();
		} catch (IOException iox) {
		}
		setPreviewText(contentBuffer.toString());
	}

	public void setPreviewText(String text) {
		previewText = text;
		updatePreviewTable();
	}

	public void setCellDelimiter(CellDelimiter cellDelimiter) {
		comboBoxCellDelimiter.setSelectedItem(cellDelimiter);
	}

	/**
	 * The index-based setters and getters serve the stored configuration; indexes follow the order
	 * of the enum's values().
	 */
	public void setCellDelimiter(int index) {
		comboBoxCellDelimiter.setSelectedIndex(index);
	}

	public CellDelimiter getCellDelimiter() {
		return (CellDelimiter) comboBoxCellDelimiter.getSelectedItem();
	}

	public int getCellDelimiterIndex() {
		return comboBoxCellDelimiter.getSelectedIndex();
	}

	public boolean isMergeCellDelimiters() {
		return checkBoxMergeCell.isSelected();
	}

	public void setMergeCellDelimiters(boolean mergeCellDelimiters) {
		checkBoxMergeCell.setSelected(mergeCellDelimiters);
	}

	public void setTextframeDelimiter(TextframeDelimiter textFrameDelimiter) {
		comboBoxTextframe.setSelectedItem(textFrameDelimiter);
	}

	public void setTextframeDelimiter(int index) {
		comboBoxTextframe.setSelectedIndex(index);
	}

	public TextframeDelimiter getTextframeDelimiter() {
		return (TextframeDelimiter) comboBoxTextframe.getSelectedItem();
	}

	public int getTextframeDelimiterIndex() {
		return comboBoxTextframe.getSelectedIndex();
	}

	public Encoding getEncoding() {
		return (Encoding) comboBoxEncoding.getSelectedItem();
	}

	/**
	 * Selecting an index fires the preset listener, so any index other than 0 resets the
	 * delimiters and unchecks merging.
	 */
	public void setPreset(int index) {
		comboBoxPreset.setSelectedIndex(index);
	}

	public int getPresetIndex() {
		return comboBoxPreset.getSelectedIndex();
	}

	public void setIgnoreLines(String str) {
		ignoreLinesTextField.setText(str);
	}

	public String getIgnoreLines() {
		return ignoreLinesTextField.getText();
	}

	@Override
	public void adoptItemValue() {
		// do nothing
	}

	@Override
	public void commitValue() {
		// do nothing
	}

	@Override
	public JComponent getComponent() {
		return mainPanel;
	}

	@Override
	public void resetValue() {
		// do nothing
	}

	/**
	 * Scores each text-frame and cell-delimiter pair on the first 50 preview lines. A line counts
	 * for a pair when some character other than the delimiter is followed by frame, delimiter,
	 * frame. For double quote and semicolon the pattern is .*[^;]+";".*, which the line "a";"b"
	 * matches. The empty frame tests a bare delimiter.
	 */
	private void guessFileFormat() {
		String[] cellDelimiterTestArray = { ";", ",", ":", "\t", " " };
		String[] textframeDelimiterTestArray = { "\"", "'", "" };

		int[][] delimiterCounter = new int[textframeDelimiterTestArray.length][cellDelimiterTestArray.length];
		String[] lines = previewText.split("\r?\n");

		int lm = Math.min(50, lines.length);
		for (int i = 0; i < lm; i++) {
			for (int j = 0; j < textframeDelimiterTestArray.length; j++) {
				for (int k = 0; k < cellDelimiterTestArray.length; k++) {
					String regexp = ".*[^" + cellDelimiterTestArray[k] + "]+"
							+ textframeDelimiterTestArray[j]
							+ cellDelimiterTestArray[k]
							+ textframeDelimiterTestArray[j] + ".*";
					if (lines[i].matches(regexp)) {
						delimiterCounter[j][k]++;
					}
				}
			}
		}
		// Only a strictly higher count replaces the best pair, so ties keep the earlier array
		// positions, and with no match at all both positions stay 0; the positions are then
		// applied as combo indexes.
		int maxTextframePosition = 0;
		int maxCellPosition = 0;
		int maxOccurence = 0;
		for (int i = 0; i < textframeDelimiterTestArray.length; i++) {
			for (int j = 0; j < cellDelimiterTestArray.length; j++) {
				if (delimiterCounter[i][j] > maxOccurence) {
					maxOccurence = delimiterCounter[i][j];
					maxTextframePosition = i;
					maxCellPosition = j;
				}
			}
		}
		setTextframeDelimiter(maxTextframePosition);
		setCellDelimiter(maxCellPosition);
		// The index setters already fire the combo listeners; this final call reparses once more
		// with both choices applied.
		updatePreviewTable();
	}

	/**
	 * Rebuilds the preview rows from previewText with a new parser configured from the current
	 * controls.
	 */
	protected void updatePreviewTable() {
		if (previewText == null) {
			return;
		}
		CSVCustomParser parser = new CSVCustomParser(getCellDelimiter()
				.getCharValue(), getTextframeDelimiter().getCharValue(),
				isMergeCellDelimiters(), getIgnoreLines());

		// Cleared in place because the preview table holds these same lists.
		dataList.clear();
		ignoredLineIndexes.clear();
		// Counts each line for which the parser returned a non-null result without throwing,
		// including ignored and pending lines; this count is what ignoredLineIndexes stores.
		int lineIndex = 0;

		// Collects the cells of a record that spans several lines until the parser stops reporting
		// it as pending.
		List<String> multilineCache = new ArrayList<String>();
		String[] lines = previewText.split("\\r?\\n");

		// Copying to length plus one appends a null element, so the parser is called once more
		// with null after the last real line.
		for (String curLine : Arrays.copyOf(lines, lines.length + 1)) {
			try {
				String[] curData = parser.parseLineMulti(curLine);
				if (curData == null) {
					// the parser returned nothing for this line
					continue;
				} else if (parser.lastLineIgnored()) {
					// add line to ignored list (except for the first line)
					if (lineIndex != 0) {
						// An ignored line is kept as a one-cell row so the table can still show
						// it.
						dataList.add(new String[] { curLine });
						ignoredLineIndexes.add(lineIndex);
					}
				} else if (parser.isPending()) {
					// parser waits for more lines to come, so add
					// content to cache
					multilineCache.addAll(Arrays.asList(curData));
				} else {
					// default case: either pending parsing was
					// triggered, or content of parseLine is simply
					// what we need
					if (!multilineCache.isEmpty()) {
						// pending parsing was triggered, combine
						// multiline cache with currently parsed line
						multilineCache.addAll(Arrays.asList(curData));
						// For example, a pending line giving [a, b] followed by a line giving [c]
						// yields the single row [a, b, c].
						curData = multilineCache
								.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
						multilineCache.clear();
					}
					dataList.add(curData);
				}
				lineIndex++;
			} catch (IOException e) {
				// A line that fails to parse is reported and skipped without advancing lineIndex.
				e.printStackTrace();
			}
		}
		// The table picks up the refilled shared lists only when told to update.
		previewTable.update();
	}
}
