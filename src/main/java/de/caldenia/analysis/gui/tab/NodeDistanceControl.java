package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.NodeDistanceAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.EdgeAttributeComboBox;

/**
 * @param <T>
 *          the algorithm type to control
 */
public class NodeDistanceControl<T extends NodeDistanceAlgorithm>
    extends
    AbstractAnalysisControl<T> {

  /**
   * Edge attribute used as link length.
   */
  private EdgeAttributeComboBox lengthSelection;

  /**
   * @param name
   *          the name of the card
   * @param mediator
   *          an instance of the caldenia base mediator
   * @param algorithm
   *          the analysis algortihm to control
   */
  public NodeDistanceControl(String name, Mediator mediator, T algorithm) {
    super(name, mediator, algorithm);
  }

  @Override
  public void initializePanel() {
    this.lengthSelection =
        new EdgeAttributeComboBox(true, AttributeStructure.AttributeCategory.Number);

    addOptionItem(this.lengthSelection, "link length");
  }

  @Override
  public void setParameters(Network network) {
    @SuppressWarnings("unchecked")
    T algo = getAlgo();
    algo.setEdgeLength((AttributeInterface) this.lengthSelection.getValue().getAttribute(network));
    // The start nodes are the nodes currently selected in the graph. For this reason
    // requiresSelection returns true.
    algo.setStartNodes(network.getGraph2D().selectedNodes());

  }

  /**
   * in this implementation returns true
   * {@inheritDoc}
   */
  @Override
  public boolean requiresSelection() {
    // Always true, because setParameters reads the selected nodes.
    return true;
  }
}
