/*
 * Card for Simmelian backbones that adds a ranking-method dropdown to the centrality card's
 * options. The dropdown is added before the parent's items and passed to affectsOthers.
 * toggleOptionItemsEnabled then enables the inherited strength selection only for the ATTRIBUTE
 * ranking and renames the target attribute after the chosen method.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.backbone.AbstractSimmelianBackbone;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;

public class SimmelianBackboneControl
    extends
    CentralityControl<AbstractSimmelianBackbone> {

  DropdownOptionItem<AbstractSimmelianBackbone.RankingType> rankingType;

  public SimmelianBackboneControl(String name, Mediator mediator, AbstractSimmelianBackbone backbone) {
    super(name, mediator, backbone);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParameters(Network network) {
    super.setParameters(network);
    getAlgo().setRankingType(rankingType.getValue());

    // This check runs after super.setParameters, so for any ranking other than ATTRIBUTE the edge
    // weight is reset to null after the parent has applied its settings.
    if(rankingType.getValue() != AbstractSimmelianBackbone.RankingType.ATTRIBUTE) {
      getAlgo().setEdgeWeight(null);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initializePanel() {
    rankingType = new DropdownOptionItem<AbstractSimmelianBackbone.RankingType>(AbstractSimmelianBackbone.RankingType.values());
    addOptionItem(rankingType, "ranking method");

    super.initializePanel();
    affectsOthers(rankingType);
    setTargetAttributeName("Simmelian (quadrilateral)");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void toggleOptionItemsEnabled() {
    if(rankingType.getValue() == AbstractSimmelianBackbone.RankingType.ATTRIBUTE) {
      strengthSelection.setEnabled(true);
    } else {
      strengthSelection.setEnabled(false);
    }

    // Overrides the name set in initializePanel with "redundancy (" plus the ranking's toString
    // plus ")".
    setTargetAttributeName("redundancy (" + rankingType.getValue().toString() + ")");
  }

}
