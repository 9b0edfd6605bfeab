package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.AbstractAttributeNameOptionItem;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Import a dyad attribute from a csv-file. The format of the file is selectable, the name of the
 * imported dyad attribute can be specified.
 */
public class DyadAttributeImportPanel extends AbstractDyadAttributeImportExportPanel{

	private static final String FILE_NOT_FOUND_MESSAGE = "selected file not found";
	private static final String FILE_NOT_FOUND_TITLE = "file not found";
	@SuppressWarnings("hiding")
	private static final Logger logger = Logger.getLogger(DyadAttributeImportPanel.class);

	private AbstractAttributeNameOptionItem attributeName;

	/**
	 * Creates a new panel to choose (reasonable)options which determine how the
	 * file is read
	 * 
	 * @param mediator the mediator
	 */
	public DyadAttributeImportPanel(Mediator mediator) {
		super("import", mediator);
	}

	@Override
	protected void initializePanel() {
		attributeName = new AttributeNameOptionItem(AttributeStructure.AttributeScope.DYAD);
		addOptionItem(attributeName, "attribute name");
		// This default name is used unless the user enters another one.
		attributeName.setValue("dyad_attribute");
	}

	@Override
	public void runAlgorithm(Network network) {
		// A result of 1 from setOption skips the import entirely and leaves sourceFile as it is.
		if (ioHandler.setOption(true) != 1) {
			// Both I/O failures only show a dialog and print the trace. The file is cleared
			// afterwards in either case, so the next run needs a new selection.
			try {
				// The stream is closed by try-with-resources, also when read throws.
				try (FileInputStream in = new FileInputStream(sourceFile)) {
					ioHandler.read(in,
							network,
							attributeName.getValue(),
							((AttributeInterface) join.getValue().getAttribute(network)).getName(),
							mode.getValue());
				}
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
			sourceFile = null;
		}
	}
}
