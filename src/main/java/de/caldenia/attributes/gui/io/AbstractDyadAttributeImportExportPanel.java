/*
 * Base card for dyad attribute import and export with shared parameters. Its panel offers a csv
 * file, a matrix format with four modes and a node attribute to join by. setParameters stores the
 * chosen file and passes it to the IO handler's input options. Before running, a warning is raised
 * when a sort mode is chosen and the join attribute is not unique per node.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.InputFileOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.io.DyadAttributeIOHandler;
import de.caldenia.io.DyadAttributeIOHandler.DyadAttributeIOMode;

import java.io.File;

import org.calderio.graphml.h.Node;

public abstract class AbstractDyadAttributeImportExportPanel extends AbstractAlgorithmTaskCard {
	/**
	 * Array order is the order of entries in the format dropdown.
	 */
	private static final DyadAttributeIOMode[] MODES = 
		new DyadAttributeIOMode[] { 
			DyadAttributeIOMode.SORT_NUM, 
			DyadAttributeIOMode.SORT_LEX, 
			DyadAttributeIOMode.JOIN_COLUMNS,
			DyadAttributeIOMode.JOIN_BOTH 
	};
	protected final DyadAttributeIOHandler<DyadAttribute> ioHandler;
	protected AttributeStructureComboBox<AttributeInterface<Node>> join;
	protected DropdownOptionItem<DyadAttributeIOMode> mode;

	private InputFileOptionItem file;
	protected File sourceFile;

	public AbstractDyadAttributeImportExportPanel(String name, Mediator mediator) {
		super(name, mediator);
		@SuppressWarnings("unchecked")
		DyadAttributeIOHandler<DyadAttribute> h = new DyadAttributeIOHandler<DyadAttribute>();
		ioHandler = h;
	}

	@Override
	protected void fillParameterPanel() {
		// The base parameters are added first, so these items follow them.
		super.fillParameterPanel();
		file = new InputFileOptionItem("csv files", "csv");
		addOptionItem(file, "file");
		mode = new DropdownOptionItem<>(MODES);
		addOptionItem(mode, "matrix format");
		join = new AttributeStructureComboBox<>(AttributeStructure.AttributeScope.NODE, false,
				AttributeStructure.AttributeCategory.All);
		addOptionItem(join, "join by");
	}

	@Override
	protected void setParameters(Network network) {
		sourceFile = file.getValue();
		// The file is kept in sourceFile and also set on the handler's input options.
		ioHandler.getInputOptions().setFile(sourceFile);
	}

	@Override
	protected void collectParameterWarnings(AlgorithmParameterWarnings warnings, Network network) {
		DyadAttributeIOMode selectedMode = mode.getValue();
		// Only the two sort modes check uniqueness; the join modes return without a warning.
		if (selectedMode != DyadAttributeIOMode.SORT_LEX && selectedMode != DyadAttributeIOMode.SORT_NUM)
			return;

		// The join attribute is resolved against the network being checked, so the result can
		// differ per network.
		AttributeInterface attribute = join.getValue().getAttribute(network);
		if (!Helper4Attributes.isUnique(attribute)) {
			warnings.addWarning("join attribute not have a unique value for each node", attribute.getName(), network,
					"the exported matrix will contain nodes with identical attribute values in an arbitrary order");
		}
	}
}
