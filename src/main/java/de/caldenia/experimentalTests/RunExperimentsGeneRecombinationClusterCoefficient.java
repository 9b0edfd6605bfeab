/*
 * For each .graphml or .graphmlz file in a fixed data folder, main reads the network and measures
 * it: maximum degree, largest CoreAlgorithm value, and the per-edge sums of the smaller and larger
 * end degree. A quadrilateral Simmelian backbone analysis stores its result as the
 * "backboneStrength" edge attribute. Three incremental cluster-quality analyses then each receive
 * the network, that strength and a node cluster attribute. Every FilterPosition they return
 * becomes one semicolon-separated row in a timestamped CSV. The static csvFile and prefix fields
 * are shared between main and the CSV helpers, and the network is disposed only after all analyses
 * for its file are done.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.CoreAlgorithm;
import de.caldenia.analysis.backbone.AbstractSimmelianBackbone;
import de.caldenia.analysis.backbone.SimmelianBackboneQuadrilateral;
import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysisIncremental;
import de.caldenia.analysis.networkcentrality.ClusteringCoefficientBackbone;
import de.caldenia.analysis.networkcentrality.ClusteringCoefficientBackboneWeighted;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.IOManager;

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

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class RunExperimentsGeneRecombinationClusterCoefficient {
    private static final String BACKBONE = "backbone";

    /**
     * Running index of processed files, post-incremented, so the first file is shown as 0 of the
     * total.
     */
    static int count = 0;
    /**
     * Holds the most recent CSV row built in main; the three-argument WriteRuntimes also places it
     * at the start of its rows.
     */
    static String prefix = "";
    /**
     * Stays null until main sets it; the three-argument WriteRuntimes skips writing while it is
     * null.
     */
    private static String csvFile;
    private static boolean moveFiles = false;

    public static void main(String[] args) {

        String folderPath = "/home/user/ownCloud/Data/gene-recombination/simulateddatafordetectionofrecombination/data";


        String timeStamp = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss").format(Calendar.getInstance().getTime());
        // folderPath has no trailing separator, so the CSV is placed in the parent of the data
        // folder. Its name starts with "dataExperiments-ClusterCoefficient", followed by the
        // timestamp.
        csvFile = folderPath + "Experiments-ClusterCoefficient" + timeStamp + ".csv";
        System.out.println("ResultsCSV: " + csvFile);

        File folder = new File(folderPath);
        if (!folder.exists()) {
            throw new RuntimeException("input folder does not exist");
        }

        // For the same reason, this names a folder "datafinished/" next to data, not a subfolder
        // inside it.
        String doneFolderPath = folderPath + "finished/";
        File finishedFolder = new File(doneFolderPath);
        finishedFolder.mkdir();

        // looking for graphml and graphmlz files in folder
        File[] files = getGraphMLfiles(folder);


        Mediator mediator = new SimpleMediator();
        IOManager ioManager = mediator.getIOManager();

        for (File file : files) {

            int index = RunExperimentsGeneRecombinationClusterCoefficient.count++;

            String currentStatisticsHeader = "Processing \t" + index + "/" + files.length;
            Network network = singleReadOnly(file, ioManager);
            System.out.println(currentStatisticsHeader + "\t reading done:\t \t" + file);

            String fileName = file.getName();
            // ".graphmlz" is stripped before ".graphml" so that "x.graphmlz" becomes "x" and not
            // "xz". Matches are removed anywhere in the name.
            fileName = fileName.replaceAll("\\.txt", "");
            fileName = fileName.replaceAll("\\.graphmlz", "");
            fileName = fileName.replaceAll("\\.edgelist", "");
            fileName = fileName.replaceAll("\\.mtx", "");
            fileName = fileName.replaceAll("\\.graphml", "");

            // A fresh list of analysis objects is built for every file, so none of them is reused
            // across networks.
            ArrayList<ClusterQualityAnalysisIncremental> analyses = new ArrayList<>();


            analyses.add(new ClusteringCoefficientBackbone());
            analyses.add(new ClusteringCoefficientBackbone(false));
            analyses.add(new ClusteringCoefficientBackboneWeighted());


            // These statistics are computed once per file and repeated in every row written for
            // it.
            int maxCore = getMaxCoreNetwork(network);
            int maxDegree = getMaxDegree(network.getGraph2D());
            int sumMinDegree = getSumMinDegree(network.getGraph2D());
            int sumMaxDegree = getSumMaxDegree(network.getGraph2D());
            SimmelianBackboneQuadrilateral analysis = new SimmelianBackboneQuadrilateral();
            analysis.setNetwork(network);
            analysis.setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);
            analysis.doCentralityAnalysis();
            // The strength is stored under "backboneStrength" and read back by that same name on
            // the next line, so the two strings must match for the lookup to find it.
            analysis.setToAttribute("backboneStrength");
            AttributeInterface<Edge> edgeStrength = network.getEdgeAttributeManager().getAttribute("backboneStrength");


            AttributeInterface<Node> clusterAttribute = network.getNodeAttributeManager().getAttribute("dorm");
            // fall back to other node attributes that define the clustering
            if (clusterAttribute == null)
                clusterAttribute = network.getNodeAttributeManager().getAttribute("labels");
            // The lookup order is "dorm", then "labels", then "group". If none of them exists,
            // clusterAttribute stays null and is passed on unchanged.
            if (clusterAttribute == null)
                clusterAttribute = network.getNodeAttributeManager().getAttribute("group");
            // Both fractions are 0 unless the chosen attribute is named "dorm", so files clustered
            // by "labels" or "group" report 0 missing nodes and edges.
            double missingEdgePercentage = getMissingEdgePercentage(network, clusterAttribute);
            double missingNodePercentage = getMissingNodePercentage(network, clusterAttribute);
            GraphHider gh = new GraphHider(network.getGraph2D());


            // different types of backbone
            for (ClusterQualityAnalysisIncremental analysisSimmelian : analyses) {


                // With maxIterations at 1, the inner loop runs each analysis exactly once per
                // file.
                int maxIterations = 1;
                double runtime;
                for (int currIteration = 0; currIteration < maxIterations; currIteration++) {
                    // The timed span covers only the three setters and
                    // computeClusterQualityIncremental, not the CSV writing below.
                    final long startTime = System.nanoTime();

                    analysisSimmelian.setNetwork(network);
                    analysisSimmelian.setEdgeStrength(edgeStrength);
                    analysisSimmelian.setClusterAttribute(clusterAttribute);
                    ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> filterPositions = analysisSimmelian.computeClusterQualityIncremental();
                    final long endTime = System.nanoTime();
                    // The nanoTime difference is divided by 10^10; for example, 2,000,000,000 ns
                    // gives 0.2.
                    runtime = 1.0 * (endTime - startTime) / 10000000000.0;
                    String analysisName = analysisSimmelian.getClass().getSimpleName();
                    Graph2D graph = network.getGraph2D();
                    System.out.println(" \t \t" + currentStatisticsHeader
                            + " \t" + analysisName + " \t\t" + file.getName());

                    // Thirteen column names, matching the thirteen fields joined into prefix
                    // below. writerHead writes them only when the CSV is first created.
                    String head = "graph;V;E;dmax;maxCore;" + "sumMinDeg;sumMaxDeg;" + "missingNodes;missingEdges;method;numEdges;coefficient;threshold\n";


                    for (ClusterQualityAnalysisIncremental.FilterPosition filterPosition : filterPositions) {
                        // Only the last four fields change between filter positions; the rest
                        // repeat the per-file statistics. The static prefix is overwritten on
                        // every pass.
                        prefix = fileName + ";" + graph.nodeCount() + ";" + graph.edgeCount() + ";" + maxDegree + ";" + maxCore + ";"
                                + sumMinDegree + ";" + sumMaxDegree + ";"
                                + missingNodePercentage + ";"
                                + missingEdgePercentage + ";"
                                + filterPosition.name + ";" + filterPosition.numEdges + ";" + filterPosition.coefficient
                                + ";" + filterPosition.thresholdValue;
                        WriteLine(csvFile, prefix, head);
                    }


                }
            }
            // Disposed only after all three analyses, since each one was given this same network.
            mediator.disposeNetwork(network);

            // Runs only when moveFiles is true. A failed renameTo returns false, which prints a
            // message and leaves the file where it is.
            if (moveFiles) {
                try {
                    // move file
                    if (file.renameTo(new File(doneFolderPath + file.getName()))) {
                        System.out.println("Moved file successfully: " + file);
                    } else {
                        System.out.println("Failed to move: " + file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            System.out.println("!!!! \t Finished file \t !!!!: " + file);
        }
    }

    /**
     * Sorts the array in place by file length in bytes, smallest first.
     */
    private static void sortInputFilesAccordingToSize(File[] files) {
        Arrays.sort(files, new Comparator<File>() {

            @Override
            public int compare(File t1, File t2) {
                return new Long(t1.length()).compareTo(new Long(t2.length()));
            }
        });
    }

    /**
     * For every edge, adds the smaller degree() value of its two ends; ends giving 3 and 5 add 3. No
     * edges give 0.
     */
    private static int getSumMinDegree(Graph2D g) {
        // For every edge, adds the smaller end degree, so ends giving 3 and 5 add 3; a graph with
        // no edges gives 0.
        int sum = 0;
        for (Edge edge : g.getEdgeArray()) {
            int s = Math.min(edge.source().degree(), edge.target().degree());
            sum += s;
        }

        return sum;
    }

    /**
     * For every edge, adds the larger end degree, so ends giving 3 and 5 add 5; a graph with no
     * edges gives 0.
     */
    private static int getSumMaxDegree(Graph2D g) {
        int sum = 0;
        for (Edge edge : g.getEdgeArray()) {
            int s = Math.max(edge.source().degree(), edge.target().degree());
            sum += s;
        }

        return sum;
    }

    /**
     * Largest degree() over all nodes, or 0 for a graph without nodes, since max starts at 0.
     */
    private static int getMaxDegree(Graph2D g) {
        int current, max = 0;
        for (NodeCursor nodes = g.nodes(); nodes.ok(); nodes.next()) {
            current = nodes.node().degree();
            if (current > max)
                max = current;
        }
        return max;
    }

    /**
     * Runs CoreAlgorithm on the network and returns the largest int in its node result, or 0 when
     * there are no nodes.
     */
    private static int getMaxCoreNetwork(Network network) {
        Graph2D g = network.getGraph2D();
        CoreAlgorithm coreAlgorithm = new CoreAlgorithm();
        coreAlgorithm.setNetwork(network);
        coreAlgorithm.doAnalysis();
        NodeMap result = coreAlgorithm.getNodeResult();
        int current, max = 0;
        for (NodeCursor nodes = g.nodes(); nodes.ok(); nodes.next()) {

            current = result.getInt(nodes.node());
            if (current > max)
                max = current;
        }
        return max;
    }

	/* helpers */

    public static synchronized void WriteRuntimes(String graphName, String step, double runtime) {
        // The stored prefix is passed as the graphName argument, so the row is prefix immediately
        // followed by graphName: prefix "g;", graphName "algo", step "s1" and runtime 0.5 give
        // "g;algo;s1;0.5".
        if (csvFile != null)
            WriteRuntimes(csvFile, prefix, graphName, step, runtime);
    }

    public static synchronized void writeGraphml(IOManager ioManager, NetworkBundle bundle, File outFile) {
        ioManager.write(outFile, bundle);
    }

    /**
     * Holds the class lock, so reading a file never overlaps with the synchronized CSV writers.
     */
    protected static synchronized DefaultNetwork singleReadOnly(final File file, IOManager ioManager) {
        return ioManager.read(file, true);
    }

    /**
     * Accepts only regular files ending in ".graphml" or ".graphmlz", returned in whatever order
     * listFiles yields.
     */
    private static File[] getGraphMLfiles(File folder2) {
        return folder2.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isFile() && (pathname.getName().endsWith(".graphml")))
                    return true;
                if (pathname.isFile() && (pathname.getName().endsWith(".graphmlz")))
                    return true;

                return false;
            }
        });
    }

    /**
     * The same kind of filter for ".txt", ".mtx" and ".edgelist" files.
     */
    private static File[] getTXTFiles(File folder2) {
        return folder2.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isFile() && (pathname.getName().endsWith(".txt")))
                    return true;
                if (pathname.isFile() && (pathname.getName().endsWith(".mtx")))
                    return true;
                if (pathname.isFile() && (pathname.getName().endsWith(".edgelist")))
                    return true;

                return false;
            }
        });
    }

    /**
     * Deletes each direct subdirectory with its contents. Files directly in folderPath stay, and a
     * path that is not a directory does nothing.
     */
    private static void deleteAllDirectFolders(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.isDirectory()) {
            return;
        }

        File[] subfolders = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory())
                    return true;
                return false;
            }
        });

        for (File subfolder : subfolders) {
            deleteFolder(subfolder);
        }
    }

    /**
     * deletes a folder with subfolders fully
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) { // listFiles may return null
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        // Deleted last, because File.delete removes a directory only once it is empty; neither
        // delete result is checked.
        folder.delete();
    }

    public static void WriteTriQuadEdgeAttributes(Network network) {
    }

    /**
     * Writes head only when the file does not exist yet, so later calls on the same CSV only
     * append rows.
     */
    private synchronized static void writerHead(String path, String head) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                FileWriter writer = new FileWriter(file);
                writer.write(head);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ensures the header, then opens in append mode, writes one line
     * "graphName+method;step;runtime" and closes it. An IOException is printed, not thrown.
     */
    public synchronized static void WriteRuntimes(final String path, String graphName, String method, String step,
                                                  double runtime) {
        try {
            writerHead(path, "graph;V;E;dmax;maxCore;method;iteration;algoName;algoStep;runtime\n");
            BufferedWriter writer = null;

            writer = new BufferedWriter(new FileWriter(path, true));
            writer.write(graphName + method + ";" + step + ";" + runtime + "\n");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Used by main for every result row. The header check runs before each append, and the class
     * lock keeps concurrent rows from interleaving.
     */
    public synchronized static void WriteLine(final String path, String line, String head) {
        try {
            writerHead(path, head);
            BufferedWriter writer = null;

            writer = new BufferedWriter(new FileWriter(path, true));
            writer.write(line + "\n");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    static int getPseudoArboricity(Network network) {
        // The result is the largest inDegree() value over the nodes after the transformation, or 0 when
        // there are no nodes.
        EgalitarianOrientation eorient = new EgalitarianOrientation();
        eorient.setNetwork(network);
        eorient.doTransformation();

        int max = 0;
        for (NodeCursor nodes = network.getGraph2D().nodes(); nodes.ok(); nodes.next()) {
            Node n = nodes.node();
            if (n.inDegree() > max)
                max = n.inDegree();
        }
        return max;
    }

    /**
     * A null attribute gives 0 here, so main can pass the result of the attribute fallback without
     * checking it. Otherwise the result is the fraction of edges with 0 at either end: 3 of 10
     * give 0.3.
     */
    public static double getMissingEdgePercentage(Network network, AttributeInterface<Node> attribute) {
        if(attribute == null)
            return 0;

        // only the dorm attribute is evaluated
        if (!attribute.getName().equals("dorm"))
            return 0;

        // This local count shadows the static file counter, which stays unchanged.
        int count = 0;
        for (EdgeCursor edges = network.getGraph2D().edges(); edges.ok(); edges.next()) {
            Edge edge = edges.edge();
            if (attribute.getInt(edge.source()) == 0 || attribute.getInt(edge.target()) == 0)
                ++count;

        }

        // With no edges this divides 0.0 by 0.0, which gives NaN.
        return ((double) count) / ((double) network.getGraph2D().edgeCount());
    }

    /**
     * Returns 0 for a null attribute or a name other than "dorm". Otherwise it returns the
     * fraction of nodes with value 0, so 2 of 8 nodes give 0.25, and a graph without nodes gives
     * NaN.
     */
    public static double getMissingNodePercentage(Network network, AttributeInterface<Node> attribute) {
        if(attribute == null)
            return 0;

        // only the dorm attribute is evaluated
        if (!attribute.getName().equals("dorm"))
            return 0;

        int count = 0;
        for (NodeCursor nodes = network.getGraph2D().nodes(); nodes.ok(); nodes.next()) {
            Node node = nodes.node();
            if (attribute.getInt(node) == 0)
                ++count;

        }

        return ((double) count) / ((double) network.getGraph2D().nodeCount());
    }

}
