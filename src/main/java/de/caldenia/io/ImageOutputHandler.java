/*
 * Writes a network's graph as an image through a format-specific writer wrapped in
 * ThinOutputHandlerFacade, over three calls that must run in order. prepareWriteOnEDT saves and
 * clears the selection, builds a second Graph2DView on the same graph and passes the current view,
 * that export view and the facade to ioOptions.doApply. performWrite has the facade draw the
 * export view into the stream. cleanupWriteOnEDT removes the export view and reselects what was
 * saved. The fields exportView and selection carry state from the first call to the later two.
 */
package de.caldenia.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.Lang;
import de.caldenia.util.SelectionStorage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.ImageNodeRealizer;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Node;

public class ImageOutputHandler implements OutputHandler {
	private ImageIOOptions ioOptions;
	protected ThinOutputHandlerFacade actualHandler;
	private SelectionStorage selection;
	private Graph2DView exportView;

	/**
	 * One narrow call shape for every format's writer, so this class need not know which writer it
	 * drives; getInternalHandler exposes the wrapped writer as a plain Object.
	 */
	public interface ThinOutputHandlerFacade {
		public void write(Graph2DView graphView, OutputStream out) throws IOException;

		public void setAntialiasingEnabled(boolean option);

		public Object getInternalHandler();
	}

	public ImageOutputHandler(ImageIOOptions options, ThinOutputHandlerFacade handler) {
		ioOptions = options;
		actualHandler = handler;
	}

	@Override
	public boolean canWrite() {
		return true;
	}

	@Override
	public void prepareWriteOnEDT(Network n) {
		Graph2D originalGraph = n.getGraph2D();
		try {
			// Only when Mediator.DEVEL_MODE is set and the image option is checked are node
			// realizers replaced by image realizers; any exception here is printed and the export
			// still goes on.
			if (Mediator.DEVEL_MODE) { // use images instead of ellipses
										// and rectangles
				if (ioOptions.getOptionHandler().getBool(Lang.getString("io.dialog.option.imageuse"))) {
					String pathfile = ioOptions.getOptionHandler()
							.getString(Lang.getString("io.dialog.option.imagepathfile"));
					attachNodeGraphics(originalGraph, pathfile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The selection is stored and cleared before the export view is built; cleanupWriteOnEDT
		// reselects it from this same storage.
		selection = new SelectionStorage(originalGraph);
		selection.deSelectAll();
		Graph2DView currentView = originalGraph.getCurrentView();
		// A second view on the same graph, which must be removed again in cleanupWriteOnEDT.
		exportView = new Graph2DView(originalGraph);
		ioOptions.doApply(new Object[] { currentView, exportView, actualHandler });
	}

	@Override
	public void performWrite(OutputStream out, Network n) throws IOException {
		// Relies on exportView having been built by prepareWriteOnEDT.
		write(out, n.getGraph2D());
	}

	@Override
	public void cleanupWriteOnEDT(Network n) {
		// The finally block restores the selection even if removing the view throws; the null
		// checks cover a cleanup that runs without a prior prepare.
		try {
			if (exportView != null) {
				n.getGraph2D().removeView(exportView);
			}
		} finally {
			if (selection != null) {
				selection.reSelectAll();
			}
		}
	}

	public void write(OutputStream out, Graph2D g) throws IOException {
		try {
			actualHandler.write(exportView, out);
		} finally {
			// The stream is closed even when the writer throws, so callers must not use it
			// afterwards.
			out.close();
		}
	}

	/**
	 * pathfile names a default image, and its directory is searched for one JPG per node named by
	 * the node's "id" attribute. With '/' as separator, pathfile "/img/default.jpg" and id "A"
	 * give "/img/A.jpg" if that file exists, else "/img/default.jpg". A pathfile with no separator
	 * makes lastIndexOf return -1 and substring throw, which prepareWriteOnEDT catches and prints.
	 */
	private void attachNodeGraphics(Graph2D graph2d, String pathfile) {
		AttributeInterface nameAttr = (AttributeInterface) Mediator.getInstance().getActiveNetwork()
				.getNodeAttributeManager().getAttribute("id");
		String path = pathfile.substring(0, pathfile.lastIndexOf(File.separator));
		for (Node n : graph2d.getNodeArray()) {
			NodeRealizer originalNodeLayout = graph2d.getRealizer(n);
			ImageNodeRealizer ingLayout = new ImageNodeRealizer(originalNodeLayout);
			String nodeName = (String) nameAttr.get(n);
			String fullName = path + File.separator + nodeName + ".jpg";
			try {
				File f = new File(fullName);
				if (f.exists()) {
					ingLayout.setImageURL(f.toURI().toURL());
				} else {
					ingLayout.setImageURL(new File(pathfile).toURI().toURL());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The loop stops on an error, so this node and all later nodes keep their original
				// realizers.
				break;
			}
			graph2d.setRealizer(n, ingLayout);
		}
	}
}
