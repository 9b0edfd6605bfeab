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

import org.calderio.graphml.P.O;
import org.calderio.graphml.P.T;
import org.calderio.graphml.P.V;
import org.calderio.graphml.P.w;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class GraphMLIOHandlerTest {

	@Test
	public void writtenNetworkReadsBackTheSame() throws Exception {
		DefaultNetwork net = new DefaultNetwork();
		V g = net.getGraph2D();
		p a = g.createNode();
		p b = g.createNode();
		p c = g.createNode();
		d ab = g.createEdge(a, b);
		d bc = g.createEdge(b, c);
		net.setDirected(ab, true);
		net.setDirected(bc, false);
		g.getRealizer(b).setCenter(120, 40);
		AttributeInterface<p> weight = (AttributeInterface<p>) net.getNodeAttributeManager()
				.createAttribute("weight", AttributeType.Decimal);
		weight.set(a, 1.5);
		AttributeInterface<p> tags = (AttributeInterface<p>) net.getNodeAttributeManager()
				.createAttribute("tags", AttributeType.TextList);
		tags.set(c, Arrays.asList("x", "y, z"));
		AttributeInterface<d> kind = (AttributeInterface<d>) net.getEdgeAttributeManager()
				.createAttribute("kind", AttributeType.Text);
		kind.set(bc, "friend & co");
		NetworkAttribute year = (NetworkAttribute) net.getNetworkAttributeManager()
				.createAttribute("year", AttributeType.Integer);
		year.set(2026);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GraphMLIOHandler().performWrite(out, net);
		DefaultNetwork back = new DefaultNetwork();
		new GraphMLIOHandler().read(new ByteArrayInputStream(out.toByteArray()), back);

		V g2 = back.getGraph2D();
		assertEquals(3, g2.nodeCount());
		assertEquals(2, g2.edgeCount());
		p[] nodes = g2.getNodeArray();
		d[] edges = g2.getEdgeArray();
		assertTrue(back.isDirected(edges[0]));
		assertFalse(back.isDirected(edges[1]));
		assertEquals(nodes[1], edges[0].target());
		assertEquals(120, g2.getRealizer(nodes[1]).getCenterX(), 1e-9);
		assertEquals(40, g2.getRealizer(nodes[1]).getCenterY(), 1e-9);
		AttributeInterface<p> weight2 = (AttributeInterface<p>) back.getNodeAttributeManager().getAttribute("weight");
		assertEquals(1.5, weight2.getDouble(nodes[0]), 1e-9);
		AttributeInterface<p> tags2 = (AttributeInterface<p>) back.getNodeAttributeManager().getAttribute("tags");
		assertEquals(Arrays.asList("x", "y, z"), tags2.getStringList(nodes[2]));
		AttributeInterface<d> kind2 = (AttributeInterface<d>) back.getEdgeAttributeManager().getAttribute("kind");
		assertEquals("friend & co", kind2.getString(edges[1]));
		assertEquals(2026, (int) ((NetworkAttribute) back.getNetworkAttributeManager().getAttribute("year")).getDouble());
	}

	@Test
	public void longAttributeReadsBackAsLong() throws Exception {
		DefaultNetwork net = new DefaultNetwork();
		p a = net.getGraph2D().createNode();
		AttributeInterface<p> big = (AttributeInterface<p>) net.getNodeAttributeManager()
				.createAttribute("big", AttributeType.Long);
		big.set(a, 5000000000L);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GraphMLIOHandler().performWrite(out, net);
		DefaultNetwork back = new DefaultNetwork();
		new GraphMLIOHandler().read(new ByteArrayInputStream(out.toByteArray()), back);

		AttributeInterface<p> big2 = (AttributeInterface<p>) back.getNodeAttributeManager().getAttribute("big");
		assertEquals(AttributeType.Long, big2.getType());
		assertEquals(5000000000L, big2.get(back.getGraph2D().getNodeArray()[0]));
	}

	@Test
	public void libraryLinkKindsSurviveSaveAndOpen() throws Exception {
		String gml = "graph [ node [ id 0 ] node [ id 1 ] edge [ source 0 target 1 graphics [ type \"bezier\""
				+ " fill \"#FF0000\" style \"dashed\" targetArrow \"standard\" ] ]"
				+ " edge [ source 1 target 0 graphics [ customconfiguration \"Circle\" fill \"#0000FF\" ] ] ]";
		DefaultNetwork net = new DefaultNetwork();
		new GMLIOHandler().read(new ByteArrayInputStream(gml.getBytes(StandardCharsets.UTF_8)), net);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GraphMLIOHandler().performWrite(out, net);
		DefaultNetwork back = new DefaultNetwork();
		new GraphMLIOHandler().read(new ByteArrayInputStream(out.toByteArray()), back);

		V g = back.getGraph2D();
		O bezier = g.getRealizer(g.getEdgeArray()[0]);
		assertTrue(bezier instanceof w);
		assertEquals(Color.RED, bezier.getLineColor());
		assertEquals(1, bezier.getLineType().getLineStyle());
		assertEquals("standard", bezier.getTargetArrow().getName());
		O circle = g.getRealizer(g.getEdgeArray()[1]);
		assertEquals("Circle", ((T) circle).getConfiguration());
		assertEquals(Color.BLUE, circle.getLineColor());
	}

	@Test
	public void fileWithoutNamespaceSkipsForeignElements() throws Exception {
		String xml = "<graphml><graph edgedefault=\"undirected\"><node id=\"n0\"/><node id=\"n1\"/>"
				+ "<edge source=\"n0\" target=\"n1\"/><x:note xmlns:x=\"urn:x\"/></graph></graphml>";
		DefaultNetwork net = new DefaultNetwork();
		new GraphMLIOHandler().read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), net);

		assertEquals(2, net.getGraph2D().nodeCount());
		assertEquals(1, net.getGraph2D().edgeCount());
	}
}
