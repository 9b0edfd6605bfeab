/*
 * Builds the part of the CSV import/export dialog where the user picks a network data format and
 * its header, row-label and directed-edge options, on top of the delimiter settings of the base
 * editor. The constructor lays out the format panel and fills the combo box with formats that can
 * be read (input) or written (output). setCSVFormatHandler must be called next: it registers the
 * table headers, adds one option card per format and attaches the listener that reconfigures
 * everything when the format changes. Checkbox changes write into the shared headerEnabled and
 * rowLabelsEnabled values and then refresh the preview table. In input mode, guessDataFormat picks
 * a format from the line lengths of previewText, and the preview button reads the file into a
 * throwaway network and shows it in a modal dialog.
 */
package de.caldenia.io.csv;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvValidationException;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.gui.view.EngageableGraph2DRenderer;
import de.caldenia.io.InputHandler;
import de.caldenia.io.csv.CSVPreviewTable.TableHeader;
import de.caldenia.io.csv.format.CSVFormat.CSVFormatInfo;
import de.caldenia.util.GridBagBuilder;
import de.caldenia.util.LayoutUtils;

import java.awt.CardLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.Overview;

/**
 * Editor for CSVIOHandler.
 */
public class CSVEditor extends CSVAbstractEditor {

	/**
	 * Null until setCSVFormatHandler runs, so setNetwork needs that call first.
	 */
	private CSVFormatHandler csvFormatHandler;

	/**
	 * Supplies the input handler used by the preview button to read the file.
	 */
	private final CSVIOHandlerFactory handlerFactory;

	// GUI elements for specifying the data format
	private JPanel dataFormatOptions;

	/**
	 * Header and row-label states are mirrored into the shared headerEnabled and rowLabelsEnabled
	 * values; the directed-edge state lives only in its checkbox.
	 */
	private JCheckBox checkBoxHeader, checkBoxRowLabels, checkBoxDirectedEdges;

	/**
	 * Shows one option panel per format, keyed by the format's toString.
	 */
	private CardLayout cardLayout;

	private JComboBox<CSVFormatInfo> comboBoxDataFormat;

	private JButton buttonAutoDetectData;

	private JButton buttonPreviewNetwork;

	protected CSVEditor(boolean isForInput, CSVIOHandlerFactory handlerFactory) {
		super(isForInput);
		this.handlerFactory = handlerFactory;

		JPanel dataFormatPanel = createDataFormatPanel();
		// Places the format panel in column 0, row 0 of mainPanel, taking half of the spare width.
		GridBagBuilder.get(dataFormatPanel).x(0).y(0).fill(GridBagConstraints.BOTH).anchor(GridBagConstraints.LINE_START)
				.insets(DEFAULT_INSETS).weightX(0.5).add(mainPanel);

		// add input / output formats to dropdown
		for (CSVFormatInfo format : CSVFormatInfo.values()) {
			// Input mode lists only readable formats and output mode only writable ones.
			if ((isForInput && format.canRead()) || (!isForInput && format.canWrite())) {
				comboBoxDataFormat.addItem(format);
			}
		}
		// The extended edge list is offered only in development mode.
		if (!Mediator.DEVEL_MODE) {
			comboBoxDataFormat.removeItem(CSVFormatInfo.EXTENDED_EDGE_LIST);
		}
	}

	@Override
	protected void initGUI() {
		super.initGUI();

		// options for selected data format
		cardLayout = new CardLayout();
		dataFormatOptions = new JPanel(cardLayout);

		// checkboxes
		checkBoxHeader = new JCheckBox("header");
		checkBoxRowLabels = new JCheckBox("row labels");
		checkBoxDirectedEdges = new JCheckBox("directed edges");

		// combo box to select data format
		comboBoxDataFormat = new JComboBox<>();

		// button to try to guess data format in input text window
		buttonAutoDetectData = new JButton("try detection");

		// button to preview network read from input text window
		buttonPreviewNetwork = new JButton("preview network");
	}

	@Override
	protected void createActionlisteners() {
		super.createActionlisteners();
		buttonAutoDetectData.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				guessDataFormat();
			}
		});

		checkBoxHeader.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean checked = checkBoxHeader.isSelected();
				// The shared value is set before the refresh so the preview table parses with the
				// new header setting.
				headerEnabled.setValue(checked);
				updatePreviewTable();
			}
		});

		checkBoxRowLabels.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rowLabelsEnabled.setValue(checkBoxRowLabels.isSelected());
				updatePreviewTable();
			}
		});

		buttonPreviewNetwork.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				InputHandler inputHandler = handlerFactory.getInputHandler();
				try {
					// Reads the whole file, not just the previewText, into a dummy network.
					DefaultNetwork net = Mediator.getInstance().createDummyNetwork();
					try (FileInputStream inStream = new FileInputStream(file);
							BufferedInputStream in = new BufferedInputStream(inStream)) {
						inputHandler.read(in, net);
					}
					// Initialization runs after reading so it sees all nodes and edges.
					net.initializeNetwork();

					NetworkBundle netBundle = new NetworkBundle(net);
					Graph2DView view = new Graph2DView(net.getGraph2D());
					view.setGraph2DRenderer(new EngageableGraph2DRenderer());
					netBundle.setView(view, new Overview(view));
					JDialog dialog = new JDialog();
					dialog.setModal(true);
					dialog.add(netBundle.getView());

					// Layout must come before the bounding box is read, or the bounds would not
					// reflect node positions.
					LayoutUtils.doDefaultLayout(net);
					Rectangle graphBounds = net.getGraph2D().getBoundingBox();

					GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
					// Each side is the smaller of the graph size and 90% of the screen, plus a 10
					// pixel margin; a 2000-pixel-wide graph on a 1920-pixel screen gives min(2000,
					// 1728) + 10 = 1738.
					dialog.setSize(
							(int) Math.min(graphBounds.width, gd.getDisplayMode().getWidth() * 0.9) + 10,
							(int) Math.min(graphBounds.height, gd.getDisplayMode().getHeight() * 0.9) + 10);

					// A null parent centers the dialog on the screen.
					dialog.setLocationRelativeTo(null);
					// The dialog is modal, so this call blocks until it is closed.
					dialog.setVisible(true);

				} catch (FileNotFoundException exc) {
					// Read errors are only printed; the user sees no dialog.
					exc.printStackTrace();
				} catch (IOException ioExc) {
					ioExc.printStackTrace();
				}
			}
		});
	}

	public void setNetwork(Network net) {
		csvFormatHandler.setNetwork(net);
	}

	/**
	 * @return JPanel for specifying the data format.
	 */
	private JPanel createDataFormatPanel() {

		JPanel dataFormatPanel = new JPanel(new GridBagLayout());
		dataFormatPanel.setBorder(new TitledBorder("data format"));
		GridBagBuilder.get(new JLabel("data format")).x(0).y(0).anchor(GridBagConstraints.LINE_START)
				.fill(GridBagConstraints.HORIZONTAL).insets(DEFAULT_INSETS).add(dataFormatPanel);
		GridBagBuilder.get(comboBoxDataFormat).x(1).y(0).anchor(GridBagConstraints.LINE_START).insets(DEFAULT_INSETS)
				.weightX(1).add(dataFormatPanel);
		// The detection button appears only in input mode, where there is text to analyse.
		if (isForInput) {
			GridBagBuilder.get(buttonAutoDetectData).x(2).y(0).anchor(GridBagConstraints.LINE_END).insets(DEFAULT_INSETS)
					.weightX(1).add(dataFormatPanel);
		}
		GridBagBuilder.get(checkBoxHeader).x(0).y(1).anchor(GridBagConstraints.LINE_START).insets(SLIM_INSETS)
				.add(dataFormatPanel);
		GridBagBuilder.get(checkBoxRowLabels).x(0).y(2).anchor(GridBagConstraints.LINE_START).insets(SLIM_INSETS)
				.add(dataFormatPanel);
		GridBagBuilder.get(checkBoxDirectedEdges).x(0).y(3).weightY(1).anchor(GridBagConstraints.LINE_START)
				.insets(SLIM_INSETS).add(dataFormatPanel);
		// The option cards sit to the right of the checkboxes, spanning three rows and three
		// columns.
		GridBagBuilder.get(dataFormatOptions).x(1).y(1).height(3).width(3).anchor(GridBagConstraints.LINE_START)
				.insets(SLIM_INSETS).add(dataFormatPanel);

		return dataFormatPanel;
	}

	public void setCSVFormatHandler(final CSVFormatHandler csvFormatHandler) {
		this.csvFormatHandler = csvFormatHandler;

		// add table headers from CSVFormatHandler's
		for (CSVFormatInfo format : CSVFormatInfo.values()) {
			// Headers for every format are added up front; the item listener enables only those of
			// the selected format.
			for (TableHeader header : csvFormatHandler.getTableHeaders(format)) {
				previewTable.addHeader(header);
			}
		}

		// add options for different data formats to dataFormatOptions panel
		for (CSVFormatInfo formatInfo : CSVFormatInfo.values()) {
			// The card name must equal the toString used by cardLayout.show in the listener below.
			this.dataFormatOptions.add(csvFormatHandler.getOptionPanel(formatInfo, isForInput), formatInfo.toString());
		}

		// A format change fires a deselect event for the old item and then a select event for the
		// new one, so this runs twice and the state it leaves matches the new format.
		comboBoxDataFormat.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// change format options panel to selected format
				CSVFormatInfo selectedFormatInfo = (CSVFormatInfo) e.getItem();
				cardLayout.show(dataFormatOptions, selectedFormatInfo.toString());

				// enable header / row label configuration, if they exist for new data format, disable otherwise
				// also enable table headers for selected format
				for (CSVFormatInfo fmt : CSVFormatInfo.values()) {
					for (TableHeader header : csvFormatHandler.getTableHeaders(fmt)) {
						header.setEnabled(fmt == selectedFormatInfo);
					}
				}
				// The row-label, header and directed-edge options are reset to whatever the new
				// format supports, replacing the user's earlier choices.
				setRowLabelsEnabled(selectedFormatInfo.supportsRowLabels());
				checkBoxRowLabels.setEnabled(selectedFormatInfo.supportsRowLabels());
				setHeaderEnabled(selectedFormatInfo.supportsHeader());
				checkBoxHeader.setEnabled(selectedFormatInfo.supportsHeader());
				setDirectedEdges(selectedFormatInfo.supportsDirectedEdges());
				checkBoxDirectedEdges.setEnabled(selectedFormatInfo.supportsDirectedEdges());

				// column renaming only when using link list
				columnRenamingEnabled.setValue(selectedFormatInfo.equals(CSVFormatInfo.LINK_LIST));

				// Refreshes the preview so it reflects the new format and the reset options.
				updatePreviewTable();
			}
		});

		// select link list data format by default
		this.setDataFormat(CSVFormatInfo.LINK_LIST);
	}

	public boolean isRowLabelsEnabled() {
		return checkBoxRowLabels.isSelected();
	}

	/**
	 * setSelected does not fire the checkbox's action listener, so the shared value is updated
	 * here directly to stay in sync.
	 */
	public void setRowLabelsEnabled(boolean rowLabelsEnabled) {
		checkBoxRowLabels.setSelected(rowLabelsEnabled);
		this.rowLabelsEnabled.setValue(rowLabelsEnabled);
	}

	public boolean isHeaderEnabled() {
		return checkBoxHeader.isSelected();
	}

	/**
	 * Like setRowLabelsEnabled, this keeps the checkbox and the shared value in step.
	 */
	public void setHeaderEnabled(boolean headerEnabled) {
		checkBoxHeader.setSelected(headerEnabled);
		this.headerEnabled.setValue(headerEnabled);
	}

	boolean isDirectedEdges() {
		return checkBoxDirectedEdges.isSelected();
	}

	/**
	 * Only the checkbox holds this state; no shared value is updated.
	 */
	public void setDirectedEdges(boolean directedEdges) {
		checkBoxDirectedEdges.setSelected(directedEdges);
	}

	public CSVFormatInfo getSelectedFormat() {
		// Returns null when nothing is selected.
		return (CSVFormatInfo) comboBoxDataFormat.getSelectedItem();
	}

	public void setDataFormat(CSVFormatInfo da) {
		comboBoxDataFormat.setSelectedItem(da);
	}

	/**
	 * Try to automatically detect data format in previewText
	 */
	private void guessDataFormat() {
		// The parser uses the current delimiter, text-frame, merge and ignore-line settings, so
		// detection sees the same cells as the preview.
		CSVCustomParser customParser = new CSVCustomParser(this.getCellDelimiter().getCharValue(), this
				.getTextframeDelimiter().getCharValue(), this.isMergeCellDelimiters(), this.getIgnoreLines());
		Set<Integer> lineLengths = new HashSet<>();
		int lineCount = 0, maxLineLength = 0;

		// Only previewText is parsed, not the full file.
		CSVReader csvReader = new CSVReaderBuilder(new StringReader(previewText)).withCSVParser(customParser).build();

		String[] nextLine;
		try {
			while ((nextLine = csvReader.readNext()) != null) {
				// Lines the parser ignored are skipped so they don't affect the line count or the
				// set of lengths.
				if (customParser.lastLineIgnored()) {
					// lines which are completely commented out
					continue;
				}
				lineCount++;
				lineLengths.add(nextLine.length);
				maxLineLength = Math.max(maxLineLength, nextLine.length);
			}
		} catch (IOException | CsvValidationException exc) {
			// On a parse error, the counts gathered so far still decide the format.
			exc.printStackTrace();
		}

		// Lengths {2, 4} give an adjacency list. Ten lines all of length 3 give a link list, since
		// 10 > 3. Four lines of length 4 give an adjacency matrix. Empty text leaves the count at
		// 0 and also falls through to the matrix.
		if (lineLengths.size() > 1) {
			// if lines have different lengths, it helps to think of it as adjacency list
			this.setDataFormat(CSVFormatInfo.ADJACENCY_LIST);
		} else if (lineCount > maxLineLength) {
			// lines have equal length and more lines than columns => edge list
			this.setDataFormat(CSVFormatInfo.LINK_LIST);
		} else {
			// other possiblity => adjacency matrix
			this.setDataFormat(CSVFormatInfo.ADJACENCY_MATRIX);
		}

		// Refreshes the preview, since the selected format may have changed.
		updatePreviewTable();
	}

}
