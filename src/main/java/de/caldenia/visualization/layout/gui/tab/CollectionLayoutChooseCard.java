/*
 * Assembles the dropdown card, labelled "method" and "dynamic layout", from which the user picks a
 * dynamic layout for network collections. The aggregated, anchored and linked layout cards are
 * always added. In devel mode, the baseline, probability and anchored-linked cards are added after
 * them. Each card receives its own newly created layouter together with the shared mediator.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.DropdownChooseCard;
import de.caldenia.visualization.layout.stress.dynamic.AggregationGraphLayouter;
import de.caldenia.visualization.layout.stress.dynamic.AnchoredLinkingLayouter;
import de.caldenia.visualization.layout.stress.dynamic.AnchoringLayouter;
import de.caldenia.visualization.layout.stress.dynamic.BaselineLayouter;
import de.caldenia.visualization.layout.stress.dynamic.LinkingLayouter;
import de.caldenia.visualization.layout.stress2.DynamicProbLayouter;

public class CollectionLayoutChooseCard extends DropdownChooseCard {

  public CollectionLayoutChooseCard(Mediator mediator) {
    super("method", "dynamic layout");

    AggregationLayoutCard aggLayoutCard =
        new AggregationLayoutCard<AggregationGraphLayouter>("aggregated layout", mediator,
            new AggregationGraphLayouter());

    AnchoringLayoutCard anchorLayoutCard =
        new AnchoringLayoutCard<AnchoringLayouter>("anchored layout", mediator,
            new AnchoringLayouter());

    LinkingLayoutCard linkLayoutCard =
        new LinkingLayoutCard<LinkingLayouter>("linked layout", mediator, new LinkingLayouter());

    // The three always-present cards are added first, so the devel-mode cards come after them.
    addCards(aggLayoutCard, anchorLayoutCard, linkLayoutCard);

    if (Mediator.DEVEL_MODE) {
      CollectionBaselineLayoutCard baselineCard =
          new CollectionBaselineLayoutCard<BaselineLayouter>("baseline layout", mediator,
              new BaselineLayouter());
      ProbCard probCard =
          new ProbCard<DynamicProbLayouter>("probablity layout", mediator, new DynamicProbLayouter());
      AnchoredLinkingLayoutCard alinkLayoutCard =
          new AnchoredLinkingLayoutCard<AnchoredLinkingLayouter>("anchored linked layout", mediator,
              new AnchoredLinkingLayouter());
      addCards(baselineCard, probCard, alinkLayoutCard);
    }
  }
}
