package de.caldenia.attributes.gui.edit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.base.Network;
import de.caldenia.selection.gui.DisplayableAttributeValue;
import de.caldenia.selection.gui.NullableNaturalComparator;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

@SuppressWarnings("serial")
public class DyadInspectorTableModel extends AbstractTableModel {

  private DyadAttribute attribute;

  /**
   * Sorted node order shared by rows and columns: row r is nodes[r] and column c is nodes[c-1].
   * Null while the table is empty.
   */
  private Node[] nodes;

  private final LabelComparator labelComparator = new LabelComparator();

  /**
   * Node attribute giving both the header text and the sort key.
   */
  private AttributeInterface<Node> label;

  public void setAttribute(DyadAttribute attribute, AttributeInterface<Node> nodeAttribute, boolean respectSelection) {
    this.label = null;
    this.attribute = attribute;

    if (attribute != null) {
      Network network = attribute.getManager().getNetwork();
      // The label must be set before the sort below, because the comparator reads it.
      label = nodeAttribute;
      Graph2D graph = network.getGraph2D();
      NodeCursor cursor = respectSelection ? graph.selectedNodes() : graph.nodes();
      // Sized from the cursor; three selected nodes give three rows and four columns.
      nodes = new Node[cursor.size()];
      for (int i = 0; cursor.ok(); cursor.next(), i++) {
        nodes[i] = cursor.node();
      }
      Arrays.sort(nodes, labelComparator);
    } else
      nodes = null;
    // The structure event is needed because the column count changes with the node count.
    fireTableStructureChanged();
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    // Column 0 holds plain label strings; every other column goes to the renderer registered for
    // DisplayableAttributeValue.
    if (columnIndex == 0)
      return String.class;
    return DisplayableAttributeValue.class;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // row headers are not editable
    if (columnIndex == 0)
      return false;
    return attribute.isWriteable();
  }

  public int getRowCount() {
    if (nodes == null)
      return 0;
    return nodes.length;
  }

  @Override
  public int getColumnCount() {
    if (nodes == null)
      return 0;
    // One extra column for the row headers; five nodes give six columns.
    return getRowCount() + 1;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    if (columnIndex == 0)
      return getColumnName(rowIndex + 1);
    Node node1 = nodes[rowIndex];
    Node node2 = nodes[columnIndex - 1];
    return new DisplayableAttributeValue(attribute, node1, node2);
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    if (!attribute.isWriteable())
      return;
    Node node1 = nodes[rowIndex];
    Node node2 = nodes[columnIndex - 1];
    // The post event sits in finally, so it still fires when set throws.
    attribute.getManager().fireAttributeValuePreEvent();
    try {
      attribute.set(node1, node2, aValue);
    } finally {
      attribute.getManager().fireAttributeValuePostEvent();
    }
  }

  public String getColumnName(int column) {
    // "X" stands in whenever there is no label attribute or a node's label converts to null;
    // column 0 is titled with the label attribute's name.
    if (label == null)
      return "X";
    if (column == 0)
      return label.getName();
    String value = Helper4Attributes.convertToString(label.get(nodes[column - 1]));
    return value == null ? "X" : value;
  }

  /**
   * Nulls sort before any non-null label. Labels that are not Comparable are compared by their
   * toString text; all others go through NullableNaturalComparator.
   */
  private final class LabelComparator implements Comparator<Node> {

    private final NullableNaturalComparator comparator = new NullableNaturalComparator();

    @SuppressWarnings("unchecked")
    public int compare(Node n1, Node n2) {

      Object label1 = label.get(n1);
      Object label2 = label.get(n2);

      if (label1 == null && label2 == null)
        return 0;
      if (label1 == null)
        return -1;
      if (label2 == null)
        return +1;

      if (!(label1 instanceof Comparable) || !(label2 instanceof Comparable))
        return comparator.compare(label1.toString(), label2.toString());

      Comparable<Object> comparable1 = (Comparable<Object>) label1;
      Comparable<Object> comparable2 = (Comparable<Object>) label2;
      return comparator.compare(comparable1, comparable2);
    }
  }
}
