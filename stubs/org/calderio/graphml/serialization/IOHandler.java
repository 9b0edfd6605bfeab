// Stand-in for the missing graph library: base of the handlers that read a graph from a stream or
// write it to one (GraphML, GML, images), written from its callers.
package org.calderio.graphml.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.calderio.graphml.P.Graph2D;

public abstract class IOHandler {

	public abstract String getFileFormatString();

	public abstract String getFileNameExtension();

	public abstract boolean canRead();

	public abstract boolean canWrite();

	public abstract void read(Graph2D graph, InputStream in) throws IOException;

	public abstract void write(Graph2D graph, OutputStream out) throws IOException;

	/** Reads the graph from the file or URL with the given name. */
	public void read(Graph2D graph, String url) throws IOException {
		java.net.URL u;
		try {
			u = new java.net.URL(url);
		} catch (java.net.MalformedURLException e) {
			u = new java.io.File(url).toURI().toURL();
		}
		try (InputStream in = u.openStream()) {
			read(graph, in);
		}
	}
}
