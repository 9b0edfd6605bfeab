/*
 * Exports the network attributes of a single network to a csv file chosen by the user. Any failure
 * during opening or writing is only logged.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.option.OutputFileOptionItem;
import de.caldenia.io.NetworkAttributeIOHandler;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

public class NetworkAttributeExportPanel extends AbstractAlgorithmTaskCard {

	private static Logger logger = Logger.getLogger(NetworkAttributeExportPanel.class);

	private final NetworkAttributeIOHandler<NetworkAttribute> ioHandler = new NetworkAttributeIOHandler<NetworkAttribute>();

	private OutputFileOptionItem file;

	private File targetFile;

	public NetworkAttributeExportPanel(Mediator mediator) {
		super("export", mediator);
	}

	@Override
	protected void initializePanel() {
		file = new OutputFileOptionItem("csv file", ".csv");
		addOptionItem(file, "file");
	}

	@Override
	protected void setParameters(Network network) {
		// Only the target file is stored here; nothing is passed to the handler's options.
		targetFile = file.getValue();
	}

	@Override
	public void runAlgorithm(Network network) {
		// setOption(false) is used for writing, and writing happens only when it returns anything
		// other than 1.
		if (ioHandler.setOption(false) != 1) {
			try (FileOutputStream out = new FileOutputStream(targetFile)) {
				ioHandler.write(out, network.getNetworkAttributeManager());
			} catch (Exception e) {
				logger.error("export failed", e);
			}
		}
	}

	@Override
	public boolean acceptNetworkSet(NetworkSet networkSet) {
		// Only a set holding exactly one network is accepted.
		return networkSet.getNetworkCount() == 1;
	}
}
