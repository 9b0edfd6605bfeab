package de.caldenia.transformation.nodeTransformation;

import de.caldenia.base.HierarchyNetwork;
import de.caldenia.transformation.TransformationAlgorithm;

import java.util.List;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;

public final class GroupBySelectionTransformation extends TransformationAlgorithm {

	@Override
	protected void doTransformation() {
		List<Node> selection = network.getNodeAttributeManager().getSelectedItems();
		if(selection.size()==0){
			return;
		}
		HierarchyNetwork hnetwork = (HierarchyNetwork) network;
		// we have to find the local top level
		List<Node> topGroups = hnetwork.getTopHierarchyLevel(selection);
		// Starting at MAX_VALUE makes the first node always win. On equal depth the earlier node
		// in the list is kept.
		int groupID = Integer.MAX_VALUE;
		Node topGroup = null;
		/*
		 * search for the top level item with the lowest group depth
		 */
		for (Node node:topGroups){
			int tmpID = hnetwork.getLocalGroupDepth(node);
			if(tmpID<groupID){
				groupID=tmpID;
				topGroup=node;
			}
		}
		//we get the parent as newGroupNode parent reference
		Node topParent = hnetwork.getParentNode(topGroup);
		// The new group goes under the parent of the shallowest top item, so it sits at that
		// item's level.
		Node groupNode = hnetwork.createGroupNode(topParent);
		hnetwork.groupSubgraph(new NodeList(topGroups.iterator()), groupNode);
	}

}
