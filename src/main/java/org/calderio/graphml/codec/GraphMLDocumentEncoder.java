/*
 * Writes the document header of a fixed creator name and the library version string. When a graph
 * encoder is set, it then wraps that encoder's output in a graph section. With no graph encoder,
 * only the two header attributes are written.
 */
package org.calderio.graphml.codec;

import java.io.IOException;

import org.calderio.graphml.util.Version;

public class GraphMLDocumentEncoder implements Encoder
{
	private Encoder graphEncoder;
	
	public GraphMLDocumentEncoder() {
		this(null);
	}
	
	public GraphMLDocumentEncoder(Encoder graphEncoder) {
		this.graphEncoder = graphEncoder;		
	}

	public void encode(Object element, GmlWriter writer) throws IOException
	{
		writer.addAttribute("Creator", "yFiles");
		writer.addAttribute("Version", Version.getVersionString());
		// Set through the constructor or setGraphEncoder.
		if (graphEncoder != null) {
			writer.beginSection("graph");
			graphEncoder.encode(element, writer);
			writer.endSection();
		}
	}

	public Encoder getGraphEncoder() {
		return graphEncoder;
	}

	public void setGraphEncoder(Encoder encoder) {
		this.graphEncoder = encoder;
	}
}
