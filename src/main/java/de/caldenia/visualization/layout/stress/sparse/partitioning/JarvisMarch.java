package de.caldenia.visualization.layout.stress.sparse.partitioning;

import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.stress.P2D;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;

/**
 * class to calculate convex hull of 2D point set with the JarvisMarch algorithm
 * 
 */
public class JarvisMarch{
	/**
	 * Check if three point in Counter-Clockwise order.
	 * 
	 * @param p1
	 *            first point
	 * @param p2
	 *            second point
	 * @param p3
	 *            third point
	 * @return a boolean -> true if three points in CCW
	 */
	private boolean CCW(P2D p1, P2D p2, P2D p3) {
		// Sign of the cross product of p1->p2 and p2->p3. For example, (0,0),(1,0),(1,1) gives 0*0
		// - 1*1 = -1, so the result is true. Collinear points (d = 0) return false.
		final double d = (((p2.getY() - p1.getY()) * (p3.getX() - p2.getX())) - ((p2
				.getX() - p1.getX()) * (p3.getY() - p2.getY())));
		if (d >= 0) {
			return false;
		}
		return true;
	}


	/**
	 * Given a set of points, this method calculates the convex hull of it.
	 *
	 */
	
	public List<Node> convexHull(final LayoutGraph graph){
		int n = graph.nodeCount();
		List<Node> result = new LinkedList<Node>();
		
		Node arr[] = graph.getNodeArray();
		// poi.get(i) is the position of arr[i].
		ArrayList<P2D> poi = Helper4Layouts.getP2DLayout(graph, arr);
		int s = 0;
		// The leftmost point is surely on the hull. On ties the lowest index wins.
		for (int i = 1; i < n; i++)
			if (poi.get(i).getX() < poi.get(s).getX())
				s = i;

		int cur = s, next;
		do {
			next = (cur + 1) % n;
			for (int i = 0; i < n; i++){
				// next moves to any point on the CCW side, so it ends at the outermost one.
				// Collinear points are never taken.
				if (CCW(poi.get(cur), poi.get(i), poi.get(next))) {
					next = i;
				}

			}
			
			// The start point is added last, when the walk returns to it. The graph needs at least
			// one node, otherwise the modulo by n fails.
			result.add(arr[next]);
			cur = next;
		} while (cur != s);
		return result;
	}
}
