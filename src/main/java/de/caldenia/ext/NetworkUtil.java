package de.caldenia.ext;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Network;
import de.caldenia.util.ConfigurationManager;

import java.io.File;
import org.calderio.graphml.P.Graph2D;

/**
 * Helper for powerusers and extension writers. This class contains shortcuts to
 * modify the Gui and Network visible to the user.
 */
public class NetworkUtil {
	public static final String NAME_ATTRIBUTE = "id";
	/**
	 * the configuration directory of caldenia
	 */
	public static final File CALDENIA_CONFIG_DIR = new File(
			ConfigurationManager.CONFIG_DIR);

	private NetworkUtil() {
		// static functions only
	}

	/**
	 * add a description to the given node attribute
	 */
	public static void setNodeAttributeDescription(Network network,
			String attributeName, String attributeDescription) {
		// attributeName must name an existing node attribute, because the result is used without a
		// null check; the same holds for the edge variant.
		AttributeInterface<?> att = network.getNodeAttributeManager()
				.getAttribute(attributeName);
		att.setDescription(attributeDescription);
	}

	/**
	 * add a description to the given edge attribute
	 */
	public static void setEdgeAttributeDescription(Network network,
			String attributeName, String attributeDescription) {
		AttributeInterface<?> att = network.getEdgeAttributeManager()
				.getAttribute(attributeName);
		att.setDescription(attributeDescription);
	}

	/**
	 * add a network attribute containing a string to the given network
	 */
	public static void createNetworkAttribute(Network network,
			String attributeName, String attributeValue,
			String attributeDescription) {
		// The cast assumes the network attribute manager creates NetworkAttribute instances. The
		// value is stored as Text.
		NetworkAttribute attribute = network
				.getNetworkAttributeManager().createAttribute(attributeName,
						AttributeStructure.AttributeType.Text, attributeValue);
		attribute.setDescription(attributeDescription);
	}
	
	/**
	 * get the string value of the given network attribute, or null if the
	 * network has no such attribute
	 */
	public static String getNetworkAttribute(Network network,
			String attributeName ) {
	    // The existence check comes first, so a missing attribute yields null instead of a failed
	    // lookup.
	    if (!network.getNetworkAttributeManager().isAttribute(attributeName)) {
	      return null;
	    }
		NetworkAttribute attribute = network
				.getNetworkAttributeManager().getAttribute(attributeName);
		// Assumes the attribute holds a string, as one made by createNetworkAttribute does; any
		// other value type makes this cast throw.
		return (String)attribute.get();
	}
	
	/**
	 * Add the given node attribute as label property.
	 */
	public static void setNodeLabel(Network network, String attributeName) {
		network.getNodeAttributeManager().setLabelAttribute(attributeName);
	}

	/**
	 * Add the given edge attribute as label property.
	 */
	public static void setEdgeLabel(Network network, String attributeName) {
		network.getEdgeAttributeManager().setLabelAttribute(attributeName);
	}

	public static void updateViews(Network network) {
		Graph2D g2D = network.getGraph2D();
		g2D.fitGraph2DView();
		g2D.updateViews();
	}
}
