/*
 * Supplies a uniform weight attribute for a network at node, edge or dyad scope, declared as
 * Integer type and named "uniform" by default. getAttribute looks up the attribute manager for the
 * factory's scope and delegates to UniformWeightMapFactory, casting the manager to the type each
 * method expects; any other scope throws IllegalArgumentException.
 */
package de.caldenia.gui.tabs;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.DyadAttributeManager;
import de.caldenia.base.Network;
import de.caldenia.util.UniformWeightMapFactory;

public class UniformAttributeFactory<Attribute extends AttributeStructure>
    extends AttributeFactory<Attribute> {

  public UniformAttributeFactory(AttributeStructure.AttributeScope scope) {
    this("uniform", scope);
  }

  public UniformAttributeFactory(String name, AttributeStructure.AttributeScope scope) {
    super(name, AttributeStructure.AttributeType.Integer, scope);
  }

  @SuppressWarnings({"unchecked"})
  @Override
  public Attribute getAttribute(Network network) {
    AttributeStructureManager m = getAttributeManager(network, scope);
    switch (scope) {
      case NODE:
        return (Attribute) UniformWeightMapFactory.getUniformNodeMap((AttributeManager) m);
      case EDGE:
        return (Attribute) UniformWeightMapFactory.getUniformEdgeMap((AttributeManager) m);
      case DYAD:
        // Dyad scope needs the manager to be a DyadAttributeManager; any other manager makes this
        // cast fail with ClassCastException.
        return (Attribute) UniformWeightMapFactory.getUniformDyadMap((DyadAttributeManager) m);
      default:
        throw new IllegalArgumentException("unsupported scope " + scope);
    }
  }
}
