package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.AlterBasedCentrality;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;

/**
 * Adds an "inverted" checkbox to the centrality card, passes it to AlterBasedCentrality through
 * setInverted, and mirrors it in the result attribute name.
 */
public class AlterBasedCentralityControl extends CentralityControl<AlterBasedCentrality> {
  
  public AlterBasedCentralityControl(String string, Mediator m,
      AlterBasedCentrality cent) {
    super(string, m, cent);
  }

  // the inverse component.
  BooleanOptionItem invertedBox;
  
  @Override
  public void initializePanel() {
    super.initializePanel();

    invertedBox = new BooleanOptionItem(" inverted");
    this.affectsOthers(invertedBox);

    this.addOptionItem(invertedBox,"");
  }

  @Override
  public void setParameters(Network workingNetwork) {
    super.setParameters(workingNetwork);
    getAlgo().setInverted(invertedBox.getValue());
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    // Keeps the " inv" suffix in step with the checkbox. Unchecked removes every " inv" in the
    // name, and checked appends it once, so "x" becomes "x inv" and back. A user-typed name such
    // as "a inv b" also loses its " inv".
    String name = getTargetAttributeName();
    // remove the suffix if the inverted box is not checked.
    if(!invertedBox.getValue()) {
      name = name.replace(" inv", "");
    }
    // adjust, if the inverted box is checked.
    if(invertedBox.getValue() && !name.contains(" inv")) {
      name += " inv";
    }
    setTargetAttributeName(name);
    super.toggleOptionItemsEnabled();
  }

}
