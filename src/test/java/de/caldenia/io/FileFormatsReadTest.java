/*
 * Reads small sample files from the test resources with the DOT, GEDCOM, CRA, BibTeX and Siena
 * readers, plus a DOT string and a node-attribute CSV, and checks node counts, links, attribute
 * types and geometry. Two helpers carry the shared work: read fills a fresh network from a
 * resource next to this class, and links turns every edge into sorted text so the assertions do
 * not depend on edge order.
 */
package de.caldenia.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;
import de.caldenia.io.csv.CSVAttributeIOOptions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;

/** Reads the small files in the test resources and imports attributes. */
public class FileFormatsReadTest {

  /**
   * Resource names resolve relative to this class's package; the try block closes the stream even
   * when the reader throws.
   */
  @SuppressWarnings("deprecation")
  private static Network read(InputHandler handler, String resource) throws IOException {
    Network net = new DefaultNetwork();
    try (InputStream in = FileFormatsReadTest.class.getResourceAsStream(resource)) {
      handler.read(in, net);
    }
    return net;
  }

  /**
   * Each edge becomes "source->target" when the network marks it directed and "source--target"
   * otherwise, named by the given node attribute; the TreeSet sorts the strings and merges
   * identical ones, so two edges with the same text count once.
   */
  private static Set<String> links(Network net, String key) {
    AttributeInterface<Node> name = net.getNodeAttributeManager().getAttribute(key);
    Set<String> links = new TreeSet<>();
    for (Edge edge : net.getGraph2D().getEdgeArray()) {
      links.add(name.getString(edge.source()) + (net.isDirected(edge) ? "->" : "--") + name.getString(edge.target()));
    }
    return links;
  }

  @Test
  public void dotFileGivesNodesChainsGeometryAndTypedAttributes() throws IOException {
    DOTHandler handler = new DOTHandler();
    Network net = read(handler, "sample.dot");
    assertEquals(4, net.nodeCount());
    assertEquals("[anna->carl, bob smith->carl, carl->dora]", links(net, "name").toString());
    assertEquals(AttributeType.Integer, net.getNodeAttributeManager().getAttribute("age").getType());
    assertEquals(AttributeType.Decimal, net.getEdgeAttributeManager().getAttribute("weight").getType());
    // The first node in the node array is the one checked for centre, width and red fill
    // component.
    NodeRealizer anna = net.getGraph2D().getRealizer(net.getGraph2D().getNodeArray()[0]);
    assertEquals(100, anna.getCenterX(), 1e-6);
    assertEquals(48, anna.getWidth(), 1e-6);
    assertEquals(255, anna.getFillColor().getRed());
    assertEquals(false, handler.doLayoutAfterLoading());
  }

  /** An edge to a braced group links every member, and the statements after the group count. */
  @SuppressWarnings("deprecation")
  @Test
  public void dotEdgeToBracedGroupLinksEachMember() throws IOException {
    // "a -> {b c}" yields a->b and a->c, and "c -> d" after the group yields the third link, which
    // shows parsing goes on after the closing brace.
    Network net = new DefaultNetwork();
    new DOTHandler().read(new ByteArrayInputStream(
        "digraph { a -> {b c}; c -> d; }".getBytes(StandardCharsets.UTF_8)), net);
    assertEquals("[a->b, a->c, c->d]", links(net, "name").toString());
  }

  @Test
  public void gedcomFileGivesPeopleAndFamilyLinks() throws IOException {
    Network net = read(new GedInputHandler(), "genealogy/sample.ged");
    // "--" marks the one undirected link, "->" the two directed links from each of the first two
    // people to the third.
    assertEquals(3, net.nodeCount());
    assertEquals("[Anna Smith->Carl Smith, Bob Smith--Anna Smith, Bob Smith->Carl Smith]",
        links(net, "name").toString());
    Graph2D graph = net.getGraph2D();
    // Index 2 is the third node read; its birth value comes back as text and its centre lies below
    // that of the first node.
    Node carl = graph.getNodeArray()[2];
    assertEquals("1980", net.getNodeAttributeManager().getAttribute("birth").getString(carl));
    assertTrue(graph.getRealizer(carl).getCenterY() > graph.getRealizer(graph.getNodeArray()[0]).getCenterY());
  }

  /** As the import card does it: the options preview the file, then the rows join on "id". */
  @Test
  public void nodeAttributeCsvImportJoinsOnId() throws Exception {
    @SuppressWarnings("deprecation")
    Network net = new DefaultNetwork();
    Node first = net.getGraph2D().createNode();
    Node second = net.getGraph2D().createNode();
    AttributeIOHandler<Node> handler = new AttributeIOHandler<>();
    // The options get the attribute manager and the file before the stream is read, the same setup
    // the import card makes.
    CSVAttributeIOOptions<Node> options = (CSVAttributeIOOptions<Node>) handler.getInputOptions();
    options.setAttributeManager(net.getNodeAttributeManager());
    options.setFile(new File(getClass().getResource("node_attributes.csv").toURI()));
    try (InputStream in = getClass().getResourceAsStream("node_attributes.csv")) {
      handler.read(in, net.getNodeAttributeManager());
    }
    AttributeInterface<Node> score = net.getNodeAttributeManager().getAttribute("score");
    assertEquals(AttributeType.Decimal, score.getType());
    assertEquals(2.0, score.getDouble(second), 0);
    // The semicolon stays inside the note value instead of splitting it into two cells.
    assertEquals("a;b", net.getNodeAttributeManager().getAttribute("note").getString(first));
  }

  @Test
  public void craFileGivesWordsAndCoOccurrences() throws IOException {
    Network net = read(new CRAInputHandler(), "sample.cra");
    assertEquals(3, net.nodeCount());
    // Words are named by the CRAInputHandler.LABEL attribute, and both links are undirected.
    assertEquals("[other--third, word--other]", links(net, CRAInputHandler.LABEL).toString());
    Edge edge = net.getGraph2D().getEdgeArray()[0];
    // The first edge's co-occurrence count is read as an integer.
    assertEquals(2, net.getEdgeAttributeManager().getAttribute(CRAInputHandler.CO_OCCURENCE).getInt(edge));
  }

  @Test
  public void bibtexFileGivesOneNodePerEntry() throws IOException {
    Network net = read(new BibtexFileInputHandler(), "sample.bib");
    assertEquals(2, net.nodeCount());
    Set<String> titles = new TreeSet<>();
    // Titles go through a TreeSet so the check does not depend on entry order.
    for (Node node : net.getGraph2D().getNodeArray()) {
      titles.add(net.getNodeAttributeManager().getAttribute("title").getString(node));
    }
    assertEquals("[Large Networks, Small Networks]", titles.toString());
  }

  /** Cells "1" make links, the missing-value code "9" and the diagonal do not. */
  @Test
  public void sienaMatrixGivesDirectedLinks() throws IOException {
    Network net = read(new SienaInputHandlerFactory().getInputHandler(), "sample.dat");
    assertEquals(3, net.nodeCount());
    Set<String> links = new TreeSet<>();
    for (Edge edge : net.getGraph2D().getEdgeArray()) {
      // Links are written by node index, not by name; the three expected links form the cycle
      // 0->1->2->0.
      links.add(edge.source().index() + "->" + edge.target().index());
    }
    assertEquals("[0->1, 1->2, 2->0]", links.toString());
  }
}
