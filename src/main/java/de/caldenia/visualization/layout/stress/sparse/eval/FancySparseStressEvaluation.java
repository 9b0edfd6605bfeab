/*
 * Evaluates graph layouts offline. Graphs are read from GraphML files under PATH + "data/" and
 * laid out by MDS, Brandes–Pich and repeated sparse stress runs. The resulting coordinates,
 * runtimes and PNG images are written under PATH + "results/<graph>/". Other routines read stored
 * layout CSV files back and score them by stress against shortest-path distances, by Procrustes
 * statistics against a stress layout, by neighbourhood overlap of Gabriel graphs built from
 * triangulation files, and by convex hull metrics of breadth-first neighbourhoods. The static
 * SparseStress and MDSLayouter instances are shared, so initSparseStressLayout or doMDS must
 * configure them before each layout; distance and layout rows are keyed by node index(), and CSV
 * files store index() + 1.
 */
package de.caldenia.visualization.layout.stress.sparse.eval;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.IOManager;
import de.caldenia.io.DOTHandler;
import de.caldenia.io.ImageOutputHandlerFactory;
import de.caldenia.util.Lang;
import de.caldenia.visualization.geometry.ProcrustesCore;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.MDSLayouter;
import de.caldenia.visualization.layout.ProcrustesAnalysis;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.StressCore;
import de.caldenia.visualization.layout.stress.StressLayouter;
import de.caldenia.visualization.layout.stress.sparse.BrandesPich;
import de.caldenia.visualization.layout.stress.sparse.SparseStress;
import de.caldenia.visualization.layout.stress.sparse.sampling.SamplingFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;

public class FancySparseStressEvaluation {

    /**
     * Base directory for all file access: input graphs live in "data/" and every result goes below
     * "results/<graph>/", whose subdirectories must already exist except where a method calls
     * mkdir.
     */
    private static final String PATH = "/home/evaluser/eval/sparse_stress_new_stress_layouts/";
    private static final boolean WRITE_GRAPHML = false;
    private static final boolean WRITE_DIST_MATRIX = false;
    private static final boolean WRITE_PDF = false;
    private static final boolean WRITE_JPG = false;
    /**
     * Read by writePDF: images are rendered as PNG only while this flag is true.
     */
    private static final boolean WRITE_PNG = true;
    /**
     * Target average edge length for rendered images; writePDF scales by AVG_LAYOUT_DIST / average
     * length, so an average of 50 gives a factor of 4.
     */
    private static final double AVG_LAYOUT_DIST = 200;
    /**
     * Sparse stress runs per pivot count in layoutEvaluation; after sorting, index 25 / 2 = 12
     * picks the median run.
     */
    private static final int REPETITIONS_LAYOUT = 25;
    /**
     * Edge attribute holding edge lengths; when the network has no such attribute, every edge gets
     * the uniform length EDGE_COSTS.
     */
    private static final String LENGTH_ATTRIBUTE_NAME = "len";
    /**
     * MIN_NBR_PIV and MAX_NBR_PIV bound the pivot sweep in compareSamplingStrategies inclusively,
     * so 151 pivot counts are tried per sampling style.
     */
    private static final int MIN_NBR_PIV = 50;
    private static final int MAX_NBR_PIV = 200;
    /**
     * Runs per pivot count and sampling style in compareSamplingStrategies.
     */
    private static int REPETITIONS_SAMPLING = 15;
    /**
     * Iteration count handed to both the sparse stress layouter and the Brandes–Pich layouter.
     */
    private static int MAX_ITERATIONS = 200;
    /**
     * Uniform edge length used by distances, MDS and layouters whenever the length attribute is
     * missing.
     */
    private static final double EDGE_COSTS = 1;
    /**
     * Largest hop distance examined by the Gabriel and convex hull evaluations; each per-node
     * result row holds this many values.
     */
    private static final int MAX_DIST_OVERLAP = 5;
    // MDS_PIVOTS_COUNT SHOULD BE EQUAL TO THE GREATEST NUMBER OF PIVOTS IN
    // PIVOT_COUNTS!
    private static final int MDS_PIVOTS_COUNT = 200;
    /**
     * Pivot counts run by layoutEvaluation; each needs an existing "sparse_<piv>/pdf/" directory
     * below the layout directory, since only the layout directory itself is created.
     */
    private static final int[] PIVOT_COUNTS = new int[] { 50, 100, 200 };
    /**
     * First reported hop distance; results are stored at dist - INDEX_OFFSET, so distance 1 lands
     * in slot 0 and distance 0 (the start node alone) is never reported.
     */
    private static final int INDEX_OFFSET = 1;
    /**
     * Shared by every sparse stress run; settings survive between calls, so initSparseStressLayout
     * rewrites them before each doLayout.
     */
    private static final SparseStress m_sparseStressLayouter = new SparseStress(
	    false);
    /**
     * Shared MDS layouter; doMDS resets its edge attribute after each layout.
     */
    private static final MDSLayouter m_mds = new MDSLayouter();
    private static final SamplingFactory.SAMPLE_STYLE STYLE = SamplingFactory.SAMPLE_STYLE.K_MEANS_SSSP;

    /**
     * Builds a SimpleMediator and runs layoutEvaluation over the listed graph names; each name
     * must match a "<name>.graphml" file in the data directory.
     */
    public static void main(String[] args) throws IOException {
	Mediator m = new SimpleMediator();
	String basePath = PATH;
	String[] graphNames = { "btree", "1138bus", "commanche", "plat1919",
		"lpship04l", "qh882", "3elt", "dwt1005", "USpowerGrid",
		"pesa", "LeHavre", "finance256", "bodyy5" };

	layoutEvaluation(m, basePath, graphNames);

	String[] layoutNames = { "sparse_50", "sparse_100", "sparse_200",
		"newImpTF_50", "newImpTF_100", "newImpTF_200", "newImpSame_50",
		"tfSampel1_200", "tfSampel1_100", "tfSampel1_50",
		"tfSampel2_200", "tfSampel2_100", "tfSampel2_50",
		"tfSampel3_200", "tfSampel3_100", "tfSampel3_50",
		"tfSampel4_200", "tfSampel4_100", "tfSampel4_50",
		"tfSampel5_200", "tfSampel5_100", "tfSampel5_50", };

	String[] allNames = { "stress", "sparse_50", "sparse_100", "sparse_200",
		"newImpTF_50", "newImpTF_100", "newImpTF_200", "newImpSame_50",
		"tfSampel1_200", "tfSampel1_100", "tfSampel1_50",
		"tfSampel2_200", "tfSampel2_100", "tfSampel2_50",
		"tfSampel3_200", "tfSampel3_100", "tfSampel3_50",
		"tfSampel4_200", "tfSampel4_100", "tfSampel4_50",
		"tfSampel5_200", "tfSampel5_100", "tfSampel5_50", };

	String[] noStress = { "sparse_50", "sparse_100", "sparse_200",
		"newImpTF_50", "newImpTF_100", "newImpTF_200", "newImpSame_50",
		"tfSampel1_200", "tfSampel1_100", "tfSampel1_50",
		"tfSampel2_200", "tfSampel2_100", "tfSampel2_50",
		"tfSampel3_200", "tfSampel3_100", "tfSampel3_50",
		"tfSampel4_200", "tfSampel4_100", "tfSampel4_50",
		"tfSampel5_200", "tfSampel5_100", "tfSampel5_50", };
    }

    /**
     * Writes one node degree per line, in node cursor order, to "results/<graph>/degree.csv" below
     * a "degree" header, disposing each network before loading the next.
     */
    private static void writeDegree(Mediator m, String basePath,
	    String[] graphNames) throws IOException {
	for (String gn : graphNames) {
	    File f = new File(basePath + "data/" + gn + ".graphml");
	    System.out.print(f.getName());
	    Network n = m.getIOManager().read(f, true);
	    Graph2D g = n.getGraph2D();
	    BufferedWriter wr = new BufferedWriter(new FileWriter(basePath
		    + "results/" + gn + "/degree.csv"));
	    wr.write("degree\n");
	    NodeCursor nc = g.nodes();
	    while (nc.ok()) {
		wr.write(nc.node().degree() + "\n");
		nc.next();
	    }
	    wr.flush();
	    wr.close();

	    m.disposeNetwork(n);
	}
    }

    /**
     * Times a full stress layout per graph: an MDS layout first sets the start positions, then
     * StressLayouter runs 1000 serial iterations. Only the graph name and the elapsed seconds (two
     * decimals) are printed.
     */
    private static void calcStressLayout(Mediator m, String basePath,
	    String[] graphNames) {

	StressLayouter stress = new StressLayouter();
	DecimalFormat df = new DecimalFormat("#0.00");

	for (String gn : graphNames) {
	    File f = new File(basePath + "data/" + gn + ".graphml");
	    System.out.print(f.getName());
	    Network n = m.getIOManager().read(f, true);
	    Graph2D g = n.getGraph2D();

	    doMDS(g, n.getEdgeAttributeManager().getAttribute(
		    LENGTH_ATTRIBUTE_NAME));

	    stress.setNumOfIter(1000);
	    stress.setUniformEdgeLength(1);
	    stress.setEdgeAttr(n.getEdgeAttributeManager().getAttribute(
		    LENGTH_ATTRIBUTE_NAME));
	    stress.setUpdateStyle(StressCore.UPDATE_STYLE.SERIAL);
	    stress.setCompLayout(false);
	    long before = System.currentTimeMillis();
	    stress.doLayout(g);
	    String layoutTime = df.format((System.currentTimeMillis() - before) / 1000d);

	    System.out.println(gn + "\t" + layoutTime);

	    m.disposeNetwork(n);
	}
    }

    /**
     * Scores stored layouts against the reference "stress_layout.csv" of each graph. It writes one
     * row per graph to procrustes.csv, stress.csv and norm_stress.csv, whose header columns follow
     * layoutNames, and renders an image of every layout.
     */
    private static void drawGraphAndCalcStressAndProcrustesAnalysis(Mediator m,
	    String basePath, String[] graphNames, String[] layoutNames)
	    throws IOException {

	BufferedWriter procrustesWriter = new BufferedWriter(new FileWriter(
		new File(PATH + "results/procrustes.csv")));
	procrustesWriter.write("graph");
	for (String layout : layoutNames) {
	    procrustesWriter.write("," + layout);
	}
	procrustesWriter.write("\n");
	BufferedWriter stressWriter = new BufferedWriter(new FileWriter(
		new File(PATH + "results/stress.csv")));
	stressWriter.write("graph");
	stressWriter.write(",stress");
	for (String layout : layoutNames) {
	    stressWriter.write("," + layout);
	}
	stressWriter.write("\n");
	BufferedWriter stressNWriter = new BufferedWriter(new FileWriter(
		new File(PATH + "results/norm_stress.csv")));
	stressNWriter.write("graph");
	stressNWriter.write(",stress");
	for (String layout : layoutNames) {
	    stressNWriter.write("," + layout);
	}
	stressNWriter.write("\n");

	ProcrustesCore analysis = new ProcrustesCore();
	analysis.setDilationAllowed(true);
	analysis.setRotationAllowed(true);

	for (String graph : graphNames) {
	    procrustesWriter.write(graph);
	    stressWriter.write(graph);
	    stressNWriter.write(graph);
	    String path = basePath + "results/" + graph + "/layout/";

	    File f = new File(basePath + "data/" + graph + ".graphml");
	    System.out.print(f.getName());
	    IOManager io = m.getIOManager();
	    Network n = io.read(f, true);
	    Graph2D ref = n.getGraph2D();

	    // One distance matrix per graph serves the reference and every compared layout, since all
	    // are drawn on copies of the same graph.
	    double[][] dist = calcDistanceMatrix(n);
	    System.out.println(graph + "\tstress");
	    // This matrix is both the layout whose stress fills the "stress" column and the Procrustes
	    // target for every compared layout.
	    double[][] stress = readLayout(path + "stress_layout" + ".csv");
	    setLayoutToGraph(stress, ref, ref.getNodeArray());
	    System.out.println("calculating stress values");
	    // calcStress returns raw, scaled and normalized stress separated by tabs; index 1 (stress
	    // after optimal scaling) goes to stress.csv and index 2 to norm_stress.csv.
	    String[] values = calcStressValues(ref, dist).split("\t");
	    stressWriter.write("," + values[1]);
	    stressNWriter.write("," + values[2]);
	    System.out.println("writing stress pdf");
	    writePDF(io, n, m.getBundle(n), path + "stress_layout", true);

	    // A second copy of the network takes the compared layouts, so the reference graph keeps
	    // the stress layout while it is in use.
	    Network n2 = io.read(f, true);
	    Graph2D g = n2.getGraph2D();

	    for (String layoutName : layoutNames) {
		System.out.println(graph + "\t" + layoutName);
		double[][] in = readLayout(path + layoutName + "_layout.csv");
		setLayoutToGraph(in, g, g.getNodeArray());
		System.out.println("calculating stress values");
		values = calcStressValues(g, dist).split("\t");
		stressWriter.write("," + values[1]);
		stressNWriter.write("," + values[2]);
		analysis.applyAnalysis(in, stress);
		// The rows of in are set on the graph again after applyAnalysis, so the image written next
		// shows in as the analysis left it.
		setLayoutToGraph(in, g, g.getNodeArray());
		double statistic = analysis.getProcrustesStatistic();
		procrustesWriter.write("," + statistic);
		System.out.println("statistic \t" + statistic);
		writePDF(io, n2, m.getBundle(n2), path + layoutName
			+ "_layout", true);
	    }
	    procrustesWriter.write("\n");
	    stressWriter.write("\n");
	    stressNWriter.write("\n");
	    procrustesWriter.flush();

	    m.disposeNetwork(n);
	    m.disposeNetwork(n2);
	}
	stressNWriter.close();
	stressWriter.close();
	procrustesWriter.close();
    }

    /**
     * For each graph, runs sparse stress for the sampling styles at enum positions 5 to 7 (so the
     * enum needs at least eight constants), every pivot count from MIN_NBR_PIV to MAX_NBR_PIV and
     * REPETITIONS_SAMPLING runs each. Every run adds a tab-separated row "piv, style, raw, scaled,
     * normalized stress, Procrustes result" to "567.csv".
     */
    private static void compareSamplingStrategies(Mediator m, String basePath,
	    String[] graphNames) throws IOException {
	ProcrustesAnalysis analysis = new ProcrustesAnalysis();
	analysis.setOnlyStatisticsNoLayout(true);
	analysis.setDilationAllowed(true);
	analysis.setRotationAllow(true);

	for (String gn : graphNames) {
	    File f = new File(basePath + "data/" + gn + ".graphml");
	    IOManager io = m.getIOManager();
	    System.out.print(f.getName());
	    Network n = io.read(f, true);
	    System.out.println("\t" + n.getGraph2D().nodeCount() + "\t"
		    + n.getGraph2D().edgeCount());
	    Graph2D g = n.getGraph2D();

	    // Snapshot of the positions read from the GraphML file, taken before any layout overwrites
	    // them; every run is compared against it.
	    double[][] originalLayout = Helper4Layouts.getMatrixLayout(g);

	    double[][] dist = spap(n, g);

	    String path = basePath + "results/" + gn + "/";
	    // mkdir creates only the last directory level, so "results/" must already exist.
	    new File(path).mkdir();
	    BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
		    path + "567.csv")));

	    SamplingFactory.SAMPLE_STYLE[] samplingStyles = SamplingFactory.SAMPLE_STYLE.values();
	    for (int j = 5; j <= 7; j++) {

		SamplingFactory.SAMPLE_STYLE style = samplingStyles[j];
		System.out.println(style);

		for (int piv = MIN_NBR_PIV; piv <= MAX_NBR_PIV; piv++) {
		    for (int i = 0; i < REPETITIONS_SAMPLING; i++) {

			initSparseStressLayout(n, style, piv, true, false);

			m_sparseStressLayouter.doLayout(g);

			System.out.println(piv + "\t" + style + "\t" + i);
			String write = piv + "\t" + style + "\t";

			write += calcStressValues(g, dist);

			write += "\t"
				+ analysis.calcTransformation(g, g.nodeCount(),
					Helper4Layouts.getMatrixLayout(g),
					originalLayout);

			writer.write(write + "\n");
		    }
		    // Rows are flushed once per pivot count so finished counts reach the file if a later
		    // run fails.
		    writer.flush();

		}
	    }
	    writer.close();

	    m.disposeNetwork(n);
	}
    }

    /**
     * calcStress pairs list entry i with row i of gDist, so the P2D list from Helper4Layouts must
     * follow the same node order as the distance matrix.
     */
    private static String calcStressValues(Graph2D g, double[][] gDist) {

	ArrayList<P2D> layout = Helper4Layouts.getP2DLayout(g);

	return calcStress(g, gDist, layout);
    }

    /**
     * Sums (e/d - 1)^2 over unordered pairs, where e is the layout distance and d the graph
     * distance. It then scales the layout by s = sum(e/d) / sum(e²/d²), which minimizes that sum
     * over uniform scalings, and sums again. Example with ratios e/d of 2 and 1: raw stress 1, s =
     * 3/5 = 0.6, scaled ratios 1.2 and 0.6 give 0.04 + 0.16 = 0.2. A pair with d = 0 yields
     * Infinity or NaN.
     */
    private static String calcStress(Graph2D g, double[][] gDist,
	    ArrayList<P2D> layout) {
	double stress = 0;
	double denom = 0;
	double numer = 0;
	for (int i = 0; i < g.nodeCount(); i++) {
	    for (int j = i + 1; j < g.nodeCount(); j++) {

		double euD = layout.get(i).calcEuclDist(layout.get(j));
		double d = euD / gDist[i][j];
		denom += d;
		numer += (layout.get(i).calcSquaredEucDist(layout.get(j)))
			/ (gDist[i][j] * gDist[i][j]);

		stress += (d - 1) * (d - 1);
	    }
	}
	// From here on denom holds the scale factor s, not the sum of ratios.
	denom = denom / numer;

	// rescale the layout by the optimal factor before the second stress
	// value is computed
	for (P2D p : layout) {
	    p.scale(denom);
	}

	String result = stress + "\t";
	stress = 0;
	for (int i = 0; i < g.nodeCount(); i++) {
	    for (int j = i + 1; j < g.nodeCount(); j++) {
		stress += ((layout.get(i).calcEuclDist(layout.get(j)))
			/ gDist[i][j] - 1)
			* ((layout.get(i).calcEuclDist(layout.get(j)))
				/ gDist[i][j] - 1);
	    }
	}
	result += stress + "\t";
	// Third value: 2 * scaled stress / (n * (n + 1)); for n = 3 this is the scaled stress divided
	// by 6.
	result += 2 * stress / (g.nodeCount() * (g.nodeCount() + 1));
	return result;
    }

    private static double[][] spap(Network n, Graph2D graph2D) {

	// When the length attribute is missing, every edge gets length 1. As in calcDistanceMatrix,
	// entries are placed by index().
	double[] edgeLength = new double[graph2D.edgeCount()];
	if (n.getEdgeAttributeManager().getAttribute(LENGTH_ATTRIBUTE_NAME) == null) {
	    Arrays.fill(edgeLength, 1);
	} else {
	    AttributeInterface<Edge> edgeAttr = n.getEdgeAttributeManager()
		    .getAttribute(LENGTH_ATTRIBUTE_NAME);
	    EdgeCursor ec = graph2D.edges();
	    while (ec.ok()) {
		edgeLength[ec.edge().index()] = edgeAttr.getDouble(ec.edge());
		ec.next();
	    }
	}
	double[][] dist = new double[graph2D.nodeCount()][graph2D.nodeCount()];
	ShortestPaths.computeAllPairsDistances(graph2D, false, edgeLength, dist);

	return dist;
    }

    /**
     * Rewrites all seven settings of the shared layouter on each call, so a run never inherits the
     * pivot count, style or flags of the previous one. MDS and useBreak are passed straight to
     * doMDS and useBreakCondition.
     */
    private static void initSparseStressLayout(Network n, SamplingFactory.SAMPLE_STYLE style,
	    int piv, boolean MDS, boolean useBreak) {

	m_sparseStressLayouter.doMDS(MDS);
	m_sparseStressLayouter.setSampleStyle(style);
	m_sparseStressLayouter.setAttrEdgeCosts(n
		.getEdgeAttributeManager().getAttribute(LENGTH_ATTRIBUTE_NAME));
	m_sparseStressLayouter.setEdgeCosts(EDGE_COSTS);
	m_sparseStressLayouter.setNbrPivots(piv);
	m_sparseStressLayouter.setNumOfIterations(MAX_ITERATIONS);
	m_sparseStressLayouter.useBreakCondition(useBreak);
    }

    /**
     * For each graph, writes "ch/convexhull_comp.csv" with header
     * "algorithm,1,...,MAX_DIST_OVERLAP" and, for each layout name, one row per node. The layout
     * matrix is sized by the graph's node count, not by the file's line count.
     */
    private static void convexHullEvaluation(Mediator m, String basePath,
	    String[] graphNames, String[] layoutNames) throws IOException {
	for (String gn : graphNames) {
	    File f = new File(basePath + "data/" + gn + ".graphml");
	    Network n = m.getIOManager().read(f, true);
	    System.out.println(gn);
	    String path = basePath + "results/" + gn + "/";
	    BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
		    path + "ch/convexhull_comp.csv")));
	    String layoutPath = path + "layout/";
	    writer.write("algorithm");
	    for (int i = INDEX_OFFSET; i <= MAX_DIST_OVERLAP; i++) {
		writer.write("," + i);
	    }
	    writer.write("\n");
	    for (String layoutName : layoutNames) {
		System.out.println("=== " + gn + "\t" + layoutName + " ===");
		calcConvexOverlap(n, readLayout(layoutPath + layoutName
			+ "_layout.csv", n.getGraph2D().nodeCount()),
			MAX_DIST_OVERLAP, writer, layoutName);
	    }
	    writer.close();
	    m.disposeNetwork(n);
	}
    }

    /**
     * Overwrites the network's node positions with newLayout before measuring, so each layout is
     * evaluated on the shared graph in turn. One row per node is written, in getNodeArray order.
     */
    private static void calcConvexOverlap(Network n, double[][] newLayout,
	    int maxDist, BufferedWriter writer, String layoutName)
	    throws IOException {
	LayoutGraph g = n.getGraph2D();
	Node[] nodes = g.getNodeArray();
	setLayoutToGraph(newLayout, g, nodes);

	double n1 = g.nodeCount();
	GScan gscan = new GScan();
	for (int i = 0; i < g.nodeCount(); i++) {
	    writer.write(layoutName);
	    double[] result = calcConvexOverlap(g, nodes[i], maxDist, gscan, n1);
	    for (int j = INDEX_OFFSET; j <= maxDist; j++) {
		writer.write("," + result[j - INDEX_OFFSET]);
	    }
	    writer.write("\n");
	}
	writer.flush();
    }

    /**
     * Returns, for hop distances 1..maxDist, the hull metric of all nodes within that distance of
     * v divided by the number of nodes outside it. Slots where no node lies outside stay 0.
     */
    private static double[] calcConvexOverlap(LayoutGraph g, Node v, int maxDist, GScan gscan,
	    double n) {
	ArrayList<P2D> layout = Helper4Layouts.getP2DLayout(g);

	HashMap<Integer, List<Node>> distMap = getDistKNeighbors(v, maxDist);
	double[] result = new double[maxDist];
	// grow the neighbourhood ring by ring and rate its convex hull
	for (int dist = INDEX_OFFSET; dist <= maxDist; dist++) {
	    // Folding ring dist - 1 into ring dist makes the list hold every node within dist hops,
	    // including v from ring 0. Removing the old key keeps one cumulative list alive. Example:
	    // ring sizes 1, 3, 5 give ball sizes 4 and 9 at distances 1 and 2.
	    distMap.get(dist).addAll(distMap.get(dist - 1));
	    // With 10 nodes and a ball of 4 at distance 1, n2 is 6 and the hull metric is divided by
	    // 6.
	    double n2 = n - distMap.get(dist).size();
	    distMap.remove(dist - 1);
	    if (n2 > 0) {
		result[dist - INDEX_OFFSET] = gscan.calcHullMetric(
			distMap.get(dist), layout) / n2;
	    }
	}

	return result;
    }

    private static void setLayoutToGraph(double[][] newLayout, LayoutGraph g,
	    Node[] nodes) {
	// Rows of newLayout follow the order of nodes and must number at least g.nodeCount(). The post event
	// is fired in finally so the event pair stays balanced if an index throws.
	g.firePreEvent();
	try {
	    for (int i = 0; i < g.nodeCount(); i++) {
		g.setCenter(nodes[i], newLayout[i][0], newLayout[i][1]);
	    }
	} finally {
	    g.firePostEvent();
	}
    }

    /**
     * For each graph, builds the reference Gabriel graph from "delaunay/stress.csv" and one per
     * layout from "delaunay/<layout>.csv", then writes per-node overlap rows to
     * "gg/gabriel_comp.csv". No GraphML file is read here.
     */
    private static void gabrielGraphEvaluation(Mediator m, String basePath,
	    String[] graphNames, String[] layoutNames) throws IOException {
	for (String gn : graphNames) {

	    System.out.println(gn);
	    String path = basePath + "results/" + gn + "/";
	    BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
		    path + "gg/gabriel_comp.csv")));
	    writer.write("algorithm");
	    for (int i = INDEX_OFFSET; i <= MAX_DIST_OVERLAP; i++) {
		writer.write("," + i);
	    }
	    writer.write("\n");
	    String delaunayPath = path + "delaunay/";

	    Graph2D ref = getGabrielGraph(new Graph2D(), delaunayPath
		    + "stress" + ".csv");
	    System.out.println(ref.nodeCount());

	    for (String layoutName : layoutNames) {
		System.out.println("=== " + gn + "\t" + layoutName + " ====");

		Graph2D g = getGabrielGraph(new Graph2D(), delaunayPath
			+ layoutName + ".csv");

		calcOverlap(ref, g, MAX_DIST_OVERLAP, writer, layoutName);
	    }
	    writer.close();
	}
    }

    /**
     * Matches nodes by position in the two getNodeArray results; newGraph must hold at least as
     * many nodes as ref. Both graphs come from readDelaunayTriangulation, where array position
     * equals the node number in the file.
     */
    private static void calcOverlap(LayoutGraph ref, LayoutGraph newGraph,
	    int maxDist, BufferedWriter writer, String layoutName)
	    throws IOException {

	Node[] refNodes = ref.getNodeArray();
	Node[] newNodes = newGraph.getNodeArray();

	for (int i = 0; i < refNodes.length; i++) {
	    writer.write(layoutName);
	    double[] result = calcOverlap(refNodes[i], newNodes[i], maxDist);
	    for (int j = 0; j <= maxDist - 1; j++) {
		writer.write("," + result[j]);
	    }
	    writer.write("\n");
	}
	writer.flush();
    }

    /**
     * Nodes of the two graphs are matched only by equal index() values, and the start nodes at
     * distance 0 are never counted. The toggle on s relies on getDistKNeighbors never listing the
     * same node twice for one graph.
     */
    private static double[] calcOverlap(Node gV, Node ggV, int maxDist) {
	double result[] = new double[maxDist];

	HashMap<Integer, List<Node>> gVmap = getDistKNeighbors(gV, maxDist);
	HashMap<Integer, List<Node>> ggVmap = getDistKNeighbors(ggV, maxDist);
	// node indices seen in exactly one of the two neighbourhoods so far
	HashSet<Integer> s = new HashSet<>();

	double n = 0;
	int m = 0;

	for (int dist = INDEX_OFFSET; dist <= maxDist; dist++) {
	    for (Node node : gVmap.get(dist)) {
		if (s.contains(node.index())) {
		    s.remove(node.index());
		    m++;
		} else {
		    s.add(node.index());
		}
	    }
	    for (Node node : ggVmap.get(dist)) {
		if (s.contains(node.index())) {
		    s.remove(node.index());
		    m++;
		} else {
		    s.add(node.index());
		}
	    }
	    n += gVmap.get(dist).size() + ggVmap.get(dist).size();
	    // m counts indices present in both balls up to dist and n sums both ball sizes, so n - m
	    // is the size of their union and the value is intersection over union. Example: {1,2,3}
	    // and {2,3,4} give m = 2, n = 6, result 2 / 4 = 0.5. If both balls are still empty, 0 / 0
	    // gives NaN.
	    result[dist - INDEX_OFFSET] = (m) / (n - m);
	}
	return result;
    }

    /**
     * Breadth-first search from start that records each reached node once, under its hop distance.
     * Keys 0..maxDist always exist; distances with no nodes keep an empty list, so callers can
     * call get(dist) without a null check.
     */
    private static HashMap<Integer, List<Node>> getDistKNeighbors(Node start,
	    int maxDist) {
	HashMap<Integer, List<Node>> distMap = new HashMap<>();
	for (int i = 0; i <= maxDist; i++) {
	    distMap.put(i, new LinkedList<Node>());
	}
	LinkedList<Node> queue = new LinkedList<>();
	HashMap<Node, Integer> visited = new HashMap<>();

	distMap.get(0).add(start);
	visited.put(start, 0);
	queue.addLast(start);

	// breadth-first search up to maxDist hops
	while (!queue.isEmpty()) {
	    Node act = queue.removeFirst();
	    int d = visited.get(act);
	    // Nodes leave the queue in nondecreasing distance, so the first node at maxDist means
	    // every node still queued is at maxDist too. None of them may be expanded, or nodes at
	    // maxDist + 1 would be requested from a missing key.
	    if (d == maxDist) {
		queue.clear();
		break;
	    }
	    NodeCursor nc = act.neighbors();
	    while (nc.ok()) {
		Node tmp = nc.node();
		if (!visited.containsKey(tmp)) {
		    distMap.get(d + 1).add(tmp);
		    visited.put(tmp, d + 1);
		    queue.addLast(tmp);
		}
		nc.next();
	    }
	}
	return distMap;
    }

    /**
     * Fills the given graph with the pruned triangulation read from file and returns the same
     * instance.
     */
    public static Graph2D getGabrielGraph(Graph2D g, String file)
	    throws IOException {
	readDelaunayTriangulation(g, file);

	return g;
    }

    /**
     * Nodes are created first and their array is taken at once, so a node number n in the file
     * selects the n-th created node and must lie in 0..count-1. Only the second and the last field
     * of a node line are used as x and y. Edge lines are read until end of file. Pruning to the
     * Gabriel graph happens before co-located nodes are connected, so the added edges are never
     * pruned.
     */
    private static void readDelaunayTriangulation(Graph2D g, String file)
	    throws IOException {

	// format: node count, one "index x ... y" line per node, then one
	// "source target" line per edge
	BufferedReader reader = new BufferedReader(new FileReader(new File(file)));
	int numberOfNodes = Integer.parseInt(reader.readLine());

	g.firePreEvent();
	try {
	    for (int i = 0; i < numberOfNodes; i++) {
		g.createNode();
	    }
	    Node[] nodes = g.getNodeArray();
	    for (int i = 0; i < numberOfNodes; i++) {
		String[] line = reader.readLine().split(" ");
		g.setCenter(nodes[Integer.parseInt(line[0])], new Point(
			Double.parseDouble(line[1]), Double
				.parseDouble(line[line.length - 1])));
	    }
	    String line;
	    while ((line = reader.readLine()) != null) {
		String[] line2 = line.split(" ");
		g.createEdge(nodes[Integer.parseInt(line2[0])],
			nodes[Integer.parseInt(line2[1])]);
	    }
	    reader.close();
	    transformToGG(g);
	    addDuplicateEdges(g, nodes);
	} finally {
	    g.firePostEvent();
	}
    }

    /**
     * After sorting by x, y and descending degree, coincident nodes sit next to each other with
     * the best-connected one first. Each later copy gains edges to all neighbours of its
     * predecessor plus one to the predecessor. Example: A with degree 3 and B with degree 0 at one
     * point give B three copied edges and an edge to A.
     */
    private static void addDuplicateEdges(final Graph2D g, Node[] nodes) {
	// Sorts the caller's array in place, so its index order is not kept. Ties on both coordinates
	// are broken by degree() in descending order.
	Arrays.sort(nodes, new Comparator<Node>() {

	    @Override
	    public int compare(Node arg0, Node arg1) {

		int c1 = Double.compare(g.getCenterX(arg0), g.getCenterX(arg1));
		if (c1 == 0) {
		    c1 = Double.compare(g.getCenterY(arg0), g.getCenterY(arg1));

		    if (c1 == 0) {
			c1 = Integer.compare(arg1.degree(), arg0.degree());
		    }
		}
		return c1;
	    }
	});
	// nodes at the same position get the neighbours of their predecessor
	for (int i = 1; i < nodes.length; i++) {
	    if (g.getCenter(nodes[i]).equals(g.getCenter(nodes[i - 1]))) {
		NodeCursor nc = nodes[i - 1].neighbors();
		while (nc.ok()) {
		    g.createEdge(nodes[i], nc.node());
		    nc.next();
		}
		g.createEdge(nodes[i], nodes[i - 1]);
	    }
	}
    }

    /**
     * Edges are collected first and removed afterwards, so every test sees the full triangulation
     * and the result does not depend on edge order. Only neighbours of the two end nodes are
     * tested, and a point exactly on the circle keeps the edge. Example: ends (0,0) and (4,0) give
     * centre (2,0) and r = 2, so a neighbour at (2,1), at distance 1, removes the edge.
     */
    private static void transformToGG(Graph2D g) {

	// removes every edge whose diametral circle contains a neighbour of
	// one of its end nodes
	HashSet<Edge> remove = new HashSet<>();
	double r;
	double m1;
	double m2;

	for (Edge e : g.getEdgeArray()) {
	    Node u1 = e.source();
	    Node u2 = e.target();
	    r = g.getCenter(u1).distanceTo(g.getCenter(u2)) / 2;
	    m1 = (g.getCenterX(u1) + g.getCenterX(u2)) / 2;
	    m2 = (g.getCenterY(u1) + g.getCenterY(u2)) / 2;
	    NodeCursor nc = u1.neighbors();
	    while (nc.ok()) {
		Node tmp = nc.node();
		if (!tmp.equals(u1) && !tmp.equals(u2)
			&& g.getCenter(tmp).distanceTo(m1, m2) < r) {
		    remove.add(e);
		    break;
		}
		nc.next();
	    }
	    nc = u2.neighbors();
	    while (nc.ok()) {
		Node tmp = nc.node();
		if (!tmp.equals(u1) && !tmp.equals(u2)
			&& g.getCenter(tmp).distanceTo(m1, m2) < r) {
		    remove.add(e);
		    break;
		}
		nc.next();
	    }
	}
	for (Edge e : remove) {
	    g.removeEdge(e);
	}
    }

    /**
     * The first pass counts lines to size the matrix, so the file's node numbers must run within
     * 1..line count; blank lines still count.
     */
    private static double[][] readLayout(String in) throws IOException {
	BufferedReader reader = new BufferedReader(new FileReader(new File(in)));
	int lines = 0;
	while (reader.readLine() != null) {
	    lines++;
	}
	reader.close();

	return readLayout(in, lines);
    }

    /**
     * Each line "k,x,y" fills row k - 1, so "3,10.5,-2" sets result[2] to {10.5, -2}. Rows whose
     * number never appears stay at (0, 0), and a number above lines throws
     * ArrayIndexOutOfBoundsException.
     */
    private static double[][] readLayout(String in, int lines)
	    throws IOException {
	double[][] result = new double[lines][2];
	BufferedReader reader = new BufferedReader(new FileReader(new File(in)));

	String line;
	while ((line = reader.readLine()) != null) {
	    String[] split = line.split(",");
	    double[] r = result[Integer.parseInt(split[0]) - 1];
	    r[0] = Double.parseDouble(split[1]);
	    r[1] = Double.parseDouble(split[2]);
	}
	reader.close();

	return result;
    }

    /**
     * Main pipeline per graph: an MDS layout, a Brandes–Pich layout starting from it, then
     * REPETITIONS_LAYOUT sparse stress runs for each pivot count. Each run writes runtimes, its
     * layout CSV and an image. The run with the median scaled stress is written once more as
     * "oldSparse_<piv>_layout.csv" together with a median image.
     */
    private static void layoutEvaluation(Mediator m, String basePath,
	    String[] graphNames) throws IOException {

	DecimalFormat df = new DecimalFormat("#0.00");

	for (String gn : graphNames) {

	    File f = new File(basePath + "data/" + gn + ".graphml");
	    IOManager io = m.getIOManager();
	    System.out.print(f.getName());
	    Network n = io.read(f, true);
	    System.out.println("\t" + n.getGraph2D().nodeCount() + "\t"
		    + n.getGraph2D().edgeCount());

	    String path = basePath + "results/" + gn + "/layout/";
	    new File(path).mkdir();

	    System.out.println("--running mds--");
	    doMDS(n.getGraph2D(), n.getEdgeAttributeManager().getAttribute(
		    LENGTH_ATTRIBUTE_NAME));

	    System.out.println("writing dot file");
	    System.out.println("writing list file");
	    System.out.println("doing brandes pich layout");
	    double brandesPichRT = brandesPich(gn, io, n, path);

	    // Computed after Brandes–Pich has run; the matrix depends only on the graph and edge
	    // lengths, so positions do not affect it.
	    double[][] gDist = calcDistanceMatrix(n);

	    String print = "";

	    for (int piv : PIVOT_COUNTS) {
		StressLayoutPair[] result = new StressLayoutPair[REPETITIONS_LAYOUT];
		BufferedWriter sparseWriter = new BufferedWriter(new FileWriter(
			new File(path + "sparse_" + piv
				+ "/runtime_kmeansSP_final2.csv")));
		sparseWriter.write("bp\tmds\tsparse_stress\n");

		for (int i = 0; i < REPETITIONS_LAYOUT; i++) {
		    System.out.println("===== " + gn + " sparse_" + piv
			    + " repetition: " + i + " of "
			    + REPETITIONS_LAYOUT + " ====");
		    long before = System.currentTimeMillis();
		    // MDS is recomputed and timed before every run, so each sparse stress run, configured
		    // below with its own MDS switched off, starts from a fresh MDS layout instead of the
		    // previous run's result.
		    doMDS(
			    n.getGraph2D(),
			    n.getEdgeAttributeManager().getAttribute(
				    LENGTH_ATTRIBUTE_NAME));
		    String mdsRT = df.format((System.currentTimeMillis() - before) / 1000d);

		    initSparseStressLayout(n, STYLE, piv, false, true);

		    System.out.println("--running sparse stress--");
		    m_sparseStressLayouter.doLayout(n.getGraph2D());
		    System.out.println(df.format(
			    m_sparseStressLayouter.getTime()) + "s");

		    sparseWriter.write(df.format(brandesPichRT) + "\t" + mdsRT
			    + "\t"
			    + df.format(m_sparseStressLayouter.getTime()) + "\n");

		    System.out.println("--writing sparse stress layout--");
		    writeLayout(n.getGraph2D(), path + "sparse_" + piv + "/"
			    + "sparse_" + i + "_layout.csv");
		    // The key is the stress after optimal scaling. The coordinates are captured before
		    // writePDF rescales the graph for rendering.
		    result[i] = new StressLayoutPair(Double.parseDouble(calcStressValues(
			    n.getGraph2D(), gDist).split("\t")[1]), Helper4Layouts
			    .getMatrixLayout(n.getGraph2D()));

		    System.out.println("--writing sprase stress pdf--");
		    writePDF(io, n, m.getBundle(n), path + "sparse_" + piv
			    + "/" + "pdf/sparse_" + i, true);

		}
		sparseWriter.close();

		// the layout with the median stress value is kept
		Arrays.sort(result);
		setLayoutToGraph(result[REPETITIONS_LAYOUT / 2].m_layout,
			n.getGraph2D(), n.getGraph2D().getNodeArray());
		System.out.println("-- writing median sparse stress layout--");
		writeLayout(n.getGraph2D(), path + "oldSparse_" + piv
			+ "_layout.csv");
		System.out.println("-- writing median sparse stress pdf--");
		writePDF(io, n, m.getBundle(n), path + "sparse_" + piv
			+ "/median", true);
	    }

	    m.disposeNetwork(n);
	}
    }

    /**
     * Runs Brandes–Pich on the graph's current positions with the shared edge length settings,
     * writes them to "bp_layout.csv" and returns the layouter's reported time, which the caller
     * formats into the runtime file.
     */
    private static double brandesPich(String gn, IOManager io, Network n,
	    String basePath) {
	BrandesPich bp = new BrandesPich();
	bp.setEdgeCosts(EDGE_COSTS);
	bp.setEdgeCostsAttr(n.getEdgeAttributeManager().getAttribute(
		LENGTH_ATTRIBUTE_NAME));
	bp.setNumberOfIterations(MAX_ITERATIONS);
	bp.doMDS(false);

	bp.doLayout(n.getGraph2D());
	writeLayout(n.getGraph2D(), basePath + "bp_layout.csv");

	return bp.getTime();
    }

    private static void mdsWrites(Mediator m, String gn, IOManager io,
	    Network n, String basePath) {
	System.out.println("--writing mds layout--");
	writeLayout(n.getGraph2D(), basePath + "pivmds_layout.csv");
    }

    private static void initialWrites(Mediator m, IOManager io, Network n,
	    String basePath) {
	System.out.println("--writing stress layout--");
	writeLayout(n.getGraph2D(), basePath + "stress_layout.csv");
    }

    private static void writeDot(IOManager io, Network n, NetworkBundle b,
	    String gn) {
	io.write(new File(PATH + "data_dot/" + gn + ".gv"), new DOTHandler(),
		b, false);
    }

    /**
     * List format: the node count, then "index<TAB>degree" per node, then
     * "source<TAB>target<TAB>length" per edge, with length 1 when the attribute is missing.
     * IOExceptions are printed, not thrown.
     */
    private static void writeListFormat(Network network, String graphName) {
	new File(PATH + "data_list/").mkdir();
	try {

	    BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
		    PATH + "data_list/" + graphName + ".list")));
	    Graph2D graph = network.getGraph2D();
	    AttributeInterface<Edge> attr = network.getEdgeAttributeManager()
		    .getAttribute(LENGTH_ATTRIBUTE_NAME);
	    writer.write(graph.nodeCount() + "\n");
	    NodeCursor nodes = graph.nodes();
	    while (nodes.ok()) {
		writer.write(nodes.node().index() + "\t" + nodes.node().degree()
			+ "\n");
		nodes.next();
	    }
	    EdgeCursor edges = graph.edges();
	    while (edges.ok()) {
		Edge edge = edges.edge();
		writer.write(edge.source().index() + "\t"
			+ edge.target().index() + "\t");
		if (attr != null) {
		    writer.write(attr.getDouble(edge) + "");
		} else {
		    writer.write("1");
		}
		writer.write("\n");
		edges.next();
	    }
	    writer.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}

    }

    /**
     * Despite its name, renders only a PNG to path + ".png", and only while WRITE_PNG is set. With
     * scale, coordinates are multiplied so the mean edge length becomes AVG_LAYOUT_DIST and
     * divided back afterwards, which restores them up to rounding. Example: a mean of 50 gives
     * factor 4. A graph without edges leaves avgLength at 0, which makes the factor infinite.
     */
    private static void writePDF(IOManager io, Network n, NetworkBundle b,
	    String path, boolean scale) {
	Graph2D g = n.getGraph2D();
	double scaleFactor = 1;
	if (scale) {
	    // scale the layout to the given average edge length
	    g.firePreEvent();
	    try {
		double avgLength = 0;
		double m = g.edgeCount();
		EdgeCursor ec = g.edges();
		while (ec.ok()) {
		    avgLength += g.getCenter(ec.edge().source()).distanceTo(
			    g.getCenter(ec.edge().target()))
			    / m;
		    ec.next();
		}
		scaleFactor = AVG_LAYOUT_DIST / avgLength;
		NodeCursor nodes = g.nodes();
		while (nodes.ok()) {
		    g.setCenter(nodes.node(), new Point(g.getCenterX(nodes.node())
			    * scaleFactor, g.getCenterY(nodes.node())
			    * scaleFactor));
		    nodes.next();
		}
	    } finally {
		g.firePostEvent();
	    }
	}

	if (WRITE_PNG) {
	    writeFormat(io, b, path + ".png", g, ImageOutputHandlerFactory.FileFormat.PNG);
	}

	if (scale) {
	    g.firePreEvent();
	    NodeCursor nodes = g.nodes();
	    while (nodes.ok()) {
		g.setCenter(nodes.node(), new Point(g.getCenterX(nodes.node())
			/ scaleFactor, g.getCenterY(nodes.node()) / scaleFactor));
		nodes.next();
	    }
	    g.firePostEvent();
	}
    }

    /**
     * Attaches a temporary view that paints edges before nodes, registers three options on the
     * image handler (an int -1, a choice between "0" and "1" set to index 1, and an int 500) under
     * keys from Lang, writes the file, then removes the view.
     */
    private static void writeFormat(IOManager io, NetworkBundle b,
	    String fileName, Graph2D g, ImageOutputHandlerFactory.FileFormat format) {
	Graph2DView view = new Graph2DView(g);
	((DefaultGraph2DRenderer) view.getGraph2DRenderer()).setDrawEdgesFirst(true);
	g.setCurrentView(view);
	ImageOutputHandlerFactory f = new ImageOutputHandlerFactory(format);
	OptionHandler handler = f.getOutputOptions().getOptionHandler();
	handler.addIntItem(Lang.getString("io.dialog.option.rand"), -1);
	handler.addChoiceItem(Lang.getString("io.dialog.option.size"),
		new String[] { "0", "1" }, 1);
	handler.addIntItem(Lang.getString("io.dialog.option.width"), 500);

	io.write(new File(fileName), f.getOutputHandler(), b, false);
	g.removeView(view);
    }

    /**
     * One line per node in node cursor order; IOExceptions are printed, not thrown, so a failed
     * write leaves a partial or missing file while evaluation continues.
     */
    private static void writeLayout(LayoutGraph g, String filePath) {
	try {
	    BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
		    filePath)));
	    NodeCursor nc = g.nodes();
	    while (nc.ok()) {
		Node temp = nc.node();
		// index() + 1 is added as int before the string concatenation, so the file holds the 1-based
		// number that readLayout expects.
		writer.write(temp.index() + 1 + "," + g.getCenterX(temp) + ","
			+ g.getCenterY(temp) + "\n");
		nc.next();
	    }
	    writer.flush();
	    writer.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Writes the matrix from calcDistanceMatrix row by row, with entries separated by semicolons;
     * row and column order follow node index().
     */
    private static void writeDistanceMatrix(Network n, String filePath) {
	try {
	    BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
		    filePath)));
	    double[][] gDist = calcDistanceMatrix(n);
	    for (double[] row : gDist) {
		for (int i = 0; i < row.length - 1; i++) {
		    writer.write(row[i] + ";");
		}
		writer.write(row[row.length - 1] + "\n");
	    }
	    writer.flush();
	    writer.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Runs single-source shortest paths from every node into its own row, with EDGE_COSTS for all
     * edges when the length attribute is missing.
     */
    private static double[][] calcDistanceMatrix(Network n) {
	LayoutGraph g = n.getGraph2D();
	double[][] gDist = new double[g.nodeCount()][g.nodeCount()];
	double[] len = new double[g.edgeCount()];
	if (n.getEdgeAttributeManager().getAttribute(LENGTH_ATTRIBUTE_NAME) == null) {
	    Arrays.fill(len, EDGE_COSTS);
	} else {
	    AttributeInterface<Edge> lenAttr = n.getEdgeAttributeManager()
		    .getAttribute(LENGTH_ATTRIBUTE_NAME);
	    EdgeCursor ec = g.edges();
	    while (ec.ok()) {
		// len is filled at index() of each edge, so those values must lie in 0..E-1. Row i of
		// gDist belongs to the node whose index() is i.
		len[ec.edge().index()] = lenAttr.getDouble(ec.edge());
		ec.next();
	    }
	}
	NodeCursor nc = g.nodes();
	while (nc.ok()) {
	    ShortestPaths.computeDistances(g, nc.node(), false, len,
		    gDist[nc.node().index()]);
	    nc.next();
	}
	return gDist;
    }

    /**
     * Sets MDS_PIVOTS_COUNT pivots and either the attribute or the uniform length EDGE_COSTS, then
     * lays out g in place.
     */
    private static void doMDS(LayoutGraph g,
	    AttributeInterface<Edge> edgeLengthAttr) {

	m_mds.setNumberOfPivots(MDS_PIVOTS_COUNT);

	if (edgeLengthAttr == null) {
	    m_mds.setEdgeLength(EDGE_COSTS);
	} else {
	    m_mds.setEdgeAttr(edgeLengthAttr);
	}
	m_mds.doLayout(g);
	// Cleared so a later call without an attribute falls back to the uniform length instead of a
	// stale attribute from an earlier graph.
	m_mds.setEdgeAttr(null);
    }

    /**
     * Pairs a stress value with a copy of the layout's coordinates; natural order is ascending
     * stress, and Double.compare places NaN after every number.
     */
    private static class StressLayoutPair implements Comparable<StressLayoutPair> {
	private final double m_stress;
	private final double[][] m_layout;

	StressLayoutPair(double stress, double[][] layout) {
	    m_stress = stress;
	    m_layout = layout;
	}

	@Override
	public int compareTo(StressLayoutPair o) {
	    return Double.compare(m_stress, o.m_stress);
	}

	@Override
	public String toString() {
	    return m_stress + "";
	}
    }
}
