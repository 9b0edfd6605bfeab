/*
 * A combo box form of the attribute box, whose selected value is an attribute factory and whose
 * tooltip names the allowed types. The JComboBox shares the model built by the parent class, and
 * every action event on it goes to the inherited editingStoppedListener. Values are saved and
 * restored through the parent's attribute deserializer.
 */
package de.caldenia.gui.util;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.util.ArrayList;

import javax.swing.JComboBox;

public class AttributeStructureComboBox<T extends AttributeStructure> extends
AbstractAttributeStructureBox<JComboBox<AttributeFactory<T>>, T, AttributeFactory<T>> {

  public AttributeStructureComboBox(final AttributeScope scope, final boolean uniform, final AttributeType... types) {
    super(scope, uniform, types);
    setToolTip();
  }

  public AttributeStructureComboBox(final AttributeScope scope, final boolean uniform, final AttributeCategory cat) {
    super(scope, uniform, cat);
    // No tooltip is set for the All and Simple categories.
    if(cat != AttributeCategory.All && cat != AttributeCategory.Simple) {
      setToolTip();
    }
  }

  private void setToolTip() {
    // For allowed types t1, t2 and t3 this builds "any t1, t2 or t3 attribute", and for a single
    // type t1 it builds "any t1 attribute".
    StringBuilder sb = new StringBuilder("any ");
    final ArrayList<AttributeType> types = model.getFilteredTypes();
    for(int i = 0; i < types.size(); ++i) {
      final AttributeType t = types.get(i);
      if(i != 0) {
        if(i == types.size() - 1)
          sb.append(" or ");
        else
          sb.append(", ");
      }
      sb.append(t);
    }
    sb.append(" attribute");
    setToolTip(sb.toString());
  }

  @Override
  protected JComboBox<AttributeFactory<T>> createBox() {
    final JComboBox<AttributeFactory<T>> cb = new JComboBox<AttributeFactory<T>>(model);
    cb.addActionListener(editingStoppedListener);
    return cb;
  }

  @Override
  public AttributeFactory<T> getValue() {
    return model.getSelectedItem();
  }

  public boolean isValueUniform() {
    // Compares by identity; with no uniform entry, uniform is null, so this is true only when
    // nothing is selected.
    return model.getSelectedItem() == uniform;
  }

  @Override
  public boolean setValue(final AttributeFactory<T> item) {
    // The item is selected even if it is not in the list; the return value reports whether it is
    // listed.
    model.setSelectedItem(item);
    return model.getItems().contains(item);
  }

  public void setValue(final String name) {
    // Searches only entries of the "default" kind, and leaves the selection unchanged when no name
    // matches.
    model.selectAttributeByName(name);
  }

  @Override
  public CaldeniaOptionItemDeSerializer<AttributeFactory<T>> getDeSerializer() {
    return getAttributeDeSerializer();
  }
}
