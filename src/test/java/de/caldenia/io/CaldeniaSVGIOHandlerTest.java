/*
 * Exports a two-node, one-edge network as SVG into memory, parses the bytes as XML and counts what
 * the writer tagged: g elements whose type attribute is NODE or EDGE, and caldeniaAttribute
 * elements named after the node attribute. The handler is called in the order prepare on the EDT,
 * write, clean up on the EDT, the same order the round-trip tests use.
 */
package de.caldenia.io;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.DefaultNetwork;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

public class CaldeniaSVGIOHandlerTest {

	@Test
	public void svgElementsCarryTheAttributes() throws Exception {
		DefaultNetwork net = new DefaultNetwork();
		Graph2D g = net.getGraph2D();
		Node a = g.createNode();
		Node b = g.createNode();
		g.createEdge(a, b);
		// Node b is moved away from a, so the two nodes and the edge between them do not sit on
		// top of each other in the drawing.
		g.getRealizer(b).setCenter(100, 60);
		AttributeInterface<Node> weight = (AttributeInterface<Node>) net.getNodeAttributeManager()
				.createAttribute("weight", AttributeType.Decimal);
		weight.set(a, 2.0);
		weight.set(b, 3.0);
		// The view is created for the graph and sized before any export call; the test keeps no
		// reference to it.
		new Graph2DView(g).setSize(300, 200);

		OutputHandler handler = new CaldeniaSVGIOHandler(ImageOutputHandlerFactory.FileFormat.SVG).getOutputHandler();
		handler.prepareWriteOnEDT(net);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		handler.performWrite(out, net);
		handler.cleanupWriteOnEDT(net);

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Turning off external DTD loading lets the parser read the output without fetching any
		// DTD that a DOCTYPE line names.
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
		int nodes = 0;
		int edges = 0;
		int weights = 0;
		NodeList groups = doc.getElementsByTagName("g");
		for (int i = 0; i < groups.getLength(); i++) {
			Element e = (Element) groups.item(i);
			nodes += "NODE".equals(e.getAttribute("type")) ? 1 : 0;
			edges += "EDGE".equals(e.getAttribute("type")) ? 1 : 0;
		}
		NodeList attributes = doc.getElementsByTagName("caldeniaAttribute");
		for (int i = 0; i < attributes.getLength(); i++) {
			weights += "weight".equals(((Element) attributes.item(i)).getAttribute("name")) ? 1 : 0;
		}
		assertEquals(2, nodes);
		assertEquals(1, edges);
		// Both nodes carry a weight and the edge has none, so one element per node gives two.
		assertEquals(2, weights);
	}
}
