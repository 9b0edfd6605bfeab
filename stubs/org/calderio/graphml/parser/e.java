// Stand-in for the missing graph library: handler for GraphML key declarations and their data
// elements, written from its callers.
package org.calderio.graphml.parser;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public interface e {

	/** keyFor: 0 all, 1 node, 2 edge, 3 graph, 4 hyperedge, 5 endpoint, 6 port, 7 graphml. */
	boolean acceptKey(NamedNodeMap attributes, int keyFor);

	void applyDefault(b context);

	/** isDefault is true for the key element itself, false for data elements. */
	void parseData(b context, boolean isDefault, Node data);
}
