package de.caldenia.io.csv.format;

import com.opencsv.ICSVWriter;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.io.csv.CSVCommonParameters;
import de.caldenia.util.NodeNumbering;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * 
 *         Implements the CSVFormat with an Adjacency List of the graph as
 *         content.
 * 
 * 
 *         Layout: The first line contains the node count and the edge count.
 *         The following lines contain the nodes labels and the labels of their
 *         connected nodes, seperated by the delimiter.
 * 
 *         The graphs nodes are identified by an attribute. In case of
 *         undirected edges, the edge is only loaded once (from the perspective
 *         of the first mentioned node). The header is ignored when reading.
 * 
 */

public class CSVAdjacencyList extends CSVFormat {

  /** The name of the default attribute used to identify nodes */
  public static final String DEFAULT_NODE_ATTR_NAME = "id";
  /** used to sort nodes for writing */
  private NodeNumbering numbering;
  /** the node label attribute */
  private final AttributeInterface<Node> labelAttr;
  /** maps the IDs read from the CSV to the actual nodes */
  private Map<String, Node> index2Node;

  /**
   * Creates a new instance of the Adjacency List.
   * 
   * @param net
   *          the network the class operates on
   * @param opt
   *          the CSVOptions set by the User
   * @param labelAttrName
   *          the name of the attribute used to label the nodes.
   */
  public CSVAdjacencyList(Network net, CSVCommonParameters opt,
      String labelAttrName) {
    super(net, opt);

    // read the name of the label attribute from parameters and ensure that the
    // attribute indeed exitsts
    if (!(this.network.getNodeAttributeManager().isAttribute(labelAttrName))) {
      // When the requested label attribute does not exist, nodes are read and written under the
      // "id" attribute instead.
      labelAttrName = DEFAULT_NODE_ATTR_NAME;
    }
    this.labelAttr = (AttributeInterface) this.network
        .getNodeAttributeManager().getAttribute(labelAttrName);

    // sorted by label for nicer output.
    this.numbering = new NodeNumbering(this.network.getGraph2D(),
        new Comparator<Node>() {

          /**
           * compares two nodes for ordering purposes using the attribute value.
           * 
           * @return a negative value if o1 is "lower" than o2, a positive value
           *         if o1 is "higher" than o2 and 0 if both nodes are identical
           */
          public int compare(Node o1, Node o2) {
            // The same node always compares as 0, without reading its label.
            if (o1.equals(o2)) {
              return 0;
            }
            // if its a numeric attribute, compare the numbers
            if ((labelAttr.getType() == AttributeStructure.AttributeType.Decimal)
                || (labelAttr.getType() == AttributeStructure.AttributeType.Integer)) {

              // Numeric labels are ordered by value, so 9 comes before 10; as text, "10" would
              // sort before "9".
              return Double.compare(labelAttr.getDouble(o1),
                  labelAttr.getDouble(o2));
            } else {
              // compare the attribute values as if they were strings
              return labelAttr.getString(o1).compareToIgnoreCase(
                  labelAttr.getString(o2));
            }

          }
        });

    this.index2Node = new HashMap<String, Node>();
  }

  /**
   * @see CSVFormat#writeHeader(ICSVWriter)
   */
  @Override
  public void writeHeader(ICSVWriter out) {

    int nodeCount = this.network.getGraph2D().nodeCount();
    int edgeCount = this.network.getGraph2D().edgeCount();

    String[] row = new String[] { String.valueOf(nodeCount),
        String.valueOf(edgeCount) };

    out.writeNext(row);

  }

  /**
   * @see CSVFormat#writeBody(ICSVWriter)
   */
  @Override
  public void writeBody(ICSVWriter out) {
    // Rows follow the numbering, so they are written in label order.
    for (Node n : this.numbering.getArray()) {

      // for each node, a row starting with its label, then for each edge on
      // this node the label of the adjacent node is written in the row
      EdgeCursor ec;

      // In directed mode only out-edges are listed, so each edge appears once, in its source's
      // row.
      if (this.options.directedEdgesEnabled) {
        ec = this.network.outEdges(n);
        // if edges are not directed, each edge is handled from both of its
        // nodes
      } else {
        // Undirected edges appear in the rows of both end nodes; readLine drops the second mention
        // through hasEdge.
        ec = this.network.edges(n);
      }

      // One cell for the node's own label plus one per edge. A node without edges gives a one-cell
      // row, which readLine turns back into an isolated node.
      String[] row = new String[ec.size() + 1];
      int i = 1;
      row[0] = (this.labelAttr.get(n)).toString();
      // labels of all adjacent nodes
      while (ec.ok()) {

        row[i] = (this.labelAttr.get(this.network.opposite(ec.edge(), n))).toString();

        i++;
        ec.next();
      }

      out.writeNext(row);

    }

  }

  /**
   * @see CSVFormat#readHeader(String[])
   */
  @Override
  public void readHeader(String[] row) {
    // the header (numbers of nodes and edges) is not used when reading

  }

  /**
   * @see CSVFormat#readLine(String[])
   */
  @Override
  public void readLine(String[] row) {

    // A null or empty row adds nothing. A row holding only a label still creates that node.
    if ((row == null) || (row.length == 0)) {
      // empty
      return;
    }
    // row[0] is the "from node" while the rest of the rows stands for the
    // adjacent nodes

    Node from = this.getNodeForID(row[0]);
    Node to;

    // for each adjacent node, a new edge should be created or if the nodes
    // already exist, they should be
    // connected
    for (int i = 1; i < row.length; i++) {
      // A neighbour label not seen before creates its node here, so nodes named only as neighbours
      // still exist after reading.
      to = getNodeForID(row[i]);
      // For undirected input, a pair that is already connected in either direction is skipped, so
      // an edge listed from both ends is created once. Directed input creates every listed pair,
      // repeats included.
      if (!this.options.directedEdgesEnabled && hasEdge(from, to)) {
        continue;
      }
      this.network.createEdge(from, to, this.options.directedEdgesEnabled);

    }

  }

  /**
   * @see CSVFormat#finish()
   */
  @Override
  public void finish() {
    // nothing to do

  }

  /**
   * Checks whether there is an edge between the two nodes in either
   * direction.
   * 
   * @param a
   *          one node
   * @param b
   *          another node
   * @return true if and only if there are any edges connection these two nodes
   */
  private boolean hasEdge(Node a, Node b) {
    // Both directions are checked because the earlier mention may have stored the edge either way
    // round.
    Graph2D g2 = this.network.getGraph2D();
    boolean v1 = g2.containsEdge(b, a);
    boolean v2 = g2.containsEdge(a, b);
    if (v1 || v2) {
      return true;
    }
    return false;
  }

  /**
   * @param id
   *          the id read from the CSV
   * @return the node defined by the id parameter. Its then identifyable by this
   *         parameter and can ignore further definitions
   */
  private Node getNodeForID(String id) {
    // Ids are matched by exact string without trimming, so "a" and " a" become two nodes. The id
    // also becomes the node's label.
    if (!this.index2Node.containsKey(id)) {
      // need to create a new node that is identifyable by "id"
      Node no = this.network.getGraph2D().createNode();
      this.index2Node.put(id, no);
      this.labelAttr.set(no, id);
      return no;
    } else {
      // there already is a node of this id
      return this.index2Node.get(id);
    }

  }

  /**
   * @see CSVFormat#getFormatInfo()
   */
  @Override
  public CSVFormatInfo getFormatInfo() {
    return CSVFormatInfo.ADJACENCY_LIST;
  }

}
