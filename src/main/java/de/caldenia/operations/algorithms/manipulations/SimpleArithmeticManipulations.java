package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

/**
 * Operations that only manipulate the attribute value on a per item basis.
 * 
 * @param <GraphItem>
 *            Type of the graph item (node, edge) that the attribute is
 *            assigned to.
 */
abstract class SimpleArithmeticManipulations<GraphItem> extends SingleInputOperationAlgorithm<GraphItem> {
	

	@Override
	protected final void runOperation(Attribute<GraphItem> source, DummyAttribute<GraphItem, Object> target) {
		for (Object item : source.getItemsIterator()) {
			// Items holding the default are skipped; their result comes from the manipulated
			// default set below.
			if (!source.isDefault((GraphItem) item)) {
				target.setDouble((GraphItem) item, getManipulatedAttrValue(source.getDouble((GraphItem) item)));
			}
		}

		// A null default is left unmanipulated, so m_defaultValue is not set in that case.
		if (source.getDefaultValue() != null) {
			m_defaultValue = getManipulatedDefaultValue(Helper4Attributes.convertToDouble(source.getDefaultValue()));
		}
	}

	protected abstract Object getManipulatedDefaultValue(double attrValue);

	protected abstract double getManipulatedAttrValue(double attrValue);
}
