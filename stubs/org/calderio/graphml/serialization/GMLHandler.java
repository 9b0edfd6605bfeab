// Stand-in for the missing graph library: GML reader and writer. Reading runs the GML tokenizer
// with the parsers of the current parser factory, writing runs the encoders of the current encoder
// factory; both factories can be swapped globally. Written from its callers.
package org.calderio.graphml.serialization;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.codec.GmlEncoderFactory;
import org.calderio.graphml.codec.GmlParser;
import org.calderio.graphml.codec.GmlParserFactory;
import org.calderio.graphml.codec.GmlWriter;
import org.calderio.graphml.codec.GraphEncoderFactory;
import org.calderio.graphml.codec.ParserFactory;

public class GMLHandler extends IOHandler {

	private static ParserFactory parserFactory = new GmlParserFactory();
	private static GmlEncoderFactory encoderFactory = new GraphEncoderFactory();

	/** The parser factory used by reads. */
	public static synchronized ParserFactory getParserFactory() {
		return parserFactory;
	}

	public static synchronized void setParserFactory(ParserFactory factory) {
		parserFactory = factory;
	}

	/** The encoder factory used by writes. */
	public static synchronized GmlEncoderFactory getEncoderFactory() {
		return encoderFactory;
	}

	public static synchronized void setEncoderFactory(GmlEncoderFactory factory) {
		encoderFactory = factory;
	}

	@Override
	public String getFileFormatString() {
		return "GML Format";
	}

	@Override
	public String getFileNameExtension() {
		return "gml";
	}

	@Override
	public boolean canRead() {
		return true;
	}

	@Override
	public boolean canWrite() {
		return true;
	}

	@Override
	public void read(Graph2D graph, InputStream in) throws IOException {
		GmlParser parser = new GmlParser(getParserFactory().createGMLParser(graph));
		parser.parse(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
	}

	@Override
	public void write(Graph2D graph, OutputStream out) throws IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		getEncoderFactory().createGMLEncoder().encode(graph, new GmlWriter(w));
		w.flush();
	}
}
