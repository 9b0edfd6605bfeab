/*
 * Provides one card with an import section and an export section for dyad attributes stored as csv
 * matrices, each backed by its own DyadOptions set. The import and export buttons and the file
 * choosers all set the shared export flag and then call doApply. setParameters, runAlgorithm,
 * allOptionsHaveValues and collectParameterWarnings each read that flag to pick the matching
 * option set. doRunAlgorithm visits every network of the active set, and runAlgorithm then either
 * writes the chosen attribute or reads the file into a new one.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.attributes.gui.AttributeManagerCard;
import de.caldenia.attributes.gui.AttributeManagerViewMode;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmCard;
import de.caldenia.gui.tabs.AbstractAlgorithmTask;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.NetworkSetAlgorithmTask;
import de.caldenia.gui.tabs.option.AbstractAttributeNameOptionItem;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.FileOptionItem;
import de.caldenia.gui.tabs.option.InputFileOptionItem;
import de.caldenia.gui.tabs.option.OptionItemWithButton;
import de.caldenia.gui.tabs.option.OutputFileOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.io.DyadAttributeIOHandler;
import de.caldenia.io.DyadAttributeIOHandler.DyadAttributeIOMode;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;

public class DyadImportExportCard extends AbstractAlgorithmCard {
	private static final Logger logger = Logger.getLogger(DyadImportExportCard.class);

	/**
	 * The entries of the matrix format dropdown, in this order, shared by the import and export
	 * sections.
	 */
	private static final DyadAttributeIOMode[] MODES = new DyadAttributeIOMode[] {
			DyadAttributeIOMode.SORT_NUM,
			DyadAttributeIOMode.SORT_LEX,
			DyadAttributeIOMode.JOIN_COLUMNS,
			DyadAttributeIOMode.JOIN_BOTH };

	/**
	 * Passed to both file option items, so import and export share the same directory setting.
	 */
	public static final String DYAD_ATTRIBUTE_DIRECTORY = "attribute.dyad.directory";

	private static final String R_COMPAT = "R compatibility";
	private static final String USE_NA = "use NA for unset values";

	private static final String FILE_NOT_FOUND_MESSAGE = "selected file not found";
	private static final String FILE_NOT_FOUND_TITLE = "file not found";
	private static final String ATTRIBUTE_LABEL = "attribute";

	/**
	 * One handler serves both directions; runAlgorithm switches it with setOption before each read
	 * or write.
	 */
	private final DyadAttributeIOHandler<DyadAttribute> ioHandler = new DyadAttributeIOHandler<>();
	private final DyadOptions importOptions = new DyadOptions(false);
	private final DyadOptions exportOptions = new DyadOptions(true);

	private final AbstractAttributeNameOptionItem attributeName = new AttributeNameOptionItem(
			AttributeScope.DYAD);

	private final BooleanOptionItem expUseNA;
	private final AttributeStructureComboBox<DyadAttribute> expAttrBox;

	/**
	 * Filled by setParameters from the section chosen by export, and cleared again after each
	 * import attempt.
	 */
	private File file;

	/**
	 * True when the current run is an export. Every trigger sets it before calling doApply,
	 * because the option getters and checks decide by it which section to use.
	 */
	private boolean export;

	public DyadImportExportCard(Mediator mediator) {
		super(AttributeManagerCard.getCardName(AttributeScope.DYAD,
				AttributeManagerViewMode.ATTRIBUTE_IMPORT_EXPORT),
				mediator);

		attributeName.setValue("dyad_attribute");

		expAttrBox = new AttributeStructureComboBox<DyadAttribute>(AttributeScope.DYAD, false,
				AttributeCategory.All);
		expUseNA = new BooleanOptionItem(USE_NA);
	}

	@Override
	protected void initializePanel() {
		addHeading("import");

		addOptionItem(new OptionItemWithButton(importOptions.fileOption,
				new AbstractAction("import") {

					@Override
					public void actionPerformed(ActionEvent event) {
						// The flag is cleared first so that the file check and parameters come
						// from the import section.
						export = false;
						doApply();
					}
				}), "file");

		addOptionItem(importOptions.mode, "matrix format");
		addOptionItem(importOptions.join, "join by");

		addOptionItem(attributeName, "attribute name");

		addHeading("export");

		addOptionItem(new OptionItemWithButton(exportOptions.fileOption,
				new AbstractAction("export") {

					@Override
					public void actionPerformed(ActionEvent event) {
						export = true;
						doApply();
					}
				}), "file");

		addOptionItem(exportOptions.mode, "matrix format");
		addOptionItem(exportOptions.join, "join by");
		addOptionItem(expAttrBox, ATTRIBUTE_LABEL);
		addOptionItem(expUseNA, R_COMPAT);
	}

	/**
	 * Picks the file from the active section and hands it to the handler's input options, whether
	 * importing or exporting.
	 */
	protected void setParameters() {
		file = export ? exportOptions.fileOption.getValue() : importOptions.fileOption.getValue();
		ioHandler.getInputOptions().setFile(file);
	}

	public void runAlgorithm(Network network) {
		// Passes true for an import and false for an export. The operation runs only when this
		// call returns anything other than 1.
		if (ioHandler.setOption(!export) != 1) {
			if (export) {

				try (FileOutputStream out = new FileOutputStream(file)) {
					// Writes the attribute selected in the export box, using the export join
					// attribute's name, the export matrix format and the NA flag.
					ioHandler.write(out, network, expAttrBox.getValue().getName(),
							exportOptions.join.getValue().getName(), exportOptions.mode.getValue(),
							expUseNA.getValue());
				} catch (FileNotFoundException e) {
					JOptionPane.showMessageDialog(null, FILE_NOT_FOUND_MESSAGE,
							FILE_NOT_FOUND_TITLE, JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(null, "could not write to selected file",
							"file not writeable", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			} else {
				try (FileInputStream in = new FileInputStream(file)) {
					// Reads into a new attribute named by the attribute name field. The join
					// attribute is resolved in this network and cast to get its name.
					ioHandler.read(in,
							network,
							attributeName.getValue(),
							((AttributeInterface) importOptions.join.getValue()
									.getAttribute(network)).getName(),
							importOptions.mode.getValue());
				} catch (FileNotFoundException e) {
					JOptionPane.showMessageDialog(null, FILE_NOT_FOUND_MESSAGE,
							FILE_NOT_FOUND_TITLE, JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(null, "could not read selected file",
							"file not readable", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
				// reset the selected file
				file = null;
			}
		}

	}

	@Override
	protected Iterable<AbstractAlgorithmTask> createTasks() {
		return Collections
				.<AbstractAlgorithmTask> singletonList(new NetworkSetAlgorithmTask(
						getActiveNetworkSet(), this, mediator));
	}

	@Override
	protected boolean doRunAlgorithm() {
		// A failure on one network is logged and the loop moves on to the next network. The run as
		// a whole is reported as failed.
		boolean failed = false;
		for (Network network : getActiveNetworkSet().getNetworks()) {
			// Parameters are refreshed on every pass, before the pre-modification event.
			setParameters();
			try {
				network.fireNetworkModificationPreEvent(getCardName());
				boolean runAlgorithm = true;
				// When both selection checks are true, the network is processed only if it has a
				// selection.
				if (respectSelectionLegacy()) {
					if (isRespectSelection())
						runAlgorithm = network.hasSelection();
				}
				if (runAlgorithm)
					runAlgorithm(network);
			} catch (Exception e) {
				logger.error("algorithm "
						+ cardName + " failed on network " + mediator.getBundle(network)
								.getNetworkName(),
						e);
				failed = true;
			} catch (OutOfMemoryError e) {
				CaldeniaWindow.outOfMemory(e);
			} finally {
				// Runs on every path, so each pre event is matched by a post event.
				network.fireNetworkModificationPostEvent(getCardName());
			}
		}
		if (failed && mediator.getWindow() != null) {
			mediator.getWindow().setStatus(
					"one or more operations failed, see log window for details");
		}
		return !failed;
	}

	@Override
	public boolean acceptNetworkSet(NetworkSet networkSet) {
		// Only a set holding exactly one network is accepted.
		return networkSet.getNetworkCount() == 1;
	}

	@Override
	public boolean canWorkOnCopy() {
		return false;
	}

	@Override
	protected void collectParameterWarnings(AlgorithmParameterWarnings warnings) {
		for (Network network : getActiveNetworkSet().getNetworks()) {
			collectParameterWarnings(warnings, network);
		}
	}

	/**
	 * Checks only the section that the export flag currently selects.
	 */
	protected void collectParameterWarnings(AlgorithmParameterWarnings warnings, Network network) {
		DropdownOptionItem<DyadAttributeIOMode> mode = export ? exportOptions.mode
				: importOptions.mode;
		AttributeStructureComboBox<AttributeInterface<Node>> join = export ? exportOptions.join
				: importOptions.join;
		DyadAttributeIOMode modeVal = mode.getValue();
		// Only the two sorting modes depend on the join attribute. For them, duplicate join values
		// leave the node order undefined.
		if ((modeVal == DyadAttributeIOMode.SORT_LEX || modeVal == DyadAttributeIOMode.SORT_NUM)) {
			AttributeInterface<Node> attribute = join.getValue().getAttribute(network);
			if (!Helper4Attributes.isUnique(attribute)) {
				warnings.addWarning(
						"join attribute not have a unique value for each node",
						attribute.getName(),
						network,
						"the exported matrix will contain nodes with identical attribute values in an arbitrary order");
			}
		}
	}

	@Override
	public boolean showApplyButton() {
		// There is no apply button; runs start from the import and export buttons or from picking
		// a file.
		return false;
	}

	@Override
	protected boolean allOptionsHaveValues(boolean showStatus) {
		// Only the file field of the active section must have a value. The other section's fields
		// are not checked.
		return export ? exportOptions.fileOption.hasValue(showStatus)
				: importOptions.fileOption.hasValue(showStatus);
	}

	/**
	 * small helper class containing the input option items
	 */
	private class DyadOptions {

		public final AttributeStructureComboBox<AttributeInterface<Node>> join;

		public final DropdownOptionItem<DyadAttributeIOMode> mode;

		public final FileOptionItem fileOption;

		/**
		 * With export true this builds an output file chooser, otherwise an input one. Each
		 * chooser sets the outer flag and calls doApply, so picking a file starts the operation at
		 * once.
		 */
		public DyadOptions(boolean export) {

			fileOption = export ? new OutputFileOptionItem("csv files", ".csv",
					DYAD_ATTRIBUTE_DIRECTORY) {

				@Override
				protected void afterFileSelectedAction() {
					DyadImportExportCard.this.export = true;
					DyadImportExportCard.this.doApply();
				}
			} : new InputFileOptionItem("csv files", new String[] { ".csv" },
					DYAD_ATTRIBUTE_DIRECTORY) {

				@Override
				protected void afterFileSelectedAction() {
					DyadImportExportCard.this.export = false;
					DyadImportExportCard.this.doApply();
				}
			};

			mode = new DropdownOptionItem<DyadAttributeIOMode>(MODES);

			// The join attribute is chosen among node attributes, so each matrix row or column is
			// matched to a node through that attribute's value.
			join = new AttributeStructureComboBox<AttributeInterface<Node>>(AttributeScope.NODE,
					false, AttributeCategory.All);
		}
	}
}
