/*
 * Builds and keeps the per-format option widgets and preview-table headers for the CSV dialog, and
 * turns the user's current choices into factories that create a CSVFormat for a network. The
 * constructor first creates the shared widgets, then for every CSVFormatInfo constant fills one
 * input panel, one output panel and one list of extra table headers, each kept in an EnumMap.
 * setNetwork refills the attribute combo boxes from a network's simple node and edge attributes.
 * getCSVFormatFactory later reads the widget and header state and captures it in a lambda that
 * builds the format-specific CSVFormat.
 */
package de.caldenia.io.csv;

import static java.awt.GridBagConstraints.HORIZONTAL;
import static java.awt.GridBagConstraints.LINE_START;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.base.Network;
import de.caldenia.io.csv.CSVOutputHandler.NetworkTyp;
import de.caldenia.io.csv.CSVPreviewTable.TableHeader;
import de.caldenia.io.csv.format.CSVAdjacencyList;
import de.caldenia.io.csv.format.CSVAdjacencyMatrix;
import de.caldenia.io.csv.format.CSVEdgeList;
import de.caldenia.io.csv.format.CSVExtendedEdgeList;
import de.caldenia.io.csv.format.CSVFormat;
import de.caldenia.io.csv.format.CSVFormat.CSVFormatInfo;
import de.caldenia.io.csv.format.CSVNodeList;
import de.caldenia.util.GridBagBuilder;
import de.caldenia.util.Lang;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.StringUtils;

/**
 * This class handles all aspects of the format dependent option panels in the CSV-IO-Dialog. It
 * provides the option panels to the IO Dialog and retrieves the format dependent user options from
 * it. It also manages the table's "special" header for the link list format.
 * 
 */
public final class CSVFormatHandler {

  /**
   * Shared single empty entry used as the initial item of every attribute combo box and, in
   * setNetwork, as the fallback item when a network has no node attributes.
   */
  private static final String[] COMBO_BOX_DEFAULT_OPTION = new String[] {""};

  /**
   * One panel per format for reading and one per format for writing, all filled once in the
   * constructor; formats without options still get an entry, holding an empty panel.
   */
  private final Map<CSVFormat.CSVFormatInfo, JPanel> inputOptionPanels;
  private final Map<CSVFormat.CSVFormatInfo, JPanel> outputOptionPanels;
  /**
   * Extra header rows shown above the preview table; only LINK_LIST gets a non-empty list.
   */
  private final Map<CSVFormat.CSVFormatInfo, List<TableHeader<?>>> tableHeaders;

  private final CSVPreviewTable table;

  /**
   * Each widget below is placed in exactly one panel by initInputOptionPanel or
   * initOutputOptionPanel, and getCSVFormatFactory reads its state.
   */
  private JRadioButton am_radioOneMode;
  private JRadioButton am_radioTwoMode;
  private JRadioButton ll_radioOneMode;
  private JRadioButton ll_radioTwoMode;
  private JRadioButton am_radioLinkAttrText;
  private JRadioButton am_radioLinkAttrDecimal;

  private JCheckBox ll_checkBoxExportEdgeAttr;

  private JComboBox am_comboBoxEdgeAttr;
  private JComboBox am_comboBoxNodeAttr;
  private JComboBox al_comboBoxNodeAttr;
  private JComboBox ll_comboBoxNodeAttr;

  /**
   * Both headers are created only in the LINK_LIST branch of initTableHeaders and read only in the
   * LINK_LIST branch of getCSVFormatFactory.
   */
  private AttributeTypeTableHeader attributeTypeHeader;
  private ColumnStatusTableHeader columnStatusHeader;

  public CSVFormatHandler(final CSVPreviewTable table) {
    this.table = table;
    inputOptionPanels = new EnumMap<CSVFormat.CSVFormatInfo, JPanel>(CSVFormat.CSVFormatInfo.class);
    outputOptionPanels =
        new EnumMap<CSVFormat.CSVFormatInfo, JPanel>(CSVFormat.CSVFormatInfo.class);
    tableHeaders = new EnumMap<CSVFormat.CSVFormatInfo, List<TableHeader<?>>>(
        CSVFormat.CSVFormatInfo.class);
    // Must run before the loop, because the panel builders add these already-created widgets
    // instead of making new ones.
    initGUI();

    for (CSVFormat.CSVFormatInfo info : CSVFormat.CSVFormatInfo.values()) {
      final JPanel inputOptionPanel = new JPanel(new GridBagLayout());
      final JPanel outputOptionPanel = new JPanel(new GridBagLayout());
      initInputOptionPanel(info, inputOptionPanel);
      initOutputOptionPanel(info, outputOptionPanel);
      inputOptionPanels.put(info, inputOptionPanel);
      outputOptionPanels.put(info, outputOptionPanel);

      final List<TableHeader<?>> headers = new ArrayList<TableHeader<?>>();
      // The header constructors receive the table, so the table field has to be assigned before
      // this call.
      initTableHeaders(info, headers);
      tableHeaders.put(info, headers);
    }
  }

  /** initializes all gui elements that don't need layouting information */
  private void initGUI() {
    am_radioOneMode = new JRadioButton("one mode", true);
    am_radioTwoMode = new JRadioButton("two mode");
    ll_radioOneMode = new JRadioButton("one mode", true);
    ll_radioTwoMode = new JRadioButton("two mode");
    ll_checkBoxExportEdgeAttr = new JCheckBox("export edge attributes");

    am_comboBoxEdgeAttr = new JComboBox(COMBO_BOX_DEFAULT_OPTION);
    am_comboBoxNodeAttr = new JComboBox(COMBO_BOX_DEFAULT_OPTION);
    al_comboBoxNodeAttr = new JComboBox(COMBO_BOX_DEFAULT_OPTION);
    ll_comboBoxNodeAttr = new JComboBox(COMBO_BOX_DEFAULT_OPTION);
    am_radioLinkAttrText = new JRadioButton("text");
    am_radioLinkAttrDecimal = new JRadioButton("decimal", true);
  }

  /**
   * returns the option panel for the given {@link CSVFormatInfo} and for input or output
   * 
   * @param f the {@link CSVFormatInfo} to retrieve the option panel for
   * @param forInput true if this handler is for reading files
   * @return the {@link JPanel} containing the options the CSV-Format-IO-Handler for the given
   *         {@link CSVFormatInfo} and the given direction (input or output) accesses.
   */
  public JPanel getOptionPanel(CSVFormatInfo f, boolean forInput) {
    // Returns the same panel instance on every call, since panels are built once in the
    // constructor.
    return forInput ? inputOptionPanels.get(f) : outputOptionPanels.get(f);
  }

  /**
   * returns the "special" table headers for the given {@link CSVFormatInfo}
   * 
   * @param f the {@link CSVFormatInfo} to retrieve the table headers for
   * @return the special headers for the table for the given {@link CSVFormatInfo}
   */
  public List<TableHeader<?>> getTableHeaders(CSVFormatInfo f) {
    return tableHeaders.get(f);
  }

  /**
   * Refills the attribute combo boxes from the simple attributes of the given network; a null
   * network leaves their current items and selection unchanged.
   */
  public void setNetwork(Network network) {
    if (network == null) {
      return;
    }
    am_comboBoxEdgeAttr.removeAllItems();
    // The edge combo always starts with a default entry from Lang, so index 0 stays valid even
    // when the network has no edge attributes.
    am_comboBoxEdgeAttr.addItem(Lang.getString("io.adjacencyMatrix.option.default"));
    for (String s : Helper4Attributes.getAttributeNames(network.getEdgeAttributeManager()
        .getAttributes(AttributeCategory.Simple))) {
      am_comboBoxEdgeAttr.addItem(s);
    }
    am_comboBoxEdgeAttr.setSelectedIndex(0);

    // Node attribute names are read once and copied into all three node-label combo boxes.
    String[] names =
        Helper4Attributes.getAttributeNames(network.getNodeAttributeManager().getAttributes(
            AttributeCategory.Simple));

    for (JComboBox box : new JComboBox[] {am_comboBoxNodeAttr, al_comboBoxNodeAttr,
        ll_comboBoxNodeAttr}) {
      box.removeAllItems();
      for (String s : names) {
        box.addItem(s);
      }
      // Without this fallback an empty combo box would make setSelectedIndex(0) out of range,
      // which JComboBox rejects with an exception.
      if (names.length == 0) {
        box.addItem(COMBO_BOX_DEFAULT_OPTION[0]);
      }
      box.setSelectedIndex(0);
    }
  }

  /**
   * adds the appropriate components to the given option panel for the given format
   */
  private void initInputOptionPanel(CSVFormat.CSVFormatInfo f, JPanel panel) {
    final Insets insets = new Insets(2, 5, 2, 5);
    switch (f) {
      case ADJACENCY_MATRIX: {
        // A ButtonGroup per pair makes the one-mode and two-mode buttons mutually exclusive; one
        // mode starts selected from initGUI.
        final ButtonGroup amButtonGroupEdgeAttr = new ButtonGroup();
        amButtonGroupEdgeAttr.add(am_radioOneMode);
        amButtonGroupEdgeAttr.add(am_radioTwoMode);
        GridBagBuilder.get(new JLabel("network type")).x(0).y(0).anchor(LINE_START).insets(insets)
            .add(panel);
        GridBagBuilder.get(am_radioOneMode).x(1).y(0).anchor(LINE_START).insets(insets).add(panel);
        GridBagBuilder.get(am_radioTwoMode).x(2).y(0).anchor(LINE_START).insets(insets).add(panel);

        // Row 1 chooses the attribute type of the matrix cell values; decimal is preselected in
        // initGUI.
        final ButtonGroup amButtonGroupLinkAttr = new ButtonGroup();
        amButtonGroupLinkAttr.add(am_radioLinkAttrText);
        amButtonGroupLinkAttr.add(am_radioLinkAttrDecimal);
        GridBagBuilder.get(new JLabel("link attribute type:")).x(0).y(1).anchor(LINE_START)
            .insets(insets).add(panel);
        GridBagBuilder.get(am_radioLinkAttrText).x(1).y(1).anchor(LINE_START).insets(insets).add(panel);
        GridBagBuilder.get(am_radioLinkAttrDecimal).x(2).y(1).anchor(LINE_START).insets(insets)
            .add(panel);
        break;
      }
      case LINK_LIST: {
        // A group separate from the matrix one, so the link list network type is chosen
        // independently.
        final ButtonGroup amButtonGroupEdgeAttr = new ButtonGroup();
        amButtonGroupEdgeAttr.add(ll_radioOneMode);
        amButtonGroupEdgeAttr.add(ll_radioTwoMode);
        GridBagBuilder.get(new JLabel("network type")).x(0).y(0).anchor(LINE_START).insets(insets)
            .add(panel);
        GridBagBuilder.get(ll_radioOneMode).x(1).y(0).anchor(LINE_START).insets(insets).add(panel);
        GridBagBuilder.get(ll_radioTwoMode).x(2).y(0).anchor(LINE_START).insets(insets).add(panel);
        break;
      }
      default:
        // nothing to add
        break;
    }
  }

  /**
   * adds the appropriate components to the given option panel for the given format
   */
  private void initOutputOptionPanel(CSVFormat.CSVFormatInfo f, JPanel panel) {
    final Insets insets = new Insets(2, 5, 2, 5);

    switch (f) {
      case ADJACENCY_MATRIX:
        GridBagBuilder.get(new JLabel("node labels")).x(0).y(0).anchor(LINE_START).insets(insets)
            .add(panel);
        // fill(HORIZONTAL) lets the combo box stretch to the column width while the labels keep
        // their natural size.
        GridBagBuilder.get(am_comboBoxNodeAttr).x(1).y(0).anchor(LINE_START).fill(HORIZONTAL)
            .insets(insets).add(panel);
        GridBagBuilder.get(new JLabel("link values")).x(0).y(2).anchor(LINE_START).insets(insets)
            .add(panel);
        GridBagBuilder.get(am_comboBoxEdgeAttr).x(1).y(2).anchor(LINE_START).fill(HORIZONTAL)
            .insets(insets).add(panel);
        break;
      case LINK_LIST:
        GridBagBuilder.get(new JLabel("node labels")).x(0).y(0).anchor(LINE_START).insets(insets)
            .add(panel);
        GridBagBuilder.get(ll_comboBoxNodeAttr).x(1).y(0).anchor(LINE_START).fill(HORIZONTAL)
            .insets(insets).add(panel);

        // Spans both columns because the check box carries its own text and has no label beside
        // it.
        GridBagBuilder.get(ll_checkBoxExportEdgeAttr).x(0).y(1).width(2).anchor(LINE_START)
            .insets(insets).add(panel);

        break;
      case ADJACENCY_LIST:
        GridBagBuilder.get(new JLabel("node labels")).x(0).y(0).anchor(LINE_START).insets(insets)
            .add(panel);
        GridBagBuilder.get(al_comboBoxNodeAttr).x(1).y(0).anchor(LINE_START).fill(HORIZONTAL)
            .insets(insets).add(panel);
        break;
      case NODE_LIST:
      case EXTENDED_EDGE_LIST:
        // nothing to add
        break;
      default:
        // nothing to add
        break;
    }
  }

  /**
   * adds the appropriate "special" table headers
   */
  private void initTableHeaders(CSVFormatInfo f, List<TableHeader<?>> headers) {
    switch (f) {
      case LINK_LIST:
        // Every column starts as Text type and ENABLED status until each header's setSize
        // reassigns values.
        attributeTypeHeader =
            new AttributeTypeTableHeader(table, AttributeStructure.AttributeType.Text);
        columnStatusHeader = new ColumnStatusTableHeader(table, ColumnStatus.ENABLED);
        headers.add(columnStatusHeader);
        headers.add(attributeTypeHeader);
        break;
      // there are no other special headers, so fall through
      case ADJACENCY_LIST:
      case ADJACENCY_MATRIX:
      case EXTENDED_EDGE_LIST:
      case NODE_LIST:
      default:
        // nothing to add
        break;
    }
  }

  /**
   * A Function from Network to CSVFormat under its own name, so callers receive a typed factory.
   */
  public interface CSVFormatFactory extends Function<Network, CSVFormat> {

    @Override
    public CSVFormat apply(Network network);

  }

  /**
   * retrieves a {@link CSVFormatFactory} for the given format. The given
   * {@link CSVCommonParameters} are used to create the {@link CSVFormat}
   * 
   * @param f the {@link CSVFormatInfo} specifying the format
   * @param commonParameters a {@link CSVCommonParameters} object to use
   */
  public CSVFormatFactory getCSVFormatFactory(CSVFormatInfo f, CSVCommonParameters commonParameters) {
    switch (f) {
      case ADJACENCY_MATRIX: {
        // Selections are read when this method runs, not when the factory is applied, so later
        // changes in the dialog do not alter these captured values.
        final String edgeAttr = am_comboBoxEdgeAttr.getSelectedItem().toString();
        final String nodeAttr = am_comboBoxNodeAttr.getSelectedItem().toString();
        // One mode maps to NOT_BIPARTITE and two mode to BIPARTITE; the same mapping is used for
        // the link list below.
        final NetworkTyp networkTyp =
            am_radioOneMode.isSelected() ? NetworkTyp.NOT_BIPARTITE : NetworkTyp.BIPARTITE;
        final AttributeType linkAttrType =
            am_radioLinkAttrText.isSelected() ? AttributeType.Text : AttributeType.Decimal;
        return (network) -> new CSVAdjacencyMatrix(network, commonParameters, edgeAttr, nodeAttr,
            networkTyp, linkAttrType);
      }
      case LINK_LIST: {
        final boolean exportEdgeAttributes = ll_checkBoxExportEdgeAttr.isSelected();
        final String nodeAttr = ll_comboBoxNodeAttr.getSelectedItem().toString();
        final NetworkTyp networkTyp =
            ll_radioOneMode.isSelected() ? NetworkTyp.NOT_BIPARTITE : NetworkTyp.BIPARTITE;
        // The per-column status and type lists and the table's column names are handed to
        // CSVEdgeList together, each indexed by column.
        final List<ColumnStatus> status = columnStatusHeader.getList();
        final List<AttributeType> types = attributeTypeHeader.getList();
        final List<String> names = table.getColumnNames();
        return (network) -> new CSVEdgeList(network, commonParameters, exportEdgeAttributes,
            nodeAttr, networkTyp, status, types, names);
      }
      case ADJACENCY_LIST:
        final String nodeAttr = al_comboBoxNodeAttr.getSelectedItem().toString();
        return (network) -> new CSVAdjacencyList(network, commonParameters, nodeAttr);
      case NODE_LIST:
        return (network) -> new CSVNodeList(network, commonParameters);
      case EXTENDED_EDGE_LIST:
        return (network) -> new CSVExtendedEdgeList(network, commonParameters);
      default:
        // Reached only for a constant without a case above.
        throw new IllegalStateException("No CSVFormat defined for DataFormat " + f.toString());
    }
  }

  /**
   * a table header to show the attribute type and allow the user to edit it
   */
  private static class AttributeTypeTableHeader extends TableHeader<AttributeType> {

    public AttributeTypeTableHeader(CSVPreviewTable table, AttributeType defaultValue) {
      super(table, "type", defaultValue);
    }

    @Override
    protected void setSize(int size) {
      super.setSize(size);

      // Type guessing uses only the table's last row; with no rows, every column keeps the value
      // it has after super.setSize.
      int numRows = table.getRowCount();
      if (numRows == 0) {
        return;
      }

      for (int i = 0; i < size; i++) {
        int row = numRows - 1;// only the last row is inspected
        // When header rows are visible, data column i is read from table column i + 1.
        Object entry = table.getValueAt(row, i + (table.hasVisibleHeaderRows() ? 1 : 0));
        if (entry != null) {
          String s = entry.toString();
          // Checks run from narrow to broad: digits only gives Integer, e.g. "42"; "-3" or "2.5"
          // fail isNumeric but parse as double and give Decimal; exactly "true" or "false" gives
          // Binary; anything else, such as "TRUE", keeps the earlier value.
          if (StringUtils.isNumeric(s)) {
            set(i, AttributeType.Integer);
          } else {
            try {
              Double.parseDouble(s);
              set(i, AttributeType.Decimal);
            } catch (NumberFormatException e) {
              if (s.equals("true") || s.equals("false")) {
                set(i, AttributeType.Binary);
              }
              // not a parseable double or boolean -> keep text
            }
          }
        }
      }
    }

    @Override
    public TableCellRenderer getRenderer(int column) {
      return new CSVPreviewTable.ComboBoxCellRenderer();
    }

    @Override
    public TableCellEditor getEditor(int column) {
      // The editor offers every AttributeType constant, so the user can override the guessed type
      // of any column.
      return new DefaultCellEditor(new JComboBox(AttributeType.values()));
    }

    @Override
    public boolean isEditable(int column) {
      return true;
    }
  }

  /**
   * an enum to represent possible column status values for the link list format
   */
  public enum ColumnStatus {
    /**
     * ENABLED and DISABLED mark ordinary columns; ColumnStatusTableHeader lets at most one column
     * hold SOURCE and at most one hold TARGET.
     */
    ENABLED, DISABLED, SOURCE, TARGET;

    @Override
    public String toString() {
      // These lowercase names are what the combo-box editor shows for each constant.
      switch (this) {
        case DISABLED:
          return "disabled";
        case ENABLED:
          return "enabled";
        case SOURCE:
          return "source";
        case TARGET:
          return "target";
      }
      throw new IllegalStateException("toString must be defined for all constants of this enum");
    }
  }

  private class ColumnStatusTableHeader extends TableHeader<ColumnStatus> {
    /**
     * Column indexes currently holding SOURCE and TARGET, or -1 when no column holds that role.
     */
    private int sourcePos = -1;
    private int targetPos = -1;

    public ColumnStatusTableHeader(CSVPreviewTable t, ColumnStatus defaultValue) {
      super(t, "status", defaultValue);
    }

    @Override
    public TableCellRenderer getRenderer(int c) {
      return new CSVPreviewTable.ComboBoxCellRenderer();
    }

    @Override
    public TableCellEditor getEditor(int c) {
      return new DefaultCellEditor(new JComboBox(ColumnStatus.values()));
    }

    @Override
    public boolean isEditable(int c) {
      return true;
    }

    @Override
    protected void setSize(int s) {
      // Resizing forgets the old positions, then assigns column 0 as source and column 1 as target
      // through set so the positions are recorded; with one column only a source exists, with none
      // neither.
      super.setSize(s);
      sourcePos = -1;
      targetPos = -1;
      if (s > 0) {
        set(0, ColumnStatus.SOURCE);
      }
      if (s > 1) {
        set(1, ColumnStatus.TARGET);
      }
    }

    @Override
    public void set(int pos, ColumnStatus element) {
      // A column that is the source or target cannot be switched straight to ENABLED or DISABLED;
      // such a call is ignored, so a role only moves when another column takes it.
      if (!(element == ColumnStatus.ENABLED || element == ColumnStatus.DISABLED)
          || !(pos == sourcePos || pos == targetPos)) {
        super.set(pos, element);

        // Giving SOURCE to a new column: if that column was the target the two swap, otherwise the
        // old source becomes ENABLED. Example: source 0, target 1, set(1, SOURCE) makes column 0
        // TARGET and column 1 SOURCE.
        if (element == ColumnStatus.SOURCE && sourcePos != pos) {
          if (pos == targetPos) {
            // Writing to data directly instead of calling set keeps this role logic from running
            // again for the displaced column.
            data.set(sourcePos, ColumnStatus.TARGET);
            targetPos = sourcePos;
          } else if (sourcePos != -1) {
            data.set(sourcePos, ColumnStatus.ENABLED);
          }
          sourcePos = pos;
        } else if (element == ColumnStatus.TARGET && targetPos != pos) {
          if (pos == sourcePos) {
            data.set(targetPos, ColumnStatus.SOURCE);
            sourcePos = targetPos;
          } else if (targetPos != -1) {
            data.set(targetPos, ColumnStatus.ENABLED);
          }
          targetPos = pos;
        }
      }
    }
  }
}
