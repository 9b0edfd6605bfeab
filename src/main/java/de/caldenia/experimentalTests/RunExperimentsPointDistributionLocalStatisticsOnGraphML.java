/*
 * Reads every .graphml or .graphmlz file in one fixed folder, trims each graph to its largest
 * connected component and computes degree and core statistics on it. It then builds a Delaunay
 * triangulation over the node positions and appends one CSV row per triangulation edge. Each row
 * holds Euclidean lengths, each endpoint's average distance to its triangulation neighbours, and
 * the integer "f_" edge attributes of the matching original edge. All rows go to a single
 * timestamped CSV through synchronized append helpers, which share the static fields csvFile and
 * prefix with main. The file also holds layout, Gabriel-graph, PNG and folder-cleanup helpers that
 * main does not call.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.CoreAlgorithm;
import de.caldenia.analysis.centrality.FourNodeEdgeMotifs;
import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysisIncremental;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.base.SimpleMediator;
import de.caldenia.generators.Delaunay;
import de.caldenia.gui.IOManager;
import de.caldenia.gui.tabs.DefaultAttributeFactory;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.io.ImageOutputHandlerFactory;
import de.caldenia.visualization.layout.PivotMDS;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationLayouter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.calderio.graphml.P.DefaultGraph2DRenderer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Static state here is shared between main and the CSV writers, so the class is meant to handle
 * one run at a time.
 */
public class RunExperimentsPointDistributionLocalStatisticsOnGraphML {

    private static final String BACKBONE = "backbone";
    /**
     * Running counter of processed input files, used only for the progress message.
     */
    static int count = 0;
    /**
     * Holds the last row that main built; the three-argument WriteRuntimes reuses it as the
     * leading columns of a runtime row.
     */
    static String prefix = "";

    /**
     * Set once at the start of main; until then the three-argument WriteRuntimes writes nothing.
     */
    private static String csvFile;
    /**
     * While false, processed input files stay in the input folder; when true, moveFilesIfActivated
     * moves them to finished/.
     */
    private static boolean moveFiles = false;

    public static void main(String[] args) {

        String folderGraphML = "/media/researcher/My Book/projects/sparse_stress/";
        // The timestamp gives each run a new CSV, so the first row written also creates the
        // header.
        String csv = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss").format(Calendar.getInstance().getTime());
        csvFile = folderGraphML + "Experiments-PointDistribution_" + csv + ".csv";
        System.out.println("ResultsCSV: " + csvFile);

        File dinput = new File(folderGraphML);

        if (!dinput.exists())
            throw new RuntimeException("input folder does not exist");

        // Both subfolders are created inside the input folder; mkdir does nothing when they
        // already exist.
        String finished = folderGraphML + "finished/";
        new File(finished).mkdir();
        String layouted = folderGraphML + "layouted/";
        new File(layouted).mkdir();

        File[] inputFiles = getGraphMLfiles(dinput);

        Mediator mediator = new SimpleMediator();
        IOManager ioManager = mediator.getIOManager();


        for (File inputfile : inputFiles) {
            // The value is read before the increment, so the first file is reported as 0 of n.
            int fileNumber = count++;
            String name = "Processing \t" + fileNumber + "/" + inputFiles.length;


            Network net = singleReadOnly(inputfile, ioManager);

            Graph2D g = net.getGraph2D();
            // Nodes are removed from g in place before any statistics run, so every count and row
            // refers only to the largest component.
            keepOnlyBiggestConnectedComponent(g);
            g.getEdgeArray();


            System.out.println(name + "\t reading done:\t \t" + inputfile);
            // ".graphmlz" is stripped before ".graphml"; in the other order "road.graphmlz" would
            // become "roadz" instead of "road".
            String networkName = inputfile.getName().replaceAll("\\.txt", "").replaceAll("\\.graphmlz", "").replaceAll("\\.edgelist", "").replaceAll("\\.mtx", "").replaceAll("\\.graphml", "");

            // CALCULATE GRAPH STATISTICS
            FourNodeEdgeMotifs compute4Motifs = new FourNodeEdgeMotifs();
            // The network's maximum core number, taken from CoreAlgorithm's per-node result.
            int maxCoreNetwork = RunExperimentsPointDistributionLocalStatisticsOnGraphML.getMaxCoreNetwork(net);
            int dMax = RunExperimentsPointDistributionLocalStatisticsOnGraphML.getMaxDegree(net.getGraph2D());
            int sumMinDegree = RunExperimentsPointDistributionLocalStatisticsOnGraphML.getSumMinDegree(net.getGraph2D());
            int sumMaxDegree = RunExperimentsPointDistributionLocalStatisticsOnGraphML.getSumMaxDegree(net.getGraph2D());

            compute4Motifs.setNetwork(net);
            compute4Motifs.setAbsoluteValue(true);
            compute4Motifs.doAnalysis();

            // Triangulate
            Graph2D dt = RunExperimentsPointDistributionLocalStatisticsOnGraphML.computeDT(g);
            // computeDT creates its nodes in this same array order, so a dt node's index() value can
            // be used as a position in dtNodes.
            Node[] dtNodes = g.getNodeArray();


            // INTEGER EDGE ATTRIBUTES STARTING WITH f_
            Set<AttributeInterface<Edge>> atts = net.getEdgeAttributeManager().getAttributes(AttributeStructure.AttributeType.Integer);
            // eatts keeps the selected attribute names in header order, so the values of each row
            // line up with eaHeader.
            ArrayList<String> eatts = new ArrayList<>();
            String eaHeader = "";
            String eaNames = "";
            for (AttributeInterface ai : atts) {
                if (!ai.getName().startsWith("f_")) continue;
                eatts.add(ai.getName());
                // For attributes f_a and f_b, eaHeader becomes ";f_a;f_b" and eaNames becomes
                // ";;", so a row with no matching edge keeps the same column count.
                eaHeader += (";" + ai.getName());
                eaNames += ";";
            }
            // empty columns for triangulation edges without an original edge
            String emptyColumns = eaNames;

            // average and maximum euclidean edge length in the triangulation
            NodeMap nd1 = dt.createNodeMap();
            // The maximum covers all triangulation edges; each edge is measured once from each
            // end, which leaves the maximum unchanged.
            double maxdd = 0;
            NodeCursor nodes1 = dt.nodes();
            while (nodes1.ok()) {
                Node n1 = nodes1.node();
                double dd = 0;
                NodeCursor adjs1 = n1.neighbors();
                while (adjs1.ok()) {
                    Node n2 = adjs1.node();

                    double d = dt.getCenter(n1).distanceTo(dt.getCenter(n2));
                    // Each length is divided by n1.degree() as it is added. For neighbours at distances
                    // 3 and 5 with degree() of 2, dd is 4.
                    dd += d / n1.degree();
                    if (d > maxdd) maxdd = d;
                    adjs1.next();
                }
                // A node without neighbours never enters the inner loop, so it stores 0 and no
                // division by a zero degree happens.
                nd1.setDouble(n1, dd);
                nodes1.next();
            }


            for (Edge e : dt.getEdgeArray()) {
                // The dt endpoints are mapped back to g's nodes at the same positions, and an edge
                // of g between them is looked up; e1 is null when the triangulation edge has no
                // counterpart in g.
                Edge e1 = dtNodes[e.source().index()].getEdgeTo(dtNodes[e.target().index()]);
                // eaNames is reused as the attribute suffix of every row, so it is reset for each
                // edge.
                eaNames = emptyColumns;
                if (e1 != null) {
                    eaNames = "";
                    for (String ea : eatts) {
                        // Each attribute is fetched by name for each edge, in the same order as
                        // the header columns.
                        AttributeInterface ai1 = (AttributeInterface) net.getEdgeAttributeManager().getAttribute(ea);
                        eaNames += (";" + ai1.getInt(e1));
                    }
                }
                double euclid = dt.getCenter(e.source()).distanceTo(dt.getCenter(e.target()));

                double ec1 = nd1.getDouble(e.source());
                double ec2 = nd1.getDouble(e.target());


                // The header is built for every row but written only while the CSV does not exist
                // yet. It has 11 fixed columns plus one per attribute, which matches the prefix
                // that follows.
                String head = "graph;V;E;dmax;maxCore;source;target;euclid;maxEuclid;sourceAvgDist;targetAvgDist" + eaHeader + "\n";
                prefix = networkName + ";" + g.nodeCount() + ";" + g.edgeCount() + ";" + dMax + ";" + maxCoreNetwork + ";" + e.source().index() + ";" + e.target().index() + ";" + euclid + ";" + maxdd + ";" + ec1 + ";" + ec2 + eaNames;
                // Each row opens the file in append mode, writes one line and closes it.
                WriteLine(csvFile, prefix, head);
            }


            // The network is disposed only after all its rows are written, and before the input
            // file is moved.
            mediator.disposeNetwork(net);
            moveFilesIfActivated(finished, inputfile);
            System.out.println("!!!! \t Finished file \t !!!!: " + inputfile);
        }
    }

    /**
     * renameTo reports failure through its return value, which is printed; only exceptions reach
     * the catch block.
     */
    private static void moveFilesIfActivated(String finished, File inputfile) {
        if (moveFiles) {
            try {
                if (inputfile.renameTo(new File(finished + inputfile.getName()))) {
                    System.out.println("Moved file successfully: " + inputfile);
                } else {
                    System.out.println("Failed to move: " + inputfile);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * When several components share the largest size, the first one wins because the comparison is
     * strict. An empty graph yields no components, so biggestComp stays null and nothing is
     * removed.
     */
    private static void keepOnlyBiggestConnectedComponent(Graph2D g) {

        // The pre and post events bracket all removals, so listeners see one batch change.
        g.firePreEvent();

        NodeList[] comps = GraphConnectivity.connectedComponents(g);
        // find biggest one;
        int biggestSize = 0;
        NodeList biggestComp = null;
        for (NodeList c : comps) {
            if (c.size() > biggestSize) {
                biggestSize = c.size();
                biggestComp = c;
            }
        }


        for (NodeList c : comps) {
            if (c == biggestComp) continue;
            NodeCursor ns = c.nodes();
            while (ns.ok()) {
                Node n = ns.node();
                g.removeNode(n);
                ns.next();
            }
        }

        g.firePostEvent();

    }

    /**
     * The new view draws edges before nodes and becomes g's current view before the bundle is
     * written as a PNG.
     */
    private static void writePNG(IOManager ioManager, Network net, NetworkBundle nb, String filename) {
        Graph2D g = net.getGraph2D();
        Graph2DView vt = new Graph2DView(g);
        ((DefaultGraph2DRenderer) vt.getGraph2DRenderer()).setDrawEdgesFirst(true);
        g.setCurrentView(vt);

        ImageOutputHandlerFactory factory = new ImageOutputHandlerFactory(ImageOutputHandlerFactory.FileFormat.PNG);
        ioManager.write(new File(filename), factory.getOutputHandler(), nb, false);
    }

    /**
     * Because the test is >=, the last position with the highest coefficient wins: for
     * coefficients 0.3, 0.5 and 0.5 the third is returned. An empty list returns null, and a
     * coefficient below -1 is never chosen.
     */
    private static ClusterQualityAnalysisIncremental.FilterPosition getOptimalFilterPosition(ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> sortedFilteredPositions) {
        double coeff = -1;
        ClusterQualityAnalysisIncremental.FilterPosition found = null;
        for (ClusterQualityAnalysisIncremental.FilterPosition fp : sortedFilteredPositions) {
            if (fp.coefficient >= coeff) {
                coeff = fp.coefficient;
                found = fp;
            }
        }
        return found;
    }

    /**
     * Sorts the array in place by file length in bytes, smallest first.
     */
    private static void sortInputFilesAccordingToSize(File[] inputFiles) {
        Arrays.sort(inputFiles, new Comparator<File>() {
            public int compare(File f1, File f2) {
                Long long1 = new Long(f1.length());
                Long long2 = new Long(f2.length());
                return long1.compareTo(long2);
            }
        });
    }

    /**
     * Each edge adds the smaller of its two endpoint degrees; an edge between degrees 1 and 3 adds
     * 1.
     */
    private static int getSumMinDegree(Graph2D g) {
        int nn = 0;
        for (Edge e : g.getEdgeArray())
            nn += Math.min(e.source().degree(), e.target().degree());
        return nn;
    }

    /**
     * Each edge adds the larger of its two endpoint degrees; an edge between degrees 1 and 3 adds
     * 3.
     */
    private static int getSumMaxDegree(Graph2D g) {
        int nn = 0;
        for (Edge e : g.getEdgeArray())
            nn += Math.max(e.source().degree(), e.target().degree());
        return nn;
    }

    /**
     * Returns 0 for a graph without nodes.
     */
    private static int getMaxDegree(Graph2D g) {
        int max = 0;
        NodeCursor nodes = g.nodes();
        while (nodes.ok()) {
            Node node = nodes.node();
            int deg = node.degree();
            if (deg > max) max = deg;
            nodes.next();
        }
        return max;
    }

    /**
     * Runs CoreAlgorithm on the whole network and takes the largest integer core value over its
     * nodes, or 0 when there are none.
     */
    private static int getMaxCoreNetwork(Network n) {
        int maxCore;
        Graph2D g = n.getGraph2D();
        CoreAlgorithm coreAlgorithm = new CoreAlgorithm();
        coreAlgorithm.setNetwork(n);
        coreAlgorithm.doAnalysis();
        NodeMap nodeResult = coreAlgorithm.getNodeResult();
        maxCore = 0;
        NodeCursor nodes = g.nodes();
        while (nodes.ok()) {
            Node node2 = nodes.node();
            int core = nodeResult.getInt(node2);
            if (core > maxCore) maxCore = core;
            nodes.next();
        }
        return maxCore;
    }


    /**
     * Appends to the current run's CSV with the prefix of the last row main built. algoName is
     * joined to prefix with no separator added.
     */
    public synchronized static void WriteRuntimes(String algoName, String step, double time) {
        if (csvFile != null) {
            WriteRuntimes(csvFile, prefix, algoName, step, time);
        }
    }


    public synchronized static void writeGraphml(IOManager ioManager, NetworkBundle nb, File file) {
        ioManager.write(file, nb);
    }


    /**
     * The file is read through the IOManager with its second argument set to true.
     */
    protected synchronized static DefaultNetwork singleReadOnly(File f, IOManager ioManager) {
        DefaultNetwork network;
        network = ioManager.read(f, true);
        return network;
    }


    /**
     * Accepts only regular files, and the suffix match is case-sensitive.
     */
    private static File[] getGraphMLfiles(File folder) {
        return folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isFile() && pathname.getName().endsWith(".graphml"))
                    return true;
                else if (pathname.isFile() && pathname.getName().endsWith(".graphmlz"))
                    return true;

                return false;
            }
        });
    }

    /**
     * Accepts regular files ending in .txt, .mtx or .edgelist.
     */
    private static File[] getTXTFiles(File folder) {
        return folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isFile() && pathname.getName().endsWith(".txt"))
                    return true;
                else if (pathname.isFile() && pathname.getName().endsWith(".mtx"))
                    return true;
                else if (pathname.isFile() && pathname.getName().endsWith(".edgelist"))
                    return true;

                return false;
            }
        });
    }

    /**
     * Recursively deletes each subdirectory of the folder, but leaves plain files directly inside
     * it untouched.
     */
    private static void deleteAllDirectFolders(String folder) {
        File main = new File(folder);
        if (!main.isDirectory()) return;
        File[] listFiles = main.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) return true;
                return false;
            }
        });
        for (File df : listFiles) {
            deleteFolder(df);
        }
    }

    /**
     * Deletion is depth-first because File.delete removes only empty directories, so the folder
     * itself goes last. The results of delete are not checked.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) { // null if not a directory or on an I/O error
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        folder.delete();
    }


    public static void WriteTriQuadEdgeAttributes(Network narea) {
    }


    /**
     * A file that already exists is left untouched, so whichever writer creates the CSV fixes its
     * header.
     */
    private synchronized static void writerHead(String csv, String header) {
        File fcsv = new File(csv);
        if (!fcsv.exists()) {
            try {
                FileWriter writer = new FileWriter(fcsv);
                writer.write(header);
                writer.flush();
                writer.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The synchronized static writers share the class lock, so lines from concurrent callers do
     * not interleave.
     */
    public synchronized static void WriteRuntimes(String csv, String prefix, String algoName, String step, double time) {
        try {
            String header = "graph;V;E;dmax;maxCore;method;iteration;algoName;algoStep;runtime\n";
            writerHead(csv, header);
            BufferedWriter writer = null;
            writer = new BufferedWriter(new FileWriter(csv, true));
            writer.write(prefix + algoName + ";" + step + ";" + time + "\n");
            writer.flush();
            writer.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public synchronized static void WriteLine(String csv, String prefix, String header) {
        try {
            writerHead(csv, header);
            BufferedWriter writer = null;
            writer = new BufferedWriter(new FileWriter(csv, true));
            writer.write(prefix + "\n");
            writer.flush();
            writer.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The result is the largest inDegree() over all nodes after the orientation, or 0 for an empty graph.
     */
    static int getPseudoArboricity(Network n) {
        int d = 0;
        EgalitarianOrientation eo = new EgalitarianOrientation();
        eo.setNetwork(n);
        eo.doTransformation();
        NodeCursor nodes = n.getGraph2D().nodes();
        while (nodes.ok()) {
            Node node = nodes.node();
            if (node.inDegree() > d) d = node.inDegree();
            nodes.next();
        }
        return d;
    }


    /**
     * When stressMin and invertW are both set, a new decimal attribute "<name>_invert" is filled
     * with reciprocals (a weight of 4 becomes 0.25). Layout then uses that attribute instead of
     * the original one.
     */
    public static void doStressLayout(Network n, boolean stressMin, String attributeName, boolean invertW) {
        // make stressmin

        if (stressMin && invertW) {
            AttributeInterface att = (AttributeInterface) n.getEdgeAttributeManager().getAttribute(attributeName);
            String newName = attributeName + "_invert";
            AttributeInterface att2 = (AttributeInterface) n.getEdgeAttributeManager().createAttribute(newName, AttributeStructure.AttributeType.Decimal);
            EdgeCursor ec = n.getGraph2D().edges();
            while (ec.ok()) {
                Edge edge = ec.edge();
                double realValue = att.getDouble(edge);
                // Values at or below 1e-10 are skipped, so the reciprocal never divides by zero
                // and those edges keep the attribute's default.
                if (realValue <= 1e-10) {
                } else att2.setDouble(edge, 1 / realValue);
                ec.next();
            }
            double max = 0;
            ec = n.getGraph2D().edges();
            while (ec.ok()) {
                Edge edge = ec.edge();
                double realValue = att2.getDouble(edge);
                if (realValue > max) max = realValue;
                ec.next();
            }
            att2.setDefaultValue(0);
            attributeName = newName;
        }


        StressMajorizationLayouter sm = new StressMajorizationLayouter();
        CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.EDGE, false, AttributeStructure.AttributeCategory.Number);
        sm.setNetwork(n);
        sm.setLayoutComponentsSeparately(true);
        DefaultAttributeFactory linkAttributeFactory = new DefaultAttributeFactory<>(attributeName, AttributeStructure.AttributeType.Decimal, AttributeStructure.AttributeScope.EDGE);
        // With stressMin, edge lengths come from the attribute scaled by 400; otherwise every edge
        // gets the uniform length 400.
        if (stressMin)
            sm.setLinkLengthScheme(StressMajorizationLayouter.LinkScheme.ATTRIBUTE_VALUE, 400, linkAttributeFactory);
        else
            sm.setLinkLengthScheme(StressMajorizationLayouter.LinkScheme.UNIFORM, 400, null);
        sm.setInterpolateEdgeLengths(true, 250, 750);
        sm.setMaxIterations(250);
        sm.setOnlineMethod(StressMajorizationLayouter.OnlineMethod.NONE);
        // PivotMDS runs first so that stress majorization starts from its positions rather than
        // from the current ones.
        doPivotMDS(n);
        sm.doLayout(n.getGraph2D());

    }

    public static void doPivotMDS(Network n) {
        PivotMDS pmds = new PivotMDS();
        // The layout uses 50 pivot nodes.
        pmds.setNumberOfPivots(50);
        pmds.doLayout(n.getGraph2D());
    }

    /**
     * Creates one dt node per input node, in getNodeArray order and at the same center, then lets
     * Delaunay add the edges; the input graph is not changed.
     */
    public static Graph2D computeDT(Graph2D graph) {
        Graph2D dt = new Graph2D();
        Node[] nodes = graph.getNodeArray();
        for (Node n : nodes) {
            Node copyNode = dt.createNode();
            dt.setCenter(copyNode, graph.getCenter(n));
        }
        Delaunay dts = new Delaunay();
        dts.generateDelaunay(dt);
        return dt;
    }

    /**
     * A triangulation edge survives only if no other node lies strictly inside the circle whose
     * diameter is that edge. Only the triangulation neighbours of the two endpoints are tested.
     */
    public static Graph2D computeGabrielGraph(Graph2D graph) {
        Graph2D dt = computeDT(graph);

        HashSet<Edge> toDelEdges = new HashSet<Edge>();
        for (Edge e : dt.getEdgeArray()) {
            Node u = e.source();
            Node v = e.target();
            double d = dt.getCenter(u).distanceTo(dt.getCenter(v));
            double maxDistance = d / 2d;
            // For u at (0,0) and v at (4,0), the center is (2,0) and the radius is 2, so a
            // neighbour at (2,1), at distance 1, removes the edge.
            double centerX = (dt.getCenterX(u) + dt.getCenterX(v)) / 2d;
            double centerY = (dt.getCenterY(u) + dt.getCenterY(v)) / 2d;

            NodeCursor node = u.neighbors();
            while (node.ok()) {
                Node n = node.node();
                if (n.equals(u) || n.equals(v)) {
                } else {
                    if (dt.getCenter(n).distanceTo(centerX, centerY) < maxDistance) {
                        // The first node found inside the circle is enough to mark the edge; the
                        // set also absorbs a second mark from the v loop.
                        toDelEdges.add(e);
                        break;
                    }
                }
                node.next();
            }
            node = v.neighbors();
            while (node.ok()) {
                Node n = node.node();
                if (n.equals(u) || n.equals(v)) {
                } else {
                    if (dt.getCenter(n).distanceTo(centerX, centerY) < maxDistance) {
                        toDelEdges.add(e);
                        break;
                    }
                }
                node.next();
            }
        }
        // Removal waits until every edge has been checked, so the neighbour lists stay unchanged
        // during the scan.
        for (Edge e : toDelEdges)
            dt.removeEdge(e);
        return dt;
    }


}
