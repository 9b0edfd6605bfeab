package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

/**
 * This class provides operations that manipulate attributes by inverting the
 * values around their 'middle difference', i.e., an additive scaling. The
 * middle is computed by the sum of the minimum (used as the zero-point) and the
 * maximum.
 */
public final class ReverseOperation<GraphItem> extends SingleInputOperationAlgorithm<GraphItem> {

	@Override
  protected void runOperation(Attribute<GraphItem> in, DummyAttribute<GraphItem, Object> out){
		double my_min = Double.MAX_VALUE;
		double my_max = -Double.MAX_VALUE;
		// Default-valued items are part of the range too.
		for (GraphItem item: in.getItemsIterator()) {
			double value = in.getDouble(item);
			my_max = Math.max(my_max, value);
			my_min = Math.min(my_min, value);
		}
		// Mapping v to min + max - v swaps the ends of the range. With a range of 2 to 6, 5
		// becomes 3 and 2 becomes 6.
		double diff = my_min + my_max;
		for (GraphItem item: in.getItemsIterator()) {
			// Items holding the default are skipped, so they take the mirrored default below.
			if (!in.isDefault(item)) {
				out.setDouble(item, diff - in.getDouble(item));
			}
		}
		if (in.getDefaultValue() != null) {
			m_defaultValue = diff - Helper4Attributes.convertToDouble(in.getDefaultValue());
		}
	}

	@Override
	public AttributeType getTargetAttributeType() {
		// The output keeps the input type. For integer inputs, min + max - v is again a whole
		// number.
		return m_inputAttributeType;
	}

}
