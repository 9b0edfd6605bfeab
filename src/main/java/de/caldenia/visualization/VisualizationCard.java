/*
 * Assembles the visualization tab as a tree of dropdown cards. The top level holds the layout and
 * mapping cards plus two nested dropdowns, one grouping the geometric transforms and one grouping
 * the background settings. Every card receives the same mediator. The background SVG card also
 * gets its own new BackgroundSVGManager instance. The whole tree is built inside the constructor,
 * so nothing is added to it afterwards.
 */
package de.caldenia.visualization;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.DropdownChooseCard;
import de.caldenia.visualization.background.BackgroundSVGManager;
import de.caldenia.visualization.background.gui.tab.BackgroundColorCard;
import de.caldenia.visualization.background.gui.tab.BackgroundSVGCard;
import de.caldenia.visualization.background.gui.tab.RemoveBackgroundCard;
import de.caldenia.visualization.geometry.gui.tab.GeometryCard;
import de.caldenia.visualization.geometry.gui.tab.ProcrustesCard;
import de.caldenia.visualization.geometry.gui.tab.ScaleToAverageSizeCard;
import de.caldenia.visualization.layout.gui.tab.LayoutCard;
import de.caldenia.visualization.mapping.gui.tab.MappingCard;

/**
 * The root card of the visualization tab. It bundles the layouts, the mappings, the geometric
 * transformations and the background settings.
 */
public final class VisualizationCard extends DropdownChooseCard {

  /**
   * Constructor
   * 
   * @param mediator
   */
  public VisualizationCard(Mediator mediator) {
    super("level", "visualization");

    DropdownChooseCard geometryCard = new DropdownChooseCard("operation", "geometry");
    // Each nested dropdown is filled with all of its cards before it is handed to this card as a
    // single sub-card.
    geometryCard.addCards(new GeometryCard("transform", mediator),
        new ScaleToAverageSizeCard("scale to average size", mediator),
        new ProcrustesCard("procrustes", mediator));

    DropdownChooseCard backgroundCard = new DropdownChooseCard("operation", "background");
    backgroundCard.addCards(new BackgroundColorCard(mediator),
        new BackgroundSVGCard("set background svg", mediator, new BackgroundSVGManager()),
        new RemoveBackgroundCard(mediator));

    // The two nested dropdowns are attached here as ordinary cards, next to the layout and mapping
    // cards.
    addCards(new LayoutCard(mediator), new MappingCard(mediator), geometryCard, backgroundCard);

    // This is called last, once every sub-card is attached.
    initCardHierarchy();
  }
}
