package de.teltadex.algo.io;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Interface for parsing data strings into object attributes.
 *
 */
public interface GWParameterParser {
	
	/**
	 * Parses data into the given node.
	 * @param n The node to parse.
	 * @param data Strings containing parameters for one single node.
	 */
	public void parse(Node n, String[] data);
	
	/**
	 * Parses data into the given edge.
	 * @param e The edge to parse into.
	 * @param data Strings containing parameters for one single edge.
	 */
	public void parse(Edge e, String[] data);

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
	 * Sets the node type string.
	 * @param node the node type string
	 */
	public void setNodeTypeString(String node);
	
	/**
	 * Sets the edge type string.
	 * @param edge the edge type string
	 */
	public void setEdgeTypeString(String edge);
}
