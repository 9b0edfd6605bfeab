/*
 * Holds the settings of the edge attribute matrix reader and of a matching output mode as items of
 * an option handler, keyed by their localized labels. createOptionHandler builds that handler anew
 * on every setNetwork and getOptionHandler call, so the accessors act on the most recently built
 * handler, and each rebuild starts from default values. In input mode the user picks the value
 * type and sees a preview of the file; in output mode the node and edge attribute names are
 * offered from the current network. The preset, the label flags and the attribute choices persist
 * in a Configuration under keys with a fixed prefix.
 */
package de.caldenia.io;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.base.Network;
import de.caldenia.util.Lang;

import java.io.IOException;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.M.ChoiceOptionItem;
import org.calderio.graphml.M.EditorConstraints;
import org.calderio.graphml.M.OptionGroup;
import org.calderio.graphml.M.OptionHandler;

public class EdgeAttributeMatrixIOOptions extends AbstractIOOptions {

  static final String DEFAULT_NODE_ATTR_NAME = "id";
  static final String DEFAULT_EDGE_ATTR_NAME = "csv value";
  static final AttributeStructure.AttributeType DEFAULT_EDGE_ATTRIBUTETYPE = AttributeStructure.AttributeType.Text;
  /**
   * The handler's format description becomes part of the option handler's title.
   */
  private final EdgeAttributeMatrixIOHandler handler;
  /**
   * Used only in output mode to list attribute names; when it is null, the node choice stays empty
   * and the edge choice keeps only its default entry.
   */
  private Network network;

  private ChoiceOptionItem nodeAttr;
  private ChoiceOptionItem edgeAttr;

  /**
   * The same prefix is used in input and output mode, unlike getDialogID, so both modes share
   * their stored settings.
   */
  private final String dialogID;
  /**
   * The option handler is not built here; setNetwork or getOptionHandler must run before any
   * accessor that reads it.
   */
  public EdgeAttributeMatrixIOOptions(EdgeAttributeMatrixIOHandler handler, boolean forInput) {
    this.handler = handler;
    this.isForInput = forInput;
    dialogID = "csvEdgeAttributeMatrix";
  }

  @Override
  public void setNetwork(Network network) {
    this.network = network;
    createOptionHandler();
  }

  /**
   * Affects only the currently built handler; the delimiter is stored as a one-character string.
   */
  void setCellDelimiter(char delimiter) {
    ((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.cellDelimiter"))).setValue("" + delimiter);
  }

  boolean isMergeCellDelimiters() {
    return oh.getBool(Lang.getString("io.adjacencyMatrix.mergeCellDelimiters"));
  }

  void setMergeCellDelimiters(boolean merge) {
    oh.getItem(Lang.getString("io.adjacencyMatrix.mergeCellDelimiters")).setValue(merge);
  }

  void setTextFrameDelimiter(char delimiter) {
    ((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.textframe"))).setValue("" + delimiter);
  }

  AttributeStructure.AttributeType getAttributeType() {
    // Matches on the localized display text; any choice other than the decimal label yields Text.
    if (((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.attrTypes"))).getStringValue().equals(Lang.getString("attrbsDialog.type.decimal"))) {
      return AttributeStructure.AttributeType.Decimal;
    }
    return AttributeStructure.AttributeType.Text;
    
  }

  String getLabelAttributeName() {
    // In input mode the label attribute is always "id", which the reader uses to match matrix
    // labels to nodes.
    if (isForInput) {
      return DEFAULT_NODE_ATTR_NAME;
    }
    return ((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.labelAttrName"))).getStringValue();
  }

  String getValueAttributeName() {
    // In input mode this is always the fixed default name, whatever the user selected.
    if (isForInput) {
      return DEFAULT_EDGE_ATTR_NAME;
    }
    return ((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.valueAttrName"))).getStringValue();
  }

  boolean isRowLabelsEnabled() {
    return oh.getBool(Lang.getString("io.adjacencyMatrix.rowLabels"));
  }

  void setRowLabelsEnabled(boolean rowLabelsEnabled) {
    oh.getItem(Lang.getString("io.adjacencyMatrix.rowLabels")).setValue(rowLabelsEnabled);
  }

  boolean isColumnLabelsEnabled() {
    return oh.getBool(Lang.getString("io.adjacencyMatrix.columnLabels"));
  }

  void setColumnLabelsEnabled(boolean rowLabelsEnabled) {
    oh.getItem(Lang.getString("io.adjacencyMatrix.columnLabels")).setValue(rowLabelsEnabled);
  }

  private void createOptionHandler() {
    // Accessors look items up by these same Lang strings, so a label key changed here must also be
    // changed in every getter and setter.
    oh = new OptionHandler(this.handler.getFileFormatDescription()+" "+Lang.getString("io.adjacencyMatrix.format"));
    oh.useSection(Lang.getString("io.adjacencyMatrix.format"));

    OptionGroup dataGroup = new OptionGroup();
    OptionGroup fileGroup = new OptionGroup();
    fileGroup.setGroupAttribute("OptionGroup.title", Lang.getString("io.adjacencyMatrix.format.file"));
    dataGroup.setGroupAttribute("OptionGroup.title", Lang.getString("io.adjacencyMatrix.format.data"));

    // Input mode offers a two-entry type choice that starts on text.
    if (isForInput) {
      String[] attTypes = Lang.getStrings(new String[] {
          "attrbsDialog.type.text", "attrbsDialog.type.decimal"});
      dataGroup.addItem(oh.addChoiceItem(Lang.getString("io.adjacencyMatrix.attrTypes"),
          attTypes, 0));
    } else {
      nodeAttr =
        oh.addChoiceItem(Lang.getString("io.adjacencyMatrix.labelAttrName"));
      edgeAttr = oh.addChoiceItem(
          Lang.getString("io.adjacencyMatrix.valueAttrName"),
          new String[]{Lang.getString("io.adjacencyMatrix.option.default")}, 0);
      if (network != null) {
        for (String name : Helper4Attributes.getAttributeNames(
            network.getNodeAttributeManager().getAttributes(AttributeStructure.AttributeCategory.Simple))) {
          nodeAttr.addValue(name);
        }
        nodeAttr.setSelectedIndex(0);
        for (String name : Helper4Attributes.getAttributeNames(
            network.getEdgeAttributeManager().getAttributes(AttributeStructure.AttributeCategory.Simple))) {
          edgeAttr.addValue(name);
        }
        
        edgeAttr.setSelectedIndex(0);
      }
      dataGroup.addItem(nodeAttr);
      dataGroup.addItem(edgeAttr);
    }

    dataGroup.addItem(oh.addBooleanItem(Lang.getString("io.adjacencyMatrix.rowLabels"),
        false));
    dataGroup.addItem(oh.addBooleanItem(
        Lang.getString("io.adjacencyMatrix.columnLabels"), false));



    // The cell delimiter and text-frame items are editable only while this preset is set to the
    // user-defined entry, as the constraint at the end binds.
    ChoiceOptionItem preset = oh.addChoiceItem(Lang.getString("io.adjacencyMatrix.preset"), PRE_SET_FOR, 0);
    fileGroup.addItem(preset);

    ChoiceOptionItem delimEdit = oh.addChoiceItem(Lang.getString("io.adjacencyMatrix.cellDelimiter"), CELL_DELIMITERS, 0);

    ChoiceOptionItem textframe = oh.addChoiceItem(Lang.getString("io.adjacencyMatrix.textframe"), TEXTFRAME, 0);
    fileGroup.addItem(textframe);

    // The preview reads the file through the inherited getFileAsString; a read failure shows a
    // fixed message instead of failing the dialog.
    if (isForInput) {
      oh.useSection(Lang.getString("io.adjacencyMatrix.fileView"));
      try {
        String str = getFileAsString();
        oh.addTextArea(str);
      } catch (IOException e) {
        oh.addTextArea("Open File failed.");
      }
    }
    EditorConstraints binding = new EditorConstraints(oh);
    EditorConstraints.Condition condition =
        binding.valueEquals(preset, Lang.getString("io.adjacencyMatrix.preset.userDefined"));
    binding.enableIf(condition, delimEdit);
    binding.enableIf(condition, textframe);
  }

  @Override
  public String getDialogID() {
    if (isForInput) {
      return "io.edgeAttributeMatrix.in";
    }
    return "io.edgeAttributeMatrix.out";
  }

  @Override
  public OptionHandler getOptionHandler() {
    // Rebuilds on every call, so the returned handler shows defaults until retrieveConfiguration
    // fills it.
    createOptionHandler();
    return oh;
  }

  @Override
  public void retrieveConfiguration(Configuration conf) {
    super.retrieveConfiguration(conf);
    // Each setting is restored only if its key exists; choices are restored by index, so a
    // reordered choice list brings back a different entry.
    if (conf.getProperty(dialogID+".preset") != null) {
      ((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.preset"))).setSelectedIndex(conf.getInt(dialogID+".preset"));
    }
    if (conf.getProperty(dialogID+".rowLabels") != null) {
      // The boolean flags are written through addValueItem rather than setValue.
      oh.addValueItem(Lang.getString("io.adjacencyMatrix.rowLabels"), Boolean.valueOf(conf.getBoolean(dialogID+".rowLabels")));
    }
    if (conf.getProperty(dialogID+".columnLabels") != null) {
      oh.addValueItem(Lang.getString("io.adjacencyMatrix.columnLabels"), Boolean.valueOf(conf.getBoolean(dialogID+".columnLabels")));
    }
    if (isForInput) {
      if (conf.getProperty(dialogID+".attrTypes") != null) {
        ((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.attrTypes"))).setSelectedIndex(conf.getInt(dialogID+".attrTypes"));
      }
    } else {
      if (conf.getProperty(dialogID+".labelAttrName") != null) {
        ((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.labelAttrName"))).setSelectedIndex(conf.getInt(dialogID+".labelAttrName"));
      }
      if (conf.getProperty(dialogID+".valueAttrName") != null) {
        ((ChoiceOptionItem) oh.getItem(Lang.getString("io.adjacencyMatrix.valueAttrName"))).setSelectedIndex(conf.getInt(dialogID+".valueAttrName"));
      }
    }

  }

  @Override
  public void storeConfiguration(Configuration conf) {
    super.storeConfiguration(conf);
    // Mirrors retrieveConfiguration key by key; choices are saved as their selected indexes.
    conf.setProperty(dialogID+".preset", oh.getSelectedIndex(Lang.getString("io.adjacencyMatrix.preset")));
    conf.setProperty(dialogID+".rowLabels", oh.getValue(Lang.getString("io.adjacencyMatrix.rowLabels")));
    conf.setProperty(dialogID+".columnLabels", oh.getValue(Lang.getString("io.adjacencyMatrix.columnLabels")));
    if (isForInput) {
      conf.setProperty(dialogID+".attrTypes", oh.getSelectedIndex(Lang.getString("io.adjacencyMatrix.attrTypes")));
    } else {
      conf.setProperty(dialogID+".labelAttrName", oh.getSelectedIndex(Lang.getString("io.adjacencyMatrix.labelAttrName")));
      conf.setProperty(dialogID+".valueAttrName", oh.getSelectedIndex(Lang.getString("io.adjacencyMatrix.valueAttrName")));
    }
  }
  /**
   * Returns whether the three given strings are pairwise different (compared by
   * value).
   */
  boolean validSettings(String name, String textframe, String delim) {
    // Equal strings held in distinct objects count as equal here.
    if (!java.util.Objects.equals(name, textframe) && !java.util.Objects.equals(name, delim)
        && !java.util.Objects.equals(textframe, delim)) {
      // For example, (";", "\"", ";") gives false because name and delim match; two null arguments
      // also count as equal.
      return true;
    }
    return false;
  }

}
