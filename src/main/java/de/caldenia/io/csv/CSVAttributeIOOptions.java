package de.caldenia.io.csv;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.io.AttributeIOHandler;

/**
 * a menu for specifying IO options for attribute csv files.
 * 
 * @param <GraphItem>
 */
public class CSVAttributeIOOptions<GraphItem> extends
		CSVAbstractIOOptions<CSVAttributeEditor<GraphItem>> {

	private final CSVAttributeEditor<GraphItem> editor;

	/**
	 * @param handler
	 * @param isForInput
	 *            if true, the options menu will be created for csv attribute
	 *            input, else for csv attribute output.
	 * 
	 */
	public CSVAttributeIOOptions(AttributeIOHandler<GraphItem> handler,
			boolean isForInput) {
		// The editor is created inside the super call, so the handler goes straight to it.
		super(isForInput, "attrLoad&Save", new CSVAttributeEditor<GraphItem>(
				isForInput, handler));
		// Caches getEditor() so the getters below delegate without casts.
		this.editor = getEditor();
	}

	/**
	 * getter for the types of the attributes
	 * 
	 * @return an array that assigns a type to every column; ignored columns
	 *         are null.
	 */
	public AttributeStructure.AttributeType[] getAttributeTypes() {
		return this.editor.getAttributeTypes();
	}

	/**
	 * getter for the attribute used for joining attribute data with nodes.
	 * 
	 * @return the name of the joining attribute.
	 */
	public String getJoinAttrName() {
		return this.editor.getJoinAttrName();
	}

	/**
	 * getter for the column names used in the csv file
	 * 
	 * @return the name of the columns.
	 */
	public String[] getColumnNames() {
		return this.editor.getColumnNames();
	}

	/**
	 * getter for the index of the column that is used to join network and file
	 * attribute (i.e. nodenames)
	 * 
	 * @return the index of the joining column, or -1 if none is selected.
	 */
	public int getJoinColumnIndex() {
		// For output the file attribute box is not laid out, yet tableUpdated still fills it.
		return this.editor.getJoinColumnIndex();
	}

	/**
	 * @return true if the first line of the file contains heads for the data.
	 */
	public boolean isHeaderEnabled() {
		return this.editor.isHeaderEnabled();
	}

	/**
	 * @param am
	 *            the attribute manager that will be used for input or output of
	 *            csv attribute files.
	 */
	public void setAttributeManager(AttributeManager<GraphItem> am) {
		// A null manager is ignored and the earlier choices are kept.
		this.editor.setAttributeManager(am);
	}

	/**
	 * not needed here.
	 */
	@Override
	public void setNetwork(Network network) {
		// do nothing
	}

}
