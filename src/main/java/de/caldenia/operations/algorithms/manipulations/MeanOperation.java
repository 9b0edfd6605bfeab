package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;

/**
 * Calculates the mean of Attributes.
 */
public class MeanOperation<GraphItem> extends CombineAttributes<GraphItem>{

	@Override
	protected Double getCombinedAttributeValue(Double a, Double b) {
		return a + b / size;
	}

	@Override
	protected Integer getCombinedAttributeValue(Integer a, Integer b) {
		return a + b / size;
	}

	@Override
	protected DummyAttribute<GraphItem, Object> initializeMap(
			DummyAttribute<GraphItem, Object> out,
			Iterable<GraphItem> items) {
		//the arithmetic mean can not always return an int.
		//e.g. 2,3 
		type = AttributeType.Decimal;
		// Runs after the type scan in CombineAttributes, so every input takes the Decimal branch.
		return out;
	}

}
