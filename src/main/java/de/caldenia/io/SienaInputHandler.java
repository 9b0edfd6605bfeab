/*
 * Builds a Network from a text file in one of two layouts. One is an adjacency matrix with one row
 * per node; the other is an edge list of "from to value" lines with 1-based node numbers. A first
 * line containing "adjacency matrix" or "edge list" selects the layout and is skipped; without
 * such a header, the file is read as a matrix. Cells equal to "11", or found in edgeTokens, become
 * edges whose integer "type" attribute holds the cell value. addEdge merges reciprocal ties when
 * the handler is undirected.
 */
package de.caldenia.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class SienaInputHandler implements InputHandler {

  /**
   * A nodeCount of Integer.MAX_VALUE means the number of nodes is taken from the file.
   */
  public SienaInputHandler(String edgeTokens, boolean directed, int nodeCount, String missingEdgeTokens){
    this.edgeTokens = edgeTokens;
    this.directed = directed;
    this.nodeCount = nodeCount;
    this.missingEdgeTokens = missingEdgeTokens;
  }


  @Override
  public boolean canRead() {
    return true;
  }

  @Override
  public boolean doLayoutAfterLoading() {
    return false;
  }

  @Override
  public void read(InputStream in, Network net) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

    // The network is cleared first, so reading replaces any existing graph.
    net.clear();
    AttributeInterface<Edge> typeAttr =
        net.getEdgeAttributeManager().createAttribute(
            "type", AttributeStructure.AttributeType.Integer);

    NodeMap missingEdges = net.getGraph2D().createNodeMap();

    String line = reader.readLine();
    
    if(line != null)
    {
      boolean isMatrix = true;

      if(line.contains("adjacency matrix"))
      {
        isMatrix = true;
        line = reader.readLine();
      }
      else
      {
        if(line.contains("edge list"))
        {
          isMatrix = false;
          line = reader.readLine();
        }
      }
      // For example, with no fixed count, a matrix first row "0 1 0" gives three nodes, while an
      // edge list starts with no nodes and grows as node numbers appear.
      int curNodes = nodeCount;
      if(curNodes == Integer.MAX_VALUE){
        if(isMatrix){
          StringTokenizer tokenizer = new StringTokenizer(line);
          curNodes = tokenizer.countTokens();
        }else
          curNodes = 0;
      }
      List<Node> allNodes = new ArrayList<Node>();
      for (int i = 0; i < curNodes; i++) {
        Node node = net.getGraph2D().createNode();
        allNodes.add(node);
      }

      if(isMatrix){
        for (Node a : allNodes) {
          if(line != null){
            StringTokenizer tokenizer = new StringTokenizer(line);
            // Every matrix row must have exactly curNodes cells; with three nodes, a row "0 1"
            // raises an IOException.
            if(tokenizer.countTokens() != curNodes){
              throw new IOException("The file has lines of different length.");
            }
            
            // The first two cells of the row are looked up in missingEdgeTokens, and the row's
            // node is marked "true" or "false" in the missingEdges node map.
            if(missingEdgeTokens != "" && missingEdgeTokens.contains(line.split(" ")[0]) && missingEdgeTokens.contains(line.split(" ")[1])){
              missingEdges.set(a, "true");
            }else{
              missingEdges.set(a, "false");
            }
  
            for (Node b : allNodes) {
              String current = tokenizer.nextToken();
              // Self-loops are skipped. Matching uses indexOf on the edgeTokens string, so a cell
              // counts when it occurs inside that string; with "1 2", the cells "1" and "2" create
              // edges and "0" does not.
              if((a != b) && (current.equals("11") || edgeTokens.indexOf(current) != -1)){
                addEdge(net, typeAttr, a, b, Integer.parseInt(current));
              }
            }
          }
          else{
            // Too few rows is an error; the loop reads exactly one row per node, so any later rows
            // are never read.
            throw new IOException("The file does not contain one line per node.");
          }
  
          line = reader.readLine();
          
        }
      }else{
        
        while (line != null) {
          StringTokenizer tokenizer = new StringTokenizer(line);
          // Each edge-list line must have exactly three whitespace-separated fields.
          if(tokenizer.countTokens() != 3){
            throw new IOException("3 numbers per line expected.");    
          }
          
          int newNode1 = Integer.parseInt(tokenizer.nextToken());
          int newNode2 = Integer.parseInt(tokenizer.nextToken());
          
          // Nodes are created on demand up to the larger node number. For example, the line "2 5
          // 1" on an empty graph creates five nodes and links node 2 to node 5, which are allNodes
          // entries 1 and 4.
          while(newNode1 > curNodes || newNode2 > curNodes){
            Node node = net.getGraph2D().createNode();
            allNodes.add(node);
            curNodes++;
          }
          
          Node a = allNodes.get(newNode1 - 1);
          Node b = allNodes.get(newNode2 - 1);
          
          String current = tokenizer.nextToken();
          if((a != b) && (current.equals("11") || edgeTokens.indexOf(current) != -1)){
            addEdge(net, typeAttr, a, b, Integer.parseInt(current));
          }
          
          line = reader.readLine();
        }
      }
    }

    reader.close();
  }

  /**
   * In directed mode, each call adds a new edge from a to b, so repeated entries give parallel
   * edges. In undirected mode, the first tie gets confirmation 1. When b.getEdge(a) finds an edge,
   * that edge gets confirmation 3 and keeps the larger type; values 1 then 2 leave type 2.
   */
  private void addEdge(Network net, AttributeInterface<Edge> typeAttr, Node a, Node b, int value) {
    if(directed){
      Edge newEdge = net.getGraph2D().createEdge(a,b);
      net.setDirected(newEdge, true);
      typeAttr.setInt(newEdge, value);
    }else{

      Edge edge = b.getEdge(a);
      if (edge == null) {
        edge = net.getGraph2D().createEdge(a, b);
        net.setDirected(edge, false);
        net.setConfirmation(edge, 1);
        typeAttr.setInt(edge, value);
      } else {
        // the two nodes are already linked: keep one edge with the larger type
        net.setConfirmation(edge, 3);
        typeAttr.setInt(edge, Math.max(value, typeAttr.getInt(edge)));
      }
    }
  }
  
  public void setEdgeTokens(String eT){
    edgeTokens = eT;
  }
  
  public void setMissingEdgeTokens(String mT){
    missingEdgeTokens = mT;
  }
  
  public void setDirected(boolean dir){
    directed = dir;
  }
  
  public void setNodeCount(int count){
    nodeCount = count;
  }
  
  /**
   * The defaults are edge code "1", directed edges, node count read from the file, and
   * missing-edge code "9".
   */
  private String edgeTokens = new String("1");
  private boolean directed = true;
  private int nodeCount = Integer.MAX_VALUE;
  private String missingEdgeTokens = new String("9");

}
