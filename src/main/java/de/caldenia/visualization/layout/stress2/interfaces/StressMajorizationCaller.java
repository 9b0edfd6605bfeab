/*
 * Declares the settings a stress-majorization run reads from its caller: iteration count,
 * Procrustes use, which axes stay fixed, the list of stress terms, uniform or attribute-based edge
 * lengths with optional min-max interpolation bounds, the active network and node centralities.
 */
package de.caldenia.visualization.layout.stress2.interfaces;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.stress2.terms.StressTermObject;

import java.util.List;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public interface StressMajorizationCaller {

	public int getNumberOfIterations();

	public boolean useProcrustes();

	public boolean hasFixedXCoords();

	public boolean hasFixedYCoords();

	public List<StressTermObject> getTermList();

	public double getUniformEdgeCosts();

	public AttributeInterface<Edge> getAttributeInterface();

	public Network getActiveNetwork();

	public boolean interpolateMinMax();

	public double getMinInterpolationValue();

	public double getMaxInterpolationValue();

	public AttributeInterface<Node> getCentralities();

}
