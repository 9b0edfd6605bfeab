package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.clustering.BlondelClustering;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.gui.util.NodeAttributeComboBox;

/**
 * Configures a BlondelClustering through the group clustering card and adds two boxes: a node
 * attribute for the initial clustering and an edge attribute for the weights. setParameters gives
 * the algorithm each attribute's data map, or null when that box's value is uniform. getURL and
 * getHelpText return fixed keys.
 */
public class BlondelControl extends GroupClusteringControl<BlondelClustering> {

  private NodeAttributeComboBox m_initialClusteringComboBox;
  private EdgeAttributeComboBox m_edgeWeightsComboBox;

  public BlondelControl(String title, Mediator mediator) {
    super(title, mediator, new BlondelClustering());
  }

  @Override
  protected void initializePanel() {
    super.initializePanel();
    addEdgeWeightComboBox();
  }

  private void addEdgeWeightComboBox() {
    m_initialClusteringComboBox = CollectionComboBoxFactory.getNodeWeightComboBox();
    addOptionItem(m_initialClusteringComboBox, "initial clustering");

    m_edgeWeightsComboBox = CollectionComboBoxFactory.getEdgeWeightComboBox();
    addOptionItem(m_edgeWeightsComboBox, "edge weights");
  }

  @Override
  public void setParameters(Network workingNetwork) {
    // A uniform choice passes null, so the algorithm gets no initial clustering or edge weights.
    // Otherwise the attribute is resolved on the working network, cast, and its data map is handed
    // over.
    if(m_initialClusteringComboBox.isValueUniform()){
      getAlgo().setClustering(null);
    } else {
      AttributeInterface initialClustering = (AttributeInterface) m_initialClusteringComboBox.getValue().getAttribute(workingNetwork);
      getAlgo().setClustering(initialClustering.getDataMap());
    }
    if(m_edgeWeightsComboBox.isValueUniform()){
      getAlgo().setEdgeWeights(null);
    } else {
      AttributeInterface edgeWeights = (AttributeInterface) m_edgeWeightsComboBox.getValue().getAttribute(workingNetwork);
      getAlgo().setEdgeWeights(edgeWeights.getDataMap());
    }
  }

  @Override
  public String getURL() {
      return "Louvain_Clustering";
  }

  @Override
  public String getHelpText() {
      return "Blondel";
  }

}
