/*
 * Configures the edge order variant of Girvan Newman clustering: whether the order in which edges
 * are removed is stored as an edge attribute under a chosen name, and whether the full hierarchy
 * is built rather than one flat clustering. The constructor sets defaults and tooltips, and
 * initializePanel places the items. toggleOptionItemsEnabled ties the name field to its checkbox,
 * and setParameters copies every value into the algorithm.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.clustering.GNCEdgeOrder;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;

/**
 * 
 * control for the {@link de.caldenia.analysis.clustering.GNCEdgeOrder}
 * 
 */
public class GNEdgeorderControl extends GroupClusteringControl<GNCEdgeOrder> {

  private final BooleanOptionItem createEdgeOrderAttr = new BooleanOptionItem();
  private final TextOptionItem edgeAttributeName = new TextOptionItem();
  private final BooleanOptionItem makeHierarchy = new BooleanOptionItem();

  public GNEdgeorderControl(final String name, final Mediator m, final GNCEdgeOrder gnc) {
    super(name, m, gnc);
    createEdgeOrderAttr.setValue(false);
    createEdgeOrderAttr.setToolTip("store the order of edge removal into an attribute");
    edgeAttributeName.setValue("GNC-edge order");
    edgeAttributeName.setToolTip("name of edge order attribute");
    // Disabled to match the unchecked default set just above.
    edgeAttributeName.setEnabled(false);
    makeHierarchy.setValue(false);
    makeHierarchy.setToolTip("create the full hierarchy or only a locally optimal flat clustering");
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    super.toggleOptionItemsEnabled();
    // Runs after the base rule for the group node name field, so both dependent fields follow
    // their own checkboxes.
    edgeAttributeName.setEnabled(createEdgeOrderAttr.getValue());
  }

  @Override
  public void setParameters(final Network network) {
    super.setParameters(network);
    // The attribute name is passed even when the checkbox is off; the algorithm receives the flag
    // beside it.
    getAlgo().setCreateEdgeOrderAttr(createEdgeOrderAttr.getValue(), edgeAttributeName.getValue());
    getAlgo().setHierarchy(makeHierarchy.getValue());
  }

  @Override
  protected void initializePanel() {
    super.initializePanel();
    // Overrides the constructor's false default, so once the panel is built the edge order
    // attribute is requested unless the user unchecks it.
    createEdgeOrderAttr.setValue(true);
    addOptionItem(makeHierarchy, "complete hierarchy");
    addOptionItem(createEdgeOrderAttr, "edge order attribute");
    addOptionItem(edgeAttributeName, "attribute name");
    affectsOthers(createEdgeOrderAttr);
  }
}
