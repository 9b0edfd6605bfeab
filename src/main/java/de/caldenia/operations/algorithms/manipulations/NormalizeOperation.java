package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.operations.algorithms.SingleInputOperationAlgorithm;

/**
 * This class provides an operation that normalizes attribute values, i.e, the
 * number range is linearly transformed to be between 0 and 1. If all values
 * are equal, nothing is changed.
 */
public final class NormalizeOperation<GraphItem> extends SingleInputOperationAlgorithm<GraphItem> {

	@Override
  protected void runOperation(Attribute<GraphItem> in, DummyAttribute<GraphItem, Object> out){
		double my_min = Double.POSITIVE_INFINITY;
		double my_max = Double.NEGATIVE_INFINITY;
		// Default-valued items are part of the range too.
		for (GraphItem item: in.getItemsIterator()) {
			double value = in.getDouble(item);
			my_max = Math.max(my_max, value);
			my_min = Math.min(my_min, value);
		}
		// With a range of 2 to 6, the value 5 maps to (5 - 2) / 4 = 0.75.
		double diff = my_max - my_min;
		// Equal values, or a single item, would divide by zero. Nothing is written in that case.
		if (diff == 0) {
			return;
		}
		for (GraphItem item: in.getItemsIterator()) {
			// Items holding the default are skipped, so they take the normalized default below.
			if (!in.isDefault(item)) {
				out.setDouble(item, (in.getDouble(item) - my_min) / diff);
			}
		}
		if (in.getDefaultValue() != null) {
			m_defaultValue = (Helper4Attributes.convertToDouble(in.getDefaultValue()) - my_min) / diff;
		}
	}

	@Override
	public AttributeType getTargetAttributeType() {
		return AttributeType.Decimal;
	}

}
