package de.caldenia.attributes;

import java.util.List;

import org.calderio.graphml.h.ItemCursor;

public interface AttributeManager<GraphItem> extends AttributeValueManager<GraphItem, AttributeInterface<GraphItem>>{
	
	/**
	 * toString lowercases the constant names, so the labels read "standard" and "percentage".
	 */
	public enum LabelFormatting {
		STANDARD, PERCENTAGE;
		public String toString() {
			return super.toString().toLowerCase();
		}
	}
	
	/**
	 * The user-visible name attribute. The internal id attribute uses its own name, and
	 * AttributeNameComparator sorts "id" first.
	 */
	public static final String NAME_ATTRIBUTE = "id";

	public List<GraphItem> getAllItems();

	@Deprecated
	public ItemCursor getCursor();

	public List<GraphItem> getSelectedItems();

	public int getNumberOfSelectedItems();

	public AttributeInterface<GraphItem> getLabelAttribute();

	/**
	 * applies the attribute identified by the given name
	 * 
	 * @see #setLabelAttribute(AttributeInterface)
	 * @param name
	 *            the name of the attribute to apply as label attribute, may be
	 *            <code>null</code> to remove the label
	 */
	void setLabelAttribute(String name);

	/**
	 * Signals this manager to use given attribute to provide label information
	 * for the managed items. labels will be generated from the items'
	 * attributes value obtained through {@link AttributeInterface#getString(Object)}
	 * */
	public void setLabelAttribute(AttributeInterface<GraphItem> attr);

	public LabelFormatting getLabelRepresentation();

	/**
	 * Sets the label representation to the format represented by format
	 */
	public void setLabelRepresentation(LabelFormatting format);

	public void addLabelAttributeChangeListener(LabelAttributeChangeListener listener);

	public void removeLabelAttributeChangeListener(LabelAttributeChangeListener listener);

	public void fireLabelAttributeChangeEvent(LabelAttributeChangeEvent<GraphItem> evt);

	/**
	 * The id attribute whose values are unique per item.
	 */
	public IDAttribute<GraphItem> getIDAttribute();
	
}
