/*
 * Builds the options dialog for attribute import and export: a program preset, a cell delimiter
 * choice and a text frame choice, plus, for input only, a preview of the first lines of the file.
 * Each getOptionHandler call builds a new option handler, and the inherited delimiter getters,
 * reset and configuration methods read whichever handler was built last. For input, setFile has to
 * come before getOptionHandler so the preview reads the right file.
 */
package de.caldenia.io;

import de.caldenia.base.Network;
import de.caldenia.util.Lang;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.calderio.graphml.M.ChoiceOptionItem;
import org.calderio.graphml.M.EditorConstraints;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.editor.OptionItem;

public class AttributeIOOptions extends AbstractIOOptions {

	final private AttributeIOHandler<?> action;

	public AttributeIOOptions(AttributeIOHandler<?> handler, boolean forInput) {
		action = handler;
		isForInput = forInput;
		dialogID = "attrLoad&Save"; //$NON-NLS-1$

	}

	public String getDialogID() {
		if (isForInput)
			return "attrbsDialog.impexp.in"; //$NON-NLS-1$ 
		else
			return "attrbsDialog.impexp.out"; //$NON-NLS-1$ 
	}

	private void createOptionhandler() {
		oh = new OptionHandler(action.getFileFormatDescription() + " " + Lang.getString("io.adjacencyMatrix.format")); //$NON-NLS-1$ 
		oh.useSection(Lang.getString("io.adjacencyMatrix.format")); //$NON-NLS-1$ 
		OptionItem preSet = oh.addChoiceItem(Lang
				.getString("io.adjacencyMatrix.preset"), PRE_SET_FOR, DEFAULT_PROG); //$NON-NLS-1$
		// Choosing the "MS Excel" or "OpenOffice" preset forces ";" as the cell delimiter and a
		// double quote as the text frame. Choosing the user-defined preset leaves the current
		// values alone. The items are found by the same localized labels they are added under
		// below, so those labels must stay identical.
		preSet.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getNewValue().equals("MS Excel") || evt.getNewValue().equals("OpenOffice")) { //$NON-NLS-1$ //$NON-NLS-2$
					((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.cellDelimiter"))).setValue(";"); //$NON-NLS-1$
					((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.textframe"))).setValue("\""); //$NON-NLS-1$
				}
			}
		});
		ChoiceOptionItem cellDelimiter = oh.addChoiceItem(Lang
				.getString("io.adjacencyMatrix.cellDelimiter"), CELL_DELIMITERS, //$NON-NLS-1$
				DEFAULT_CELL_DELIMITER);
		ChoiceOptionItem textFrame = oh.addChoiceItem(Lang
				.getString("io.adjacencyMatrix.textframe"), TEXTFRAME, //$NON-NLS-1$
				DEFAULT_TEXTFRAME);

		// create the raw-preview
		if (isForInput) {
			oh
					.useSection(Lang.getString("io.adjacencyMatrix.fileView")); //$NON-NLS-1$
			// If reading the file throws an IOException, the preview shows a fixed message
			// instead, so the dialog still opens.
			try {
				oh.addTextArea(getFileAsString());
			} catch (IOException e) {
				oh.addTextArea("Open File failed."); //$NON-NLS-1$
			}
		}

		// enable the delimiter choices only for the user defined preset
		EditorConstraints editorBindings = new EditorConstraints(oh);
		// The two delimiter choices are editable only while the preset is the user-defined entry.
		// Under a program preset they stay at the values its listener set.
		EditorConstraints.Condition condition = editorBindings.valueEquals(preSet,
				Lang.getString("io.adjacencyMatrix.preset.userDefined")); //$NON-NLS-1$
		editorBindings.enableIf(condition, cellDelimiter);
		editorBindings.enableIf(condition, textFrame);
	}

	@Override
	public OptionHandler getOptionHandler() {
		// Rebuilding here drops the selections held by the previous handler, so saved settings
		// have to be applied again with retrieveConfiguration afterwards.
		createOptionhandler();
		return oh;
	}

	@Override
	public void setNetwork(Network network) {
		// do nothing
	}

}
