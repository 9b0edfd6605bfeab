/*
 * Measures how far the degree sequence is from an ideal core-periphery sequence. Half of that gap
 * is stored as an Integer in a network attribute named by setNetAttributeName. setPrinciple must
 * be called first, since a null principle makes the switch throw.
 */
package de.caldenia.analysis;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;

import java.util.Arrays;
import java.util.Comparator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

public class CorePeripheryNetworkAlgorithm extends AnalysisAlgorithm {

	private Graph2D graph;
	private Principle principle;
	private String netAttribName;

	@Override
	protected void doMainAnalysis() {
		switch (this.principle) {
		case MAJORGAP:
			this.majorgap();
			break;
		default:
			break;
		}
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Integer;
	}

	private void majorgap() {
		this.graph = this.network.getGraph2D();
		Node[] nodeArray = this.graph.getNodeArray();
		// Nodes are ordered by descending degree().
		Arrays.sort(nodeArray, new Comparator<Node>() {

			@Override
			public int compare(Node p1, Node p2) {
				return Integer.valueOf(p2.degree()).compareTo(Integer.valueOf(p1.degree()));
			}
		});
		int[] degree = new int[nodeArray.length];
		for (int i = 0; i < nodeArray.length; i++) {
			degree[i] = nodeArray[i].degree();
		}
		(this.network.getNetworkAttributeManager().createAttribute(this.netAttribName,
				AttributeStructure.AttributeType.Integer)).set(this.halfGap(degree));

	}

	private int halfGap(int[] degree) {
		// The cast binds before the division, so the integer division rounds down: a gap of 2
		// gives 1 and a gap of 3 also gives 1.
		return (int) this.majorizationDelta(degree) / 2;
	}

	private double majorizationDelta(int[] degree) {
		double result = 0;
		// Entry i counts earlier nodes with degree at least i plus later nodes with degree at
		// least i + 1. For a 4-cycle, degrees [2,2,2,2] give [3,3,2,0].
		int[] idealDegree = new int[degree.length];
		for (int i = 0; i < idealDegree.length; i++) {
			int tmp = 0;
			for (int j = 0; j < i; j++) {
				if (degree[j] >= i) {
					tmp++;
				}
			}
			for (int j = i + 1; j < idealDegree.length; j++) {
				if (degree[j] >= i + 1) {
					tmp++;
				}
			}
			idealDegree[i] = tmp;
		}
		// Only shortfalls count, so the 4-cycle gives 1 + 1 = 2.
		for (int i = 0; i < degree.length; i++) {
			result += Math.max(0, (double) idealDegree[i] - (double) degree[i]);
		}
		return result;
	}

	public enum Principle {
		MAJORGAP;

		@Override
		public String toString() {
			switch (this) {
			case MAJORGAP:
				return "majorization gap";
			default:
				throw new IllegalArgumentException("unsupported OperationType " + this);
			}
		}

	}

	public void setPrinciple(Principle principle) {
		this.principle = principle;
	}

	public void setNetAttributeName(String name) {
		this.netAttribName = name;
	}

}
