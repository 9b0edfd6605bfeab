/*
 * Tests GMLIOHandler by writing a network to memory and reading it into a fresh one, and by
 * reading hand-written GML strings. The first test covers mixed edge direction, a moved node, a
 * decimal node attribute and a text edge attribute with quotes; the second carries a serialised
 * style property value through read, write and read again; the third reads a label whose icon path
 * is relative.
 */
package de.caldenia.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.DefaultNetwork;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.awt.datatransfer.DataFlavor;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.GenericEdgeRealizer;
import org.calderio.graphml.P.Graph2D;

public class GMLIOHandlerTest {

	@Test
	public void writtenNetworkReadsBackTheSame() throws Exception {
		DefaultNetwork net = new DefaultNetwork();
		Graph2D g = net.getGraph2D();
		Node a = g.createNode();
		Node b = g.createNode();
		Node c = g.createNode();
		Edge ab = g.createEdge(a, b);
		Edge bc = g.createEdge(b, c);
		Edge ca = g.createEdge(c, a);
		net.setDirected(ab, true);
		net.setDirected(bc, true);
		net.setDirected(ca, false);
		g.getRealizer(c).setCenter(200, 50);
		AttributeInterface<Node> weight = (AttributeInterface<Node>) net.getNodeAttributeManager()
				.createAttribute("weight", AttributeType.Decimal);
		weight.set(a, 2.5);
		weight.set(b, 1.0);
		weight.set(c, 0.5);
		AttributeInterface<Edge> kind = (AttributeInterface<Edge>) net.getEdgeAttributeManager()
				.createAttribute("kind", AttributeType.Text);
		kind.set(ab, "ab");
		kind.set(bc, "bc");
		// The embedded quotes show that text values are escaped on writing and restored on
		// reading.
		kind.set(ca, "back \"edge\"");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GMLIOHandler().performWrite(out, net);
		DefaultNetwork back = new DefaultNetwork();
		GMLIOHandler reader = new GMLIOHandler();
		reader.read(new ByteArrayInputStream(out.toByteArray()), back);

		Graph2D g2 = back.getGraph2D();
		assertEquals(3, g2.nodeCount());
		assertEquals(3, g2.edgeCount());
		Node[] nodes = g2.getNodeArray();
		Edge[] edges = g2.getEdgeArray();
		// two of three edges are directed, so "directed" is the graph default and the third
		// edge carries its own key
		assertTrue(back.isDirected(edges[0]));
		assertTrue(back.isDirected(edges[1]));
		assertFalse(back.isDirected(edges[2]));
		// Edge order is kept on reading: the second edge still ends at the third node.
		assertEquals(nodes[2], edges[1].target());
		assertEquals(200, g2.getRealizer(nodes[2]).getCenterX(), 1e-9);
		// The reader reports that no layout is needed after loading, so the stored centre at x 200
		// is the one that stays.
		assertFalse(reader.doLayoutAfterLoading());
		AttributeInterface<Node> weight2 = (AttributeInterface<Node>) back.getNodeAttributeManager().getAttribute("weight");
		assertEquals(2.5, weight2.getDouble(nodes[0]), 1e-9);
		AttributeInterface<Edge> kind2 = (AttributeInterface<Edge>) back.getEdgeAttributeManager().getAttribute("kind");
		assertEquals("back \"edge\"", kind2.getString(edges[2]));
	}

	@Test
	public void embeddedStylePropertyValueSurvivesSaveAndOpen() throws Exception {
		// a style property with an Externalizable value: Base64 of the class name and the value's external form
		DataFlavor flavor = new DataFlavor("text/plain; class=java.lang.String", "text");
		// The stream holds first the class name as a serialised String, then the DataFlavor's
		// external form; the whole stream is Base64-encoded into the binaryValue below.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(DataFlavor.class.getName());
			flavor.writeExternal(out);
		}
		// The string makes two nodes and one edge whose graphics block has a custom configuration
		// and one style property named flavor.
		String gml = "graph [ node [ id 0 ] node [ id 1 ] edge [ source 0 target 1 graphics [ customconfiguration \"c\""
				+ " styleproperties [ property [ name \"flavor\" binaryValue \""
				+ Base64.getEncoder().encodeToString(bytes.toByteArray()) + "\" ] ] ] ] ]";
		DefaultNetwork net = new DefaultNetwork();
		new GMLIOHandler().read(new ByteArrayInputStream(gml.getBytes(StandardCharsets.UTF_8)), net);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The network read from the string is written and read a second time, so the value has to
		// survive both the reader and the writer.
		new GMLIOHandler().performWrite(out, net);
		DefaultNetwork back = new DefaultNetwork();
		new GMLIOHandler().read(new ByteArrayInputStream(out.toByteArray()), back);

		Graph2D g = back.getGraph2D();
		// The first style property of the re-read edge must equal the original flavor under
		// DataFlavor equality.
		assertEquals(flavor, ((GenericEdgeRealizer) g.getRealizer(g.getEdgeArray()[0])).getStyleProperties().iterator().next().getValue());
	}

	@Test
	public void labelWithRelativeIconPathOpens() throws Exception {
		// The icon path a.png is relative and the stream has no file location to resolve it
		// against; the test only requires that the node is still created.
		String gml = "graph [ node [ id 0 LabelGraphics [ text \"a\" icon \"a.png\" ] ] ]";
		DefaultNetwork net = new DefaultNetwork();
		new GMLIOHandler().read(new ByteArrayInputStream(gml.getBytes(StandardCharsets.UTF_8)), net);

		assertEquals(1, net.getGraph2D().nodeCount());
	}
}
