/*
 * Immutable record of a warning about one attribute's type change: the attribute name, its old and
 * new type, and a witness object, all set once and read through getters.
 */
package de.caldenia.attributes.gui;

import de.caldenia.attributes.AttributeStructure.AttributeType;

public class AttributeConfigWarning {

  private final Object witness;
  private final AttributeType oldType, newType;
  private final String attributeName;

  public AttributeConfigWarning(Object witness, AttributeType oldType, AttributeType newType, String name) {
    this.witness = witness;
    this.oldType = oldType;
    this.newType = newType;
    this.attributeName = name;
  }

  public String getAttributeName() {
    return attributeName;
  }

  public AttributeType getNewType() {
    return newType;
  }

  public AttributeType getOldType() {
    return oldType;
  }

  public Object getWitness() {
    return witness;
  }
}
