package de.teltadex.algo.io;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Interface for parsing attributes of nodes and edges to yFiles data into data string arrays.
 *
 */
public interface GWParameterEncoder {
	
	/**
	 * Parses node data into a string array.
	 * @param n The node to parse.
	 * @return the parsed data
	 */
	public String[] encode(Node n);
	
	/**
	 * Parses edge data into a string array.
	 * @param e The edge to parse.
	 * @return the parsed data
	 */
	public String[] encode(Edge e);

	/**
	 * Starts the parsing of a graph.
	 * @param graph The graph that will be parsed.
	 */
	public void start(Graph2D graph);
	
	/**
	 * Ends the parsing.
	 */
	public void end();

	/**
	 * 
	 * @return The string that originally generated this encoder.
	 */
	public String getNodeTypeString();
	
	/**
	 * 
	 * @return The string that originally generated this encoder.
	 */
	public String getEdgeTypeString();
	
}
