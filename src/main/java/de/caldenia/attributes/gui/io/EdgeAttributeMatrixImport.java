/*
 * Imports a csv matrix of edge values into a new edge attribute. setParameters copies the file,
 * the attribute name and the create-missing-links setting into the handler. runAlgorithm then
 * opens the file and lets the handler read it. Errors are logged and shown in a dialog attached to
 * the main window.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.InputFileOptionItem;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.io.EdgeAttributeMatrixIOHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * card to import a matrix of edge values and write them to a new edge attribute.
 */
public class EdgeAttributeMatrixImport extends AbstractAlgorithmTaskCard{
	
	private static Logger logger =Logger.getLogger(EdgeAttributeMatrixImport.class);
	private BooleanOptionItem createMissingEdges;

	private AttributeNameOptionItem edgeAttributeName;

	private InputFileOptionItem file;

	private File sourceFile;

	/**
	 * The handler keeps the settings pushed in by setParameters between calls, so setParameters
	 * must run before runAlgorithm.
	 */
	private final EdgeAttributeMatrixIOHandler handler = new EdgeAttributeMatrixIOHandler();

	/**
	 * Creates a new card to import an edge attribute matrix.
	 * 
	 * @param mediator the mediator
	 */
	public EdgeAttributeMatrixImport(Mediator mediator) {
		super("import adjacency matrix", mediator);
	}

	@Override
	protected void initializePanel() {
		file = new InputFileOptionItem("csv file", "csv");
		addOptionItem(file, "file");

		edgeAttributeName = new AttributeNameOptionItem(AttributeScope.EDGE);
		addOptionItem(edgeAttributeName, "attribute");

		createMissingEdges = new BooleanOptionItem();
		// Missing links are created by default.
		createMissingEdges.setValue(true);
		addOptionItem(createMissingEdges, "create missing links");

	}

	@Override
	protected void setParameters(Network network) {
		sourceFile = file.getValue();
		handler.getInputOptions().setFile(sourceFile);
		handler.setCreateMissingEdges(createMissingEdges.getValue());
		handler.setAttributeName(edgeAttributeName.getValue());
	}

	@Override
	public void runAlgorithm(Network network) {
		// The read goes ahead only when setOption(true) returns anything other than 1.
		if (handler.setOption(true) != 1) {
			try (FileInputStream in = new FileInputStream(sourceFile)) {
				// The values go into the network that the mediator reports as active.
				handler.read(in, mediator.getActiveNetwork());
			} catch (FileNotFoundException e) {
				logger.error(e.getMessage(), e);
				JOptionPane.showMessageDialog(mediator.getWindow(),
						"<html>could not open file<br>" + sourceFile.getAbsolutePath() + "</html>",
						"file not found", JOptionPane.ERROR_MESSAGE);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				JOptionPane.showMessageDialog(
						mediator.getWindow(),
						"<html>could not read file<br>"
								+ sourceFile.getAbsolutePath()
								+ "<br>reason: "
								+ e.getMessage()
								+ "</html>",
						"file not found",
						JOptionPane.ERROR_MESSAGE);
			} catch (OutOfMemoryError e) {
				// Out of memory is passed to the window handler instead of being rethrown.
				CaldeniaWindow.outOfMemory(e);
			}
		}
	}
}
