package de.teltadex.algo.clustering.io;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.generators.EmbeddedClusteredGraph;
import de.teltadex.algo.graphs.GraphInterpretation;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.calderio.graphml.P.Graph2D;

/**
 * Read/Write a graph with associated clustering into a XML-file, whose format
 * can be used by yWorks(r) software.
 * <p><br>
 * The graph is read into the given graph with the corresponding 
 * clustering/s or written to a XML-file in a yWorks(r)ic format. 
 */
public class ClusteringIOHandler {

	/**
	 * read a whole file into the given graph
	 * 
	 * @param filename the name of the file to read from
	 * @param input the storage of the graph in the computer memory 
	 * @return LinkedList with all the clusterings from the data
	 * 
	 * <p>
	 * Initialize the graph data structure on which the set of clusterings to 
	 * read is to be defined.
	 * 
	 */
	public LinkedList<Clustering> read(Graph input, String filename) {
		// Clears the graph, so reading replaces any nodes and edges already in it.
		input.clear();
		XMLHandler handler = new XMLHandler(input);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Turns off external entities and the external DTD so parsing reads only the given
			// file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			File file = new File(filename);
			// Any error, including an unsupported feature, is rethrown as an unchecked
			// exception.
			saxParser.parse(file, handler);
		} catch (Throwable err) {
			throw new RuntimeException("Failed reading file " + filename, err);
		}
		return handler.getClustering();
	}

	/**
	 * read the first clustering from a file and return a
	 * single Clustering type
	 * 
	 * @param filename file source of the graph 
	 */
	public Clustering readSingle(String filename) {
		// The returned clustering is built on this graph.
		Graph ignore = new Graph();
		LinkedList<Clustering> theClustering = read(ignore, filename);
		// Throws NoSuchElementException if no clustering was read.
		return theClustering.getFirst();
	}

	/**
	 * add a Clustering to a file  
	 * 
	 * @param clustering the Clustering to be stored in the file  
	 * @param filename file where the Clustering is stored
	 * 
	 * @see #write(LinkedList, String) go to this one to store more clustering
	 */
	public void write(Clustering clustering, String filename) {
		LinkedList<Clustering> temp = new LinkedList<Clustering>();
		temp.add(clustering);
		write(temp, filename);
	}

	/**
	 * add a LinkedList of Clusterings to a file  
	 * 
	 * @param clusterings the LinkedList of Clusterings to be stored in 
	 * the file  
	 * @param filename file in which the Clusterings are to be stored
	 * 
	 * @see #write(Clustering, String) write just one 
	 * clustering at a time
	 */
	public void write(LinkedList<Clustering> clusterings, String filename) {
		// Every clustering is checked before the file is opened, so one with free nodes leaves the
		// file untouched.
		for (Clustering cl : clusterings)
			if (cl.poolSize() != 0)
				throw new ClusteringIOException(ClusteringIOException.OP_WRITE,
						ClusteringIOException.ER_POOL_NOT_EMPTY, null, null);

		Graph2D graph2D = null;
		boolean graph2d = false;
		// The graph, its kind and its interpretation come from the first clustering only. An empty
		// list throws NoSuchElementException here.
		Graph graph = clusterings.getFirst().getGraph();
		if (graph instanceof Graph2D) {
			graph2D = (Graph2D) graph;
			graph2d = true;
		}
		
		EmbeddedClusteredGraph egraph = null;
		boolean embedded = false;
		if (clusterings.getFirst() instanceof EmbeddedClusteredGraph) {
			egraph = (EmbeddedClusteredGraph) clusterings.getFirst();
			embedded = true;
		}

		GraphInterpretation gi = clusterings.getFirst().getInterpretation();
		try {
			FileWriter savefile = new FileWriter(filename);
			BufferedWriter writer = new BufferedWriter(savefile);
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			writer
					.write("<graphml xmlns=\"http://graphml.calderio.org/xmlns/graphml\"  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
			writer
					.write("xsi:schemaLocation=\"http://graphml.calderio.org/xmlns/graphml http://www.yworks.com/xml/schema/graphml/1.0/ygraphml.xsd\""
							+ " xmlns:y=\"http://www.yworks.com/xml/graphml\">\n");
			for (int i = 0; i < clusterings.size(); i++) {
				// XMLHandler recognizes keys by the prefixes "cl" and "na" and counts clusterings
				// in key order, so these ids must keep those prefixes.
				writer.write(" <key id=\"clustering" + i
						+ "\" for=\"node\" type=\"int\"/>\n");
				if (clusterings.get(i).hasLabels())
					writer.write(" <key id=\"nameOfCluster" + i
							+ "\" for=\"node\" type=\"string\"/>\n");
			}
			// The reader recognizes the weight key only by the exact id "d1".
			if (graph2d)
				writer
						.write(" <key id=\"d0\" for=\"node\" yfiles.type=\"nodegraphics\"/>\n");
			if (gi.isWeighted())
				writer
						.write("   <key id=\"d1\" for=\"edge\" yfiles.type=\"edgegraphics\"/>\n");
			writer.write(" <graph id=\"G\" edgedefault=\"undirected\">\n");
			NodeCursor nodes = clusterings.getFirst().getGraph().nodes();

			while (nodes.ok()) {
				Node current = nodes.node();
				// The reader parses the text after "n" as an index into an array of nodeCount
				// entries, so ids must run from 0 to N-1.
				writer.write("  <node id=\"n" + current.index() + "\">\n");
				for (int i = 0; i < clusterings.size(); i++) {
					// The name must be written before the clustering data: the reader advances to
					// the next clustering only on "clustering" data.
					if (clusterings.get(i).hasLabels()) {
						String label = clusterings.get(i).getCluster(current).getLabel();
						if (label != null)
							writer
									.write("   <data key=\"nameOfCluster"
											+ i
											+ "\" cluster=\""
											+ escapeXml(label)
											+ "\"></data>\n");
						
					}
					writer
							.write("   <data key=\"clustering"
									+ i
									+ "\" cluster=\""
									+ clusterings.get(i).getCluster(current)
											.getIndex() + "\"></data>\n");
				}
				if (graph2d) {
					writer.write("   <data key=\"d0\">\n");
					writer.write("    <y:ShapeNode>\n");
					// The reader takes x and y by attribute position 0 and 1, so this order must
					// stay.
					writer.write("     <y:Geometry  x=\""
							+ graph2D.getCenterX(current) + "\" y=\""
							+ graph2D.getCenterY(current)
							+ "\" width=\"30.0\" height=\"30.0\"/>\n");
					// getRGB gives ARGB; substring(2) drops the alpha byte. Opaque red 0xFFFF0000
					// becomes "ff0000". The reader takes color as attribute 0 here and attribute 2
					// in BorderStyle.
					writer.write("     <y:Fill color=\"#"
							+ Integer.toHexString(
									graph2D.getRealizer(current).getFillColor()
											.getRGB()).substring(2)
							+ "\"  transparent=\"false\"/>\n");
					writer.write("     <y:BorderStyle type=\"line\" width=\"5.0\" color=\"#"
							+ Integer.toHexString(
									graph2D.getRealizer(current)
											.getLineColor().getRGB())
									.substring(2) + "\"/>\n");
					// The element text becomes the node label when read back.
					writer
							.write("<y:NodeLabel x=\"-2.5\" y=\"4.273193359375\" width=\"35.0\" height=\"21.45361328125\" "
									+ "visible=\"true\" alignment=\"center\" fontFamily=\"Dialog\" fontSize=\"15\" fontStyle=\"plain\" "
									+ "textColor=\"#000000\" hasBackgroundColor=\"false\" hasLineColor=\"false\" "
									+ "modelName=\"internal\" modelPosition=\"c\" autoSizePolicy=\"content\">"
									+ escapeXml(graph2D.getLabelText(current))
									+ "</y:NodeLabel>");
					writer.write("     <y:Shape type=\"rectangle\"/>\n");
					writer.write("     </y:ShapeNode>\n");
					writer.write("   </data> \n");
				} else if (embedded) {
					writer.write("   <data key=\"d0\">\n");
					writer.write("    <y:ShapeNode>\n");
					writer.write("     <y:Geometry  x=\""
							+ egraph.getPosition(current)[0] + "\" y=\""
							+ egraph.getPosition(current)[1]
							+ "\" width=\"30.0\" height=\"30.0\"/>\n");
					writer.write("     </y:ShapeNode>\n");
					writer.write("   </data> \n");
				}
				writer.write("  </node>\n");
				nodes.next();
			}
			EdgeCursor edges = graph.edges();
			while (edges.ok()) {
				Edge edge = edges.edge();
				// The reader takes source and target by attribute position 1 and 2, after id.
				writer.write("  <edge id=\"e" + edge.index() + "\" source=\"n"
						+ edge.source().index() + "\" target=\"n" + edge.target().index() + "\">\n");
				// Written as element text and read back with Double.parseDouble.
				if (gi.isWeighted())
					writer
							.write("   <data key=\"d1\">\n    <y:PolyLineEdge>\n     <y:EdgeLabel>"
									+ gi.getWeight(edge)
									+ "</y:EdgeLabel>\n    </y:PolyLineEdge>\n   </data>\n");
				writer.write("  </edge>\n");
				edges.next();
			}
			writer.write("</graph>\n");
			writer.write("</graphml>\n");
			// Closing flushes the buffer. On IOException the writer is left open and an
			// unchecked exception is thrown.
			writer.close();
		} catch (IOException exc) {
			throw new RuntimeException("Failed writing file " + filename, exc);
		}
	}

	/** Escapes the XML markup characters of a text written into the file. */
	private static String escapeXml(String text) {
		// A null label is passed through unchanged. The ampersand is replaced first so the
		// entities added after it are not escaped again.
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
}
