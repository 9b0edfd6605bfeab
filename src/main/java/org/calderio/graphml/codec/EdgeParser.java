/*
 * Builds one graph edge from a GML edge section. Child parsers collect the graphics, anchor and
 * label subsections while the section is read. end() then looks up both end nodes in the shared
 * node map, creates the edge, and attaches the parsed or default realizer. It also restores the
 * port offsets, applies the labels and registers the edge under its id in the shared edge map.
 * begin() clears all per-edge state, because one instance handles every edge section in turn.
 */
package org.calderio.graphml.codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.GraphLabel;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.Port;

/**
 * Parser for reading GML edge sections.
 */
public class EdgeParser extends BaseParser
{
	private Graph2D graph;

	/**
	 * Maps id attribute values to nodes; this class only reads it, in end().
	 */
	private Map nodeMap;

	/**
	 * Receives each created edge keyed by its id attribute value; edges without an id are not
	 * added.
	 */
	private Map edgeMap;

	private Edge edge;

	private EdgeStyleParser graphicsParser;

	private BaseParser anchorParser;

	private EdgeRealizer edgeRealizer;

	/**
	 * Anchor values as read, relative to half the end node's width or height; 0 means no offset on
	 * that axis.
	 */
	private double sourceX;

	private double sourceY;

	private double targetX;

	private double targetY;

	private LabelReader labelParser;

	/**
	 * Attribute maps of the LabelGraphics sections, one per section, in document order.
	 */
	private List labels=new ArrayList();

	public EdgeParser(Graph2D graph, Map nodeMap, Map edgeMap)
	{
		this.graph = graph;
		this.nodeMap = nodeMap;
		this.edgeMap = edgeMap;
		anchorParser=new BaseParser();
		graphicsParser = new EdgeStyleParser();
		labelParser=new LabelReader();
		addChild("graphics", graphicsParser);
		addChild("LabelGraphics",labelParser);
		addChild("edgeAnchor", anchorParser);
	}

	public void begin()
	{
		super.begin();
		edgeRealizer = null;
		edge = null;
		targetX=targetY=0;
		sourceX=sourceY=0;
		labels.clear();
	}

	public void childFinished(BaseParser it)
	{
		if (it == graphicsParser)
		{
			edgeRealizer = graphicsParser.getLineStyle();
		}
		if(it==anchorParser)
		{
			sourceX=anchorParser.getDouble("xSource");
			sourceY=anchorParser.getDouble("ySource");
			targetX=anchorParser.getDouble("xTarget");
			targetY=anchorParser.getDouble("yTarget");
		}
		if(it==labelParser)
		{
			labels.add(labelParser.getItem());
			// The reader is reset after each section so that every stored map belongs to exactly
			// one section.
			labelParser.resetAttributes();
		}
	}

	protected void handleLabels()
	{
		if(edgeRealizer==null)
			return;
		//set the text of the first label
		String labelText=getString("label");
		// A nonempty label attribute sets the text of the realizer's first label.
		if(labelText.length()>0)
		{
			edgeRealizer.setLabelText(labelText);
		}
		if(labelParser==null)
			return;
		for (int i = 0; i < labels.size(); i++)
		{
			Map attr=(Map)labels.get(i);
			if (!attr.isEmpty())
			{
				//if there is yet no such label instantiate it
				if(edgeRealizer.labelCount()<i+1)
				{
					GraphLabel label=edgeRealizer.createEdgeLabel();
					edgeRealizer.addLabel(label);
				}
				//get the label
				GraphLabel label=edgeRealizer.getLabel(edgeRealizer.labelCount()-1);
				labelParser.setAttributes(attr);
				labelParser.applyTo(label);
				//index labels show the id of the edge
				if("index_label".equals(attr.get("type")))
				{
					// An index_label shows the edge's id attribute as its text, replacing the
					// parsed text.
					labelText=Integer.toString(getInt("id"));
					label.setText(labelText);
				}
			}
		}
	}

	/**
	 * Called after all edge data have been parsed. Creates a new
	 * <code>Edge</code> instance using the parsed data and associates it
	 * with the EdgeRealizer object and sets it as the graphics item for
	 * this parser.
	 */
	public void end()
	{
		// If either end id is unknown, no edge is created and getItem returns null for this
		// section.
		Node source = (Node)nodeMap.get(attributes.get("source"));
		Node target = (Node)nodeMap.get(attributes.get("target"));
		if (source != null && target != null)
		{
			Edge edge = graph.createEdge(source, target);
			this.edge = edge;
			Object idObject = attributes.get("id");

			if (edgeRealizer == null)
			{
				// Without a graphics section, the edge gets a copy of the graph's default realizer
				// made by createCopy.
				edgeRealizer = graph.getDefaultEdgeRealizer().createCopy();
			}
			graph.setRealizer(this.edge, edgeRealizer);
			// This reverses EdgeEncoder's scaling: an xSource of 1.0 on a node 30 wide gives a
			// port x of 1.0*30/2 = 15.
			if(sourceX!=0||sourceY!=0)
			{
				NodeRealizer sourceRealizer=graph.getRealizer(this.edge.getSource());
				edgeRealizer.setSourcePort(
					new Port(
						sourceX*sourceRealizer.getWidth()/2,
						sourceY*sourceRealizer.getHeight()/2));
			}
			if(targetX!=0||targetY!=0)
			{
				NodeRealizer targetRealizer=graph.getRealizer(this.edge.getTarget());
				edgeRealizer.setTargetPort(
					new Port(
						targetX*targetRealizer.getWidth()/2,
						targetY*targetRealizer.getHeight()/2));
			}
			// Labels are handled after the realizer is attached and the ports are set, using the
			// label attribute and the collected LabelGraphics maps.
			handleLabels();
			if (idObject != null)
			{
				edgeMap.put(idObject, edge);
			}
		}
	}

	public Object getItem()
	{
		return edge;
	}
}
