/*
 * Node version of the merge card. It adds an operation dropdown choosing between contracting nodes
 * and creating group nodes, supplies a node-scope merge table, and warns when a merge would
 * collapse the whole network. The operation flag is set on the algorithm before the superclass
 * sets the shared merge parameters.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.transformation.CombineOption;
import de.caldenia.transformation.MergeTableOptionItem;
import de.caldenia.transformation.nodeTransformation.NodeMerge;

import org.calderio.graphml.h.Node;

public class NodeMergeCard extends AbstractMergeCard<Node, NodeMerge> {

	private static final String CREATE_GROUP = "create group nodes";
	private static final String CONTRACT = "contract nodes";
	
	private DropdownOptionItem<String> keep;

	public NodeMergeCard(String title, Mediator mediator, NodeMerge merge) {
		super(title, mediator, merge);
	}


	@Override
	protected void fillSpecificOptions() {
		// CONTRACT is listed first.
		keep = new DropdownOptionItem<String>(new String[]{CONTRACT, CREATE_GROUP});
		addOptionItem(keep, "operation");
	}
	
	@Override
	protected void setParameters(Network network) {
		// The group flag is set before the superclass passes the merge table settings.
		algo.setKeepAsGroup(keep.getValue().equals(CREATE_GROUP));
		super.setParameters(network);
	}


	@Override
	protected MergeTableOptionItem<Node> createTable() {
		return new MergeTableOptionItem<Node>(AttributeStructure.AttributeScope.NODE);
	}

	@Override
	protected void collectParameterWarnings(AlgorithmParameterWarnings warnings,
			Network network) {
		// A non-empty node selection means only the selected nodes are merged, so no warning is
		// needed.
		if (network.getGraph2D().selectedNodes().ok()) {
			//all fine, do nothing
			return;
		}
		// If any attribute uses DISTINGUISH, no warning is shown; otherwise, with no selection,
		// all nodes become one node.
		if (table.getValue().containsValue(CombineOption.DISTINGUISH)) {
			return;
		} else {
			warnings.addWarning("no nodes are selected", null, network, "the network will be merged into a single node");
		}
	}

}
