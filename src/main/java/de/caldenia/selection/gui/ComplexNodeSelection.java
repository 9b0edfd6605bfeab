/*
 * Registers the filter inputs offered for nodes, each under its dropdown label.
 */
package de.caldenia.selection.gui;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.selection.filter.gui.NodeColorSelector;
import de.caldenia.selection.filter.gui.NodeCoordinateSelector;
import de.caldenia.selection.filter.gui.NodeGroupHierarchySelector;
import de.caldenia.selection.filter.gui.NodeNeighborhoodSelector;
import de.caldenia.selection.filter.gui.NodeShapeSelector;
import de.caldenia.selection.filter.gui.NodeSizeSelector;
import de.caldenia.selection.filter.gui.NodeTypeSelector;

import org.calderio.graphml.h.Node;

/**
 * A complex selector for nodes.
 */
public class ComplexNodeSelection extends ComplexSelectorOptionItem<Node> {

	/**
	 * Construct a new complex node selector.
	 */
	public ComplexNodeSelection() {
		// Labels appear in the dropdown in call order and double as the key for finding the item,
		// so they must be unique within this selector.
		addInnerOptionItem(new AttributeSelectorOptionItem<Node>(AttributeStructure.AttributeScope.NODE), "attribute");
		addInnerOptionItem(new IsDefaultSelectorOptionItem<Node>(AttributeStructure.AttributeScope.NODE), "default value");
		// Adjacency and incidence use the two nested subclasses of one neighbourhood selector,
		// which differ only in their direction constants and filter class.
		addInnerOptionItem(new NodeNeighborhoodSelector.NodeAdjacencySelector(), "adjacency");
		addInnerOptionItem(new NodeNeighborhoodSelector.NodeIncidenceSelector(), "incidence");
		addInnerOptionItem(new NodeCoordinateSelector(), "position");
		addInnerOptionItem(new NodeSizeSelector(), "size");
		addInnerOptionItem(new NodeColorSelector(), "color");
		addInnerOptionItem(new NodeShapeSelector(), "shape");
		addInnerOptionItem(new NodeTypeSelector(), "type");
		addInnerOptionItem(new NodeGroupHierarchySelector(), "group hierarchy");
	}
}
