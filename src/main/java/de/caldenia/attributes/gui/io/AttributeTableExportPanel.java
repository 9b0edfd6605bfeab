/*
 * Writes one chosen attribute of every network in the active set into a single CSV table, joined
 * by the attribute picked under "sort by". setParameters passes the two attribute names and the
 * node or edge choice to the export handler, which the superclass holds as algorithm. runAlgorithm
 * then writes the whole set in one call.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractNetworkSetTaskCard;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.option.OutputFileOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.io.AttributeTableExportHandler;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

public class AttributeTableExportPanel<GraphItem> extends AbstractNetworkSetTaskCard<AttributeTableExportHandler<GraphItem>> {
	private static Logger logger = Logger.getLogger(AttributeTableExportPanel.class);
	private OutputFileOptionItem file;
	private AttributeStructureComboBox<AttributeInterface<GraphItem>> sort;
	private final AttributeStructure.AttributeScope scope;
	private AttributeStructureComboBox<AttributeInterface<GraphItem>> attribute;
	
	public AttributeTableExportPanel(AttributeStructure.AttributeScope scope, Mediator mediator){
		super("export as table", mediator, new AttributeTableExportHandler<GraphItem>());
		this.scope = scope;
	}
	
	@Override
	protected void initializePanel() {
		file = new OutputFileOptionItem("csv file", ".csv");
		addOptionItem(file, "file");
		sort = new AttributeStructureComboBox<AttributeInterface<GraphItem>>(scope, false, AttributeStructure.AttributeCategory.All);
		addOptionItem(sort, "sort by");
		
		attribute = new AttributeStructureComboBox<AttributeInterface<GraphItem>>(scope, false, AttributeStructure.AttributeCategory.All);
		addOptionItem(attribute, "attribute to export");
	}
	
	@Override
	protected void collectParameterWarnings(AlgorithmParameterWarnings w) {
		super.collectParameterWarnings(w);
		File f = file.getValue();
		if(f.exists()){
			w.addWarning("output file exists", null, null, "will be overwritten");
		}
	}

	@Override
	protected void setParameters() {
		algorithm.setJoinByAttribute(sort.getValue().getName());
		algorithm.setTableAttribute(attribute.getValue().getName());
		// True only for NODE scope, so any other scope is exported as non-node items.
		algorithm.setForNodes(scope == AttributeStructure.AttributeScope.NODE);
	}
	
	public void doExportAsTable(NetworkSet networkCollection) {
		// A result of 1 from setOption cancels the export before the file is opened.
		if(algorithm.setOption(false) == 1){
			return;
		}
		File file = this.file.getValue();
		// Opened without append, so an existing file is replaced, as the warning says.
		try(FileOutputStream stream = new FileOutputStream(file)) {
			algorithm.write(stream, networkCollection.getNetworks());
		} catch (Exception e) {
			// Write failures are only logged, and the caller gets no signal.
			logger.error("export failed", e);
		}
		
		
	}

	@Override
	public void runAlgorithm() {
		doExportAsTable(getActiveNetworkSet());
	}
}
