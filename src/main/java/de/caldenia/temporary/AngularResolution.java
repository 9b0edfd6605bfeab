/*
 * Reshapes the drawing of the active network so that the edges around each node of degree two or
 * more leave it at evenly spaced angles. doCopyNode sorts each node's edges with
 * EdgeCounterClockwiseComparator and measures the gaps between neighbouring edges with
 * calculateRightAngle. It turns those gaps into a common rotation with computeBalancedRotation,
 * then adds one Bezier bend per edge near the node, stepping by 2π divided by the degree. It also
 * groups the gaps with clusterEdges and appends each node's gaps as one line to
 * angleDistribution.csv, closing the file after the last node.
 */
package de.caldenia.temporary;

import de.caldenia.base.Mediator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.BezierEdgeRealizer;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

public class AngularResolution {

	/**
	 * Works in place on the graph held by the Mediator singleton; nodes of degree 0 or 1 are left
	 * alone and get no CSV line, and each call adds new bends on top of whatever bends the edges
	 * already have.
	 */
	public static void doCopyNode() {

		Graph2D graph2D = Mediator.getInstance().getActiveNetwork().getGraph2D();

		double sumInitMinAngle = 0;

		graph2D.createEdgeMap();

		BufferedWriter writer = null;
		try {
			// The file is opened relative to the working directory and truncated; if opening
			// fails, writer stays null and each later write throws inside its own try, so the
			// layout still runs but no file is written.
			writer = new BufferedWriter(new FileWriter(new File("angleDistribution.csv")));

		} catch (IOException e) {
			e.printStackTrace();
		}

		for (Node node : graph2D.getNodeArray()) {

			if (node.degree() > 1) {
				EdgeCursor ec = node.edges();

				int numberOfEdges = node.degree();
				double idealAngle = 2*Math.PI / numberOfEdges;

				double x0 = graph2D.getCenterX(node);
				double y0 = graph2D.getCenterY(node);

				// Neighbour order
				ArrayList edgeList = new ArrayList(numberOfEdges);
				Edge edge1 = null;
				while (ec.ok()) {
					edgeList.add(ec.edge());
					ec.next();
				}

				Collections.sort(edgeList,
						new EdgeCounterClockwiseComparator(node, graph2D));

				Edge edge2 = null;
				// Starting edge1 at the last sorted edge makes angleGroup[0] the wrap-around gap
				// from the last edge to edge 0; in general gap i runs from edge i-1 to edge i.
				edge1 = (Edge) edgeList.get(numberOfEdges - 1);
				double[] angleGroup = new double[numberOfEdges];
				int[] rotCounter = new int[numberOfEdges];
				for (int i = 0; i < numberOfEdges; i++) {
					edge2 = edge1;
					edge1 = (Edge) edgeList.get(i);
					Node np1 = edge2.opposite(node);
					Node np2 = edge1.opposite(node);

					angleGroup[i] = calculateRightAngle(
							graph2D.getCenterX(np1), graph2D.getCenterY(np1),
							x0, y0, 
							graph2D.getCenterX(np2), graph2D.getCenterY(np2));
					rotCounter[i] =1;

					// Only for the node with index 0, each edge is labelled with the number of the
					// gap that follows it, so the edge at sorted position k shows k+1 and the last
					// edge shows 0.
					if (node.index() == 0)
						graph2D.getRealizer(edge2).setLabelText(new Integer(i).toString());

				}

				// establish balance by distributing surpluses forward etc.

				double initialRot = computeBalancedRotation(numberOfEdges,
						rotCounter, angleGroup);

				int[] test;
				
				// Groups gaps of at most π/18 (10 degrees) whose running sum stays within π/2.
				test = clusterEdges(numberOfEdges, angleGroup,Math.PI/2, Math.PI/18);

				// write the node index and its angles to the distribution file
				try {
					// One line per node, with the index followed by its gaps in radians and
					// semicolons between them, e.g. node 7 with four right angles gives
					// 7;1.5707963267948966;1.5707963267948966;1.5707963267948966;1.5707963267948966.
					writer.write(String.valueOf(node.index()));
					for (double a : angleGroup)
						writer.write(";" + a);
					writer.newLine();
				} catch (Exception e) {
					e.printStackTrace();
				}

				double rot = initialRot;
				edge2 = (Edge) edgeList.get(0);
				Node np=edge2.opposite(node);

				// The point one unit to the right of the node acts as the reference direction, so
				// this is the angle of the first sorted edge from the positive x axis; adding the
				// balanced rotation moves the start of the evenly spaced directions.
				double offset0 = calculateRightAngle(x0 + 1, y0, x0, y0,
						graph2D.getCenterX(np), graph2D.getCenterY(np));
				offset0 += rot;

				
				// Edge i gets direction offset0 + i·angle whatever the neighbour's real position,
				// e.g. degree 4 gives directions 90 degrees apart.
				double angle = ( 2* Math.PI) / numberOfEdges;

				// introduce benders
				for (int i = 0; i < numberOfEdges; i++) {

					edge2 = (Edge) edgeList.get(i);

					EdgeRealizer realizer = graph2D.getRealizer(edge2);
					// Other realizer types are replaced by a new BezierEdgeRealizer so that the
					// cast below cannot fail.
					if (!(realizer instanceof BezierEdgeRealizer)) {
						realizer = new BezierEdgeRealizer();
						graph2D.setRealizer(edge2, realizer);
					}
					final BezierEdgeRealizer eRealizer = (BezierEdgeRealizer) realizer;

					// control point at node
					np=edge2.opposite(node);

					double dx = x0 - graph2D.getCenterX(np);
					double dy = y0 - graph2D.getCenterY(np);
					double dist1 = Math.sqrt(dx * dx + dy * dy);
					// A neighbour 100 units away gives a control point 61.8 units from the node,
					// along offset0 rather than towards the neighbour.
					double controlDist = dist1 * 0.618;

					double x = x0 + Math.cos(offset0) * controlDist;
					double y = y0 + Math.sin(offset0) * controlDist;
					offset0 += angle;

					// Bend 0 is kept, and the new bend goes on one side of it. Which side depends
					// on whether node equals edge2.source().
					if (eRealizer.bendCount() > 0) {
						Bend lastBend = eRealizer.getBend(0);

						if (edge2.source() == node) {
							eRealizer.createBend(x, y, lastBend, 1);
						} else {
							eRealizer.createBend(x, y, lastBend, 0);
						}
					} else {
						// With no bends yet, the control point becomes the edge's only bend.
						eRealizer.appendBend(x, y);
					}

				}
			}
		}

		try {
			// close() writes changes to the real file.
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace(); 
		}

	}

	/**
	 * Gives each gap a group number from 1 upward, walking the circular gap array: a group grows
	 * counterclockwise from its seed while gaps are at most retentieFactor and the running sum
	 * stays within threshold. Only the first group may also grow clockwise from the index before
	 * the seed. Each next group starts at the next unassigned index, and Random(4) fixes the first
	 * seed, so equal inputs give equal groupings.
	 */
	private static int[] clusterEdges(int numberOfEdges, double[] angleGroup,
			double threshold, double retentieFactor) {
	
		
		int[] part = new int[numberOfEdges];
		for (int i = 0; i < numberOfEdges; i++) {
			part[i] = -1;
		}

		Random random;
		random = new Random(4);
		
		//initial flatten seed
		int i1 = random.nextInt(numberOfEdges), i2 = (i1 - 1 + numberOfEdges) % numberOfEdges, p = 1, countPart = 0;
	
		part[i1] = p;
		countPart++;
		i1 = (i1 + 1) % numberOfEdges;
		boolean seedFLag = false;
		double partSum = 0;
		
		while (countPart < numberOfEdges) {
			// search for partition
			//right side ( counter clockwise 
			while (part[i1] < 0 
					&& angleGroup[i1] <=retentieFactor && partSum+angleGroup[i1] <=threshold) {
				part[i1] = p;
				partSum += angleGroup[i1];
				i1 += 1;
				i1 = i1 % numberOfEdges;
				countPart++;
			}
			//left side ( clockwise ) 
			if (seedFLag == false && countPart < numberOfEdges && part[i2] <0) {
				while (angleGroup[i2] <=retentieFactor && partSum+angleGroup[i2] <=threshold) {
					part[i2] = p;
					partSum += angleGroup[i2];
					i2 = (i2 - 1);
					if (i2 == -1) i2=numberOfEdges-1;
					countPart++;
				}
				seedFLag = true;
			}
			// next partition
			p += 1;
			partSum = 0;
			if (countPart < numberOfEdges) {
				while (part[i1] >= 0) i1 = (i1 + 1) % numberOfEdges;
				part[i1] = p;
				i1 = (i1 + 1) % numberOfEdges;
				countPart++;
			}
		}

		return part;
	}
	/*
	 * returns the right rotation(clockwise), to the center given by three
	 * points (or equivalently the right turn angle)
	 */
	public static double calculateRightAngle(double x_over, double y_over, double x0,
			double y0, double x_under, double y_under) {

		double lengthOver1 = 0, lengthUnder1 = 0;

		double uEdge1x = x_under - x0;
		double uEdge1y = y_under - y0;
		double uEdge2x = x_over - x0;
		double uEdge2y = y_over - y0;

		lengthUnder1 = java.lang.Math.hypot(uEdge1x, uEdge1y);
		lengthOver1 = java.lang.Math.hypot(uEdge2x, uEdge2y);

		double dotVert = uEdge1x * uEdge2x + uEdge1y * uEdge2y;

		double lengthVert = lengthUnder1 * lengthOver1;

		// acos yields the unsigned angle in [0, π]; NaN, from a point on the centre (0/0) or
		// rounding that pushes the ratio past ±1, makes the method return π.
		double angleV = Math.acos(dotVert / lengthVert);
		//test pivot node behind in this case rotation 2Pi - angle
		if (Double.isNaN(angleV))return Math.PI;
		// The cross-product sign picks the side: with centre (0,0) and over (1,0), under (0,1)
		// gives 1 and returns π/2, under (0,-1) gives -1 and returns 3π/2, and points in the same
		// direction give 0 and return 2π.
		if ((x_under - x_over) * (y0 - y_over) - (x0 - x_over) * (y_under - y_over) > 0) {
			return angleV; // rotLeft
		}
		return 2*Math.PI - angleV;
	}

	/*
	 * For a given ordered set of angles and some radial symmetric rotation applied
	 * measure the violoation of the idea angular distance between them.
	 */
	public static double computeBalancedRotation(int numberOfEdges, int[] rotCounter,
			double[] angleGroup) {

		// Prints the gaps to standard output on every call.
		for (int i1 = 0; i1 < angleGroup.length; i1++) {
			System.out.print(angleGroup[i1]);
			System.out.print(", ");
		}

		double surplusSum = 0;
		// standard rotation
		for (int i=0;i <= numberOfEdges -2; i++){
			// Gap i gets weight n-1-i and the last gap is left out; with four gaps of π/2 the sum
			// is 3π/2+π+π/2 = 3π, minus 3π gives rotation 0, while gaps π/2, π/2, π give
			// (1.5π-2π)/3 = -π/6.
			surplusSum += (numberOfEdges -1 - i) * angleGroup[i];

		}
		// the last rotation iclockwise 360 degree merely move the beginning
		surplusSum -= (numberOfEdges -1)*Math.PI;

		return surplusSum / numberOfEdges;

	}

	/**
	 * Prints Mod:-1 because Java's % keeps the dividend's sign, so wrapping an index below zero
	 * needs numberOfEdges added before %, as clusterEdges does.
	 */
	public static void main(String[] args) {

		int a = -1 % 3;
		System.out.println("Mod:" + a);

	}

}
