package de.caldenia.analysis;

import de.caldenia.analysis.centrality.EigenvectorBasedCentrality;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.UniformWeightMapFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Computes a binary node result: true marks a core node, false a periphery node. The rule used is
 * chosen with setPrinciple before the analysis runs.
 */
public class CorePeripheryNodeAlgorithm extends AnalysisAlgorithm {

	public enum AttributeLoc {
		NETWORK, NODE;
		@Override
		public String toString() {
			switch (this) {
				case NETWORK:
					return "network";
				case NODE:
					return "node";
				default:
					throw new IllegalArgumentException("unsupported OperationType "
							+ this);
			}
		}
	}

	public enum Principle {
		PEARSON,
		SIMPLETRESH,
		SPLITDEG,
		SPLITEV,
		TRESH;
		@Override
		public String toString(){
			switch(this) {
				case SPLITDEG: return "splittance from degree";
				case SPLITEV: return "splittance from eigenvector";
				case SIMPLETRESH: return "simple treshold";
				case PEARSON: return "Pearson coeffizient";
				case TRESH : return "treshold";
				default : throw new IllegalArgumentException("unsupported OperationType " + this);
			}
		}
	}

	private Graph2D graph;
	private Principle principle;
	// Parellelisierung des doMainAnalysis verwaltung des threads
	private int parallelism=4;
	
	/**
	 * Only the eigenvector variants that wait on worker threads can be interrupted. Such an
	 * interrupt is only printed, and nodeResult is then not assigned by this run.
	 */
	@Override
	protected void doMainAnalysis() {
		switch (this.principle) {
		case SPLITDEG: 
			degreeSplittance();
			break;
		case SPLITEV: 
			eigenvectorSplittance();
			break;
		case SIMPLETRESH: 
			try {
				eigenvectorSimpleTreshold();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case PEARSON:
			try {
				eigenvectorPearson();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case TRESH:
			try {
				eigenvectorTreshold();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Binary;
	}

	/************************** SIMPLE TRESHOLD *****************************************************************************/

	/*
	 * Diese Methode berechnet und speichert die Kern/Peripherie Struktur eines
	 * Graphen uber Eigenvektor-Zentralitat und einem Schwellwert, welcher aus
	 * den Eigenvektorentrag aller Knoten stammt mit dem die so erzeugte
	 * Matrix(x*x^t>Schwellwert) die geringste Frobeniusnorm zur Adjazenzmatrix
	 * des Graphen aufweist.
	 */
	private void eigenvectorSimpleTreshold() throws InterruptedException{
		NodeMap coreMapping = network.getGraph2D().createNodeMap();
		graph = network.getGraph2D();
		Node[] nodes = graph.getNodeArray();
		// Nodes are sorted by descending value so the diagonal entries xMat[i][i] = x_i * x_i
		// descend for nonnegative values. Each candidate core is then a prefix of the array.
		final HashMap eigenMap = getEigenvector(nodes);
		
		// Knoten nach Eigenvektorzentralität absteigend sortieren
		Arrays.sort(nodes,	new Comparator<Node>() {
				public int compare(Node n1, Node n2) {
					return ((Double) eigenMap.get(n2)).compareTo((Double) eigenMap.get(n1));
				}
		});

		double[] xVec=new double[nodes.length];
		for (int i=0; i<nodes.length;i++){
			xVec[i]=(Double)eigenMap.get(nodes[i]);			
		}
		double [][] xMat=xTimesxT(xVec);
		
		int adjMat[][]=adjacencyMatrix(nodes);
		
		//  Erstellung des threads
		class SimpleTresholdThread extends Thread {
			private final int adjMat[][];
			private final double xMat[][];
			private final int begin;
			private final int end;
			public double bestTreshold;
			public double minNorm;

			SimpleTresholdThread(int begin, int end, int[][] adjMat,
					double[][] xMat) {
				this.begin = begin;
				this.end = end;
				// Starts at the same threshold that run() scores first. A thread that finds
				// nothing better therefore reports xMat[0][0] with its real norm.
				bestTreshold = xMat[0][0];
				this.adjMat = adjMat;
				this.xMat = xMat;
				// Daemon threads do not keep the JVM alive if the analysis is abandoned.
				this.setDaemon(true);
			}

			public void run() {
				minNorm = frobeniusNorm(
						adjMat,
						tresholdMatrix(xMat[0][0], xMat));
				for (int i = begin; i < end - 1; i = i + parallelism) {
					double norm = frobeniusNorm(adjMat, tresholdMatrix(
							xMat[i][i], xMat));
					if (norm < minNorm){
						minNorm = norm;
						bestTreshold = xMat[i][i];
					}
				}
			}
		}

		// Erstellung der threads
		SimpleTresholdThread[] frobenius = new SimpleTresholdThread[this.parallelism];
		for (int k = 0; k < this.parallelism; k++) {
			frobenius[k] = new SimpleTresholdThread(k,
					nodes.length, adjMat, xMat);
			frobenius[k].start();
		}

		// Abspeicherung der Ergebniss
		HashMap<Double, Double> treshFrob = new HashMap<Double, Double>();
		for (int k = 0; k < this.parallelism; k++) {
			frobenius[k].join();
			treshFrob.put(frobenius[k].bestTreshold,
					frobenius[k].minNorm);
		}
	
		//*** entnehmen der Ergebnisse
		double bestTreshold=min(treshFrob);
		
		//Knoten abspeichern
		int i=0;
		// Nodes whose diagonal entry reaches the threshold form the core prefix. The bound stops
		// before the last index, so the last node always ends in the periphery.
		while (xMat[i][i] >= bestTreshold
				&& i < nodes.length - 1) {
			coreMapping.setBool(nodes[i], true);
			i++;
		}
		while (i < nodes.length) {
			coreMapping.setBool(nodes[i], false);
			i++;
		}
		this.nodeResult = coreMapping;
	}

	/*************************** TRESHOLD ********************************************************************************/

	/*
	 * Diese Methode berechnet und speichert die Kern/Peripherie Struktur eines
	 * Graphen uber Eigenvektor-Zentralitat und einem Schwellwert, welcher aus
	 * den Eintraegen der Matrix x*x^t stammt, mit dem die so erzeugte
	 * Matrix(x*x^t>Schwellwert) die geringste Frobeniusnorm zur Adjazenzmatrix
	 * des Graphen aufweist.
	 */
	private void eigenvectorTreshold()throws InterruptedException {
		NodeMap coreMapping = network.getGraph2D().createNodeMap();
		graph = network.getGraph2D();
		Node[] nodes = graph.getNodeArray();
		final HashMap eigenMap = getEigenvector(nodes);

		// Knoten nach Eigenvektorzentralität absteigend sortieren
		Arrays.sort(nodes,	new Comparator<Node>() {
				public int compare(Node n1, Node n2) {
					return ((Double) eigenMap.get(n2)).compareTo((Double) eigenMap.get(n1));
				}
		});
		double[] xVec=new double[nodes.length];
		for (int i=0; i<nodes.length;i++){
			xVec[i]=(Double)eigenMap.get(nodes[i]);			
		}
		// Candidates here are all entries x_i * x_j. The matrix is symmetric, so the upper
		// triangle (j >= i) covers every distinct value.
		final double [][] xMat=xTimesxT(xVec);
		final int adjMat[][]=adjacencyMatrix(nodes);
		
		// Erstellung des threads
		class TresholdThread extends Thread {
			private final int begin;
			private final int end;
			public double bestTreshold;
			public double minNorm;

			TresholdThread(int begin, int end) {
				this.begin = begin;
				this.end = end;
				bestTreshold = xMat[0][0];
				this.setDaemon(true);
			}

			public void run() {
				minNorm = frobeniusNorm(
						adjMat,
						tresholdMatrix(xMat[begin][begin], xMat));
				// A thread first scores its diagonal entry (begin, begin). It then scans rows
				// begin, begin+parallelism and so on, each from column i to the end.
				for (int i = begin; i < end; i = i + parallelism) {
					for(int j=i;j<end;j++){
						double norm = frobeniusNorm(adjMat, tresholdMatrix(
								xMat[i][j], xMat));
						if (norm < minNorm) {
							minNorm = norm;
							bestTreshold = xMat[i][j];
						}
					}
				}
			}
		}

		// Erstellung der threads
		TresholdThread[] frobenius = new TresholdThread[this.parallelism];
		for (int k = 0; k < this.parallelism; k++) {
			frobenius[k] = new TresholdThread(k, nodes.length);
			frobenius[k].start();
		}

		// Abspeicherung der Ergebniss
		HashMap<Double, Double> treshFrob = new HashMap<Double, Double>();
		for (int k = 0; k < this.parallelism; k++) {
			frobenius[k].join();
			treshFrob.put(frobenius[k].bestTreshold,
					frobenius[k].minNorm);
		}
		double bestTreshold=min(treshFrob);
		
		int i=0;
		while (xMat[i][i] >= bestTreshold
				&& i < nodes.length - 1) {
			coreMapping.setBool(nodes[i], true);
			i++;
		}
		while (i < nodes.length) {
			coreMapping.setBool(nodes[i], false);
			i++;
		}
		this.nodeResult = coreMapping;
	}

	/********************************************************************************************************************/

	/*
	 * Diese Methode berechnet und speichert die Kern/Peripherie Struktur eines
	 * Graphen uber Eigenvektor-Zentralitat: die Knoten werden absteigend nach
	 * ihrem Eigenvektoreintrag sortiert, und als Kern wird das Praefix gewaehlt,
	 * dessen Pearson-Koeffizient zwischen Adjazenzvektor und idealer
	 * Kern/Peripherie-Struktur am groessten ist.
	 */

	private void eigenvectorPearson() throws InterruptedException {
		NodeMap coreMapping = network.getGraph2D().createNodeMap();
		graph = network.getGraph2D();
		Node[] nodes = graph.getNodeArray();
		final HashMap eigenMap = getEigenvector(nodes);
		// Knoten nach Eigenvektorzentralität absteigend sortieren
		Arrays.sort(nodes, new Comparator<Node>() {
			public int compare(Node n1, Node n2) {
				return ((Double) eigenMap.get(n2))
						.compareTo((Double) eigenMap.get(n1));
			}
		});

		// Größe der berechentn Beriche fuers parallele maximieren
		double sep = (double) nodes.length / this.parallelism;
		// Erstellung der Threads
		class PearsonThread extends Thread {
			private final int begin;
			private int end;
			// Raum für das Optimierungsziel/Argument desser
			public double max = 0d;
			public int maxIndex = 0;

			PearsonThread(int begin, int end) {
				this.begin = begin;
				this.end = end;
				if (end > nodes.length)
					this.end = nodes.length;
				this.setDaemon(true);
			}

			public void run() {
				ArrayList<Node> K = new ArrayList<Node>();
				// vorsetzen aller vor Definitionsraum liegender Knoten da Sie darin vorhanden sein muessen 
				for (int k = 0; k < begin; k++) {
					K.add(nodes[k]);
				}
				// Maximierung
				for(int j=begin; j<end; j++) {
					K.add(nodes[j]);
					double r = calculatePearsonBravais(K);
					if (r > max) {
						max = r;
						maxIndex = j;
					}
				}
			}
		}

		//Ausführung der Threads, so oder mit normalmodus
		int optIndex;
		// Below 5 nodes per thread, run() executes a single range in the calling thread instead of
		// starting workers.
		if (sep < 5) {
			PearsonThread p = new PearsonThread(0,nodes.length);
			p.run();
			optIndex = p.maxIndex;
		} else {
			PearsonThread[] pearson = new PearsonThread[this.parallelism];
			for (int p = 0; p < this.parallelism; p++) {
				pearson[p] = new PearsonThread((int) (p * sep),
						(int) Math.ceil((p + 1) * sep));
				pearson[p].start();
			}
			// Abspeicherung der Ergebniss
			HashMap<Double, Double> Rhos = new HashMap<Double, Double>();
			for (int p = 0; p < this.parallelism; p++) {
				pearson[p].join();
				// Keyed by the index of the best prefix. max returns the index whose correlation
				// is highest.
				Rhos.put((double) pearson[p].maxIndex, pearson[p].max);
			}
			optIndex = (int) max(Rhos);
		}
		
		// Rückgabe der Ergebnisse
		for (int i=0;i<nodes.length;i++){
			// The core is nodes 0..optIndex inclusive. Because optIndex >= 0, a non-empty graph
			// always gets at least one core node.
			if (i<=optIndex)
				coreMapping.setBool(nodes[i], true);
			else
				coreMapping.setBool(nodes[i], false);
		}
	
		nodeResult = coreMapping;
	}

	/********************************************************************************************************************/
	/*
	 * Diese Methode berechnet und speicher die Kern/Peripherie Struktur eines
	 * Graphen uber Eigenvektor-Zentralitat: alle Knoten, deren Eigenvektorwert
	 * groesser als 100 / Knotenanzahl (ganzzahlig geteilt) ist, werden als
	 * Kernspieler definiert, der Rest als Peripherie. Hat kein Knoten einen
	 * positiven Eigenvektorwert, wird der erste Knoten zum Kern.
	 */
	private void eigenvectorSplittance() {
		NodeMap coreMapping = network.getGraph2D().createNodeMap();
		graph = network.getGraph2D();
		Node[] nodes = graph.getNodeArray();
		boolean empty = true;
		Double eigenVec;
		final HashMap eigenMap = getEigenvector(nodes);
		for (final Node n : nodes) {
			if (empty&&(Double) eigenMap.get(n)>0) empty=false;
			// The bound uses integer division. For example 30 nodes gives 100/30 = 3, and any
			// graph with more than 100 nodes gives 0, so then every positive value counts as core.
			eigenVec = (Double) eigenMap.get(n);

			// fixer Prozentgrenzwert an den Eigenvektorzentralität
			if (eigenVec > (100 / graph.nodeCount()))
				coreMapping.setBool(n, true);
			else
				coreMapping.setBool(n, false);
		}
		if (empty) coreMapping.setBool(nodes[0], true);
		
		nodeResult = coreMapping;
	}

	/*
	 * Diese Methode berechnet und speicher die Kern/Peripherie Struktur eines
	 * Graphen über Degree-Zentralität, indem Sie die Knoten absteigend nach
	 * Ihrem Degree Wert ordnet und alle vorderen Knoten, deren Degree
	 * mindestens ihrem Rang entspricht, als Kernspieler definiert, den Rest
	 * als Peripherie.
	 */
	private void degreeSplittance() {
		graph = network.getGraph2D();
		Node[] nodes = graph.getNodeArray();
		// Sorted descending by degree(), so the rank i used below is the 0-based position in that
		// order.
		Arrays.sort(nodes, new Comparator<Node>() {
			public int compare(Node n1, Node n2) {
				return ((Integer) n2.degree()).compareTo((Integer) n1
						.degree());
			}
		});

		// take nodes while their degree is at least their rank
		int i = 0;
		NodeMap nodeMap = network.getGraph2D().createNodeMap();
		// Example: values 5, 3, 2, 1 give core for ranks 0 to 2, since 5>=0, 3>=1 and 2>=2. The
		// bound stops at the last index, so the last node always ends in the periphery.
		while (nodes[i].degree() >= i && i < nodes.length - 1) {
			nodeMap.setBool(nodes[i], true);
			i++;
		}
		while (i < nodes.length) {
			nodeMap.setBool(nodes[i], false);
			i++;
		}
		nodeResult = nodeMap;
	}

	/*******************************************************************************************************************/
	/*
	 * Berechnung des Pearson Bravais Koeffzienten für Korrelations
	 * Kern/Peripherie-Struktur, einer Kern/Peripherie Struktur mit einer
	 * idealen
	 */
	private double calculatePearsonBravais(ArrayList<Node> K) {

		// Berechnen des Korrelationskoeffzient für Repulsiv K
		double rhoK = 0d;
		// P is the complement of K among all graph nodes. Pairs with one node in K and one in P
		// are not compared.
		ArrayList<Node> P = new ArrayList<Node>();

		// Rest in K+ zusammenfassen
		// Aufläsen der Vereinigung der K und P, da ein Union nicht implementiert
		for (Node Node : graph.getNodeArray()) {
			if (!K.contains(Node))
				P.add(Node);
		}

		int[] x = calculateX(K, P);
		int[] y = calculateY(K, P);

		rhoK = pearsonBravaisCorrelation(x, y);

		return rhoK;
	}

	/***************************************************************************************************************/
	// Berechnung der Adjazenzvektor für Pearson
	private int[] calculateX(ArrayList<Node> K, ArrayList<Node> P) {
		// Length is C(|K|,2) + C(|P|,2), laid out with core pairs first so the entries align with
		// calculateY. Example: |K|=3 and |P|=2 give 3 + 1 = 4 entries.
		int[] R1 = new int[nOver2(K.size()) + nOver2(P.size())];
		int i = 0, k = 0, n = 0;
		// iterieren über die Knoten im Core K
		// Start bei i + 1 verhindert doppelte Erwähnung im Adjazenzvektor
		for (i = 0; i < K.size(); i++) {
			// Starting at i + 1 lists each unordered pair once and skips self pairs.
			for (k = i + 1; k < K.size(); k++) {
				if (K.get(i).getEdge(K.get(k)) != null) {
					R1[n] = 1;
					n++;

				} else {
					R1[n] = 0;
					n++;
				}
			}
		}

		// iterieren über die Knoten im Repulsion P
		for (i = 0; i < P.size(); i++) {
			for (k = i + 1; k < P.size(); k++) {
				if (P.get(i).getEdge(P.get(k)) != null) {
					R1[n] = 1;
					n++;
				} else {
					R1[n] = 0;
					n++;
				}
			}
		}

		return R1;
	}

	/**
	 * Ideal pattern: 1 for every pair inside the core and 0 for every pair inside the periphery.
	 */
	private int[] calculateY(ArrayList<Node> K, ArrayList<Node> P) {
		int kk = nOver2(K.size()), kp = nOver2(P.size());
		int[] RK = new int[kk + kp];
		for (int k = 0; k < kk; k++) {
			RK[k] = 1;
		}
		for (int k = 0; k < kp; k++) {
			RK[k + kk] = 0;
		}
		return RK;
	}
	//Berechnung von n über 2 (Binomialkoeffizient)
	private int nOver2(int n) {
		// n = 0 or 1 gives 0, and 5 gives 10.
		return (n * (n - 1) / 2);
	}
	//Aufsummieren eines int[]
	private double sum(int[] vec) {
		double sum = 0d;
		for (int i : vec) {
			sum += i;
		}
		return sum;
	}
	//Pearson-Bravais Korrelation
	private double pearsonBravaisCorrelation(int[] rowData, int[] columnData) {
		double r = 0d;

		double rowDataMean = sum(rowData) / rowData.length;
		double columnDataMean = sum(columnData) / columnData.length;

		double rowDataStdDev = 0d;
		double columnDataStdDev = 0d;
		double multSumStdDev = 0d;
		double r2 = 0d;

		// Both vectors are built with the same length, so this branch does not occur from
		// calculatePearsonBravais. Its -1 would never beat the starting maximum of 0 anyway.
		if (columnData.length != rowData.length)
			return -1d;

		for (int i = 0; i < rowData.length; i++) {
			multSumStdDev += (rowData[i] - rowDataMean)
					* (columnData[i] - columnDataMean);
			rowDataStdDev += Math.pow((rowData[i] - rowDataMean), 2d);
			columnDataStdDev += Math.pow((columnData[i] - columnDataMean), 2d);
		}

		// If either vector is constant, the product is 0 and r becomes NaN or infinite. For
		// example a one-node K gives all-zero y. A NaN never passes the "r > max" test.
		r2 = (Math.sqrt(rowDataStdDev * columnDataStdDev));
		r = multSumStdDev / r2;
		return r;
	}
	
	/***************************************************************************************************************/
	//Frobeniusnorm zweier Matrices von Repr. durch Arrays Arrays
	private double frobeniusNorm(int[][] xMat, int[][] yMat) {
		// If the shapes differ, n*n is returned instead of a norm.
		if (xMat.length != yMat.length 
		|| xMat[0].length !=yMat.length 
		|| xMat[0].length!=xMat.length) 
			return xMat.length*xMat.length;
		else{
			double sum=0d;
			double[][] diffMat = new double[xMat.length][xMat[0].length];
			for (int i=0;i<xMat.length;i++){
				// Only the upper triangle including the diagonal is summed, which counts each
				// symmetric pair once. With 0/1 entries the result is the square root of the
				// number of differing cells, e.g. 3 cells give sqrt(3).
				for (int j=i;j<xMat[0].length;j++){
					diffMat[i][j]=xMat[i][j]-yMat[i][j];
					sum+=Math.pow(diffMat[i][j], 2d);
				}
			}
			return Math.sqrt(sum);
		}
	}

	private int[][] adjacencyMatrix(Node[] nA) {
		int[][] matrix = new int[nA.length][nA.length];
		HashMap search = new HashMap<Node, Integer>();
		for (int i = 0; i < nA.length; i++) {
			// Row and column indices follow the order of nA, so the matrix lines up with the
			// sorted eigenvector values.
			search.put(nA[i], i);
			for (int j = 0; j < nA.length; j++) {
				matrix[i][j] = 0;
			}
		}

		for (int i = 0; i < nA.length; i++) {
			EdgeCursor c = nA[i].outEdges();
			while (c.current() != null) {
				int opposite = (Integer) search.get((((Edge) c.current()))
						.target());
				// Both cells are set, so the matrix is symmetric and direction is ignored.
				matrix[i][opposite] = 1;
				matrix[opposite][i] = 1;
				c.next();
			}
		}
		return matrix;
	}
	
	//Multiplizieren des n-Vektors mit seiner tranponierten zur erzeugung der TresholdMatrix
	private double[][] xTimesxT(double[] vector){
		// Outer product. Example: [2, 1] gives [[4, 2], [2, 1]].
		double[][] matrix = new double[vector.length][vector.length];
		for (int i=0;i<vector.length;i++){
			for (int j=0; j<vector.length;j++){
				matrix[i][j]=vector[i]*vector[j];
			}
		}
		return matrix;
	}
		

	//Erzeugung des Eigenvektor fuer den eigenAlgorithmus
	private HashMap<Node, Double> getEigenvector(Node[] nodes) {
		
		// find an unused name for the temporary attribute
		AttributeManager am = network.getNodeAttributeManager();
		int i = 0;
		// Probes coreHelp0, coreHelp1 and so on until a free name is found, so no existing node
		// attribute is overwritten. The attribute is removed again after copying.
		while (am.getAttribute("coreHelp" + i) != null) {
			i++;
		}
		// realise the Eigenvector Algorithm and write the returned Values in
		// their Map
		EigenvectorBasedCentrality eigenvectorCentrality = new EigenvectorBasedCentrality(
				EigenvectorBasedCentrality.EigenvectorCentralityType.EIGENVECTOR);
		eigenvectorCentrality.setAbsoluteValue(true);
		eigenvectorCentrality.setStandardize(false);
		// Uniform edge maps make the centrality ignore any edge weights in the network.
		eigenvectorCentrality.setEdgeLength(UniformWeightMapFactory
				.getUniformEdgeMap(network.getEdgeAttributeManager()));
		eigenvectorCentrality.setEdgeStrength(UniformWeightMapFactory
				.getUniformEdgeMap(network.getEdgeAttributeManager()));
		eigenvectorCentrality.setNetwork(network);
		eigenvectorCentrality.doAnalysis();
		// redeclare the Temp Attribute to the Map
		eigenvectorCentrality.setToAttribute("coreHelp" + i);
		HashMap<Node, Double> eigenMap = new HashMap<Node, Double>();
		AttributeInterface help;
		help = (AttributeInterface) am.getAttribute("coreHelp"
				+ i);
		for (final Node n : nodes) {
			eigenMap.put(n, help.getDouble(n));
		}
		am.removeAttribute("coreHelp" + i);
		return eigenMap;
	}
	
	//Erzeugung und Speicherung der TRESHOLD MATRIX mit eimen Treshold-Wert 
	private int[][] tresholdMatrix (double treshold, double[][] xMat){
		int[][] resultMat = new int[xMat.length][xMat.length];
		for (int i=0;i<xMat.length;i++){
			for (int j=0;j<xMat.length;j++){
				// Example: threshold 2 applied to [[4, 2], [2, 1]] gives [[1, 1], [1, 0]].
				if (xMat[i][j] >= treshold) resultMat[i][j] = 1;
				else resultMat[i][j] = 0;
			}
		}
		return resultMat;
	}
							
	//setter falls gewollt oder empoehlenswert
	public void setPrinciple(Principle princ){
		this.principle=princ;
	}
	/**
	 * Sets the number of worker threads and the stride between their candidates. It must be at
	 * least 1: with 0 no worker runs, and picking from the empty result map throws
	 * NoSuchElementException.
	 */
	public void setParallelism(int parallel){
		this.parallelism=parallel;
	}
	
	// Hilfsmethode zum Miniminieren aus Hashmaps
	private double min(final HashMap<Double, Double> treshFrob) {
		Set<Double> treshs = treshFrob.keySet();
		double bestTresh = Collections.min(treshs, new Comparator<Double>() {
			public int compare(Double o1, Double o2) {
				return treshFrob.get(o1).compareTo(treshFrob.get(o2));
			}
		});
		return bestTresh;
	}
	// Hilfs methode zum maximieren aus Hashmaps
	private double max(final HashMap<Double, Double> maxMap){
		Set<Double> treshs = maxMap.keySet();
		double bestTresh = Collections.max(treshs, new Comparator<Double>() {
			public int compare(Double o1, Double o2) {
				return maxMap.get(o1).compareTo(maxMap.get(o2));
			}
		});
		return bestTresh;
	}

}
