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

import org.calderio.graphml.P.V;
import org.calderio.graphml.f.i;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.r;
import org.calderio.graphml.label.Q;
import org.calderio.graphml.label.X;
import org.calderio.graphml.label.j;

/**
 * A class to implement graph layout algorithms in caldenia.
 */
public class QuickLayouter implements X {
	/**
	 * Configuration key for the component size at which doLayout switches from full stress to
	 * sparse stress. The default is 1500.
	 */
	public static final String MAX_NODES_FOR_STRESS = "general.quicklayout.maxNodesFullStress";

	private final StressMajorization stress;
	private final SparseStress sparseStress;
	private final j compLayouter;
	private final PivotMDS mdsLayouter = new PivotMDS();

	public QuickLayouter() {
		this(200);
	}


	/**
	 * One pivot count feeds PivotMDS and both pivot settings of SparseStress. setNumberOfPivots
	 * keeps all three in step afterwards.
	 */
	public QuickLayouter(int nbrPivots) {
		mdsLayouter.setNumberOfPivots(nbrPivots);
		sparseStress = new SparseStress();
		sparseStress.setNbrPivots(nbrPivots);
		sparseStress.setNbrPivotsMDS(nbrPivots);
		// Settings for the full stress run: 250 iterations, uniform edge cost 200, and a single
		// quality term with localized weights over shortest-path distances. It has no network, no
		// attributes and no fixed coordinates.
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
			public AttributeInterface<p> getCentralities() {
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

				StressTermObject quality = new StressTermObject(TermManager.STRESS_TYPE.QUALITY,
						TermManager.WEIGHT_TYPE.LOCALIZED, TermManager.DISTANCE_TYPE.SHORTEST_PATH, 2, 0);
				list.add(quality);

				return list;
			}

			@Override
			public AttributeInterface<d> getAttributeInterface() {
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
		compLayouter = new j();
	}

	public void setNumberOfPivots(int nbrPivots) {
		mdsLayouter.setNumberOfPivots(nbrPivots);
		sparseStress.setNbrPivots(nbrPivots);
		sparseStress.setNbrPivotsMDS(nbrPivots);
	}

	/**
	 * @return true if all used layouters can lay out the graph
	 * @see org.calderio.graphml.label.X#canLayout(org.calderio.graphml.label.Q)
	 */
	@Override
	public boolean canLayout(Q lg) {
		return mdsLayouter.canLayout(lg) && sparseStress.canLayout(lg) && stress.canLayout(lg) && compLayouter.canLayout(lg);
	}

	/**
	 *distinguishes fast / slow stress based on the size of the largest connected component.
	 * @see org.calderio.graphml.label.X#doLayout(org.calderio.graphml.label.Q)
	 */
	@Override
	public void doLayout(Q lg) {
		V g = (V) lg;
		// The current selection is cleared for the run, and the same nodes are reselected at the
		// end.
		p[] selnodes= Helper4Selections.unselectNodes(g);
		int maxNodesForFullStress = ConfigurationManager.getInt(MAX_NODES_FOR_STRESS ,1500);
		r[] conComp = i.a(g);
		// maxConn becomes the largest size among the entries of conComp. It stays 0 when conComp
		// is empty.
		int maxConn = 0;
		for (r conComp2 : conComp) {
			maxConn = Math.max(conComp2.size(), maxConn);
		}
		// The comparison is strict. With the default 1500, a largest size of 1499 takes the full
		// path and 1500 takes sparse stress. On the full path, PivotMDS places the nodes before
		// stress runs, and compLayouter runs last.
		if (maxConn < maxNodesForFullStress) {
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
	public void doLayoutWithFullStress(Q lg) {
		V g = (V) lg;
		p[] selnodes= Helper4Selections.unselectNodes(g);
		mdsLayouter.doLayout(lg);
		stress.doConnectedComponentLayout(true);
		stress.doLayout(lg);
		compLayouter.doLayout(lg);
		Helper4Selections.selectNodes(g, selnodes);
	}
}
