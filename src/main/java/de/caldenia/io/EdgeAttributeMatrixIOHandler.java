/*
 * Reads a delimited text matrix into an edge attribute of an existing network, with one cell per
 * ordered pair of nodes. read parses the whole file with OpenCSV and checks its size against the
 * node count. It then creates the edge attribute, maps each node's "id" attribute text to its
 * node, and maps each matrix row and column position to a node. Every cell that is not the no-edge
 * marker is written onto the edge between its row node and its column node, and that edge is
 * created if the options allow it. The per-read fields are filled during read and cleared in its
 * finally block, so they are valid only inside one read call.
 */
package de.caldenia.io;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvException;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.IOOptionsDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public class EdgeAttributeMatrixIOHandler implements InputHandler {

  private static final Logger logger = Logger.getLogger(EdgeAttributeMatrixIOHandler.class);

  static final String DEFAULT_NO_EDGE_MARKER = "0";
  static final String DEFAULT_EDGE_MARKER = "1";
  private static final String DEFAULT_EDGE_ATTRIBUTE_VALUE = "0";

  /**
   * Compared case-insensitively against each cell; a cell equal to it leaves its node pair
   * untouched, so no edge is created and no existing value is overwritten.
   */
  private final String noEdgeMarker = DEFAULT_NO_EDGE_MARKER;
  private final String edgeMarker = DEFAULT_EDGE_MARKER;

  private final EdgeAttributeMatrixIOOptions inputOptions;

  /**
   * Maps the text of each node's label attribute to that node; getAttributeValueToNodeMapping
   * fills it and rejects missing or duplicate values.
   */
  private HashMap<String, Node> nodesByAttributeValue;
  /**
   * Maps a data position (label row and label column skipped) to a node; rows and columns share
   * this array, so row k and column k always denote the same node.
   */
  private Node[] nodesByAttributeMatrixIndex;
  private Network network;
  private AttributeInterface<Edge> edgeAttribute;
  private AttributeInterface<Node> nodeIdAttribute;

  /**
   * When false, a marked cell for a node pair without an edge is only logged and printed instead
   * of creating the edge.
   */
  private boolean createMissingEdges = true;

  private String attributeName;

  /**
   * The options are built in input mode, so the initial attribute name is their fixed default
   * value name rather than a user choice.
   */
  public EdgeAttributeMatrixIOHandler() {
    inputOptions = new EdgeAttributeMatrixIOOptions(this, true);
    attributeName = inputOptions.getValueAttributeName();
  }

  @Override
  public boolean canRead() {
    return true;
  }

  public IOOptions getInputOptions() {
    return inputOptions;
  }

  public boolean isInputOptionsEnabled() {
    return true;
  }

  public String getFileFormatDescription() {
    return "edge attribute matrix files";
  }

  public String getFileFormatID() {
    return "fileType.csvMatrix";
  }

  public String[] getFileNameExtensions() {
    return new String[] {"csv", "txt"};
  }

  public boolean isLayoutEnabled() {
    return false;
  }

  @Override
  public void read(InputStream dataInputStream, Network network) throws IOException {
    if (network == null) {
      throw new IOException("No network specified.");
    }
    if (dataInputStream == null) {
      throw new IOException("No instream specified.");
    }
    // Must be assigned before checkMatrixConsistency, which reads the node count from it.
    this.network = network;
    try (
        Reader reader = Helper4IO.createBufferedStreamReader(dataInputStream);
        CSVReader csvReader = new CSVReaderBuilder(reader)
            .withCSVParser(new CSVParserBuilder()
                .withSeparator(inputOptions.getCellDelimiter())
                .withQuoteChar(inputOptions.getTextFrameDelimiter()).build())
            .build()) {
      // The entire file is loaded into memory before any check; a parse error surfaces as
      // CsvException and is rethrown below as IOException.
      List<String[]> matrix = csvReader.readAll();
      checkMatrixConsistency(matrix);
      
      // An empty name set through setAttributeName falls back to the options' default value name.
      if (attributeName.length() == 0) {
        attributeName = inputOptions.getValueAttributeName();
      }
      this.edgeAttribute = this.network.getEdgeAttributeManager()
          .createAttribute(attributeName, inputOptions.getAttributeType(), DEFAULT_EDGE_ATTRIBUTE_VALUE);
      
      
      this.nodeIdAttribute = this.network.getNodeAttributeManager()
          .getAttribute(inputOptions.getLabelAttributeName());
      this.nodesByAttributeValue = getAttributeValueToNodeMapping();
      // Sized to the node count, which checkMatrixConsistency has already matched against the data
      // block, so every offset index in the loop stays in range.
      this.nodesByAttributeMatrixIndex = new Node[this.network.getGraph2D().nodeCount()];
      // Returns the first data row and first data column; with both labels enabled it is {1,1}, so
      // cell matrix[2][3] links node position 1 to node position 2.
      int[] firstNamedRowAndColumn =
          getAttributeMatrixIndexToNodeMapping(matrix, nodesByAttributeMatrixIndex);
      
      for (int i = firstNamedRowAndColumn[0]; i < matrix.size(); i++) {
        for (int i2 = firstNamedRowAndColumn[1]; i2 < matrix.get(i).length; i2++) {
          Node source = nodesByAttributeMatrixIndex[i - firstNamedRowAndColumn[0]];
          Node target = nodesByAttributeMatrixIndex[i2 - firstNamedRowAndColumn[1]];
          final String edgeAttributeValue = matrix.get(i)[i2];
          // Any other value, including an empty cell, is stored as read; a diagonal cell pairs a
          // node with itself.
          if (!edgeAttributeValue.equalsIgnoreCase(noEdgeMarker)) {
            // An edge that getEdge returns for the pair is reused, so only its attribute value
            // changes.
            Edge e = source.getEdge(target);
            if (e != null) {
              edgeAttribute.set(e, edgeAttributeValue);
            } else if (createMissingEdges) {
              e = network.getGraph2D().createEdge(source, target);
              edgeAttribute.set(e, edgeAttributeValue);
            } else {
              logger.debug("edge (" + source + ", " + target + ") not existing (matrix value "
                  + edgeAttributeValue + ")");
              System.out
                  .println("edge (" + source + ", " + target + ") not existing (matrix value "
                      + edgeAttributeValue + ")");
            }
          }
        }
      }

    } catch (CsvException e) {
      // Wraps OpenCSV parse errors so callers only have to handle IOException.
      throw new IOException("CSV reading failed", e);
    } finally {
      // Runs even when a check throws, so a failed read leaves no network or node references in
      // the handler.
      cleanUp();
    }

  }

  private void cleanUp() {
    this.network = null;
    this.edgeAttribute = null;
    this.nodeIdAttribute = null;
    this.nodesByAttributeValue = null;
    this.nodesByAttributeMatrixIndex = null;
  }

  /**
   * Expects an n-by-n data block for n nodes, plus one extra column when row labels are on and one
   * extra row when column labels are on; for example, 3 nodes with both label options on need 4
   * rows of 4 cells. Any mismatch aborts before the edge attribute is created.
   */
  private void checkMatrixConsistency(List<String[]> matrix) throws IOException {

    int numberOfExpectedColumns = this.network.getGraph2D().nodeCount();
    int numberOfExpectedRows = this.network.getGraph2D().nodeCount();
    if (inputOptions.isRowLabelsEnabled()) {
      numberOfExpectedColumns++;
    }
    if (inputOptions.isColumnLabelsEnabled()) {
      numberOfExpectedRows++;
    }
    if (matrix.size() != numberOfExpectedRows) {
      throw new IOException(
          "Given attribute matrix has not the same number of rows than nodes in the networks.");
    }
    for (String[] row : matrix) {
      if (row.length != numberOfExpectedColumns) {
        throw new IOException(
            "Given attribute matrix has at least one row which does not have the same number of elements as the number of nodes in the network.");
      }
    }
  }

  /**
   * Fails at once when a node has no value or when two nodes share the same value text, because
   * either case would make matrix labels ambiguous; values are compared by their toString.
   */
  private HashMap<String, Node> getAttributeValueToNodeMapping()
      throws IOException {
    HashMap<String, Node> nodesByAttributeValue =
        new HashMap<String, Node>();
    for (Node n : this.network.getGraph2D().getNodeArray()) {
      Object attrValue = this.nodeIdAttribute.get(n);
      if (attrValue == null) {
        throw new IOException("Node " + n + " has no value in the given attribute!");
      }
      if (nodesByAttributeValue.containsKey(attrValue.toString())) {
        throw new IOException("Node " + n + " has the same indentifier value as node "
            + nodesByAttributeValue.get(attrValue.toString()));
      }
      nodesByAttributeValue.put(attrValue.toString(), n);
    }
    return nodesByAttributeValue;
  }

  /**
   * Fills the array passed in and returns the offsets of the first data row and column. Without
   * labels, the nodes must carry the values "1" to n, and node "k" goes to position k-1. With
   * column labels, the header row alone sets the order, starting after the corner cell when row
   * labels are also on. The first column is read for row labels only when column labels are off.
   */
  private int[] getAttributeMatrixIndexToNodeMapping(
      List<String[]> matrix, Node[] nodesByAttributeMatrixIndex)
      throws IOException {
    int[] firstNamedRowAndColumn = new int[] {0, 0};
    if (!inputOptions.isColumnLabelsEnabled() && !inputOptions.isRowLabelsEnabled()) {
      int nodeIndex = 1;
      while (nodeIndex <= this.network.getGraph2D().nodeCount()) {
        // Positions are looked up as plain decimal text, so a node whose value is "01" does not
        // match position 1.
        Node n = nodesByAttributeValue.get(String.valueOf(nodeIndex));
        if (n == null) {
          throw new IOException("Found no node with id " + nodeIndex);
        }
        nodesByAttributeMatrixIndex[nodeIndex - 1] = n;
        nodeIndex++;
      }
    }
    boolean firstColumnUsedForRowLabels = false;
    if (inputOptions.isColumnLabelsEnabled()) {
      firstNamedRowAndColumn[0] = 1;
      String[] firstRow = matrix.get(0);
      firstNamedRowAndColumn[1] = inputOptions.isRowLabelsEnabled() ? 1 : 0;
      firstColumnUsedForRowLabels = true;
      for (int i = firstNamedRowAndColumn[1]; i < firstRow.length; i++) {
        Node n = nodesByAttributeValue.get(firstRow[i]);
        if (n == null) {
          throw new IOException("Found no node with attribute value " + firstRow[i]);
        }
        nodesByAttributeMatrixIndex[i - firstNamedRowAndColumn[1]] = n;
      }

    }
    if (inputOptions.isRowLabelsEnabled()) {
      firstNamedRowAndColumn[1] = 1;
      if (!firstColumnUsedForRowLabels) {
        for (int j = inputOptions.isColumnLabelsEnabled() ? 1 : 0; j < matrix.size(); j++) {
          Node n = nodesByAttributeValue.get(matrix.get(j)[0]);
          if (n == null) {
            throw new IOException("Found no node with attribute value " + matrix.get(j)[0]);
          }
          nodesByAttributeMatrixIndex[inputOptions.isColumnLabelsEnabled() ? j - 1 : j] = n;
        }
      }
    }
    return firstNamedRowAndColumn;
  }

  /**
   * With a dialog, shows the options and returns the code of the pressed button; otherwise it only
   * reports on the status bar that export is unsupported and returns 1.
   */
  public int setOption(boolean showDialog) {
    if (showDialog) {
      IOOptionsDialog dialog =
          new IOOptionsDialog(inputOptions, Mediator.getInstance().getWindow());
      return dialog.getPressedButton();
    }
    Mediator.getInstance().getWindow().setStatus("edge attribute matrix export not supported");
    logger.debug("attempted export of attribute to csv matrix");
    return 1;
  }

  /**
   * @return the createMissingEdges
   */
  public boolean getCreateMissingEdges() {
    return createMissingEdges;
  }

  /**
   * @param createMissingEdges the createMissingEdges to set
   */
  public void setCreateMissingEdges(boolean createMissingEdges) {
    this.createMissingEdges = createMissingEdges;
  }

  /**
   * @param attributeName the attributeName to set
   */
  public void setAttributeName(String attributeName) {
    this.attributeName = attributeName;
  }

  @Override
  public boolean doLayoutAfterLoading() {
    return false;
  }
  

}
