package de.teltadex.algo.io;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;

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
	public String[] encode(p n);
	
	/**
	 * Parses edge data into a string array.
	 * @param e The edge to parse.
	 * @return the parsed data
	 */
	public String[] encode(d e);

	/**
	 * Starts the parsing of a graph.
	 * @param graph The graph that will be parsed.
	 */
	public void start(V graph);
	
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
