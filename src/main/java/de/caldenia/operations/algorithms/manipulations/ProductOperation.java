/*
 * Multiplies the values of all input attributes item by item. The type chosen by CombineAttributes
 * decides whether int or double arithmetic is used.
 */
package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.DummyAttribute;

public class ProductOperation<GraphItem> extends CombineAttributes<GraphItem> {

  @Override
  protected Double getCombinedAttributeValue(Double a, Double b) {
    return a * b;
  }

  @Override
  protected Integer getCombinedAttributeValue(Integer a, Integer b) {
    // Java int multiplication wraps silently once the product exceeds the int range.
    return a * b;
  }

  @Override
  protected DummyAttribute<GraphItem, Object> initializeMap(
      DummyAttribute<GraphItem, Object> out,
      Iterable<GraphItem> items) {
    for (GraphItem item : items) {
			// The type field was already set by the scan in CombineAttributes.runOperation before
			// this call. Seeding with 1, the neutral value of a product, makes inputs 2 and 3 give
			// 1*2*3 = 6.
			if (type == AttributeType.Integer)
				out.setInt(item, 1);
			else
				out.setDouble(item, 1.0);
    }
    return out;
  }

}
