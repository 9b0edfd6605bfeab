/*
 * Builds a dropdown card that holds the indices and grouping cards for one mediator, and sets up
 * the card hierarchy only after both are added.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.DropdownChooseCard;

/**
 * The root card of all analyses. It bundles the network indices and the groupings.
 */
public final class AnalysisCard extends DropdownChooseCard {

  /**
   * Constructor
   * 
   * @param mediator
   */
  public AnalysisCard(Mediator mediator) {
    super("level", "analysis");

    addCards(new IndicesCard(mediator), new GroupingCard(mediator));

    // This is called last, once every sub-card is attached.
    initCardHierarchy();
  }
}
