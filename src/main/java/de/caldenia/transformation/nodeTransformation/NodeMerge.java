package de.caldenia.transformation.nodeTransformation;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Network;
import de.caldenia.transformation.AbstractMerge;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;

public final class NodeMerge extends AbstractMerge<p> {
  private boolean keepAsGroup;

  public void setKeepAsGroup(boolean keepAsGroup) {
    this.keepAsGroup = keepAsGroup;
  }

  @Override
  protected AttributeManager<p> getAttributeManager(Network network) {
    return network.getNodeAttributeManager();
  }
  
  @Override
  protected ArrayList<p> getItems() {
    ArrayList<p> companions = new ArrayList<p>();
    // if something is selected, then only take that 
    q selectedNodesCursor = network.getGraph2D().selectedNodes();
    // Without a selection, every node of the graph is taken.
    if (selectedNodesCursor.size() == 0) {
      nodeCursorToList(companions, network.getGraph2D().nodes());
    } else {
      nodeCursorToList(companions, selectedNodesCursor);
    }
    return companions;
  }
  
  private void nodeCursorToList(ArrayList<p> companions, q nodeCursor) {
    for (; nodeCursor.ok(); nodeCursor.next()) {
      companions.add((p)nodeCursor.node());
    }
  }

  @Override
  protected void doMerge(List<p> s) {
    if (keepAsGroup) {
      doGroupNodes(s);
    } else {
      doMergeNodes(s);
    }
  }
  
  private p doMergeNodes(List<p> s) {
    // The list must not be empty. The first node survives and receives the merged attributes.
    p first = s.get(0);
    mergeAttributes(s, first);

    for (p node : s) {
      if (node == first) continue;
      // Edges are moved to the surviving node before removal, so they are not deleted along with
      // the merged node.
      for (e ec = node.j(); ec.ok(); ec.next()) {
        network.redirectEdge(ec.edge(), node, first);
      }
      network.getGraph2D().removeNode(node);
    }
    return first;
  }
  
  private p doGroupNodes(List<p> s) {
    HierarchyNetwork hnetwork = (HierarchyNetwork) network;
    r nodes = new r(s.iterator());
    // A null parent places the new group node at the top level.
    p groupNode = hnetwork.createGroupNode((p) null);
    hnetwork.groupSubgraph(nodes, groupNode);
    // The group node takes the merged attributes, while the member nodes stay as they are.
    mergeAttributes(s, groupNode);
    return groupNode;
  }

}
