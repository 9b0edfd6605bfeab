/*
 * Writes an edge through the base edge encoder, then adds its direction, its confirmation type and
 * every non-list edge attribute. Direction is written only when it differs from the default chosen
 * by the graph encoder, which is reached as the hierarchy parent's base encoder and must be an
 * ExtendedGraphObjectEncoder. Once, in the constructor, the encoder decides from the existing
 * edges whether "label" may keep its name. It may not if it would disagree with the realizer label
 * text. ExtendedEdgeParser reads these keys back.
 */
package de.caldenia.io.gml;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.base.Network;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.codec.Encoder;
import org.calderio.graphml.codec.GmlWriter;
import org.calderio.graphml.codec.HierarchyEncoder;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.codec.EdgeEncoder2;
import org.calderio.graphml.P.Graph2D;

public class ExtendedHierarchyEdgeObjectEncoder extends EdgeEncoder2 {

	private final Network net;
	/**
	 * An attribute with one of these names gets a numeric suffix; "label" is exempt only while it
	 * matches the visible labels.
	 */
	private static final List<String> DENIED_KEYS = Arrays.asList("source", "target", "label", "id", "directed", "caldeniaConfirmationType");
	/**
	 * Computed once from the edges present at construction; edges or labels changed later are not
	 * checked again.
	 */
	private boolean duplicateLabels = false;
	private HierarchyEncoder hierarchicParent;
	
	public ExtendedHierarchyEdgeObjectEncoder(Network net, Encoder mappedEdgePathEncoder, HierarchyEncoder hierarchicParent) {
		super(mappedEdgePathEncoder, hierarchicParent);
		this.net = net;
		this.hierarchicParent = hierarchicParent;
		AttributeManager edgeManager = net.getEdgeAttributeManager();
		AttributeInterface defaultLabel = edgeManager.getLabelAttribute();
		AttributeInterface attr = (AttributeInterface) edgeManager.getAttribute("label");
		if (attr != null) {
			// If a "label" attribute exists that is not the label attribute, it is already a
			// duplicate, and the loop below is skipped through its !duplicateLabels condition.
			if (defaultLabel != attr) {
				duplicateLabels = true;
			}
			// we have a proper label attribute to write out as well, but we still need to check that these values equal the default label
			for (Iterator<Edge> iterator = ((List<Edge>) edgeManager.getAllItems()).iterator(); !duplicateLabels && iterator.hasNext();) {
				Edge edge = iterator.next();
				String label = ((Graph2D) edge.getGraph()).getRealizer(edge).getLabelText();
				Object o = defaultLabel.get(edge);
				// Attribute value 7 and label text "7" match; a null value against label text ""
				// does not match.
				if ((o == null) != (label == null) || (o != null && !o.toString().equals(label))) {
					// either both are null or their string representations are equal, otherwise, we have a problem
					duplicateLabels = true;
					break;
				}
			}
		}
	}

	@Override
	public void encode(Object object, GmlWriter gmlWriter) throws IOException {
		super.encode(object, gmlWriter);
		Edge edge = (Edge) object;
		AttributeManager edgeManager = net.getEdgeAttributeManager();
		boolean directed = net.isDirected(edge);
		// With a directed default, an undirected edge writes directed=false; an edge that matches
		// the default writes no direction key.
		if (((ExtendedGraphObjectEncoder) hierarchicParent.getBaseEncoder()).isEdgeDefaultDirected() != directed) {
			gmlWriter.addAttribute("directed", directed);
		}		
		gmlWriter.addAttribute("caldeniaConfirmationType", net.getConfirmation(edge));

		for (AttributeInterface attribute : (Set<AttributeInterface>) edgeManager.getAttributes()) {
			if (attribute.isList()) {
				continue;
			}

			String key = attribute.getName();
			// "id" always becomes "id2" or the next free suffix; "label" keeps its name unless
			// duplicateLabels is set, and then it becomes "label2" or the next free suffix.
			if (DENIED_KEYS.contains(key) && (duplicateLabels || !"label".equals(key))) {
				// making sure that we do not shadow a visible attribute
				int i = 2;
				while (edgeManager.isAttribute(key + i)) {
					i++;
				}
				key = key + i;
			} 

			Object value = attribute.get(edge);
			gmlWriter.addAttribute(key, value);
		}
	}
}
