package de.caldenia.selection.filter;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.selection.ComplexSelectionFilter;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * class for selecting edges linking similar nodes
 */
public class HomophilyFilter extends ComplexSelectionFilter<Edge> {
	private final AttributeFactory<AttributeInterface<Node>> attribute;
	/**
	 * When true, an edge touching a node with the attribute's default value is rejected, even if
	 * both ends hold that value.
	 */
	private final boolean ignoreDefault;

	
	/**
	 * Constructor, the node attribute affecting the definition of homophily must be specified and a flag indicating what to do if the comparison involves nodes holding the default value of the considered attribute - 
	 * in this case, the current edge can not be considered
	 * @param attribute the node attribute defining homophily
	 * @param ignoreMissingAttributes flag indicating what to do if the comparison involves nodes holding the default value of the considered attribute 
	 */
	public HomophilyFilter(AttributeFactory<AttributeInterface<Node>> attribute, boolean ignoreMissingAttributes) {
		this.attribute = attribute;
		ignoreDefault = ignoreMissingAttributes;
	}

	@Override
	public boolean accept(Edge e) {
		// The attribute is resolved again on every accept, against the network set by prepare.
		AttributeInterface<Node> attr = attribute.getAttribute(network);
		if (ignoreDefault) {
			Object def = attribute.getAttribute(network).getDefaultValue();
			if (attr.get(e.source()).equals(def) || attr.get(e.target()).equals(def)) {
				return false;
			}
		}
		// Values are compared with equals, e.g. 5 and 5 pass while 5 and 7 do not. With
		// ignoreDefault off, two ends both at the default count as similar.
		return attr.get(e.source()).equals(attr.get(e.target()));
	}
	
	/**
	 * @return the attribute defining homophily
	 */
	public AttributeFactory<AttributeInterface<Node>> getAttribute() {
		return attribute;
	}

	
	/**
	 * @return a flag indicating what to do if the comparison involves nodes holding the default value of the considered attribute 
	 */
	public boolean getIgnoreMissing() {
		return ignoreDefault;
	}
}
