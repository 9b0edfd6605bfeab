/*
 * Option card for Louvain clustering. It builds controls for initial clusters, edge weight,
 * node-order randomization, a seed and two output switches. setParameters copies their current
 * values into the LouvainClustering instance that the constructor creates. insertToAttribute and
 * initializePanel each call the parent version first and then append their own items. m_nodeOrder
 * is passed to affectsOthers, and toggleOptionItemsEnabled reads it to enable or disable the seed
 * field.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.clustering.LouvainClustering;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.gui.util.NodeAttributeComboBox;

public class LouvainClusterCard extends GroupClusteringControl<LouvainClustering> {

  private EdgeAttributeComboBox m_edgeWeightComboBox;
  NodeAttributeComboBox m_nodeAttComboBox;
  private IntegerOptionItem m_seed;
  DropdownOptionItem<NodeOrder> m_nodeOrder;
  private BooleanOptionItem m_outputLevels;
  private BooleanOptionItem m_outputModularity;

  /**
   * Constructor
   * 
   * @param name
   *          name of card
   * 
   * @param mediator
   */
  public LouvainClusterCard(final String name, final Mediator mediator) {
    super(name, mediator, new LouvainClustering());
  }

  /**
   * Choices for the randomization dropdown; setParameters turns each one into two algorithm flags,
   * and toString gives the label shown in the list.
   */
  public enum NodeOrder {
    NONE,
    perLevel,
    perIteration;

    @Override
    public String toString() {
      if (this == NONE) {
        return "default node order";
      } else if (this == perLevel) {
        return "each level";
      } else if (this == perIteration) {
        return "each level + iteration";
      }
      return null;
    }
  }

  @Override
  protected void insertToAttribute() {
    super.insertToAttribute();

    // Modularity output starts on and level output starts off.
    m_outputLevels = new BooleanOptionItem();
    m_outputModularity = new BooleanOptionItem();
    m_outputModularity.setValue(true);

    addOptionItem(m_outputLevels, "output levels");
    addOptionItem(m_outputModularity, "output modularity");
  }

  @Override
  protected void initializePanel() {
    super.initializePanel();

    // Edge weights must come from numeric attributes, while initial clusters may come from a node
    // attribute of any category.
    m_edgeWeightComboBox = new EdgeAttributeComboBox(true, AttributeStructure.AttributeCategory.Number);
    m_nodeAttComboBox = new NodeAttributeComboBox(true, AttributeStructure.AttributeCategory.All);
    // The seed starts at 42; toggleOptionItemsEnabled disables it whenever no randomization is
    // chosen.
    m_seed = new IntegerOptionItem(42);
    m_seed.setEnabled(true);
    m_nodeOrder = new DropdownOptionItem<NodeOrder>(NodeOrder.values());
    m_nodeOrder.setValue(m_nodeOrder.getValue());

    addOptionItem(m_nodeAttComboBox, "init. clusters");
    addOptionItem(m_edgeWeightComboBox, "edge weight");

    addHeading("");
    addOptionItem(m_nodeOrder, "randomization");
    affectsOthers(m_nodeOrder);
    addOptionItem(m_seed, "seed");


  }

  @Override
  protected void toggleOptionItemsEnabled() {
    super.toggleOptionItemsEnabled();
    // With the default node order neither randomization flag is set, so the seed has no effect and
    // is greyed out.
    if (m_nodeOrder.getValue() == NodeOrder.NONE) {
      m_seed.setEnabled(false);
    } else {
      m_seed.setEnabled(true);
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void setParameters(Network network) {

    getAlgo().setOutputLevels(m_outputLevels.getValue());
    getAlgo().setOutputModularity(m_outputModularity.getValue());
    // NONE clears both flags, perLevel sets only the level flag, and perIteration sets both, so
    // perIteration reshuffles per iteration as well as per level.
    if (m_nodeOrder.getValue() == NodeOrder.NONE) {
      getAlgo().setRandomizeLevel(false);
      getAlgo().setRandomizeIteration(false);
    } else if (m_nodeOrder.getValue() == NodeOrder.perLevel) {
      getAlgo().setRandomizeLevel(true);
      getAlgo().setRandomizeIteration(false);
    } else if (m_nodeOrder.getValue() == NodeOrder.perIteration) {
      getAlgo().setRandomizeLevel(true);
      getAlgo().setRandomizeIteration(true);
    }

    // The current seed goes to the algorithm and then the field is advanced, so a first run with
    // 42 uses 42 and leaves 43 for the next run, and repeated runs differ unless the user resets
    // it.
    getAlgo().setSeed(m_seed.getValue());
    m_seed.setValue(m_seed.getValue() + 1);

    // A uniform selection passes null, meaning no initial clustering; otherwise the chosen
    // attribute's data map is handed over, and the same rule applies to the edge weights below.
    if (m_nodeAttComboBox.isValueUniform()) {
      getAlgo().setInitialClusters(null);
    } else {

      getAlgo().setInitialClusters(
          ((AttributeInterface) m_nodeAttComboBox.getValue().getAttribute(network)).getDataMap());
    }

    if (m_edgeWeightComboBox.isValueUniform()) {
      getAlgo().setInitialEdgeWeight(null);
    } else {

      getAlgo()
          .setInitialEdgeWeight(
              ((AttributeInterface) m_edgeWeightComboBox.getValue().getAttribute(network))
                  .getDataMap());
    }
    // resultAttribute is inherited from the parent card; its current value becomes the algorithm's
    // attribute name.
    getAlgo().setAttributeName(resultAttribute.getValue());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getURL() {
    return "Louvain_Clustering";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getHelpText() {
    return "louvain clustering cluster community detection Fast unfolding of communities in large networks Blondel, Guillaume, Lambiotte, Lefebvre";
  }
}
