/*
 * Imports attribute values for the card's scope from a chosen .csv or .txt file into each
 * network's attribute manager. setParameters copies the picked file into both sourceFile and the
 * handler's input options. runAlgorithm then gets the scope's manager, lets setOption cancel the
 * read, reads the file and clears sourceFile, so every run needs setParameters first.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.InputFileOptionItem;
import de.caldenia.io.AttributeIOHandler;

import java.io.File;
import java.io.FileInputStream;

import org.apache.log4j.Logger;

public class AttributeImportPanel<GraphItem> extends AbstractAlgorithmTaskCard {
	private static Logger logger = Logger.getLogger(AttributeImportPanel.class);
	
	public static final String ATTRIBUTE_OPEN_DIRECTORY="attribute.openDirectory";
	private final AttributeIOHandler<GraphItem> ioHandler;
	private File sourceFile;
	private final AttributeStructure.AttributeScope scope;
	private InputFileOptionItem file;
	
	public AttributeImportPanel(AttributeStructure.AttributeScope scope, Mediator mediator){
		super("import", mediator);
		this.scope = scope;
		ioHandler = new AttributeIOHandler<GraphItem>();
	}
	
	@Override
	protected void initializePanel() {
		file = new InputFileOptionItem(".csv or .txt files", new String[]{".csv",".txt"}, ATTRIBUTE_OPEN_DIRECTORY);
		addOptionItem(file, "file");
	}

	@Override
	protected void setParameters(Network network) {
		sourceFile = file.getValue();
		ioHandler.getInputOptions().setFile(sourceFile);
	}
	
	@Override
	public void runAlgorithm(Network network) {
		@SuppressWarnings("unchecked")
		AttributeManager<GraphItem> attributeManager = (AttributeManager<GraphItem>) AttributeFactory.getAttributeManager(network,scope);
		// A result of 1 from setOption cancels the import for this network before the file is
		// opened.
		if(ioHandler.setOption(true, attributeManager) == 1){
			return;
		}
		try(FileInputStream stream = new FileInputStream(sourceFile)) {
			ioHandler.read(stream, attributeManager);
		} catch (Exception e) {
			// Errors are only logged, so the caller does not see a failed import.
			logger.error("import failed", e);
		}
		sourceFile = null;
	}

	@Override
	public boolean canWorkOnCopy() {
		return false;
	}
}
