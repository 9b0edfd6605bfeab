package de.caldenia.transformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.AttributeDropdownTableOptionItem;

import java.util.List;

/**
 * table item for choosing how attributes are combined when merging networks
 * 
 * @param <GraphItem>
 *          the type of item the attributes are defined on
 */
public class MergeTableOptionItem<GraphItem> extends
    AttributeDropdownTableOptionItem<AttributeInterface<GraphItem>, CombineOption<?>> {

  public MergeTableOptionItem(AttributeStructure.AttributeScope scope) {
    // IGNORE is preselected for every attribute.
    super(scope, CombineOption.IGNORE, "action");
  }

  /**
   * returns a list of possible {@link CombineOption}s for the given attribute factory
   */
  @Override
  protected List<CombineOption<?>> getPossibleOptions(
      AttributeFactory<AttributeInterface<GraphItem>> t) {
    return CombineOption.getCombineOptions(t, activeNetworkSet, true, hasDistinguish());
  }

  /**
   * determines if the distinguish option is offered
   * 
   * @return whether the distinguish option is offered
   */
  protected boolean hasDistinguish() {
    return true;
  }

}
