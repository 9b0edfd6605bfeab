/*
 * Describes a kind of attribute by name, type and scope, and subclasses produce the matching
 * attribute structure for a given network through getAttribute. Factories compare equal when kind,
 * name, type and scope all match, with two nulls counting as a match. The static
 * getAttributeManager picks the network's node, edge, dyad or network attribute manager according
 * to a scope.
 */
package de.caldenia.gui.tabs;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.base.Network;

public abstract class AttributeFactory<Attribute extends AttributeStructure> {

  static final String UNSUPPORTED_SCOPE_MESSAGE_PREFIX = "unsupported scope ";

  protected final String name;

  protected final AttributeType type;

  protected final AttributeScope scope;

  protected AttributeFactory(String name, AttributeType type, AttributeScope scope) {
    this.name = name;
    this.type = type;
    this.scope = scope;
  }

  @Override
  public String toString() {
    return name;
  }

  public AttributeType getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public AttributeScope getScope() {
    return scope;
  }

  public abstract Attribute getAttribute(Network network);

  /**
   * Defaults to the name; a subclass that overrides it makes kind a separate part of equality and
   * hashing.
   */
  public String getKind() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof AttributeFactory<?>) {
      AttributeFactory<?> other = (AttributeFactory<?>) o;
      return equal(other.getKind(), getKind()) && equal(other.getName(), getName()) && equal(other.getType(), getType()) && equal(other.getScope(), getScope());
    }
    return false;
  }

  /**
   * Two nulls match, a single null never matches, and otherwise equals decides.
   */
  private <T> boolean equal(T a, T b) {
    boolean isNullA = a == null;
    boolean isNullB = b == null;
    if (isNullA && isNullB) {
      return true;
    } else if (isNullA || isNullB) {
      return false;
    } else {
      return a.equals(b);
    }
  }

  @Override
  public int hashCode() {
    // Calls hashCode on each of name, type, kind and scope directly, so all four must be non-null
    // here; equal factories give equal sums.
    return getName().hashCode() + getType().hashCode() + getKind().hashCode() + getScope().hashCode();
  }

  @SuppressWarnings("unchecked")
  public static <Manager extends AttributeStructureManager<? extends AttributeStructure>> Manager getAttributeManager(Network network, AttributeScope scope) {
    switch (scope) {
      case NODE:
        return (Manager) network.getNodeAttributeManager();
      case EDGE:
        return (Manager) network.getEdgeAttributeManager();
      case DYAD:
        return (Manager) network.getDyadAttributeManager();
      case NETWORK:
        return (Manager) network.getNetworkAttributeManager();
      default:
        // Any scope other than the four handled ones is rejected here; a null scope already fails
        // in the switch itself.
        throw new IllegalArgumentException(UNSUPPORTED_SCOPE_MESSAGE_PREFIX + scope);
    }
  }
}
