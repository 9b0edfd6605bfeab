/*
 * Imports network attributes from a csv file into a network's attribute manager. setParameters
 * passes the chosen file to the handler, and runAlgorithm reads it. Errors are only logged.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.option.InputFileOptionItem;
import de.caldenia.io.NetworkAttributeIOHandler;

import java.io.File;
import java.io.FileInputStream;

import org.apache.log4j.Logger;

public class NetworkAttributeImportPanel extends AbstractAlgorithmTaskCard {

	private static Logger logger = Logger.getLogger(NetworkAttributeImportPanel.class);

	private final NetworkAttributeIOHandler<NetworkAttribute> ioHandler = new NetworkAttributeIOHandler<NetworkAttribute>();

	private InputFileOptionItem file;

	private File sourceFile;

	public NetworkAttributeImportPanel(Mediator mediator) {
		super("import", mediator);
	}

	@Override
	protected void initializePanel() {
		file = new InputFileOptionItem("csv file", "csv");
		addOptionItem(file, "file");
	}

	@Override
	protected void setParameters(Network network) {
		sourceFile = file.getValue();
		// The handler's input options get the file before runAlgorithm calls setOption.
		ioHandler.getInputOptions().setFile(sourceFile);
	}

	@Override
	public void runAlgorithm(Network network) {
		// setOption(true) is used for reading, and reading happens only when it returns anything
		// other than 1.
		if (ioHandler.setOption(true) != 1) {
			try (FileInputStream in = new FileInputStream(sourceFile)) {
				ioHandler.read(in, network.getNetworkAttributeManager());
			} catch (Exception e) {
				logger.error("import failed", e);
			}
		}
	}
}
