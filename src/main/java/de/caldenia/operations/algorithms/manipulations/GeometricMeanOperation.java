package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;

public class GeometricMeanOperation<GraphItem> extends CombineAttributes<GraphItem>{

	@Override
	protected Double getCombinedAttributeValue(Double a, Double b) {
		return a * Math.pow(b, 1.0 / size);
	}

	@Override
	protected Integer getCombinedAttributeValue(Integer a, Integer b) {
		return (int)((Math.log(a) + Math.log(b)) / size);
	}

	@Override
	protected DummyAttribute<GraphItem, Object> initializeMap(
			DummyAttribute<GraphItem, Object> out,
			Iterable<GraphItem> items) {
		//the geometric mean of integer values is not always an integer
		type = AttributeType.Decimal;
		// Runs after the type scan in CombineAttributes, so every input takes the Decimal branch.
		// Seeds every item with 1, the neutral value of the product of the n-th roots.
		for (GraphItem item : items) {
			out.setDouble(item, 1.0);
		}
		return out;
	}

}
