/*
 * Converts only the edge attributes named in attributeNames. For each value item, the value is
 * written to the (source, target) dyad, and also to (target, source) when the edge is undirected.
 * Value writes for each attribute are bracketed by the dyad manager's pre- and post-events, and
 * the post-event fires even if a write fails. attributeNames is set to null at the end, so it must
 * be set again before each run.
 */
package de.caldenia.transformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.DyadAttributeManager;

import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.Edge;

/**
 * EdgeToDyadAttributeAlgorithm
 * 
 * For each of the selected edge attributes, create a dyad attribute with the
 * same name and the same values.
 */
public class EdgeToDyadAttributeAlgorithm extends TransformationAlgorithm {

	private Set<String> attributeNames;
	
	public void setAttributeNames(Set<String> attributeNames) {
		this.attributeNames = attributeNames;
	}
	
	protected void doTransformation() {
		
		for(AttributeInterface attribute : this.network.getEdgeAttributeManager().getAttributes()){
			if(!this.attributeNames.contains(attribute.getName()) ){
			    continue;
			}
			
			DyadAttributeManager dyadAM = this.network.getDyadAttributeManager();

			DyadAttribute dyadAttribute = dyadAM.createAttribute(attribute.getName(), attribute.getType(), attribute.getDefaultValue());
			dyadAttribute.setDescription(attribute.getDescription());
			
			dyadAM.fireAttributeValuePreEvent();
			try {
				
				for(Edge edge : (List<Edge>) attribute.getAllItems()){
					dyadAttribute.set(edge.source(), edge.target(), attribute.get(edge));
					if (!this.network.isDirected(edge)) {
					    // If several edges join the same pair, the value from the later item in
					    // getAllItems order overwrites the earlier one.
					    dyadAttribute.set(edge.target(), edge.source(), attribute.get(edge));
					}
				}
			} finally {
				dyadAM.fireAttributeValuePostEvent();
			}
		}
		
		this.attributeNames = null;
	}

}
