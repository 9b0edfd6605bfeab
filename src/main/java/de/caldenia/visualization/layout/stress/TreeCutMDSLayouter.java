/*
 * Lays out a possibly large graph in two stages: PivotMDS computes an initial embedding, and a
 * stress majorization pass refines the connected components when the graph is small enough. The
 * majorization is driven by a fixed anonymous StressMajorizationCaller that supplies all its
 * settings. Afterwards a ComponentLayouter arranges the components, and node selections cleared at
 * the start are restored at the end.
 */
package de.caldenia.visualization.layout.stress;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.util.Helper4Selections;
import de.caldenia.visualization.layout.PivotMDS;
import de.caldenia.visualization.layout.stress2.StressMajorization;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller;
import de.caldenia.visualization.layout.stress2.manager.TermManager;
import de.caldenia.visualization.layout.stress2.terms.StressTermObject;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.ComponentLayouter;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Layouts a big graph using the PivotMDS algorithm combined with the stress
 * majorization of the stress2 package
 */
public class TreeCutMDSLayouter implements Layouter {

	private PivotMDS mdsLayouter = new PivotMDS();
	private StressMajorization stress;
	private ComponentLayouter compLayouter;
	

	/**
	 * Creates layouter.
	 */
	public TreeCutMDSLayouter() {
		mdsLayouter = new PivotMDS();
		// PivotMDS uses 50 pivot nodes for the initial embedding.
		mdsLayouter.setNumberOfPivots(50);
		
		 // Fixed settings: no Procrustes, no min/max interpolation, no fixed coordinates, uniform
		 // edge cost 200, 250 iterations, and a single quality term with localized weights over
		 // shortest-path distances; attributes, centralities and network are all null.
		 StressMajorizationCaller caller = new StressMajorizationCaller() {
		
			@Override
			public boolean useProcrustes() {
				return false;
			}
		
			@Override
			public boolean interpolateMinMax() {
				return false;
			}
		
			@Override
			public boolean hasFixedYCoords() {
				return false;
			}
		
			@Override
			public boolean hasFixedXCoords() {
				return false;
			}
		
			@Override
			public double getUniformEdgeCosts() {
				return 200;
			}
		
			@Override
			public List<StressTermObject> getTermList() {
				ArrayList<StressTermObject> terms = new ArrayList<StressTermObject>(1);
				terms.add(new StressTermObject(TermManager.STRESS_TYPE.QUALITY, TermManager.WEIGHT_TYPE.LOCALIZED, TermManager.DISTANCE_TYPE.SHORTEST_PATH, 2, 0.0));
				return terms;
			}
		
			@Override
			public int getNumberOfIterations() {
				return 250;
			}
		
			@Override
			public double getMinInterpolationValue() {
				return 0;
			}
		
			@Override
			public double getMaxInterpolationValue() {
				return 0;
			}
		
			@Override
			public AttributeInterface<Node> getCentralities() {
				return null;
			}
		
			@Override
			public de.caldenia.attributes.AttributeInterface<Edge> getAttributeInterface() {
				return null;
			}
		
			@Override
			public Network getActiveNetwork() {
				return null;
			}
		};
		
		stress = new StressMajorization(caller);
		compLayouter = new ComponentLayouter();
	}

	@Override
	public boolean canLayout(LayoutGraph graph) {
		// Accepts every graph; doLayout still casts it to Graph2D.
		return true;
	}

	@Override
	public void doLayout(LayoutGraph graph) {
		Graph2D g2d = (Graph2D) graph;
		
		// unselect nodes, restored at the end
		Node[] nodes = Helper4Selections.unselectNodes(g2d);
		
		// generate initial solution using PivotMDS
		mdsLayouter.doLayout(graph);
				
		// Stress refinement runs only below 1500 nodes; a 2000-node graph keeps the PivotMDS
		// positions and only has its components arranged.
		int minNodeCount = 1500;
		if (g2d.nodeCount() < minNodeCount) {
			// optimize individual components with stress majorization:
			stress.doConnectedComponentLayout(true);
			stress.doLayout(graph);
		}
		
		// arrange the components
		compLayouter.doLayout(graph);

		// restore original selections
		Helper4Selections.selectNodes(g2d, nodes);
	}
}
