/*
 * Round-trips networks through GraphMLIOHandler in memory, and reads a hand-written GML string and
 * a GraphML file without a namespace. The checks cover per-edge direction, node position, decimal,
 * text-list, long and text attributes, a network-level attribute, edge realizer kinds and colours
 * built by the GML reader, and skipping of elements from a foreign namespace.
 */
package de.caldenia.io.graphml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.io.GMLIOHandler;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.BezierEdgeRealizer;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer;
import org.calderio.graphml.P.Graph2D;

public class GraphMLIOHandlerTest {

	@Test
	public void writtenNetworkReadsBackTheSame() throws Exception {
		DefaultNetwork net = new DefaultNetwork();
		Graph2D g = net.getGraph2D();
		Node a = g.createNode();
		Node b = g.createNode();
		Node c = g.createNode();
		Edge ab = g.createEdge(a, b);
		Edge bc = g.createEdge(b, c);
		// With one directed and one undirected edge, no single default fits both, so the direction
		// of each edge is checked on its own.
		net.setDirected(ab, true);
		net.setDirected(bc, false);
		g.getRealizer(b).setCenter(120, 40);
		AttributeInterface<Node> weight = (AttributeInterface<Node>) net.getNodeAttributeManager()
				.createAttribute("weight", AttributeType.Decimal);
		weight.set(a, 1.5);
		AttributeInterface<Node> tags = (AttributeInterface<Node>) net.getNodeAttributeManager()
				.createAttribute("tags", AttributeType.TextList);
		// The second list item contains a comma, so the check shows list items are not split on
		// commas when read back.
		tags.set(c, Arrays.asList("x", "y, z"));
		AttributeInterface<Edge> kind = (AttributeInterface<Edge>) net.getEdgeAttributeManager()
				.createAttribute("kind", AttributeType.Text);
		// The ampersand has to be escaped in the XML and unescaped on reading.
		kind.set(bc, "friend & co");
		NetworkAttribute year = (NetworkAttribute) net.getNetworkAttributeManager()
				.createAttribute("year", AttributeType.Integer);
		year.set(2026);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GraphMLIOHandler().performWrite(out, net);
		DefaultNetwork back = new DefaultNetwork();
		new GraphMLIOHandler().read(new ByteArrayInputStream(out.toByteArray()), back);

		Graph2D g2 = back.getGraph2D();
		assertEquals(3, g2.nodeCount());
		assertEquals(2, g2.edgeCount());
		Node[] nodes = g2.getNodeArray();
		Edge[] edges = g2.getEdgeArray();
		assertTrue(back.isDirected(edges[0]));
		assertFalse(back.isDirected(edges[1]));
		assertEquals(nodes[1], edges[0].target());
		assertEquals(120, g2.getRealizer(nodes[1]).getCenterX(), 1e-9);
		assertEquals(40, g2.getRealizer(nodes[1]).getCenterY(), 1e-9);
		AttributeInterface<Node> weight2 = (AttributeInterface<Node>) back.getNodeAttributeManager().getAttribute("weight");
		assertEquals(1.5, weight2.getDouble(nodes[0]), 1e-9);
		AttributeInterface<Node> tags2 = (AttributeInterface<Node>) back.getNodeAttributeManager().getAttribute("tags");
		assertEquals(Arrays.asList("x", "y, z"), tags2.getStringList(nodes[2]));
		AttributeInterface<Edge> kind2 = (AttributeInterface<Edge>) back.getEdgeAttributeManager().getAttribute("kind");
		assertEquals("friend & co", kind2.getString(edges[1]));
		// The integer network attribute is read back through getDouble and cast to int.
		assertEquals(2026, (int) ((NetworkAttribute) back.getNetworkAttributeManager().getAttribute("year")).getDouble());
	}

	@Test
	public void longAttributeReadsBackAsLong() throws Exception {
		DefaultNetwork net = new DefaultNetwork();
		Node a = net.getGraph2D().createNode();
		AttributeInterface<Node> big = (AttributeInterface<Node>) net.getNodeAttributeManager()
				.createAttribute("big", AttributeType.Long);
		// 5000000000 is above the int maximum of 2147483647 and cannot be held in an int, so both
		// the Long type and the exact value are checked after reading.
		big.set(a, 5000000000L);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GraphMLIOHandler().performWrite(out, net);
		DefaultNetwork back = new DefaultNetwork();
		new GraphMLIOHandler().read(new ByteArrayInputStream(out.toByteArray()), back);

		AttributeInterface<Node> big2 = (AttributeInterface<Node>) back.getNodeAttributeManager().getAttribute("big");
		assertEquals(AttributeType.Long, big2.getType());
		assertEquals(5000000000L, big2.get(back.getGraph2D().getNodeArray()[0]));
	}

	@Test
	public void libraryLinkKindsSurviveSaveAndOpen() throws Exception {
		// The first edge is a bezier edge with red fill, dashed style and a standard target arrow;
		// the second is a generic edge with the Circle configuration and blue fill. GML is read
		// first, then written and read as GraphML, so the GraphML writer must keep what the GML
		// reader built.
		String gml = "graph [ node [ id 0 ] node [ id 1 ] edge [ source 0 target 1 graphics [ type \"bezier\""
				+ " fill \"#FF0000\" style \"dashed\" targetArrow \"standard\" ] ]"
				+ " edge [ source 1 target 0 graphics [ customconfiguration \"Circle\" fill \"#0000FF\" ] ] ]";
		DefaultNetwork net = new DefaultNetwork();
		new GMLIOHandler().read(new ByteArrayInputStream(gml.getBytes(StandardCharsets.UTF_8)), net);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GraphMLIOHandler().performWrite(out, net);
		DefaultNetwork back = new DefaultNetwork();
		new GraphMLIOHandler().read(new ByteArrayInputStream(out.toByteArray()), back);

		Graph2D g = back.getGraph2D();
		EdgeRealizer bezier = g.getRealizer(g.getEdgeArray()[0]);
		assertTrue(bezier instanceof BezierEdgeRealizer);
		// The GML fill comes back as the edge's line colour.
		assertEquals(Color.RED, bezier.getLineColor());
		assertEquals(1, bezier.getLineType().getLineStyle());
		assertEquals("standard", bezier.getTargetArrow().getName());
		EdgeRealizer circle = g.getRealizer(g.getEdgeArray()[1]);
		assertEquals("Circle", ((GenericEdgeRealizer) circle).getConfiguration());
		assertEquals(Color.BLUE, circle.getLineColor());
	}

	@Test
	public void fileWithoutNamespaceSkipsForeignElements() throws Exception {
		// The graphml element has no namespace and x:note belongs to another one; the note is
		// skipped while the two nodes and the edge still load.
		String xml = "<graphml><graph edgedefault=\"undirected\"><node id=\"n0\"/><node id=\"n1\"/>"
				+ "<edge source=\"n0\" target=\"n1\"/><x:note xmlns:x=\"urn:x\"/></graph></graphml>";
		DefaultNetwork net = new DefaultNetwork();
		new GraphMLIOHandler().read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), net);

		assertEquals(2, net.getGraph2D().nodeCount());
		assertEquals(1, net.getGraph2D().edgeCount());
	}
}
