package de.caldenia.io;

import static org.junit.Assert.assertEquals;

import de.caldenia.base.DefaultNetwork;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.calderio.graphml.P.T;
import org.calderio.graphml.P.V;
import org.junit.Test;

public class GMLEmbeddedValueTest {

	@Test
	public void embeddedStylePropertyValueReadsBack() throws Exception {
		// a GML style property with an Externalizable value: Base64 of the class name followed by
		// the value's external form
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

		V g = net.getGraph2D();
		assertEquals(flavor, ((T) g.getRealizer(g.getEdgeArray()[0])).getStyleProperties().iterator().next().getValue());
	}
}
