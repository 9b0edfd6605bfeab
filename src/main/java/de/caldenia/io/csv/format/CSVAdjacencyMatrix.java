package de.caldenia.io.csv.format;

import com.opencsv.ICSVWriter;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.io.csv.CSVCommonParameters;
import de.caldenia.io.csv.CSVOutputHandler;
import de.caldenia.util.Lang;
import de.caldenia.util.NodeNumbering;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * 
 *         Implements the CSVFormat with an Adjacency Matrix of the graph as
 *         content.
 * 
 *         Layout: Each Column is labeled with the name of the node it
 *         corresponds to (no value in the first row, first column if row
 *         labels are enabled). The first column optionally is a list of node
 *         labels (similar to the first row). The matrix cells contain the
 *         values of the edges connecting the labeled vertices, "0" where there
 *         is no edge.
 * 
 *         In bipartite networks the columns form one node set and the rows
 *         the other one.
 */

public class CSVAdjacencyMatrix extends CSVFormat {

  static final String DEFAULT_EDGE_ATTR_NAME = "csv value";
  private static Logger logger = Logger.getLogger(CSVAdjacencyMatrix.class);
  /**
   * A marker used to describe an empty space in the matrix by default.
   */
  private static final String DEFAULT_NO_EDGE_MARKER = "0";

  /**
   * A marker used to describe an existing edge in the matrix by default, used
   * when the edge has no value or its value equals the no-edge marker.
   */
  private static final String DEFAULT_EDGE_MARKER = "1";
  /**
   * Name and row/column values of the text attribute that marks which side of a bipartite network
   * a node is on.
   */
  private static final String BIPARTITE_ATTRIBUTE_LABEL = Lang
      .getString("io.adjacencyMatrix.networkTyp.bipartite");
  private static final String BIPARTITE_ATTRIBUTE_ROW_VALUE = Lang
      .getString("io.adjacencyMatrix.bipartite.row");
  private static final String BIPARTITE_ATTRIBUTE_COLUMN_VALUE = Lang
      .getString("io.adjacencyMatrix.bipartite.column");
  /** The name of the default attribute used to identify nodes */
  static final String DEFAULT_NODE_ATTR_NAME = "id";

  /** used to sort nodes for writing */
  private NodeNumbering numbering;
  /** marker written to cells without an edge */
  private final String noEdgeMarker;
  private final String edgeMarker;
  /**
   * number of nodes of the network when this instance was created
   */
  private final int nodeCount;
  /** the value of an edge */
  private AttributeInterface<Edge> valueAttr;
  /** the node label attribute */
  private final AttributeInterface<Node> labelAttr;
  /** maps the number (only implicit though) to the actual node created */
  private ArrayList<Node> index2Node;

  /**
   * In bipartite mode, Set1 holds the column nodes and Set2 the row nodes, each in file order.
   */
  private ArrayList<Node> index2NodeSet1;
  private ArrayList<Node> index2NodeSet2;

  /**
   * counts undirected edges that were read a second time and self-loops
   */
  private int doubleEdgeCount;

  /**
   * One entry per row read, holding the number of columns counted in that row. Its size is also
   * the index of the row currently being read.
   */
  private final ArrayList<Integer> sizes;
  /** the name of the edge attribute, stored for later creation */
  private String valueAttrName;
  private String labelAttrName;

  private final CSVOutputHandler.NetworkTyp networkTyp;
  private final AttributeStructure.AttributeType attrType;

  /** generates the ids of nodes without labels in bipartite networks */
  private final BipartiteIDGenerator idGenerator = new BipartiteIDGenerator();

  /**
   * Creates a new instance of the Adjacency Matrix.
   * 
   * @param net
   *          the network the class operates on
   * @param opt
   *          the CSVOptions set by the User
   * @param edgeAttrName
   *          the name of the attribute (created if not existing) used to set
   *          the edge values
   * @param labelAttrName
   *          the name of the attribute used to label the nodes.
   */
  public CSVAdjacencyMatrix(Network net, CSVCommonParameters opt,
      String edgeAttrName, String labelAttrName,
      CSVOutputHandler.NetworkTyp networkTyp,
      AttributeStructure.AttributeType attributeType) {
    super(net, opt);
    this.valueAttrName = edgeAttrName;
    this.labelAttrName = labelAttrName;
    this.networkTyp = networkTyp;
    this.attrType = attributeType;

    this.noEdgeMarker = DEFAULT_NO_EDGE_MARKER;
    this.edgeMarker = DEFAULT_EDGE_MARKER;

    // Header and row lengths come from this count, so the matrix is sized to the graph as it was
    // at construction.
    this.nodeCount = this.network.getGraph2D().nodeCount();
    // read in the name of the edge attribute which contains the edge values and
    // ensure that this attribute exists, else use a stndard value
    if (!(this.network.getEdgeAttributeManager().isAttribute(valueAttrName))) {
      // If "csv value" is not an edge attribute either, valueAttr may be null; writeBody then
      // writes "1" for every edge, and createEdge creates the attribute on first use.
      this.valueAttrName = DEFAULT_EDGE_ATTR_NAME;
    }
    this.valueAttr = (AttributeInterface) this.network
        .getEdgeAttributeManager().getAttribute(this.valueAttrName);

    // read the name of the label attribute from parameters and ensure that the
    // attribute indeed exitsts
    if (!(this.network.getNodeAttributeManager().isAttribute(this.labelAttrName))) {
      this.labelAttrName = DEFAULT_NODE_ATTR_NAME;
    }
    this.labelAttr = (AttributeInterface) this.network
        .getNodeAttributeManager().getAttribute(this.labelAttrName);

    // sorted for nicer output.
    this.numbering = new NodeNumbering(this.network.getGraph2D(),
        new Comparator<Node>() {

          /**
           * compares two nodes for ordering purposes using the attribute value.
           * 
           * @return a negative value if o1 is "lower" than o2, a positive value
           *         if o1 is "higher" than o2 and 0 if both nodes are identical
           */
          public int compare(Node o1, Node o2) {
            if (o1.equals(o2)) {
              return 0;
            }
            // if its a numeric attribute, compare the numbers
            if ((labelAttr.getType() == AttributeStructure.AttributeType.Decimal)
                || (labelAttr.getType() == AttributeStructure.AttributeType.Integer)) {

              return Double.compare(labelAttr.getDouble(o1),
                  labelAttr.getDouble(o2));
            } else {
              // compare the attribute values as if they were strings
              return labelAttr.getString(o1).compareToIgnoreCase(
                  labelAttr.getString(o2));
            }

          }
        });

    // In the non-bipartite case a node's position in this list is both its row index and its
    // column index.
    this.index2Node = new ArrayList<Node>(32);

    this.index2NodeSet1 = new ArrayList<Node>();
    this.index2NodeSet2 = new ArrayList<Node>();

    this.doubleEdgeCount = 0;

    this.sizes = new ArrayList<Integer>();

  }

  /**
   * @see CSVFormat#writeHeader(ICSVWriter)
   */
  @Override
  public void writeHeader(ICSVWriter out) {

    String[] colNames;
    int i = 0;
    // With row labels, an empty corner cell comes first so the column labels line up with the
    // cells below them.
    if (this.options.rowLabelsEnabled) {
      colNames = new String[nodeCount + 1];
      // Column node label + stuff
      colNames[0] = "";
      i = 1;
    } else {
      colNames = new String[nodeCount];
    }
    // names of the nodes at each row
    for (Node n : this.numbering.getArray()) {
      // Columns use the same numbering as rows, so cell (i, j) refers to the same node pair when
      // the file is read back.
      colNames[i] = (this.labelAttr.get(n)).toString();
      i++;
    }
    out.writeNext(colNames);

  }

  /**
   * @see CSVFormat#writeBody(ICSVWriter)
   */
  @Override
  public void writeBody(ICSVWriter out) {

    for (Node n : this.numbering.getArray()) {
      String[] edgeRow;
      int rowIndex = 0;
      if (this.options.rowLabelsEnabled) {
        edgeRow = new String[nodeCount + 1];
        // in every row, a start node is given by its label
        edgeRow[0] = (this.labelAttr.get(n)).toString();
        rowIndex = 1;
      } else {
        edgeRow = new String[nodeCount];
      }

      // fill the array with default values
      for (int i = 0; i < (edgeRow.length - rowIndex); i++) {
        // Every cell starts as "0"; only cells for existing out-edges are overwritten.
        edgeRow[i + rowIndex] = noEdgeMarker;
      }

      // value of the edge connecting to node
      EdgeCursor ec = this.network.outEdges(n);

      while (ec.ok()) {
        // get the number of the attached node
        int number = this.numbering.getIndex(this.network.opposite(ec.edge(), n));
        // write to the right cell of the array
        if (this.valueAttr != null) {

          // An edge whose value trims to "0" is written as "1", so it is not read back as a
          // missing edge.
          String s = this.valueAttr.get(ec.edge()).toString().trim();

          if (!s.equals(this.noEdgeMarker))
            edgeRow[number + rowIndex] = s;

          else
            edgeRow[number + rowIndex] = this.edgeMarker;
        } else {
          // the atom is either connected or disconnected
          edgeRow[number + rowIndex] = this.edgeMarker;
        }
        ec.next();
      }

      out.writeNext(edgeRow);
    }

  }

  /**
   * @see CSVFormat#readHeader(String[])
   */
  @Override
  public void readHeader(String[] row) {

    if (networkTyp == CSVOutputHandler.NetworkTyp.NOT_BIPARTITE) {

      // first element might be empty

      int offset = 0;
      // An empty first cell is the corner cell and does not define a node.
      if (row[0].trim().equals("")) {
        offset = 1;
      }

      // further columns define the nodes, labeled by the cell content

      for (int i = offset; i < row.length; i++) {

        // check if this cell starts a row label
        if (i != 0 || !this.options.rowLabelsEnabled) {
          // With row labels enabled and no empty corner, the first header cell is still treated as
          // the corner and skipped.
          createNode(index2Node);
          // A blank header cell leaves the node with its position label from createNode, because
          // setNodeLabel ignores empty values.
          setNodeLabel(index2Node.get(index2Node.size() - 1), row[i]);
        }
      }

    } else {

      // the header defines the column nodes, which form the first node set;
      // each of them is marked as column node in the bipartite attribute

      int offset = 0;
      if (row[0].trim().equals("")) {
        offset = 1;
      }

      for (int i = offset; i < row.length; i++) {
        if (i != 0 || !this.options.rowLabelsEnabled) {
          // create a node in this position
          createNode(index2NodeSet1);
          setNodeLabel(index2NodeSet1.get(index2NodeSet1.size() - 1), row[i]);
          // Every header node is marked as a column node in the bipartite attribute.
          setNodeLabel(index2NodeSet1.get(index2NodeSet1.size() - 1),
              Lang.getString("io.adjacencyMatrix.bipartite.column"),
              Lang.getString("io.adjacencyMatrix.networkTyp.bipartite"));
        }
      }

    }

  }

  /**
   * @see CSVFormat#readLine(String[])
   */
  @Override
  public void readLine(String[] row) {

    if (row == null)
      return;

    if (this.networkTyp == CSVOutputHandler.NetworkTyp.NOT_BIPARTITE) {

      // each row of the matrix starts with the starting node, the first cell of
      // each row refers to the first column and first row
      if (this.sizes.size() >= this.index2Node.size()) {
        // Once there are more rows than known nodes, a new node is created for this row.
        createNode(this.index2Node);
      }

      int offset = 0;

      // the first cell holds the label of the from-node
      if (this.options.rowLabelsEnabled) {
        // The row label is set on the node that shares this row's index, so row i and column i are
        // the same node. A differing row label renames the column node.
        setNodeLabel(this.index2Node.get(this.sizes.size()), row[0]);
        offset = 1;
      }
      Node node1 = this.index2Node.get(this.sizes.size());

      int j = 0;
      for (int i = 0; i < (row.length - offset); i++, j++) {

        // With mergeEmptyCells, a cell that is exactly "" is dropped and later cells shift one
        // column left; j-- cancels the loop's j++. For example, "3,,5" counts as 2 columns. A cell
        // of blanks is not dropped but, after trimming, creates no edge.
        if (row[i + offset].equals("") && this.options.mergeEmptyCells) {
          // empty cells are skipped and do not count as a column
          j--;
          continue;
        }

        // for each node in the row, either a new node must be created or an
        // existing node is loaded from the list of known nodes at this row

        if (j >= this.index2Node.size()) {
          createNode(this.index2Node);
        }

        Node node2 = this.index2Node.get(j);
        String weight = row[i + offset].trim();

        // there exists an edge between the node "row" and node "i"
        if (!weight.equals("") && !weight.equals("0"))
          createEdge(node1, node2, this.options.directedEdgesEnabled, weight);
      }

      // Records this row's column count for the completeness check in finish.
      this.sizes.add(j);
    } else {

      BipartiteIDGenerator gen = this.idGenerator;

      // each row defines a node of the second node set
      Node node1 = createNode(this.index2NodeSet2);

      int offset = 0;
      // the first cell holds the label of the from-node
      if (this.options.rowLabelsEnabled) {
        setNodeLabel(node1, row[0]);
        offset = 1;
      } else {
        // Without row labels, row nodes get the ids 1, 2, 3, … in row order.
        setNodeLabel(node1, String.valueOf(gen.getNexNumericID()));
      }
      setNodeLabel(node1, BIPARTITE_ATTRIBUTE_ROW_VALUE,
          BIPARTITE_ATTRIBUTE_LABEL);
      Node node2;

      int j = 0;
      for (int i = 0; i < (row.length - offset); i++, j++) {

        if (row[i + offset].equals("") && this.options.mergeEmptyCells) {
          j--;
          continue;
        }

        // for each node in the row, either a new node must be created or an
        // existing node is loaded from the list of known nodes at this row

        if (j >= this.index2NodeSet1.size()) {
          // Cells beyond the header's columns create column nodes named A, B, …, Z, AA, ….
          node2 = this.createNode(this.index2NodeSet1,
              gen.getNextAlphabeticID());
          setNodeLabel(node2, BIPARTITE_ATTRIBUTE_COLUMN_VALUE,
              BIPARTITE_ATTRIBUTE_LABEL);
        } else {
          node2 = this.index2NodeSet1.get(j);
        }

        String weight = row[i + offset].trim();

        // there exists an edge between the node "row" and node "i"
        if (!weight.equals("") && !weight.equals("0"))
          createEdge(node1, node2, this.options.directedEdgesEnabled, weight);
      }
      this.sizes.add(j);
    }

  }

  /**
   * Save a new node in the list of defined nodes, labeled by its position in
   * the list.
   * 
   * @param list
   *          the list the new node is added to
   * @return the created node
   */
  private Node createNode(final List<Node> list) {
    // The label is the node's position, so the third node in the list gets the label 2.
    return createNode(list, Integer.valueOf(list.size()));

  }

  private Node createNode(final List<Node> list, Object label) {
    Node no = this.network.getGraph2D().createNode();
    list.add(no);

    this.labelAttr.set(no, label);
    return no;
  }

  /**
   * Sets the trimmed value as the node's value of the given text attribute,
   * creating the attribute if needed. Empty values are ignored.
   * 
   * @param no
   *          the node
   * @param value
   *          the value to set
   * @param label
   *          the name of the attribute
   */
  private void setNodeLabel(Node no, String value, String label) {

    // The text attribute is created on first use, so the bipartite marker needs no prior setup.
    if (!(this.network.getNodeAttributeManager().isAttribute(label))) {
      this.network.getNodeAttributeManager().createAttribute(label,
          AttributeStructure.AttributeType.Text);
    }
    AttributeInterface attr = (AttributeInterface) this.network
        .getNodeAttributeManager().getAttribute(label);

    // Null or blank values leave any existing value unchanged.
    if (value != null && !value.trim().equals("")) {

      attr.set(no, value.trim());
    }
  }

  private void setNodeLabel(Node no, String value) {
    setNodeLabel(no, value, this.labelAttrName);
  }

  /**
   * Creates an edge with the given value. An undirected edge that already
   * exists is not created again.
   * 
   * @param n1
   *          start node (shown in the row)
   * @param n2
   *          end node (shown in the column)
   * @param directed
   * @param value
   *          the value of the edge
   * @return The Edge created.
   */
  private Edge createEdge(Node n1, Node n2, boolean directed, String value) {

    if (!directed) {
      // If the lookup returns an existing edge, that edge is reused and counted as a repeat. The
      // value it was given on first reading stays.
      Edge e = n1.getEdgeTo(n2);
      if (e != null) {
        // If an edge is already defined and undirected, it will not be created
        // again. The value is not editable from the matrix
        this.doubleEdgeCount++;
        return e;
      }
    }

    Edge ed = this.network.createEdge(n1, n2, directed);
    // The value attribute is created with the requested type and default "1" on the first edge
    // created.
    if (this.valueAttr == null) {
      // using default naming
      this.valueAttr = (AttributeInterface) this.network
          .getEdgeAttributeManager().createAttribute(valueAttrName, attrType,
              "1");
    }

    this.valueAttr.set(ed, value);
    if (ed.isSelfLoop())
      this.doubleEdgeCount++;
    return ed;
  }

  /**
   * @see CSVFormat#finish()
   */
  @Override
  public void finish() {
    // if any of the rows is shorter or missing the network is incomplete
    boolean isIncomplete = false;

    // The matrix is complete only when the number of rows and every row's column count all equal
    // nodeCount() of the graph.
    isIncomplete = this.sizes.size() != this.network.getGraph2D().nodeCount();
    for (Integer i : this.sizes) {
      if (i.intValue() != this.network.getGraph2D().nodeCount()) {
        isIncomplete = true;
      }
      if (isIncomplete) {
        break;
      }
    }
    if (isIncomplete) {
      logger.warn("matrix is incomplete, ignoring missing entries");
    } else
      if (!this.options.directedEdgesEnabled
          && this.network.edgeCount() != this.doubleEdgeCount) {
      logger.warn("matrix has undirected edges but is not symmetric");

    }

  }

  private class BipartiteIDGenerator {
    int numericID;

    String alphabeticID;

    public BipartiteIDGenerator() {
      numericID = 0;
      alphabeticID = "A";
    }

    /**
     * Numeric ids start at 1.
     */
    public int getNexNumericID() {
      return ++numericID;
    }

    /**
     * Returns the current id and then advances it like a base-26 counter with no zero digit: A …
     * Z, AA … AZ, BA … ZZ, AAA.
     */
    public String getNextAlphabeticID() {
      String toReturn = alphabeticID;

      int position = alphabeticID.length() - 1;
      char[] word = alphabeticID.toCharArray();

      char currentChar = word[position];
      if (currentChar < 'Z') {
        char nextChar = (char) (currentChar + 1);
        word[position] = nextChar;
        alphabeticID = String.valueOf(word);
        return toReturn;
      } else if (currentChar == 'Z' && position == 0) {

        // Z --> AA

        char nextChar = 'A';
        word[position] = nextChar;
        // A single Z rolls over to AA.
        alphabeticID = "A" + String.valueOf(word);

        return toReturn;
      } else {

        // carry over from the right end of the id

        String nextString = "";
        char nextChar;
        // Trailing Z's become A's and the carry moves left. For example, AZZ becomes BAA.
        while (currentChar >= 'Z' && position >= 1) {

          // AZZZ --> BAAA

          // (invariant: currentChar = word[position])
          word[position--] = 'A';

          nextChar = (char) (word[position] + 1);

          word[position] = nextChar;

          currentChar = nextChar;

        }

        // The carry ran past a leading Z, so the id grows by one letter. For example, ZZ becomes
        // AAA.
        if (position == 0 && currentChar > 'Z') {
          word[position] = 'A';
          nextString = "A";
        }

        alphabeticID = nextString + String.valueOf(word);

      }
      return toReturn;
    }
  }

  /**
   * @see CSVFormat#getFormatInfo()
   */
  @Override
  public CSVFormatInfo getFormatInfo() {
    return CSVFormatInfo.ADJACENCY_MATRIX;
  }

}
