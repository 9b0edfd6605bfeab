/*
 * Exports one dyad attribute of a network to the inherited sourceFile through the inherited
 * ioHandler. It uses the chosen attribute name, the inherited join attribute and mode, and an NA
 * flag for unset values. acceptNetworkSet limits the card to network sets with exactly one
 * network.
 */
package de.caldenia.attributes.gui.io;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class DyadAttributeExportPanel extends AbstractDyadAttributeImportExportPanel {

	private static final String R_COMPAT="R compatibility";
	private static final String USE_NA = "use NA for unset values";
	private static final String FILE_NOT_FOUND_MESSAGE = "selected file not found";
	
	private static final String FILE_NOT_FOUND_TITLE = "file not found";

	private static final String ATTRIBUTE_LABEL = "attribute";
	private static final Logger logger = Logger.getLogger(DyadAttributeExportPanel.class);
	
	private BooleanOptionItem expUseNA;
	private AttributeStructureComboBox<DyadAttribute> expAttrBox;
	
	public DyadAttributeExportPanel(Mediator mediator) {
		super("export", mediator);
	}

	@Override
	protected void initializePanel() {
		
		expAttrBox = new AttributeStructureComboBox<DyadAttribute>(AttributeStructure.AttributeScope.DYAD, false, AttributeStructure.AttributeCategory.All);
		addOptionItem(expAttrBox, ATTRIBUTE_LABEL);
		
		// The NA checkbox appears under the "R compatibility" label.
		expUseNA = new BooleanOptionItem(USE_NA);
		addOptionItem(expUseNA, R_COMPAT);
	}

	@Override
	public void runAlgorithm(Network network) {
		// A result of 1 from setOption cancels the export before the file is opened.
		if(ioHandler.setOption(false) == 1){
			return;
		}
		
		// Opened without append, so an existing file is replaced.
		try(FileOutputStream stream = new FileOutputStream(sourceFile)) {
			// Arguments are the network, the exported attribute name, the join attribute name, the
			// mode value and whether unset values are written as NA.
			ioHandler.write(stream, network, expAttrBox.getValue().getName(), join.getValue().getName(), mode.getValue(), expUseNA.getValue());
		} catch (FileNotFoundException e) {
			// Dialogs have no parent window, and stack traces go to standard error rather than the
			// logger.
			JOptionPane.showMessageDialog(null, FILE_NOT_FOUND_MESSAGE, FILE_NOT_FOUND_TITLE, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} catch (IOException e){
			JOptionPane.showMessageDialog(null, "could not write to selected file", "file not writeable", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	
	@Override
	public boolean acceptNetworkSet(NetworkSet n) {
		// Offered only when the set holds exactly one network, so each run writes a single
		// network's data.
		return n.getNetworkCount()==1;
	}
}
