/*
 * Binds a role dynamics algorithm to a control card with no parameters. Both hooks are empty, so
 * the panel stays bare and the algorithm runs with whatever settings it already has.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.roleDynamics.RoleDynamicsAlgorithms;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;

/**
 * Card of the role dynamics analysis. It has no options of its own; the result goes to the
 * attribute named in "attribute name".
 */
public class RoleDynamicControl extends AbstractAnalysisControl<RoleDynamicsAlgorithms> {

  /**
   * @param name
   * @param mediator
   * @param algorithm
   */
  public RoleDynamicControl(String name, Mediator mediator, RoleDynamicsAlgorithms algorithm) {
    super(name, mediator, algorithm);
  }

  @Override
  protected void initializePanel() {
    // nothing to do.
  }

  @Override
  protected void setParameters(Network network) {
    // nothing to do.
  }
}
