/*
 * Writes one edge as GML attributes and subsections: the indices of its end nodes, the text of its
 * first label, an optional graphics section produced by a delegate encoder, an edgeAnchor section
 * for port offsets, and one LabelGraphics section per label. Port offsets are written relative to
 * half the end node's width or height, and EdgeParser scales them back when reading. Both delegate
 * encoders are optional, and a null delegate drops its section.
 */
package org.calderio.graphml.codec;

import java.io.IOException;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.GraphLabel;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.Port;

/**
 * Encoder for serializing edges.
 */
public class EdgeEncoder implements Encoder
{
	/**
	 * Writes the realizer's graphics inside the graphics section; when null, that section is not
	 * written.
	 */
	private Encoder graphicsEncoder;

	private Encoder labelEncoder;

	/**
	 * With neither delegate set, only the end nodes, the first label's text and the anchor offsets
	 * are written.
	 */
	public EdgeEncoder()
	{
		this(null,null);
	}

	/**
	 * Constructs a new EdgeEncoder instance using the specified
	 * encoders to process the graphics and the label definitions for an edge.
	 */
	public EdgeEncoder(Encoder graphicsEncoder, Encoder labelEncoder)
	{
		this.graphicsEncoder = graphicsEncoder;
		this.labelEncoder=labelEncoder;
	}

	/**
	 * Encodes the given edge using the specified writer.
	 */
	public void encode(Object obj, GmlWriter writer) throws IOException
	{
		Edge edge = (Edge)obj;
		Graph2D graph2D = (Graph2D)edge.getGraph();
		EdgeRealizer edgeRealizer = graph2D.getRealizer(edge);

		writer.addAttribute("source", edge.getSource().index());
		writer.addAttribute("target", edge.getTarget().index());
		// Only the first label's text goes into the plain label attribute; all labels, including
		// this one, also get LabelGraphics sections when a label encoder is set.
		if(edgeRealizer.labelCount()>0)
		{
			GraphLabel label=edgeRealizer.getLabel(0);
			writer.addAttribute("label",label.getText());
		}

		if (graphicsEncoder != null)
		{
			writer.beginSection("graphics");
			graphicsEncoder.encode(edgeRealizer, writer);
			writer.endSection();
		}

		  Port targetOffset = edgeRealizer.getTargetPort();
			// The anchor section is written when either end has a nonzero offset on either axis,
			// so an edge whose ports both have zero offsets writes none.
			boolean encodeTargetPorts = targetOffset.getX() != 0.0 || targetOffset.getY() != 0.0;
			Port sourceOffset = edgeRealizer.getSourcePort();
			encodeTargetPorts |= sourceOffset.getX() != 0.0 || sourceOffset.getY() != 0.0;
			if(encodeTargetPorts)
			{
				NodeRealizer sourceRealizer=graph2D.getRealizer(edge.getSource());
				NodeRealizer targetRealizer=graph2D.getRealizer(edge.getTarget());

				writer.beginSection("edgeAnchor");
				if(sourceOffset.getX() != 0.0&&sourceRealizer.getWidth()>0)
				{
					// Offsets become fractions of half the node size: an x offset of 15 on a node
					// 30 wide gives 2*15/30 = 1.0. The width check keeps a zero-sized node from
					// yielding an infinite or NaN value, and zero components are not written.
					writer.addAttribute("xSource", 2*sourceOffset.getX()/sourceRealizer.getWidth());
				}
				if(sourceOffset.getY() != 0.0&&sourceRealizer.getHeight()>0)
				{
					writer.addAttribute("ySource", 2*sourceOffset.getY()/sourceRealizer.getHeight());
				}
				targetOffset = edgeRealizer.getTargetPort();
				if(targetOffset.getX() != 0.0&&targetRealizer.getWidth()>0)
				{
					writer.addAttribute("xTarget", 2*targetOffset.getX()/targetRealizer.getWidth());
				}
				if(targetOffset.getY() != 0.0&&targetRealizer.getHeight()>0)
				{
					writer.addAttribute("yTarget", 2*targetOffset.getY()/targetRealizer.getHeight());
				}
				writer.endSection();
			}

		// Each label, in realizer order, gets its own LabelGraphics section, and EdgeParser
		// collects these sections in the same order.
		if (edgeRealizer.labelCount() > 0 && labelEncoder != null)
		{
			for (int i = 0; i < edgeRealizer.labelCount(); i++)
			{
				writer.beginSection("LabelGraphics");
				labelEncoder.encode(edgeRealizer.getLabel(i), writer);
				writer.endSection();
			}
		}
	}
}
