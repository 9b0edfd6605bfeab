/*
 * Loads a weighted edge list from a CSV file, keeps only its largest connected component, lays
 * that component out with SparseStress and writes the node coordinates to a CSV file. main runs
 * the steps in a fixed order: readGraph builds the graph and creates the "weight" edge attribute,
 * and getSparseStress hands that attribute to the layout as edge costs, so reading must come
 * first. readGraph also writes the reduced edge list with names and shifted weights. The methods
 * share state only through the Network, its Graph2D and its two attribute managers.
 */
package de.caldenia.visualization.layout.stress.sparse.eval;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.visualization.layout.stress.sparse.SparseStress;
import de.caldenia.visualization.layout.stress.sparse.sampling.SamplingFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphChecker;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

public class FinanceEvaluation {

  /**
   * Each data row is read as source name, target name and weight, split on commas; the first line
   * is skipped as a header.
   */
  private static final String IN_FILE =  "/home/user/graphs/finance/graph.csv";

  private static final String OUTPUT_PATH = "";

  private static final String NODE_NAME = "name";
  private static final String EDGE_WEIGHT = "weight";

  /**
   * These settings go to SparseStress in getSparseStress; the stress pivot count, the MDS pivot
   * count and the iteration count also form the output file name.
   */
  private static final int NUM_OF_STRESS_PIVOTS = 1000;
  private static final int NUM_OF_MDS_PIVOTS = 1000;
  private static final int NUM_OF_FEATURES = 100;
  private static final SamplingFactory.SAMPLE_STYLE STYLE = SamplingFactory.SAMPLE_STYLE.K_MEANS_SSSP;
  private static final int ITER_COUNT = 200;

  public static void main(String[] args) {
    Network network = new SimpleMediator().createNetwork();
    readGraph(network);
    SparseStress sparseStress = getSparseStress(network);
    sparseStress.doLayout(network.getGraph2D());

    writeLayout(network);
  }

  private static void writeLayout(Network network) {
    // With the current constants the file is named finance_sp1000_mp1000_i200.csv and lands in the
    // working directory; IO failures are printed, not rethrown.
    try(BufferedWriter bw = new BufferedWriter(new FileWriter(new File("finance_sp" + NUM_OF_STRESS_PIVOTS + "_mp" + NUM_OF_MDS_PIVOTS + "_i" + ITER_COUNT + ".csv")))) {
      bw.write("name,x,y" + "\n");
      Graph2D graph = network.getGraph2D();
      // Each row pairs the node's "name" attribute, set while reading, with its centre coordinates
      // after the layout.
      AttributeInterface ai = (AttributeInterface) network.getNodeAttributeManager().getAttribute(NODE_NAME);
      for(NodeCursor nC = graph.nodes(); nC.ok(); nC.next()) {
        bw.write(ai.getString(nC.node()) + "," + graph.getCenterX(nC.node()) + "," + graph.getCenterY(nC.node()) + "\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static void readGraph(Network network) {
    Graph2D graph = network.getGraph2D();
    // These pre events are paired with the post events in the finally block, so listeners see the
    // whole load as one change, and the post events still fire if loading throws.
    network.getNodeAttributeManager().fireAttributeStructurePreEvent();
    network.getNodeAttributeManager().fireAttributeValuePreEvent();
    network.getEdgeAttributeManager().fireAttributeStructurePreEvent();
    network.getEdgeAttributeManager().fireAttributeValuePreEvent();
    graph.firePreEvent();
    AttributeInterface routingAIF;
    AttributeInterface routingEdgeAIF;
    try {
      routingAIF = (AttributeInterface) network.getNodeAttributeManager().createAttribute(NODE_NAME, AttributeStructure.AttributeType.Text);
      routingEdgeAIF = (AttributeInterface) network.getEdgeAttributeManager().createAttribute(EDGE_WEIGHT, AttributeStructure.AttributeType.Text);

      HashMap<String, Node> names2Nodes = new HashMap<String, Node>();
      System.out.println("reading file");

      // In the first pass one node is created per distinct name in either column, and the smallest
      // weight is found so the second pass can shift every weight.
      int lineCount = 0;
      double minWeight = Double.POSITIVE_INFINITY;
      String line;
      try (BufferedReader br = new BufferedReader(new FileReader(new File(IN_FILE)))) {
        br.readLine();
        while ((line = br.readLine()) != null) {
          lineCount++;
          if(lineCount % 100000 == 0) {
            System.out.println(lineCount);
          }

          // A line with fewer than three fields throws ArrayIndexOutOfBoundsException, which the
          // IOException handlers do not catch; the finally block still fires the post events.
          String[] split = line.split(",");
          if (!names2Nodes.containsKey(split[0])) {
            names2Nodes.put(split[0], graph.createNode());
            routingAIF.set(names2Nodes.get(split[0]), split[0]);
          }

          if (!names2Nodes.containsKey(split[1])) {
            names2Nodes.put(split[1], graph.createNode());
            routingAIF.set(names2Nodes.get(split[1]), split[1]);
          }

          minWeight = Math.min(minWeight, Double.parseDouble(split[2]));
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      System.out.println("number of nodes:\t" + graph.nodeCount() + "\tmin weight:\t" + minWeight);
      // This offset maps the smallest weight to exactly 1 and keeps the differences between
      // weights: with minWeight -3 the offset is 4, so -3 becomes 1 and 2 becomes 6.
      double invertOffset = 1 - minWeight;
      try (BufferedReader br = new BufferedReader(new FileReader(new File(IN_FILE)))) {
        br.readLine();
        while ((line = br.readLine()) != null) {
          String[] split = line.split(",");
          Node sNode = names2Nodes.get(split[0]);
          Node tNode = names2Nodes.get(split[1]);

          // Self loops are dropped. Every other line creates a new edge, so a pair that is listed
          // twice gets parallel edges, which the isSimple output below reports.
          if (sNode.equals(tNode)) {
            continue;
          }

          Edge currentEdge = graph.createEdge(sNode, tNode);
          routingEdgeAIF.setDouble(currentEdge, invertOffset + Double.parseDouble(split[2]));
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

      System.out.println("number of edges:\t" + graph.edgeCount() + "\tis connected:\t" + GraphConnectivity.isConnected(graph) +
          "\tis simple:\t" + GraphChecker.isSimple(graph) + "\tis loop free:\t" + GraphChecker.isSelfLoopFree(graph));

      NodeList[] connectedComponents = GraphConnectivity.connectedComponents(graph);
      System.out.println("number of connected components:\t" + connectedComponents.length);
      for (NodeList connectedComponent : connectedComponents) {
        if(connectedComponent.size() > 50) {
          System.out.print(connectedComponent.size() + "\t");
        }
      }
      System.out.println();

      // The components are sorted by size with the largest first, so index 0 holds the component
      // that is kept.
      Arrays.sort(connectedComponents, new Comparator<NodeList>() {
        @Override
        public int compare(NodeList o1, NodeList o2) {
          return Integer.compare(o2.size(), o1.size());
        }
      });

      // Every node of every other component is removed. Arrays.sort on objects is stable, so among
      // equally large components the one listed first by connectedComponents survives.
      for (int j = 1; j < connectedComponents.length; j++) {
        NodeList connectedComponent = connectedComponents[j];
        for (NodeCursor nC = connectedComponent.nodes(); nC.ok(); nC.next()) {
          graph.removeNode(nC.node());
        }
      }

      System.out.println(graph.nodeCount());


    } finally {
      graph.firePostEvent();
      network.getNodeAttributeManager().fireAttributeStructurePostEvent();
      network.getNodeAttributeManager().fireAttributeValuePostEvent();
      network.getEdgeAttributeManager().fireAttributeStructurePostEvent();
      network.getEdgeAttributeManager().fireAttributeValuePostEvent();
    }

    // Runs after the post events and writes each remaining edge as its two endpoint names and its
    // shifted weight.
    try(BufferedWriter bw = new BufferedWriter(new FileWriter(new File("/home/user/graphs/finance/mainComp.csv")))){
      bw.write("Source,Target,Weight" + "\n");
      for (EdgeCursor edgeCursor = graph.edges(); edgeCursor.ok(); edgeCursor.next()) {
        bw.write(routingAIF.getString(edgeCursor.edge().source()) + "," + routingAIF.getString(edgeCursor.edge().target()) + "," + routingEdgeAIF.getDouble(edgeCursor.edge()) + "\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static SparseStress getSparseStress(Network network) {
    SparseStress sparseStress = new SparseStress(false);
    // Reads the "weight" attribute that readGraph creates, so this must be called after readGraph.
    sparseStress.setAttrEdgeCosts((AttributeInterface) network.getEdgeAttributeManager().getAttribute(EDGE_WEIGHT));
    sparseStress.setNbrPivots(NUM_OF_STRESS_PIVOTS);
    sparseStress.setNbrPivotsMDS(NUM_OF_MDS_PIVOTS);
    sparseStress.setNumOfFeatures(NUM_OF_FEATURES);
    sparseStress.setSampleStyle(STYLE);
    sparseStress.setNumOfIterations(ITER_COUNT);
    sparseStress.useBreakCondition(true);
    sparseStress.doMDS(true);
    sparseStress.calcStress(false);
    return sparseStress;
  }
}
