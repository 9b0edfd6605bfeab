/*
 * Lays out a graph in one of two ways, chosen by the size of its largest connected component. If
 * that size is below a configured limit (default 1500), pivot MDS sets start positions, full
 * stress majorization refines them per component, and a component layouter arranges the
 * components. Otherwise sparse stress runs alone. One pivot count feeds both MDS and sparse
 * stress. The node array returned by unselectNodes is passed back to selectNodes after either
 * path.
 */
package de.caldenia.visualization.layout;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Helper4Selections;
import de.caldenia.visualization.layout.stress.sparse.SparseStress;
import de.caldenia.visualization.layout.stress2.StressMajorization;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller;
import de.caldenia.visualization.layout.stress2.manager.TermManager;
import de.caldenia.visualization.layout.stress2.terms.StressTermObject;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.ComponentLayouter;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * A class to implement graph layout algorithms in caldenia.
 */
public class QuickLayouter implements Layouter {
	/**
	 * Configuration key read on each doLayout call; the largest component must be strictly smaller
	 * than its value for the full stress path.
	 */
	public static final String MAX_NODES_FOR_STRESS = "general.quicklayout.maxNodesFullStress";

	private final StressMajorization stress;
	private final SparseStress sparseStress;
	private final ComponentLayouter compLayouter;
	private final PivotMDS mdsLayouter = new PivotMDS();

	public QuickLayouter() {
		// Uses 200 pivots for MDS and for both sparse stress pivot settings.
		this(200);
	}


	public QuickLayouter(int nbrPivots) {
		mdsLayouter.setNumberOfPivots(nbrPivots);
		sparseStress = new SparseStress();
		sparseStress.setNbrPivots(nbrPivots);
		sparseStress.setNbrPivotsMDS(nbrPivots);
		// The caller fixes every stress setting: 250 iterations, uniform edge cost 200, one
		// quality term, no fixed coordinates, no min/max interpolation and no Procrustes step;
		// network, centralities and edge attribute are null.
		stress = new StressMajorization(new StressMajorizationCaller() {

			@Override
			public double getMaxInterpolationValue() {
				return 0;
			}

			@Override
			public double getUniformEdgeCosts() {
				return 200;
			}

			@Override
			public Network getActiveNetwork() {
				return null;
			}

			@Override
			public AttributeInterface<Node> getCentralities() {
				return null;
			}

			@Override
			public double getMinInterpolationValue() {
				return 0;
			}

			@Override
			public int getNumberOfIterations() {
				return 250;
			}

			@Override
			public List<StressTermObject> getTermList() {
				List<StressTermObject> list = new ArrayList<StressTermObject>(1);

				// Sole term: a localized, shortest-path quality term, with the arguments 2 and 0
				// passed as they stand.
				StressTermObject quality = new StressTermObject(TermManager.STRESS_TYPE.QUALITY,
						TermManager.WEIGHT_TYPE.LOCALIZED, TermManager.DISTANCE_TYPE.SHORTEST_PATH, 2, 0);
				list.add(quality);

				return list;
			}

			@Override
			public AttributeInterface<Edge> getAttributeInterface() {
				return null;
			}

			@Override
			public boolean hasFixedXCoords() {
				return false;
			}

			@Override
			public boolean hasFixedYCoords() {
				return false;
			}

			@Override
			public boolean interpolateMinMax() {
				return false;
			}

			@Override
			public boolean useProcrustes() {
				return false;
			}

		});
		compLayouter = new ComponentLayouter();
	}

	/**
	 * Keeps the MDS pivot count and both sparse stress pivot counts equal; takes effect on later
	 * layouts.
	 */
	public void setNumberOfPivots(int nbrPivots) {
		mdsLayouter.setNumberOfPivots(nbrPivots);
		sparseStress.setNbrPivots(nbrPivots);
		sparseStress.setNbrPivotsMDS(nbrPivots);
	}

	/**
	 * @return true if all used layouters can lay out the graph
	 * @see org.calderio.graphml.label.Layouter#canLayout(org.calderio.graphml.label.LayoutGraph)
	 */
	@Override
	public boolean canLayout(LayoutGraph lg) {
		// True only when all four layouters accept lg, since either layout path may use any of
		// them.
		return mdsLayouter.canLayout(lg) && sparseStress.canLayout(lg) && stress.canLayout(lg) && compLayouter.canLayout(lg);
	}

	/**
	 *distinguishes fast / slow stress based on the size of the largest connected component.
	 * @see org.calderio.graphml.label.Layouter#doLayout(org.calderio.graphml.label.LayoutGraph)
	 */
	@Override
	public void doLayout(LayoutGraph lg) {
		// lg must be a Graph2D, or the cast throws ClassCastException.
		Graph2D g = (Graph2D) lg;
		Node[] selnodes= Helper4Selections.unselectNodes(g);
		int maxNodesForFullStress = ConfigurationManager.getInt(MAX_NODES_FOR_STRESS ,1500);
		NodeList[] conComp = GraphConnectivity.connectedComponents(g);
		int maxConn = 0;
		// Example: components of 1200 and 300 nodes give maxConn 1200, below the default 1500, so
		// the full stress path runs.
		for (NodeList conComp2 : conComp) {
			maxConn = Math.max(conComp2.size(), maxConn);
		}
		// A largest component equal to the limit already goes to sparse stress.
		if (maxConn < maxNodesForFullStress) {
			// Order matters: stress starts from the coordinates MDS leaves in lg, and the
			// component layouter runs last to place the components.
			mdsLayouter.doLayout(lg);
			stress.doConnectedComponentLayout(true);
			stress.doLayout(lg);
			compLayouter.doLayout(lg);
		} else {
			sparseStress.doLayout(g);
		}
		Helper4Selections.selectNodes(g, selnodes);
	}

	/**
	 * uses pivotMDS and full stressmajorization 
	 * @param lg
	 */
	public void doLayoutWithFullStress(LayoutGraph lg) {
		// Same as the small-graph path of doLayout, but with no component size check, so full
		// stress runs however large the graph is.
		Graph2D g = (Graph2D) lg;
		Node[] selnodes= Helper4Selections.unselectNodes(g);
		mdsLayouter.doLayout(lg);
		stress.doConnectedComponentLayout(true);
		stress.doLayout(lg);
		compLayouter.doLayout(lg);
		Helper4Selections.selectNodes(g, selnodes);
	}
}
