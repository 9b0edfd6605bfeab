/*
 * Replaces the drawing of each node with an image decoded from a Base64 string held in a node
 * attribute. doTransformation walks every node and passes its string to convertToImage. Where an
 * image results, it swaps in an image realizer centred where the old realizer was. Nodes without a
 * decodable image keep their realizer. Nothing happens until setAttribute has supplied a source
 * attribute.
 */
package de.caldenia.transformation.nodeTransformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.transformation.TransformationAlgorithm;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.ImageNodeRealizer;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * This class takes a base64 encoded node attribute and sets these images to the corresponding node
 */
public class AttributeToNodeImage extends TransformationAlgorithm{

	protected AttributeInterface<Node> m_sourceAttribute;

	@Override
	protected void doTransformation() {
		Network n = network;
		if (m_sourceAttribute == null || n == null){
			return;
		}
		Graph2D g = n.getGraph2D();
		NodeCursor nodes = g.nodes();

		while (nodes.ok()) {
			Node v = nodes.node();
			Image img = convertToImage(m_sourceAttribute.getString(v));
			if (img != null) {
				ImageNodeRealizer image = new ImageNodeRealizer();
				image.setImage(img);
				NodeRealizer r = g.getRealizer(v);
				// The new realizer takes the old centre so the node keeps its position on the
				// canvas.
				image.setCenter(r.getCenterX(), r.getCenterY());
				g.setRealizer(v, image);
				
			}
			nodes.next();
		}
		
	}

	public void setAttribute(AttributeInterface<Node> attr){
		m_sourceAttribute = attr;
	}
	
	
	public Image convertToImage(String base64Image) {
		if(base64Image == null) return null;
		// Everything up to and including the first comma is dropped, which strips a data-URI
		// prefix such as "data:image/png;base64,". With no comma, indexOf gives -1 and the whole
		// string is kept.
		base64Image = base64Image.substring(base64Image.indexOf(",")+1);
		BufferedImage imag = null;
		try {
			byte[] imageByte = decode(base64Image);
			InputStream in = new BufferedInputStream(new ByteArrayInputStream(imageByte));
			// ImageIO.read returns null for an unrecognised format. Malformed Base64 throws
			// IllegalArgumentException, which is caught below and yields null.
			imag = ImageIO.read(in);
			in.close();
		} catch (IOException | IllegalArgumentException e) {
			// On failure the stack trace is printed and null is returned, so the node is left
			// unchanged.
			e.printStackTrace();
		}
		return imag;
	}
	
	public byte[] decode(String string) {
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// wrapped text still decodes.
		return Base64.getMimeDecoder().decode(string.getBytes(StandardCharsets.UTF_8));
	}
	
	public String encode(String string) {
	    // Encodes the UTF-8 bytes of the string with the basic encoder, which adds no line breaks.
	    return Base64.getEncoder().encodeToString(string.getBytes(StandardCharsets.UTF_8));
	}
	
	
}
