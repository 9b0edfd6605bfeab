package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.operations.algorithms.MultipleInputOperationAlgorithm;

import java.util.List;

/**
 * 
 * Abstracts Operations which combine two or more Attributes and return one Attribute with the combined results.
 * The type of the resulting Attribute is either Integer or Double.
 */
public abstract class CombineAttributes<GraphItem> extends
MultipleInputOperationAlgorithm<GraphItem> {
	
	protected int size;

	/**
	 * Folds all inputs into one result per item. Each input's value is combined with the value
	 * gathered so far.
	 */
	@Override
	protected void runOperation(List<Attribute<GraphItem>> ins,
			DummyAttribute<GraphItem, Object> out) {
		
		
		// Reset on every run so an earlier Decimal result does not carry over.
		type = AttributeType.Integer;
		// With no inputs, nothing is written.
		if (ins.isEmpty()) {
			return;
		}
		size = ins.size();
		for (Attribute<GraphItem> in : ins) {
			// A single Decimal input is enough to switch every combination to doubles.
			if (in.getType() == AttributeType.Decimal) {
				type = AttributeType.Decimal;
			}
		}
		// Runs after the type scan, so a subclass may still change the type here. The items come
		// from the first input only.
		final DummyAttribute<GraphItem, Object> result = 
			initializeMap(out, ins.get(0).getItemsIterator());
		for (Attribute<GraphItem> in : ins) {
			Iterable<GraphItem> items = in.getItemsIterator();
			if (type == AttributeType.Integer) {
				//All input attributes give back ints
				//The manipulated attribute will therefore be an int too
				for (GraphItem item : items) {
					Object value = in.get(item);
					// Items with no value in this input keep their value so far.
					if (value == null) {
						continue;
					}
					result.setInt(item, getCombinedAttributeValue(result.getInt(item), (Integer) value));
				}
			} else {
				//this means at least one as no-integer value
				//as doubles and floats can be cast to doubles we need to convert
				//all integer to cast to double before combining attributes.
				for (GraphItem item : items) {
					Object values = in.get(item);
					if (values == null) {
						continue;
					}
					// Integer inputs are widened to double so they can be combined with Decimal
					// ones.
					Double value = (in.getType() == AttributeType.Integer) ? ((Integer) values).doubleValue() : (Double) values;
					result.setDouble(item, getCombinedAttributeValue(result.getDouble(item), value));
				}
			}
		}
	}
	
	protected abstract Double getCombinedAttributeValue(Double a, Double b);
	
	protected abstract Integer getCombinedAttributeValue(Integer a, Integer b);
	
	protected abstract DummyAttribute<GraphItem, Object> initializeMap( DummyAttribute<GraphItem, Object> out, Iterable<GraphItem> items);

}
