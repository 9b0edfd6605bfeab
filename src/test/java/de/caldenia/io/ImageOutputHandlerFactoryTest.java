/*
 * Checks two parts of the image export factory: a PNG written to memory contains at least one
 * pixel in a node's exact fill colour, and the size choice in the export options turns the width
 * and height fields on and off. The export runs prepare, write, clean up in that order; the option
 * test first builds editors for the option handler, since the items' editors are read from it.
 */
package de.caldenia.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.util.Lang;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.calderio.graphml.editor.Editor;
import org.calderio.graphml.editor.OptionItem;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.M.EditorFactory;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

public class ImageOutputHandlerFactoryTest {

	@Test
	public void pngExportShowsTheNodes() throws Exception {
		DefaultNetwork net = new DefaultNetwork();
		Graph2D g = net.getGraph2D();
		Node a = g.createNode();
		Node b = g.createNode();
		g.createEdge(a, b);
		g.getRealizer(b).setCenter(100, 60);
		// The view is created and sized before the export runs.
		new Graph2DView(g).setSize(300, 200);

		OutputHandler handler = new ImageOutputHandlerFactory(ImageOutputHandlerFactory.FileFormat.PNG).getOutputHandler();
		handler.prepareWriteOnEDT(net);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		handler.performWrite(out, net);
		handler.cleanupWriteOnEDT(net);

		BufferedImage image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertNotNull(image);
		// Both getRGB values include alpha, so only a pixel that matches the fill colour exactly
		// counts; blended pixels at a node's border do not.
		int fill = g.getRealizer(a).getFillColor().getRGB();
		boolean found = false;
		// Both loop conditions test found, so the scan stops at the first matching pixel.
		for (int x = 0; x < image.getWidth() && !found; x++) {
			for (int y = 0; y < image.getHeight() && !found; y++) {
				found = image.getRGB(x, y) == fill;
			}
		}
		assertTrue(found);
	}

	/** The export dialog enables the width only for a custom width, the height only for a custom height. */
	@Test
	public void sizeChoiceEnablesItsField() {
		OptionHandler handler = new ImageOutputHandlerFactory(ImageOutputHandlerFactory.FileFormat.PNG).getOutputOptions().getOptionHandler();
		// Creating the editors fills each item's editor list; the get(0) calls below read from
		// those lists.
		new EditorFactory().createEditor(handler);
		// Items are looked up by their localised names, so these keys must be the ones the option
		// handler was built with.
		OptionItem size = handler.getItem(Lang.getString("io.dialog.option.size"));
		Editor width = (Editor) handler.getItem(Lang.getString("io.dialog.option.width")).getEditors().get(0);
		Editor height = (Editor) handler.getItem(Lang.getString("io.dialog.option.height")).getEditors().get(0);
		// Before a custom choice the width field is disabled; choosing a custom width enables
		// width and leaves height disabled.
		assertFalse(width.isEnabled());
		((Editor) size.getEditors().get(0)).setValue(Lang.getString("io.dialog.option.customWidth"));
		assertTrue(width.isEnabled());
		assertFalse(height.isEnabled());
	}
}
