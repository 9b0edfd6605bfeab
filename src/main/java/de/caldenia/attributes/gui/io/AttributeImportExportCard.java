/*
 * Runs attribute file import, export and table export for the active network set, plus
 * adjacency-matrix import into edge attributes when the card has EDGE scope. Picking a file or
 * pressing an operation's button sets currentOperation and calls doApply. For table export,
 * doRunAlgorithm calls setParameters once and then runAlgorithm(null) for the whole set. The other
 * operations loop over the networks and call setParameters before each runAlgorithm, because
 * runAlgorithm clears the shared file field when it finishes. The exported flag makes a
 * multi-network export write into one file.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.gui.AttributeManagerCard;
import de.caldenia.attributes.gui.AttributeManagerViewMode;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmCard;
import de.caldenia.gui.tabs.AbstractAlgorithmTask;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.NetworkSetAlgorithmTask;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.FileOptionItem;
import de.caldenia.gui.tabs.option.InputFileOptionItem;
import de.caldenia.gui.tabs.option.OptionItemWithButton;
import de.caldenia.gui.tabs.option.OutputFileOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.io.AttributeIOHandler;
import de.caldenia.io.AttributeTableExportHandler;
import de.caldenia.io.EdgeAttributeMatrixIOHandler;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * GraphItem is the element type of the scope's attribute manager, which runAlgorithm gets from
 * AttributeFactory through an unchecked cast.
 */
public class AttributeImportExportCard<GraphItem> extends AbstractAlgorithmCard {
	private static Logger logger = Logger.getLogger(AttributeImportExportCard.class);
	
	/**
	 * Key handed to the two input file items, while the output items get the save key below.
	 */
	public static final String ATTRIBUTE_OPEN_DIRECTORY="attribute.openDirectory";
	public static final String ATTRIBUTE_SAVE_DIRECTORY="attribute.saveDirectory";
	private final AttributeIOHandler<GraphItem> ioHandler;
	private final AttributeTableExportHandler<GraphItem> tableExportHandler;
	private final EdgeAttributeMatrixIOHandler edgeMatrixHandler;
	/**
	 * Set by setParameters from the file item of currentOperation and set back to null at the end
	 * of runAlgorithm.
	 */
	private File file;
	/** Set once a network of the current EXPORT run is written; the later networks append to the file. */
	private boolean exported;
	/**
	 * One file item per operation; allOptionsHaveValues checks only the item of the current
	 * operation.
	 */
	private final Map<ImportExportOperation, FileOptionItem> fileOptionItems;
	/**
	 * Decides what the next doApply run does; it starts as IMPORT and changes only through the
	 * file callbacks and the buttons.
	 */
	private ImportExportOperation currentOperation;
	/**
	 * Both combo boxes are created in initializePanel, so the EXPORT_AS_TABLE branch of
	 * setParameters needs the panel to be built first.
	 */
	private AttributeStructureComboBox<AttributeInterface<GraphItem>> sort;
	private AttributeStructureComboBox<AttributeInterface<GraphItem>> attribute;
	private final AttributeStructure.AttributeScope scope;
	/**
	 * Created only for EDGE scope in initializePanel and null otherwise; setParameters reads both
	 * of these for IMPORT_EDGE_MATRIX.
	 */
	private BooleanOptionItem createMissingEdges;
	private AttributeNameOptionItem edgeAttributeName;
	
	private enum ImportExportOperation{
		IMPORT, EXPORT, EXPORT_AS_TABLE, IMPORT_EDGE_MATRIX;
	}
	
	public AttributeImportExportCard(AttributeStructure.AttributeScope scope, Mediator mediator){
		super(AttributeManagerCard.getCardName(scope, AttributeManagerViewMode.ATTRIBUTE_IMPORT_EXPORT), mediator);
		this.scope = scope;
		ioHandler = new AttributeIOHandler<GraphItem>();
		tableExportHandler = new AttributeTableExportHandler<GraphItem>();
		edgeMatrixHandler = new EdgeAttributeMatrixIOHandler();
		fileOptionItems = new HashMap<ImportExportOperation, FileOptionItem>();
		// Each override records its operation and starts the run as soon as a file is chosen, so
		// no separate apply step is needed.
		fileOptionItems.put(ImportExportOperation.IMPORT, new InputFileOptionItem(".csv or .txt files", new String[]{".csv",".txt"}, ATTRIBUTE_OPEN_DIRECTORY){
			@Override
			protected void afterFileSelectedAction() {
				currentOperation = ImportExportOperation.IMPORT;
				doApply();
			}
		});
		fileOptionItems.put(ImportExportOperation.EXPORT, new OutputFileOptionItem("csv file", ".csv", ATTRIBUTE_SAVE_DIRECTORY){
			@Override
			protected void afterFileSelectedAction() {
				currentOperation = ImportExportOperation.EXPORT;
				doApply();
			}
		});
		fileOptionItems.put(ImportExportOperation.EXPORT_AS_TABLE, new OutputFileOptionItem("csv file", ".csv", ATTRIBUTE_SAVE_DIRECTORY){
			@Override
			protected void afterFileSelectedAction() {
				currentOperation = ImportExportOperation.EXPORT_AS_TABLE;
				doApply();
			}
		});
		
		fileOptionItems.put(ImportExportOperation.IMPORT_EDGE_MATRIX, new InputFileOptionItem(".csv or .txt files", new String[]{".csv",".txt"}, ATTRIBUTE_OPEN_DIRECTORY){
			@Override
			protected void afterFileSelectedAction() {
				currentOperation = ImportExportOperation.IMPORT_EDGE_MATRIX;
				doApply();
			}
		});
		currentOperation = ImportExportOperation.IMPORT;
	}
	
	@Override
	protected void initializePanel() {
		addHeading("import");
		addOptionItem(new OptionItemWithButton(fileOptionItems.get(ImportExportOperation.IMPORT), new ImportExportAction("import", ImportExportOperation.IMPORT)), "file");
		
		addHeading("export");
		addOptionItem(new OptionItemWithButton(fileOptionItems.get(ImportExportOperation.EXPORT), new ImportExportAction("export", ImportExportOperation.EXPORT)), "file");
		
		addHeading("export as table");
		// Like the plain export, this button is labelled "export"; its action carries
		// EXPORT_AS_TABLE.
		addOptionItem(new OptionItemWithButton(fileOptionItems.get(ImportExportOperation.EXPORT_AS_TABLE), new ImportExportAction("export", ImportExportOperation.EXPORT_AS_TABLE)), "file");
		sort = new AttributeStructureComboBox<AttributeInterface<GraphItem>>(scope, false, AttributeStructure.AttributeCategory.All);
		addOptionItem(sort, "sort by");
		
		attribute = new AttributeStructureComboBox<AttributeInterface<GraphItem>>(scope, false, AttributeStructure.AttributeCategory.All);
		addOptionItem(attribute, "attribute to export");
		
		if(scope == AttributeStructure.AttributeScope.EDGE){
			addHeading("import adjacency matrix");
			addOptionItem(new OptionItemWithButton(fileOptionItems.get(ImportExportOperation.IMPORT_EDGE_MATRIX), new ImportExportAction("import", ImportExportOperation.IMPORT_EDGE_MATRIX)), "file");
			edgeAttributeName = new AttributeNameOptionItem(AttributeStructure.AttributeScope.EDGE);
			addOptionItem(edgeAttributeName, "attribute");
			createMissingEdges= new BooleanOptionItem();
			// Missing links are created by default unless the user clears the box.
			createMissingEdges.setValue(true);
			addOptionItem(createMissingEdges, "create missing links");
		}
		
	}

	/**
	 * EXPORT needs no handler setup here, because runAlgorithm opens the file field directly;
	 * EXPORT_AS_TABLE also uses that field when it writes.
	 */
	protected void setParameters() {
		file = fileOptionItems.get(currentOperation).getValue();
		
		switch (currentOperation) {
		case IMPORT:
			ioHandler.getInputOptions().setFile(file);
			break;
			
		case EXPORT_AS_TABLE:
			// The sort box gives the join attribute name and the attribute box gives the table
			// column; setForNodes is true only for NODE scope.
			tableExportHandler.setJoinByAttribute(sort.getValue().getName());
			tableExportHandler.setTableAttribute(attribute.getValue().getName());
			tableExportHandler.setForNodes(scope == AttributeStructure.AttributeScope.NODE);
			break;
			
		case IMPORT_EDGE_MATRIX:
			edgeMatrixHandler.getInputOptions().setFile(file);
			edgeMatrixHandler.setCreateMissingEdges(createMissingEdges.getValue());
			edgeMatrixHandler.setAttributeName(edgeAttributeName.getValue());
			break;

		default:
			break;
		}
		
		
	}
	
	public void runAlgorithm(Network network) {
		switch (currentOperation) {
		case IMPORT:
			@SuppressWarnings("unchecked")
			AttributeManager<GraphItem> attributeManager = (AttributeManager<GraphItem>) AttributeFactory.getAttributeManager(network,scope);
			// A result of 1 from setOption ends this network's run without touching the file.
			if(ioHandler.setOption(true, attributeManager) == 1){
				return;
			}
			// Try-with-resources closes the stream; any exception is only logged, so
			// doRunAlgorithm still counts the network as successful.
			try(FileInputStream stream = new FileInputStream(file)) {
				ioHandler.read(stream, attributeManager);
			} catch (Exception e) {
				logger.error("import failed", e);
			}
			break;
			
		case EXPORT:
			@SuppressWarnings("unchecked")
			AttributeManager<GraphItem> manager = (AttributeManager<GraphItem>) AttributeFactory.getAttributeManager(network,scope);
			if(ioHandler.setOption(false, manager) == 1){
				return;
			}
			// The append flag is exported: with three networks, the first opens with false and
			// truncates the file, and the second and third append.
			try(FileOutputStream stream = new FileOutputStream(file, exported)) {
				
				ioHandler.write(stream,manager);
				// Set only after a successful write, so if the first network fails, the next one
				// still truncates.
				exported = true;
			} catch (Exception e) {
				logger.error("export failed", e);
			}
			break;
			
		case EXPORT_AS_TABLE:
			if(tableExportHandler.setOption(false) == 1){
				return;
			}
			try(FileOutputStream stream = new FileOutputStream(file)) {
				// Writes every network of the active set at once; the network argument is not used
				// and is null in this case.
				tableExportHandler.write(stream, getActiveNetworkSet().getNetworks());
			} catch (Exception e) {
				logger.error("export failed", e);
			}
			break;
			
		case IMPORT_EDGE_MATRIX:
			if(edgeMatrixHandler.setOption(true) == 1){
				return;
			}
			try(FileInputStream stream = new FileInputStream(file)) {
				// This reads into the network argument.
				edgeMatrixHandler.read(stream, network);
			} catch (FileNotFoundException e) {
				logger.error(e.getMessage(), e);
				// A missing file is reported in a dialog with its absolute path, apart from the
				// log entry.
				JOptionPane.showMessageDialog(mediator.getWindow(),
						"<html>could not open file<br>"+file.getAbsolutePath()+"</html>",
						"file not found",
						JOptionPane.ERROR_MESSAGE);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				JOptionPane.showMessageDialog(mediator.getWindow(),
						"<html>could not read file<br>"+file.getAbsolutePath()+"<br>reason: " + e.getMessage()+"</html>",
						"file not found",
						JOptionPane.ERROR_MESSAGE);
			} catch (OutOfMemoryError oome) {
				CaldeniaWindow.outOfMemory(oome);
			}
			break;
		}
		// Forces a fresh setParameters before the next call.
		file = null;
	}

	@Override
	public boolean canWorkOnCopy() {
		return false;
	}
	
	@Override
	protected Iterable<AbstractAlgorithmTask> createTasks() {
		// A single task wraps the whole active set and this card.
		return Collections.singletonList((AbstractAlgorithmTask)new NetworkSetAlgorithmTask(getActiveNetworkSet(), this, mediator));
	}
	
	@Override
	protected boolean doRunAlgorithm() {
		boolean ok = true;
		NetworkSet collection = getActiveNetworkSet();
		
		// the table export covers the whole network set in a single run
		if(currentOperation == ImportExportOperation.EXPORT_AS_TABLE){
			// A collection is validated before its networks are read for the table.
			if(collection.isCollection()){
				((NetworkCollection) collection).validate(true);
			}
			setParameters();
			try {
				for(Network n : getActiveNetworkSet().getNetworks()){
					// Every network gets a pre event before the write, and the finally block sends
					// the matching post events even if the export throws.
					n.fireNetworkModificationPreEvent(getCardName());
				}
				runAlgorithm(null);
			} catch (Exception e) {
				logger.error("algorithm " + cardName + " failed on collection " + collection.getName(), e);
				ok = false;
			} catch (OutOfMemoryError oome) {
				CaldeniaWindow.outOfMemory(oome);
			} finally {
				for (Network n : getActiveNetworkSet().getNetworks()) {
					n.fireNetworkModificationPostEvent(getCardName());
				}
			}
		}else{
			// Reset so the first EXPORT write of this run replaces the file instead of appending
			// to an older one.
			exported = false;
			for (Network n : collection.getNetworks()) {
				// Called for each network because runAlgorithm clears the file after every call.
				setParameters();
				try {
					n.fireNetworkModificationPreEvent(getCardName());
					boolean run = true;
					// Networks without a selection are skipped only when both flags hold, but they
					// still get their pre and post events.
					if (respectSelectionLegacy() && isRespectSelection()) {
						run = n.hasSelection();
					}
					if (run) {
						runAlgorithm(n);
					}
				} catch (Exception e) {
					logger.error("algorithm " + cardName + " failed on network " + mediator.getBundle(n).getNetworkName(), e);
					ok = false;
				} catch (OutOfMemoryError oome) {
					CaldeniaWindow.outOfMemory(oome);
				} finally {
					n.fireNetworkModificationPostEvent(getCardName());
				}

			}
			// The status line is set only when a window exists, and only in this per-network
			// branch.
			if (!ok && mediator.getWindow() != null) {
				mediator.getWindow().setStatus("one or more operations failed, see log window for details");
			}
		}
		return ok;
		
	}
	@Override
	public boolean acceptNetworkSet(NetworkSet n) {
		return true;
	}
	@Override
	public boolean showApplyButton() {
		// Runs start from a file choice or an operation button instead of a shared apply button.
		return false;
	}
	
	@Override
	protected boolean allOptionsHaveValues(boolean warn) {
		return fileOptionItems.get(currentOperation).hasValue(warn);
	}
	/**
	 * Button action that records its fixed operation before starting the run, matching the file
	 * item callbacks.
	 */
	private class ImportExportAction extends AbstractAction {

		private final ImportExportOperation operation;
		
		public ImportExportAction(String title, ImportExportOperation operation) {
			super(title);
			this.operation = operation;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			currentOperation = operation;
			doApply();
		}
		
	}
}
