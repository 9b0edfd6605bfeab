/*
 * Wires the GML parser tree: a root parser whose graph child is a FolderGraphParser, which in turn
 * parses node, edge and interedge sections. The edge and node parsers share the graph parser's
 * id2Node and id2Edge maps, so node ids registered while reading nodes resolve edge ends. The node
 * parser also receives this factory.
 */
package org.calderio.graphml.codec;
import org.calderio.graphml.P.Graph2D;

public class GmlParserFactory implements ParserFactory
{
	public GmlParser.ParseHandler createEdgeParser(Graph2D graph, GmlParser.ParseHandler handler)
	{
		// The handler must be a GraphParser, or the cast fails with ClassCastException.
		GraphParser parser = (GraphParser)handler;
		return new EdgeParser(graph, parser.id2Node, parser.id2Edge);
	}

	public GmlParser.ParseHandler createGMLParser(Graph2D graph)
	{
		BaseParser parser = new BaseParser();
		parser.addChild("graph", (BaseParser)createGraphParser(graph, parser));
		return parser;
	}

	public GmlParser.ParseHandler createGraphParser(Graph2D graph, GmlParser.ParseHandler handler)
	{
		FolderGraphParser parser = new FolderGraphParser(graph);
		parser.addChild("node", (BaseParser)createNodeParser(graph, parser));
		parser.addChild("edge", (BaseParser)createEdgeParser(graph, parser));
		parser.addChild("interedge", (BaseParser)createInterEdgeParser(graph, parser));
		return parser;
	}

	public GmlParser.ParseHandler createInterEdgeParser(Graph2D graph, FolderGraphParser handler)
	{
		return new EdgeParser2(graph, handler.id2Edge, handler);
	}

	public GmlParser.ParseHandler createNodeParser(Graph2D graph, GmlParser.ParseHandler handler)
	{
		FolderGraphParser parser = (FolderGraphParser)handler;
		return new NestedGraphParser(graph, parser.id2Node, parser, this);
	}
}
