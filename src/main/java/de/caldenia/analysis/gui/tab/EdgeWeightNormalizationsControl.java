/*
 * Package-private card that pairs a normalization type with an edge weight attribute and passes
 * both to EdgeWeightNormalizations before a run.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.EdgeWeightNormalizations;
import de.caldenia.analysis.EdgeWeightNormalizations.OperationType;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;

import org.calderio.graphml.h.Edge;

class EdgeWeightNormalizationsControl extends
    AbstractAnalysisControl<EdgeWeightNormalizations> {

  private DropdownOptionItem<OperationType> typeBox;
  private EdgeAttributeComboBox weightBox;

  public EdgeWeightNormalizationsControl(String title, Mediator mediator,
      EdgeWeightNormalizations algo) {
    super(title, mediator, algo);
  }

  @Override
  protected void initializePanel() {
    // Every OperationType constant is offered.
    typeBox = new DropdownOptionItem<OperationType>(OperationType.values());
    weightBox = CollectionComboBoxFactory.getEdgeWeightComboBox();
    addOptionItem(typeBox, "normalization");
    addOptionItem(weightBox, "link value");
  }

  @Override
  public void setParameters(Network net) {
    EdgeWeightNormalizations algo = getAlgo();
    algo.setOperationType(typeBox.getValue());
    // The weight picker's choice is resolved against the network being run.
    algo.setEdgeWeight(weightBox.getValue().getAttribute(net));
  }

}
