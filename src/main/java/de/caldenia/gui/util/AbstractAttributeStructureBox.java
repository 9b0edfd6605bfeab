/*
 * An option item that offers a choice among the attributes of one scope in a Swing component, and
 * keeps that list in step with the current network set. A combo box model, filtered either by
 * attribute types or by a category, supplies the entries. Its inner Model hands manager and
 * common-name lookups back to this box, so both always use the same scope. An optional uniform
 * entry is added to the model before subclasses build the component, and attribute structure
 * changes in other scopes are ignored.
 */
package de.caldenia.gui.util;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.NetworkSetAwareCaldeniaOptionItem;
import de.caldenia.gui.tabs.UniformAttributeFactory;
import de.caldenia.gui.tabs.option.xml.AttributeDeSerializer;

import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public abstract class AbstractAttributeStructureBox<JBox extends JComponent, Attribute extends AttributeStructure, T>
extends NetworkSetAwareCaldeniaOptionItem<T> {
  /**
   * Fixed at construction; it selects both the attribute manager and the common attribute names.
   */
  private final AttributeScope scope;
  protected final AbstractAttributeStructureComboBoxModel<Attribute> model;
  protected final JBox box;
  protected UniformAttributeFactory<Attribute> uniform;

  public AbstractAttributeStructureBox(final AttributeScope scope, final boolean uniform, final AttributeType... types) {
    super();
    this.scope = scope;
    // The model has to exist before addUniform runs, since that method adds to it; the uniform
    // entry therefore comes first among the extra entries.
    this.model = new Model(types);
    if(uniform) {
      addUniform(null);
    }
    // createBox is called from this constructor after model and uniform are set, so an override
    // can use those, but not fields of its own subclass, which are still unset.
    box = createBox();
  }

  public AbstractAttributeStructureBox(final AttributeScope scope, final boolean uniform, final AttributeCategory cat) {
    super();
    this.scope = scope;
    this.model = new Model(cat);
    if(uniform) {
      addUniform(null);
    }
    box = createBox();
  }

  protected abstract JBox createBox();

  protected AttributeStructureManager<Attribute> getAttributeManager(final Network n) {
    return AttributeFactory.getAttributeManager(n, scope);
  }

  protected Set<String> getCommonAttributes(final NetworkSet set) {
    return set.getCommonAttributes(scope);
  }

  public void addExtraAttribute(final AttributeFactory<Attribute> factory) {
    model.addExtraAttribute(factory);
  }

  /**
   * Each call adds one more entry to the model; the uniform field points to the most recent one.
   */
  public void addUniform(final String defaultValue) {
    if(defaultValue != null) {
      uniform = new UniformAttributeFactory<Attribute>(defaultValue, scope);
    } else {
      uniform = new UniformAttributeFactory<Attribute>(scope);
    }
    model.addExtraAttribute(uniform);
  }

  @Override
  protected void update(final NetworkSet set) {
    model.update(set);
  }

  @Override
  public JComponent getComponent() {
    return box;
  }

  @Override
  public void attributeStructureChanged(final NetworkSet set, final Network n, final AttributeScope scope) {
    // AttributeScope is an enum, so an identity check is the same as equality.
    if(scope == this.scope) {
      update(set);
    }
  }

  /**
   * This is an inner, non-static class so that it can reach the enclosing box's scope-based
   * lookups.
   */
  protected final class Model extends AbstractAttributeStructureComboBoxModel<Attribute> {

    private Model(final AttributeCategory cat) {
      super(cat);
    }

    private Model(final AttributeType... types) {
      super(types);
    }

    @Override
    protected AttributeStructureManager<Attribute> getAttributeManager(final Network n) {
      return AbstractAttributeStructureBox.this.getAttributeManager(n);
    }

    @Override
    protected Set<String> getCommonAttributes(final NetworkSet set) {
      return AbstractAttributeStructureBox.this.getCommonAttributes(set);
    }

  }

  public AttributeDeSerializer<Attribute> getAttributeDeSerializer() {

    // A new deserializer is made on each call; it reads model.getItems() whenever it is used, so
    // it sees the list as it is at that moment.
    return new AttributeDeSerializer<Attribute>() {

      @Override
      protected List<AttributeFactory<Attribute>> getAttributeList() {
        return AbstractAttributeStructureBox.this.model.getItems();
      }

    };

  }
}
