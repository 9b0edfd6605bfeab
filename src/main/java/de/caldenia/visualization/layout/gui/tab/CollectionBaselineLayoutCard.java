/*
 * Offers the baseline layouter with no options of its own: both hooks are empty, so its panel and
 * parameters come entirely from its base classes.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.visualization.layout.stress.dynamic.BaselineLayouter;

public class CollectionBaselineLayoutCard<T extends BaselineLayouter> extends CollectionLayoutCard<T> {

  public CollectionBaselineLayoutCard(String name, Mediator m, T layouter) {
    super(name, m, layouter);
  }

  @Override
  protected void initializePanel() {

  }

  @Override
  protected void setParameters() {

  }

}
