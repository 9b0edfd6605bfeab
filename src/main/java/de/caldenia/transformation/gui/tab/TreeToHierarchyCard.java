/*
 * Configures the tree-to-hierarchy transformation, where the user names the result attribute and a
 * single selected node serves as the root. collectParameterWarnings applies the same selection
 * rule, warning on zero or several selected nodes and when the graph is not a tree.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.transformation.network.TreeToHierarchy;

import org.calderio.graphml.f.Trees;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * class TreeToHierarchyCard
 *
 */
public class TreeToHierarchyCard extends AbstractTransformationControl<TreeToHierarchy> {
  
  private static final String WILL_AUTO_CHOOSE = "a suitable root node will be chosen automatically";

  private TextOptionItem resultAttribute;

  public TreeToHierarchyCard(String caption, Mediator mediator, TreeToHierarchy algo,
      boolean allowSigmGraph) {
    super(caption, mediator, algo, allowSigmGraph);
  }

  @Override
  protected void setParameters(Network net) {
    NodeCursor selection = net.getGraph2D().selectedNodes();
    // With zero or several selected nodes the root is set to null; the matching warning states
    // that a suitable root will then be chosen automatically.
    if(selection.size()==1){
      algo.setRootNode((Node)selection.current());
    }else{
      algo.setRootNode(null);
    }
    algo.setNetwork(net);
    algo.setToAttribute(resultAttribute.getValue());

  }

  @Override
  protected void initializePanel() {
    resultAttribute = new TextOptionItem();
    // Default attribute name; setParameters passes whatever text the user leaves here to
    // setToAttribute.
    resultAttribute.setValue("hierarchy level");
    
    addOptionItem(resultAttribute, "attribute name");
  }

  @Override
  protected void collectParameterWarnings(AlgorithmParameterWarnings warnings, Network net) {
    int selSize = net.getGraph2D().selectedNodes().size();
    if(selSize==0) {
      warnings.addWarning("no root node selected", null, net, WILL_AUTO_CHOOSE);
    } else if(selSize>1) {
      warnings.addWarning("multiple root nodes selected", null, net, WILL_AUTO_CHOOSE);
    }
    
    // Checked independently of the selection, so one call can add both a selection warning and
    // this one.
    if(!Trees.isTree(net.getGraph2D())) {
      warnings.addWarning("network is not a tree", null, net, "a spanning tree will be generated");
    }
    
  }

}
