/*
 * Specializes the generic merge card for links. createTable supplies an edge-scoped merge table,
 * and fillSpecificOptions adds a dropdown of six merge methods. setParameters sets the chosen
 * method and then leaves the remaining parameters to the superclass.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.transformation.MergeTableOptionItem;
import de.caldenia.transformation.edgeTransformation.EdgeMerge;

import org.calderio.graphml.h.Edge;

/**
 * The Tab Card for the {@link EdgeMerge}.
 */
public class EdgeMergeCard extends AbstractMergeCard<Edge, EdgeMerge> {

	private DropdownOptionItem<EdgeMerge.MergeMethod> method;
	/**
	 * Fixed list of merge methods read from the given EdgeMerge instance; the dropdown shows them
	 * in this order.
	 */
	private final EdgeMerge.MergeMethod[] methods;

	/**
	 * Create a Tab Card for the EdgeMerge-algo.
	 */
	public EdgeMergeCard(final String name, final Mediator mediator, final EdgeMerge merge) {
		super(name, mediator, merge);
		
		this.methods = new EdgeMerge.MergeMethod[]{
				merge.ALL,
				merge.UNDIRECTED,
				merge.SAME_DIRECTION,
				merge.OPPOSITE_DIRECTION,
				merge.SAME_CONFIRMATION,
				merge.OPPOSITE_CONFIRMATION
		};
	}

	@Override
	protected MergeTableOptionItem<Edge> createTable() {
		return new MergeTableOptionItem<Edge>(AttributeStructure.AttributeScope.EDGE);
	}

	@Override
	protected void fillSpecificOptions() {
		// The array is filled in the constructor after super returns, so it must already be set
		// whenever fillSpecificOptions is called.
		method = new DropdownOptionItem<EdgeMerge.MergeMethod>(methods);
		addOptionItem(method, "merge");
	}

	@Override
	protected void setParameters(Network n) {
		algo.setMethod(method.getValue());
		// The method is set before the superclass applies the shared merge settings.
		super.setParameters(n);
	}
}
