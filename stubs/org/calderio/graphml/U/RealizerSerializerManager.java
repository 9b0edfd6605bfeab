// Stand-in for the missing graph library: the realizer serializers a GraphML handler knows; picks the one for a realizer or an element, written from its callers.
package org.calderio.graphml.U;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Node;

public class RealizerSerializerManager {

	private final List<RealizerSerializer> serializers = new ArrayList<RealizerSerializer>();

	/** Registers a serializer; a later one wins over an earlier one for the same realizer class. */
	public void addSerializer(RealizerSerializer serializer) {
		serializers.add(0, serializer);
	}

	public List<RealizerSerializer> getSerializers() {
		return serializers;
	}

	/** The serializer whose realizer class is the closest superclass of the realizer's class. */
	public RealizerSerializer getSerializer(Object realizer) {
		RealizerSerializer best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (RealizerSerializer s : serializers) {
			int distance = 0;
			for (Class c = realizer.getClass(); c != null; c = c.getSuperclass(), distance++) {
				if (c == s.getRealizerClass()) {
					if (distance < bestDistance) {
						best = s;
						bestDistance = distance;
					}
					break;
				}
			}
		}
		return best;
	}

	/** The first serializer that can read the element. */
	public RealizerSerializer getSerializer(Node element, ParserContext context) {
		for (RealizerSerializer s : serializers) {
			if (s.canHandle(element, context)) {
				return s;
			}
		}
		return null;
	}
}
