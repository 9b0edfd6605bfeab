/*
 * Card for a HypergraphTransformation. A dropdown chooses what happens to existing links (convert,
 * remove or keep), a checkbox swaps nodes and hyperedges, and two checkbox lists pick the node and
 * edge attributes to convert. The dropdown affects the other items, so the edge attribute list is
 * enabled only in convert mode. setParameters turns the dropdown choice into the keep flag and the
 * edge attribute selection.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.AttributeCheckboxControl;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.transformation.HypergraphTransformation;

public class HypergraphControl extends AbstractTransformationControl<HypergraphTransformation> {
	
	/**
	 * The three link modes; toString supplies the dropdown labels.
	 */
	private enum EdgeMode {
		CONVERT, REMOVE, KEEP;
		
		@Override
		public String toString() {
			switch (this) {
			case CONVERT:
				return "convert to hyperedges";
			case REMOVE:
				return "remove";
			case KEEP:
				return "keep unchanged";
			}
			// Reached only if a constant were added without a label.
			throw new IllegalArgumentException();
		}
	}
	
	private BooleanOptionItem swap;
	private AttributeCheckboxControl nodeAttr;
	private AttributeCheckboxControl edgeAttr;
	private DropdownOptionItem<EdgeMode> edges;

	public HypergraphControl(String xmlName, Mediator mediator, HypergraphTransformation he){
		// This card always asks the superclass to work on a copy.
		super(xmlName, mediator, he, true);
	}
	
	@Override
	protected void initializePanel() {
		edges = new DropdownOptionItem<EdgeMode>(EdgeMode.values());
		swap = new BooleanOptionItem();
		nodeAttr = new AttributeCheckboxControl("node attributes converted to hyperedges", AttributeStructure.AttributeScope.NODE, true);
		edgeAttr = new AttributeCheckboxControl("edge attributes converted to nodes", AttributeStructure.AttributeScope.EDGE, true);

		affectsOthers(edges);
		addOptionItem(edges, "existing links");
		addOptionItem(swap, "<html>swap nodes and<br>hyperedges");
		addWideOptionItem(nodeAttr, "node attributes");
		addWideOptionItem(edgeAttr, "link attributes");
	}
	
	@Override
	protected void toggleOptionItemsEnabled() {
		// Edge attributes matter only when links become hyperedges, so the list is disabled for
		// remove and keep.
		edgeAttr.setEnabled(edges.getValue()==EdgeMode.CONVERT);
	}
	
	@Override
	protected void setParameters(Network network) {
		// For example, REMOVE sends false here and null edge attributes, while KEEP sends true and
		// still passes the checkbox selection.
		algo.setKeepEdgesUnchanged(edges.getValue()==EdgeMode.KEEP);
		if (edges.getValue()==EdgeMode.REMOVE) {
			algo.setEdgeAttributes(null);
		} else {
			algo.setEdgeAttributes(edgeAttr.getValue());
		}
		algo.setNodeAttributes(nodeAttr.getValue());
		algo.setSwap(swap.getValue());
	}

}
