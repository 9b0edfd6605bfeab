/*
 * Writes the attributes of one scope of a single network to a csv file. setParameters reads the
 * chosen file, the warning check flags an existing file, and runAlgorithm gets the scope's
 * attribute manager, configures the handler and writes. Failures are logged, not rethrown. Only
 * sets with exactly one network are accepted, and the card works on the network itself rather than
 * a copy.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.OutputFileOptionItem;
import de.caldenia.io.AttributeIOHandler;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

public class AttributeExportPanel<GraphItem> extends
		AbstractAlgorithmTaskCard {
	private static Logger logger = Logger.getLogger(AttributeExportPanel.class);
	public static final String ATTRIBUTE_SAVE_DIRECTORY = "attribute.saveDirectory";

	private final AttributeIOHandler<GraphItem> ioHandler;
	private final AttributeScope scope;
	private File targetFile;
	private OutputFileOptionItem file;

	public AttributeExportPanel(AttributeScope scope, Mediator mediator) {
		super("export", mediator);
		this.scope = scope;
		ioHandler = new AttributeIOHandler<GraphItem>();
	}

	@Override
	protected void initializePanel() {
		file = new OutputFileOptionItem("csv file", ".csv",
				ATTRIBUTE_SAVE_DIRECTORY);
		addOptionItem(file, "file");
	}

	@Override
	protected void setParameters(Network network) {
		targetFile = file.getValue();
	}

	@Override
	protected void collectParameterWarnings(AlgorithmParameterWarnings warnings) {
		super.collectParameterWarnings(warnings);
		// An existing file only produces a warning; the run still overwrites it, because
		// FileOutputStream truncates.
		if (file.getValue().exists()) {
			warnings.addWarning("output file exists", null, null,
					"will be overwritten");
		}
	}

	@Override
	public void runAlgorithm(Network network) {
		@SuppressWarnings("unchecked")
		AttributeManager<GraphItem> manager = (AttributeManager<GraphItem>) AttributeFactory
				.getAttributeManager(network, scope);
		// A result of 1 from setOption ends the export without opening or writing the file.
		if (ioHandler.setOption(false, manager) == 1)
			return;
		// The stream is closed even if write throws, and any exception is logged, so the caller
		// sees no failure.
		try (final FileOutputStream out = new FileOutputStream(targetFile)) {
			ioHandler.write(out, manager);
		} catch (Exception e) {
			logger.error("export failed", e);
		}
		// Cleared after each run so the next run writes only to the file that setParameters sets
		// again.
		targetFile = null;
	}

	@Override
	public boolean acceptNetworkSet(NetworkSet networkSet) {
		return networkSet.getNetworkCount() == 1;
	}

	@Override
	public boolean canWorkOnCopy() {
		// Returning false makes the export read the network itself.
		return false;
	}
}
