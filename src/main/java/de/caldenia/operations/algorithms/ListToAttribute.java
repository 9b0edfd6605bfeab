/*
 * Splits a TextList, IntegerList or DecimalList attribute into one attribute per list position,
 * named prefix plus index. The new attributes are created in the source's own manager with the
 * list's base type. The source is set with setSrcAttrInterface and is dropped after a completed
 * run.
 */
package de.caldenia.operations.algorithms;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeValueManager;

import java.util.List;

/**
 * Algorithm for splitting a list Attribute into one attribute per list
 * position.
 *
 * @param GraphItem extends Object
 */
public class ListToAttribute<GraphItem> {

	private String namePrefix;
	private Attribute<GraphItem> m_sourceAttrInterface;

	public final void setSrcAttrInterface(
			Attribute<GraphItem> srcAttributeInterface) {
		m_sourceAttrInterface = srcAttributeInterface;
	}

	public void setNamePrefix(String targetName) {
		namePrefix = targetName;
	}

	protected final void clear() {
		m_sourceAttrInterface = null;
	}

	@SuppressWarnings("unchecked")
	public void runOperation() {
		// For any other type the method returns without creating anything, and the source stays
		// set.
		AttributeStructure.AttributeType type = m_sourceAttrInterface.getType();
		if (type != AttributeStructure.AttributeType.TextList
				&& type != AttributeStructure.AttributeType.IntegerList
				&& type != AttributeStructure.AttributeType.DecimalList) {
			return;
		}
		// The longest list sets the attribute count. For example, lists [a, b] and [c, d, e]
		// produce prefix0, prefix1 and prefix2. A null list counts as length 0.
		int maxSize = 0;
		for (GraphItem item : m_sourceAttrInterface.getItemsIterator()) {
			List<?> list = m_sourceAttrInterface.getList(item);
			maxSize = Math.max(maxSize, (list == null) ? 0 : list.size());
		}
		if (maxSize == 0) {
			return;
		}
		AttributeValueManager manager = m_sourceAttrInterface.getManager();
		manager.fireAttributeStructurePreEvent();
		try {
			for (int i = 0; i < maxSize; i++)
				manager.createAttribute(namePrefix + i, type.getBaseType());
			for (GraphItem tmpGraphItem : m_sourceAttrInterface.getItemsIterator()) {
				List<Object> list = m_sourceAttrInterface
						.getList(tmpGraphItem);
				if (list == null) {
					continue;
				}
				int i = 0;
				// Element i goes into prefix+i. Items with shorter lists leave the higher
				// attributes unset.
				for (Object item : list)
					((Attribute<GraphItem>) manager
							.getAttribute(namePrefix + i++)).set(tmpGraphItem, item);

			}
		} finally {
			// Runs even on failure, so the structure post-event always follows the pre-event and
			// the source must be set again before the next run.
			manager.fireAttributeStructurePostEvent();
			clear();
		}
	}

}
