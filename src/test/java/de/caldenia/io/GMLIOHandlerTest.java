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

import org.calderio.graphml.P.T;
import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class GMLIOHandlerTest {

	@Test
	public void writtenNetworkReadsBackTheSame() throws Exception {
		DefaultNetwork net = new DefaultNetwork();
		V g = net.getGraph2D();
		p a = g.createNode();
		p b = g.createNode();
		p c = g.createNode();
		d ab = g.createEdge(a, b);
		d bc = g.createEdge(b, c);
		d ca = g.createEdge(c, a);
		net.setDirected(ab, true);
		net.setDirected(bc, true);
		net.setDirected(ca, false);
		g.getRealizer(c).setCenter(200, 50);
		AttributeInterface<p> weight = (AttributeInterface<p>) net.getNodeAttributeManager()
				.createAttribute("weight", AttributeType.Decimal);
		weight.set(a, 2.5);
		weight.set(b, 1.0);
		weight.set(c, 0.5);
		AttributeInterface<d> kind = (AttributeInterface<d>) net.getEdgeAttributeManager()
				.createAttribute("kind", AttributeType.Text);
		kind.set(ab, "ab");
		kind.set(bc, "bc");
		kind.set(ca, "back \"edge\"");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GMLIOHandler().performWrite(out, net);
		DefaultNetwork back = new DefaultNetwork();
		GMLIOHandler reader = new GMLIOHandler();
		reader.read(new ByteArrayInputStream(out.toByteArray()), back);

		V g2 = back.getGraph2D();
		assertEquals(3, g2.nodeCount());
		assertEquals(3, g2.edgeCount());
		p[] nodes = g2.getNodeArray();
		d[] edges = g2.getEdgeArray();
		// two of three edges are directed, so "directed" is the graph default and the third
		// edge carries its own key
		assertTrue(back.isDirected(edges[0]));
		assertTrue(back.isDirected(edges[1]));
		assertFalse(back.isDirected(edges[2]));
		assertEquals(nodes[2], edges[1].target());
		assertEquals(200, g2.getRealizer(nodes[2]).getCenterX(), 1e-9);
		assertFalse(reader.doLayoutAfterLoading());
		AttributeInterface<p> weight2 = (AttributeInterface<p>) back.getNodeAttributeManager().getAttribute("weight");
		assertEquals(2.5, weight2.getDouble(nodes[0]), 1e-9);
		AttributeInterface<d> kind2 = (AttributeInterface<d>) back.getEdgeAttributeManager().getAttribute("kind");
		assertEquals("back \"edge\"", kind2.getString(edges[2]));
	}

	@Test
	public void embeddedStylePropertyValueSurvivesSaveAndOpen() throws Exception {
		// a style property with an Externalizable value: Base64 of the class name and the value's external form
		DataFlavor flavor = new DataFlavor("text/plain; class=java.lang.String", "text");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(DataFlavor.class.getName());
			flavor.writeExternal(out);
		}
		String gml = "graph [ node [ id 0 ] node [ id 1 ] edge [ source 0 target 1 graphics [ customconfiguration \"c\""
				+ " styleproperties [ property [ name \"flavor\" binaryValue \""
				+ Base64.getEncoder().encodeToString(bytes.toByteArray()) + "\" ] ] ] ] ]";
		DefaultNetwork net = new DefaultNetwork();
		new GMLIOHandler().read(new ByteArrayInputStream(gml.getBytes(StandardCharsets.UTF_8)), net);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GMLIOHandler().performWrite(out, net);
		DefaultNetwork back = new DefaultNetwork();
		new GMLIOHandler().read(new ByteArrayInputStream(out.toByteArray()), back);

		V g = back.getGraph2D();
		assertEquals(flavor, ((T) g.getRealizer(g.getEdgeArray()[0])).getStyleProperties().iterator().next().getValue());
	}

	@Test
	public void labelWithRelativeIconPathOpens() throws Exception {
		String gml = "graph [ node [ id 0 LabelGraphics [ text \"a\" icon \"a.png\" ] ] ]";
		DefaultNetwork net = new DefaultNetwork();
		new GMLIOHandler().read(new ByteArrayInputStream(gml.getBytes(StandardCharsets.UTF_8)), net);

		assertEquals(1, net.getGraph2D().nodeCount());
	}
}
