/*
 * Writes a node through the base node encoder, then every non-list node attribute, renaming
 * reserved keys with a numeric suffix. The constructor decides once whether the "label" attribute
 * disagrees with the realizer label text, using the same comparison as the edge encoder.
 * ExtendedHierarchyNodeParser reads every written key back as a node attribute.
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
import org.calderio.graphml.codec.GraphEncoderFactory;
import org.calderio.graphml.codec.HierarchyEncoder;
import org.calderio.graphml.codec.NodeEncoder;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.P.Graph2D;

public class ExtendedHierarchyNodeObjectEncoder extends NodeEncoder {

	private final Network net;
	/**
	 * These keys are used by the base node encoder; a node attribute with one of these names is
	 * written under a suffixed name.
	 */
	private static final List<String> DENIED_KEYS = Arrays.asList("label", "id", "isGroup", "gid");
	private boolean duplicateLabels = false;

	public ExtendedHierarchyNodeObjectEncoder(Network net, Encoder nodeGraphicsEncoder, HierarchyEncoder hierarchicParent, GraphEncoderFactory graphEncoderFactory) {
		super(nodeGraphicsEncoder, hierarchicParent, graphEncoderFactory);
		this.net = net;
		AttributeManager nodeManager = net.getNodeAttributeManager();
		AttributeInterface defaultLabel = nodeManager.getLabelAttribute();
		AttributeInterface attr = (AttributeInterface) nodeManager.getAttribute("label");
		// The check needs both attributes; with no label attribute, duplicateLabels stays false
		// and "label" keeps its name.
		if (attr != null && defaultLabel != null) {
			if (defaultLabel != attr) {
				duplicateLabels = true;
			} else {
				for (Iterator<Node> iterator = ((List<Node>) nodeManager.getAllItems()).iterator(); iterator.hasNext();) {
					Node node = iterator.next();
					String label = ((Graph2D) node.getGraph()).getRealizer(node).getLabelText();
					Object o = defaultLabel.get(node);
					// A value of 7 and label text "7" match; a null value against any non-null
					// text does not match.
					if ((o == null) != (label == null) || (o != null && !o.toString().equals(label))) {
						// either both are null or their string representations are equal, otherwise, we have a problem
						duplicateLabels = true;
						break;
					}
				}
			}
		}
	}

	@Override
	public void encode(Object object, GmlWriter gmlObject) throws IOException {
		super.encode(object, gmlObject);
		Node node = (Node) object;
		AttributeManager nodeManager = net.getNodeAttributeManager();
		for (AttributeInterface attribute : (Set<AttributeInterface>) nodeManager.getAttributes()) {
			if (attribute.isList()) {
				continue;
			}

			String key = attribute.getName();
			// "gid" becomes "gid2" or the next free suffix; "label" is renamed only when
			// duplicateLabels is set.
			if (DENIED_KEYS.contains(key) && (duplicateLabels || !"label".equals(key))) {
				// making sure that we do not shadow a visible attribute
				int i = 2;
				while (nodeManager.isAttribute(key + i)) {
					i++;
				}
				key = key + i;
			}
			Object value = attribute.get(node);
			gmlObject.addAttribute(key, value);
		}
	}	
}
