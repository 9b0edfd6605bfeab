/*
 * Writes a small network in each format and reads it back. sample builds three named nodes with
 * ages and positions and two weighted directed links. roundTrip writes with one handler into a
 * byte array, calling prepare, write and clean up in that order, and reads with another into a new
 * network. assertSample compares sorted text forms, so node and edge order do not matter. Tests
 * for formats that keep less check only what they keep.
 */
package de.caldenia.io;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;
import de.caldenia.io.csv.CSVIOHandlerFactory;
import de.caldenia.io.graphml.ZipGraphMLIOHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.calderio.graphml.P.Graph2D;

/**
 * Each network format writes a small network and reads it back with the same nodes, links and
 * (as far as the format keeps them) attributes.
 */
public class NetworkFormatsRoundTripTest {

  /**
   * A fresh folder is made for each test and deleted afterwards; only the CSV edge-list test
   * writes a real file into it.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Nodes get names n0 to n2, ages 20 to 22 and centres at x 0, 100 and 200 on y 50; link n0->n1
   * carries weight 1.5 and link n1->n2 weight 2.5.
   */
  @SuppressWarnings("deprecation")
  private static Network sample() {
    Network net = new DefaultNetwork();
    AttributeInterface<Node> name = net.getNodeAttributeManager().createAttribute("name", AttributeType.Text);
    AttributeInterface<Node> age = net.getNodeAttributeManager().createAttribute("age", AttributeType.Integer);
    AttributeInterface<Edge> weight = net.getEdgeAttributeManager().createAttribute("weight", AttributeType.Decimal);
    Graph2D graph = net.getGraph2D();
    Node[] nodes = { graph.createNode(), graph.createNode(), graph.createNode() };
    for (int i = 0; i < nodes.length; i++) {
      name.set(nodes[i], "n" + i);
      age.set(nodes[i], 20 + i);
      graph.getRealizer(nodes[i]).setCenter(100 * i, 50);
    }
    weight.set(net.createEdge(nodes[0], nodes[1], true), 1.5);
    weight.set(net.createEdge(nodes[1], nodes[2], true), 2.5);
    return net;
  }

  /**
   * Writes the standard sample with out and reads the bytes back with in.
   */
  @SuppressWarnings("deprecation")
  private static Network roundTrip(OutputHandler out, InputHandler in) throws IOException {
    return roundTrip(sample(), out, in);
  }

  /**
   * The data passes only through a byte array, with no file involved, and the network returned is
   * a new one separate from net.
   */
  @SuppressWarnings("deprecation")
  private static Network roundTrip(Network net, OutputHandler out, InputHandler in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    out.prepareWriteOnEDT(net);
    out.performWrite(bytes, net);
    out.cleanupWriteOnEDT(net);
    Network read = new DefaultNetwork();
    in.read(new ByteArrayInputStream(bytes.toByteArray()), read);
    return read;
  }

  /** "source-target:weight" per link, and the nodes with their "age", by the node attribute key. */
  private static void assertSample(Network net, String key, boolean edgeAttributes) {
    // Worked forms: node n1 gives "n1/21", and the first link gives "n0-n1:1.5" with weights or
    // "n0-n1" without; age is compared as a string, so 20 has to come back reading "20".
    assertEquals(3, net.nodeCount());
    AttributeInterface<Node> name = net.getNodeAttributeManager().getAttribute(key);
    Set<String> nodes = new TreeSet<>();
    for (Node node : net.getGraph2D().getNodeArray()) {
      nodes.add(name.getString(node) + "/" + net.getNodeAttributeManager().getAttribute("age").getString(node));
    }
    assertEquals("[n0/20, n1/21, n2/22]", nodes.toString());
    Set<String> links = new TreeSet<>();
    // Direction is not part of the link text, so a format that drops direction still passes this
    // check.
    for (Edge edge : net.getGraph2D().getEdgeArray()) {
      links.add(name.getString(edge.source()) + "-" + name.getString(edge.target())
          + (edgeAttributes ? ":" + net.getEdgeAttributeManager().getAttribute("weight").getDouble(edge) : ""));
    }
    assertEquals(edgeAttributes ? "[n0-n1:1.5, n1-n2:2.5]" : "[n0-n1, n1-n2]", links.toString());
  }


  @Test
  public void gzippedGraphML() throws IOException {
    assertSample(roundTrip(new ZipGraphMLIOHandler(), new ZipGraphMLIOHandler()), "name", true);
  }


  @Test
  public void dot() throws IOException {
    // Sample put node index 2 at x 100*2 = 200, so this shows the DOT writer and reader keep
    // geometry too.
    Network read = roundTrip(new DOTHandler(), new DOTHandler());
    assertSample(read, "name", true);
    assertEquals(200, read.getGraph2D().getRealizer(read.getGraph2D().getNodeArray()[2]).getCenterX(), 1e-6);
  }

  /** A node name with a space is written as one quoted ID and reads back whole. */
  @Test
  public void dotKeepsNamesWithSpaces() throws IOException {
    Network net = sample();
    // Renaming node 0 to "n 0" puts a space in its ID; reading the first edge's source shows the
    // whole name survived.
    net.getNodeAttributeManager().getAttribute("name").set(net.getGraph2D().getNodeArray()[0], "n 0");
    Network read = roundTrip(net, new DOTHandler(), new DOTHandler());
    assertEquals(3, read.nodeCount());
    Edge first = read.getGraph2D().getEdgeArray()[0];
    assertEquals("n 0", read.getNodeAttributeManager().getAttribute("name").getString(first.source()));
  }

  /** The transport format, serialised to a file. */
  @Test
  public void solneDex() throws IOException {
    assertSample(roundTrip(new SolneDexIOHandler(), new SolneDexIOHandler()), "name", true);
  }

  @Test
  public void json() throws IOException {
    // JSON is checked without edge weights, so only names, ages and links are compared.
    assertSample(roundTrip(new JSONHandler(), new JSONHandler()), "name", false);
  }

  /** GraphWin keeps the label texts, the geometry and the direction only. */
  @Test
  public void gw() throws IOException {
    // Edge 1 is n1->n2, so its source index 1 and its direction show that link order and direction
    // survive, and the middle node's centre x must be 100.
    Network net = sample();
    net.getGraph2D().getRealizer(net.getGraph2D().getNodeArray()[1]).setLabelText("middle");
    Network read = roundTrip(net, new GWIOHandler(), new GWIOHandler());
    Graph2D graph = read.getGraph2D();
    assertEquals(3, graph.nodeCount());
    assertEquals(2, graph.edgeCount());
    assertEquals("middle", graph.getRealizer(graph.getNodeArray()[1]).getLabelText());
    assertEquals(100, graph.getRealizer(graph.getNodeArray()[1]).getCenterX(), 1e-6);
    assertEquals(1, graph.getEdgeArray()[1].source().index());
    assertEquals(true, read.isDirected(graph.getEdgeArray()[1]));
  }

  /** The old format keeps the "label" and "value" attributes (the configured names) and the direction. */
  @Test
  public void vsn() throws IOException {
    Network net = sample();
    // The old format reads these configured label and value attributes, so they are added next to
    // name and age; node 2 gets value 0.5*2 = 1.0.
    AttributeInterface<Node> label = net.getNodeAttributeManager().createAttribute("label", AttributeType.Text);
    AttributeInterface<Node> value = net.getNodeAttributeManager().createAttribute("value", AttributeType.Decimal);
    Node[] nodes = net.getGraph2D().getNodeArray();
    for (int i = 0; i < nodes.length; i++) {
      label.set(nodes[i], "n" + i);
      value.set(nodes[i], 0.5 * i);
    }
    Network read = roundTrip(net, new VSNIOHandler(), new VSNIOHandler());
    Node[] readNodes = read.getGraph2D().getNodeArray();
    assertEquals(3, readNodes.length);
    assertEquals("n2", read.getNodeAttributeManager().getAttribute("label").getString(readNodes[2]));
    assertEquals(1.0, read.getNodeAttributeManager().getAttribute("value").getDouble(readNodes[2]), 1e-9);
    Edge[] edges = read.getGraph2D().getEdgeArray();
    assertEquals(2, edges.length);
    assertEquals(readNodes[1], edges[1].source());
    assertEquals(true, read.isDirected(edges[1]));
  }

  /** As the open dialog does it, the input options preview the file before it is read (edge list). */
  @Test
  public void csvEdgeList() throws IOException {
    CSVIOHandlerFactory factory = new CSVIOHandlerFactory();
    // the dialogs ask for the options first, which makes them (with their defaults)
    factory.getInputOptions();
    // The input options read from a File, so the sample goes to a real file in the temporary
    // folder instead of a byte array.
    File file = folder.newFile("network.csv");
    try (OutputStream out = new FileOutputStream(file)) {
      factory.getOutputHandler().performWrite(out, sample());
    }
    // The options are pointed at the written file before reading, as the open dialog does, and the
    // same file is then read as a stream.
    factory.getInputOptions().setFile(file);
    @SuppressWarnings("deprecation")
    Network read = new DefaultNetwork();
    try (InputStream in = new FileInputStream(file)) {
      factory.getInputHandler().read(in, read);
    }
    assertEquals(3, read.nodeCount());
    // The edge list keeps no names: nodes come back identified by the nodeID1 attribute, numbered
    // 1 to 3, so n0->n1 and n1->n2 read back as 1-2 and 2-3.
    AttributeInterface<Node> id = read.getNodeAttributeManager().getAttribute("nodeID1");
    Set<String> links = new TreeSet<>();
    for (Edge edge : read.getGraph2D().getEdgeArray()) {
      links.add(id.getString(edge.source()) + "-" + id.getString(edge.target()));
    }
    assertEquals("[1-2, 2-3]", links.toString());
  }
}
