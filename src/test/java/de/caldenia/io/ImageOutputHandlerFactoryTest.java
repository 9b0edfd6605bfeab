package de.caldenia.io;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.DefaultNetwork;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.as;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class ImageOutputHandlerFactoryTest {

	@Test
	public void pngExportShowsTheNodes() throws Exception {
		DefaultNetwork net = new DefaultNetwork();
		V g = net.getGraph2D();
		p a = g.createNode();
		p b = g.createNode();
		g.createEdge(a, b);
		g.getRealizer(b).setCenter(100, 60);
		new as(g).setSize(300, 200);

		OutputHandler handler = new ImageOutputHandlerFactory(ImageOutputHandlerFactory.FileFormat.PNG).getOutputHandler();
		handler.prepareWriteOnEDT(net);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		handler.performWrite(out, net);
		handler.cleanupWriteOnEDT(net);

		BufferedImage image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertNotNull(image);
		int fill = g.getRealizer(a).getFillColor().getRGB();
		boolean found = false;
		for (int x = 0; x < image.getWidth() && !found; x++) {
			for (int y = 0; y < image.getHeight() && !found; y++) {
				found = image.getRGB(x, y) == fill;
			}
		}
		assertTrue(found);
	}
}
