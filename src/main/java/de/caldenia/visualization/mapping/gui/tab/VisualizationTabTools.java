package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.util.Lang;

import javax.swing.JComboBox;

/**
 * collection of helper methods for the tab visualization module
 */
public class VisualizationTabTools{

  /**
   * helper method to build a JComboBox with data corresponding to label formatting
   * @param OptionLabelKey the key for the option-label, which the current label formatter corresponds to
   * @return a JComboBox wit data for the specific label formatter
   */
  static JComboBox createLabelFormatComboBox(String OptionLabelKey){
    // Items are added in the declaration order of LabelFormatting, so a selected index equals that
    // formatting's ordinal. Keys have the form key + ".option.labelFormat." + lower-case constant
    // name.
    JComboBox comboBox = new JComboBox();
    String labelPrefix = OptionLabelKey + ".option.labelFormat.";
    
    for (AttributeManager.LabelFormatting labelFormatting : AttributeManager.LabelFormatting.values()){
      comboBox.addItem(Lang.getString(labelPrefix + labelFormatting.name().toLowerCase()));
    }
    return comboBox;
  }

}
