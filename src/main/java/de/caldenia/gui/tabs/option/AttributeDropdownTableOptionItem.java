/*
 * Option item that maps attribute values to a treatment chosen from a dropdown. The choices come
 * from the subclass's getPossibleOptions(AttributeFactory), found through getAttributeFactory for
 * the given string. The same list bounds deserialization, so stored values are matched against the
 * options the attribute offers when they are read.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.xml.LimitedUniverseDeSerializer;
import de.caldenia.gui.tabs.option.xml.MappingDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AttributeDropdownTableOptionItem<AttributeClass extends AttributeStructure, AttributeTreatmentClass>
    extends
    AttributeTableOptionItem<AttributeClass, AttributeTreatmentClass, DropdownOptionItem<AttributeTreatmentClass>> {

  public AttributeDropdownTableOptionItem(AttributeStructure.AttributeScope scope, AttributeTreatmentClass defaultValue,
      String name) {
    super(scope, defaultValue, name, new DropdownOptionItem<AttributeTreatmentClass>());
  }

  @Override
  protected void configureEditor(String defaultValue) {
    // Loads the dropdown items before the superclass finishes configuring the editor.
    List<AttributeTreatmentClass> options = getPossibleOptions(defaultValue);
    editor.setItems(options);
    super.configureEditor(defaultValue);
  }

  @Override
  public CaldeniaOptionItemDeSerializer<Map<String, AttributeTreatmentClass>> getDeSerializer() {
    // Each stored string is resolved against the same option list the dropdown shows.
    return new MappingDeSerializer<>(new LimitedUniverseDeSerializer<AttributeTreatmentClass>(){

      @Override
      protected Iterable<AttributeTreatmentClass> getAllPossibleValues(String stringValue) {
        return getPossibleOptions(stringValue);
      }
      
    });
  }

  /**
   * An unknown attribute gives an empty list, so both the dropdown and the deserializer get no
   * choices rather than failing.
   */
  protected List<AttributeTreatmentClass> getPossibleOptions(String defaultValue) {
    AttributeFactory<AttributeClass> attribute = getAttributeFactory(defaultValue);
    if (attribute == null) {
      return Collections.emptyList();
    }
    return getPossibleOptions(attribute);
  }
  
  protected abstract List<AttributeTreatmentClass> getPossibleOptions(AttributeFactory<AttributeClass> attribute);
  
}
