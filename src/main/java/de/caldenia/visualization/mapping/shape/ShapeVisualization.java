/*
 * Base class for shape mappings. A layout run hands every item to the subclass's shapeItems, which
 * looks each item up in the value-to-shape map given through setShapeMap. The property key is
 * fixed at construction.
 */
package de.caldenia.visualization.mapping.shape;

import de.caldenia.visualization.mapping.MappingAlgorithm;

import java.util.List;
import java.util.Map;

/**
 * Super class for shape mapping.
 * 
 */
public abstract class ShapeVisualization<GraphItem, Realizer> extends MappingAlgorithm<GraphItem> {

	private final String property;

	protected ShapeVisualization(String property) {
		this.property = property;
	}

	@Override
	public String getProperty() {
		return property;
	}

	@Override
	public String getLevel() {
		return "Level.Shape";
	}

	@Override
	protected void doLayoutStatic() {
		shapeItems(getAllItems());
	}

	protected abstract void shapeItems(List<GraphItem> items);

	public abstract void setShapeMap(Map<String, Realizer> mapping);

}
