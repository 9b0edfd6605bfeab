/*
 * Measures how well Louvain recovers the ground-truth node clustering in the dorm attribute as
 * edges are removed, weakest first, under four edge-strength metrics. For each graph file and
 * metric, edges are sorted by strength, and each edge not flagged by SpanningTrees.MaxMST is
 * hidden in ascending order. At strength boundaries Louvain runs whenever the share of remaining
 * edges has reached the next 5 percent step, and once more at the end. Each run is scored by four
 * cluster-comparison measures and written as tab-separated rows to one timestamped file in the
 * data folder; the static measure and test objects are shared by all files and metrics.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.backbone.AbstractSimmelianBackbone;
import de.caldenia.analysis.backbone.SimmelianBackboneQuadrilateral;
import de.caldenia.analysis.centrality.AuberEdgeWeight;
import de.caldenia.analysis.centrality.JaccardEdgeDensity;
import de.caldenia.analysis.clustering.GNCEdgeOrder;
import de.caldenia.analysis.clustering.quality.AbstractClusterQuality;
import de.caldenia.analysis.clustering.quality.AbstractClusterQualityTests;
import de.caldenia.analysis.clustering.quality.AdjustedRandIndex;
import de.caldenia.analysis.clustering.quality.BidirectionalJaccard;
import de.caldenia.analysis.clustering.quality.LouvainTest;
import de.caldenia.analysis.clustering.quality.NormalizedMutualInformation;
import de.caldenia.analysis.clustering.quality.QualityScore;
import de.caldenia.analysis.clustering.quality.SCANTest;
import de.caldenia.analysis.clustering.quality.VariationOfInformation;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.IOManager;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.NodeMap;

public class RunExperimentsClusteringScores {

    /**
     * Metrics run in declaration order, and toString gives the short label written into the metric
     * column.
     */
    private enum METRIC {
        AUBER("auber"),
        SIMM("Simm"),
        QUAD("Quad"),
        JACC("Jacc");

        String m_name;

        METRIC(String name) {
            m_name = name;
        }

        public String toString() {
            return m_name;
        }
    }

    private static final File DIR = new File("/home/researcher/ownCloud/backbones/datasets/benchmark graphs/hierarchical_bench2_2/graph/");
    /**
     * Node attribute holding the ground-truth cluster of each node.
     */
    private static final String ATTR = "dorm";

    private static final AbstractClusterQuality muInf = new NormalizedMutualInformation();
    private static final AbstractClusterQuality biJac = new BidirectionalJaccard();
    private static final AbstractClusterQuality adRand = new AdjustedRandIndex();
    private static final AbstractClusterQuality VarOfInf = new VariationOfInformation();

    private static final AbstractClusterQualityTests scan = new SCANTest();
    private static final AbstractClusterQualityTests louvain = new LouvainTest();

    /**
     * Matches by name suffix only, with no dot and no isFile check, so any entry whose name ends
     * in graphml or graphmlz is read; returns null if DIR cannot be listed.
     */
    private static File[] getFiles() {
        File[] files = DIR.listFiles(new FileFilter() {
            public boolean accept(File file) {
                boolean accept = false;
                if (file.getName().endsWith("graphml")) {
                    accept = true;
                }
                if (file.getName().endsWith("graphmlz")) {
                    accept = true;
                }

                return accept;
            }
        });
        return files;
    }

    public static String getDateTime() {
        String date_time = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss").format(Calendar.getInstance().getTime());
        return date_time;
    }

    public static void main(String[] args) throws IOException {

        Mediator mediator = new SimpleMediator();
        IOManager ioManager = mediator.getIOManager();


        LinkedList<AbstractClusterQuality> clusterQualities = new LinkedList<>();
        clusterQualities.add(muInf);
        clusterQualities.add(biJac);
        clusterQualities.add(adRand);
        clusterQualities.add(VarOfInf);

        // One output file per run, kept open across all graphs and flushed after each batch of
        // rows, so rows already written survive an aborted run.
        BufferedWriter w = new BufferedWriter(new FileWriter(new File(DIR + "/ExperimentsClusterQuality-" + getDateTime() + ".csv")));
        writeHeader(w);
        w.flush();


        for (File f : getFiles()) {
            System.out.println(f);
            DefaultNetwork network = singleReadOnly(f, ioManager);

            Graph2D g = network.getGraph2D();
            // Sizes are taken before any hiding, so every row for this file reports the full
            // graph.
            int numE = g.edgeCount();
            int numV = g.nodeCount();

            // Hides edges in g itself, so g.edgeCount shrinks as edges are hidden.
            GraphHider hider = new GraphHider(g);

            for (METRIC m : METRIC.values()) {
                // Restores the edges hidden for the previous metric, so each metric starts from
                // the full graph.
                hider.unhideAll();

                EdgeMap edgeStrength = getMetric(network, m);

                // Sorted ascending by strength, so the weakest edges are hidden first.
                Edge[] edgeArray = g.getEdgeArray();
                // Edge count of the full graph, used as the denominator of the remaining-edge
                // ratio.
                final double numEonX = edgeArray.length;
                Arrays.sort(edgeArray, new Comparator<Edge>() {
                    public int compare(Edge n1, Edge n2) {
                        return Double.compare(edgeStrength.getDouble(n1), edgeStrength.getDouble(n2));
                    }
                });

                // Edges flagged true here are never hidden, so they all survive to the final run.
                EdgeMap mstEdges = SpanningTrees.MaxMST(g, edgeStrength, true, false);

                // ratioTarget starts at 1, so on a graph with edges the first strength boundary
                // always triggers a run on the unchanged graph.
                double ratioTarget = 1;
                double lastStrength = -1;
                double f_measure = 0;
                int iterEdges = 0;
                // an edge only advances once its strength equals the last seen strength
                while (iterEdges < edgeArray.length) {
                    double currentStrength = edgeStrength.getDouble(edgeArray[iterEdges]);
                    if (currentStrength == lastStrength) {
                        if (!mstEdges.getBool(edgeArray[iterEdges])) {
                            hider.hide(edgeArray[iterEdges]);
                        }
                        iterEdges++;
                        continue;
                    }
                    lastStrength = currentStrength;
                    // Compares the current g.edgeCount() with the edge count taken before the loop.
                    double ratioCurrent = g.edgeCount() / numEonX;
                    // With 100 edges, the first boundary gives 1.0 <= 1, runs Louvain and lowers
                    // the target to 0.95, so the next run comes at the first boundary with at most
                    // 95 edges left. The target drops by only 0.05 per run, so a jump to 0.87
                    // triggers runs at several following boundaries until the target is below
                    // 0.87.
                    if (ratioCurrent <= ratioTarget) {
                        ratioTarget -= 0.05;
                        lastStrength = currentStrength;
                        // Louvain is run on g with its current hidden edges and scored by every
                        // measure in clusterQualities against the dorm data map.
                        List<QualityScore> qualityScores = louvain.runTest(g, clusterQualities, ((AttributeInterface) network.getNodeAttributeManager().getAttribute(ATTR)).getDataMap(), null);
                        write(w, f.getName().replace(".graphml", "").replace(".graphmlz", ""), numV, numE, m.toString(), "louvain", (qualityScores));
                    }
                }

                //last run
                List<QualityScore> qualityScores = louvain.runTest(g, clusterQualities, ((AttributeInterface) network.getNodeAttributeManager().getAttribute(ATTR)).getDataMap(), null);
                // By now every edge not flagged in mstEdges is hidden, so this run sees only the
                // flagged edges.
                write(w, f.getName(), numV, numE, m.toString(), "louvain", (qualityScores));
                w.flush();
                // Frees this metric's strength map; the hidden edges stay until unhideAll at the
                // start of the next metric.
                g.disposeEdgeMap(edgeStrength);
            }

            // Disposed after all four metrics, which share this network and graph.
            mediator.disposeNetwork(network);
        }
        w.flush();
        w.close();
    }

    private static void writeHeader(BufferedWriter w) throws IOException {
        w.write("graph\tV\tE\tmetric\tclusterAlgo\tmeasure\tremM\tnumRealClusters\tnumFoundClusters\tscore\n");
    }

    /**
     * Writes one row per score; the fields after algoname come from QualityScore.toString and must
     * fill the header's remaining five columns.
     */
    private static void write(BufferedWriter w, String graphname, int numV, int numE, String m, String algoname, List<QualityScore> qualityScores) throws IOException {
        for (QualityScore qs : qualityScores) {
            w.write(graphname + "\t" + numV + "\t" +  numE + "\t" + m + "\t" + algoname + "\t" + qs.toString() + "\n");
        }
        w.flush();
    }

    /**
     * Builds a fresh analysis for the metric and returns its edge result map; QUAD and SIMM use
     * the same backbone class and differ only in the ranking type, which is set before doAnalysis.
     */
    private static EdgeMap getMetric(DefaultNetwork network, METRIC m) {
        switch (m) {
            case AUBER:
                AuberEdgeWeight auberEdgeWeight = new AuberEdgeWeight();
                auberEdgeWeight.setNetwork(network);
                auberEdgeWeight.doAnalysis();
                return auberEdgeWeight.getEdgeResult();
            case JACC:
                JaccardEdgeDensity jacc = new JaccardEdgeDensity();
                jacc.setNetwork(network);
                jacc.doAnalysis();
                return jacc.getEdgeResult();
            case QUAD:
                SimmelianBackboneQuadrilateral top = new SimmelianBackboneQuadrilateral();
                top.setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);
                top.setNetwork(network);
                top.doAnalysis();
                return top.getEdgeResult();
            case SIMM:
                SimmelianBackboneQuadrilateral sim = new SimmelianBackboneQuadrilateral();
                sim.setRankingType(AbstractSimmelianBackbone.RankingType.SIMMELIAN);
                sim.setNetwork(network);
                sim.doAnalysis();
                return sim.getEdgeResult();
        }
        return null;
    }

    private static DefaultNetwork singleReadOnly(File theFile, IOManager ioManager) {
        DefaultNetwork nwk = null;
        nwk = ioManager.read(theFile, true);
        return nwk;
    }

    /**
     * Clusters the network with GNCEdgeOrder without hierarchy, turns both the ground truth and
     * the found node result into cluster maps, and scores them with each given measure.
     */
    private static List<QualityScore> girvanTest(Network network, AbstractClusterQualityTests qualityTests, LinkedList<AbstractClusterQuality> clusterQualities, DataMap noOverlapCluster) {
        GNCEdgeOrder orderMethod = new GNCEdgeOrder();
        orderMethod.setCreateEdgeOrderAttr(false, null);
        orderMethod.setHierarchy(false);
        orderMethod.setNetwork(network);
        orderMethod.doCluster(network);
        NodeMap orderAtNodes = orderMethod.getNodeResult();

        HashMap gtClusters = qualityTests.getGTClustering(network.getGraph2D(), noOverlapCluster);
        HashMap clusters = qualityTests.getClustering(network.getGraph2D(), gtClusters, orderMethod.getNodeResult());

        // Disposed only after getClustering has read the node result.
        network.getGraph2D().disposeNodeMap(orderAtNodes);

        List<QualityScore> scores = new LinkedList<>();
        for (AbstractClusterQuality quality : clusterQualities) {
            // Each score records the current edge count, the measure name, 0 in the third slot,
            // the ground-truth and found cluster counts, and the computed score.
            scores.add(new QualityScore(network.getGraph2D().edgeCount(), quality.name(), 0, gtClusters.size(), clusters.size(), quality.calcQualityScore(network.getGraph2D(), gtClusters, clusters)));
        }
        return scores;
    }
}
