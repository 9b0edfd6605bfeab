// Stand-in for the missing graph library: GraphML reader and writer for gzip-compressed files,
// written from its callers.
package org.calderio.graphml.U;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.calderio.graphml.P.Graph2D;

public class ZipGraphMLHandler extends GraphMLHandler {

	@Override
	public String getFileFormatString() {
		return "GraphML (gzipped)";
	}

	@Override
	public String getFileNameExtension() {
		return "graphmlz";
	}

	@Override
	public void read(Graph2D graph, InputStream in) throws IOException {
		super.read(graph, new GZIPInputStream(in));
	}

	@Override
	public void write(Graph2D graph, OutputStream out) throws IOException {
		GZIPOutputStream zip = new GZIPOutputStream(out);
		super.write(graph, zip);
		zip.finish();
	}
}
