/*
 * Writes the document header: a creator string made from the library and application versions, and
 * format version 1. If a graph encoder is configured, its output is then wrapped in a single
 * "graph" section. With no graph encoder, only the header is written.
 */
package de.caldenia.io.gml;

import de.caldenia.util.ConfigurationManager;

import java.io.IOException;

import org.calderio.graphml.N.LibraryVersion;
import org.calderio.graphml.codec.Encoder;
import org.calderio.graphml.codec.GmlWriter;
import org.calderio.graphml.codec.GraphMLDocumentEncoder;

public class ExtendedGmlObjectEncoder extends GraphMLDocumentEncoder {
	
	public ExtendedGmlObjectEncoder() {
		super();
	}
	
	public ExtendedGmlObjectEncoder(Encoder graphEncoder) {
		super(graphEncoder);
	}

	@Override
	public void encode(Object object, GmlWriter gmlWriter) throws IOException {
		gmlWriter.addAttribute("Creator", "yFiles " + LibraryVersion.getVersion()
				+ " / caldenia " + ConfigurationManager.getCaldeniaVersion());
		gmlWriter.addAttribute("Version", 1);

		Encoder graphEncoder = getGraphEncoder();
		if (graphEncoder != null) {
			gmlWriter.beginSection("graph");
			graphEncoder.encode(object, gmlWriter);
			gmlWriter.endSection();
		}
	}
}
