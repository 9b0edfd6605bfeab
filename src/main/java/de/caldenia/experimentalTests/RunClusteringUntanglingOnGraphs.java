/*
 * For each .graphml file in a fixed folder, smallest first, this reads the network and computes a
 * quadrilateral edge embeddedness. It then passes the edge results as weights to
 * computeClusteringCoefficients. That method hides every edge outside a maximum spanning tree of
 * those weights, then unhides the other edges in decreasing weight order. At some weight-group
 * boundaries it appends one CSV row per metric to a timestamped file. The CSV path is a static
 * field set by main, so the writers depend on main having run first. Each network is disposed
 * after its file, and files are moved to a finished subfolder only when moveFiles is true.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.ClusteringCoefficient;
import de.caldenia.analysis.ClusteringCoefficientGlobal;
import de.caldenia.analysis.embeddedness.QuadrilateralEdgeEmbeddedness;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.IOManager;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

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
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class RunClusteringUntanglingOnGraphs {

    private static final String BACKBONE = "backbone";

    /**
     * Counts the files started so far; it is read and incremented only in main.
     */
    static int count = 0;

    /**
     * Nothing in this class assigns it, so runtime rows written from here start directly with the
     * method name.
     */
    static String prefix = "";// used for several methods to write runtimes


    /**
     * Stays null until main sets it; while it is null, the three-argument WriteRuntimes writes
     * nothing.
     */
    private static String csvFile;
    private static boolean moveFiles = false;

    public static void main(String[] args) throws IOException {


        String inMainFolder = "/home/researcher/projects/backbone/experiments/Caltech36/";

        // The timestamp has one-second resolution, so each run normally gets its own CSV file. Two
        // runs started in the same second would append to one file, with the header written only
        // once.
        String date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Calendar.getInstance().getTime());
        csvFile = inMainFolder + "clusterCoefficient-" + date + ".csv";

        System.out.println("ResultsCSV: " + csvFile);

        File inFolder = new File(inMainFolder);
        if(!inFolder.exists())
          throw new RuntimeException("input folder does not exist");
        String finishedFolderPath = inMainFolder + "finished/";
        // The result of mkdir is ignored; a failure only shows up later as a failed move.
        new File(finishedFolderPath).mkdir();
        File[] inputGraphMLs = getGraphMLfiles(inFolder);
        // Sorting by byte length in ascending order processes the smallest graphs first.
        Arrays.sort(inputGraphMLs, new Comparator<File>() {

            public int compare(File o1, File o2) {
                return new Long(o1.length()).compareTo(o2.length());
            }
        });
        for (final File fileEntry : inputGraphMLs) {
            // temp holds the value before the increment, so the first file is reported as "0/N".
            int temp = count++;
            String comm = "Processing \t" + temp + "/" + inputGraphMLs.length;
            Mediator med = new SimpleMediator();
            IOManager io = med.getIOManager();
            DefaultNetwork network = singleReadOnly(fileEntry, io);
            System.out.println(comm + "\t reading done:\t \t" + fileEntry);
            med.setActiveNetwork(network);

            String networkName = med.getBundle(network).getNetworkName();

            // used to compute mean values ...
            int iterations = 1;
            // With iterations at 1 the body runs once. A larger value would rerun the analysis and
            // append another full set of rows for the same graph.
            for (int i = 0; i < iterations; i++) {
                QuadrilateralEdgeEmbeddedness embeddedness = new QuadrilateralEdgeEmbeddedness();
                embeddedness.setNetwork(network);
                embeddedness.geometric = true;
                embeddedness.doAnalysis();

                computeClusteringCoefficients(network, embeddedness.getEdgeResult());
            }

            // The network is released before the next file is read, so only one graph is held at a
            // time.
            med.disposeNetwork(network);// unloading

            if (moveFiles) {
                // move finished graphs to finished folder
                try {
                    File afile = fileEntry;
                    // renameTo reports most failures by returning false rather than throwing, so
                    // the outcome is printed from its return value.
                    if (afile.renameTo(new File(finishedFolderPath + fileEntry.getName()))) {
                        System.out.println("Moved file successfully: " + fileEntry);
                    } else {
                        System.out.println("Failed to move: " + fileEntry);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            System.out.println("!!!! \t Finished file \t !!!!: " + fileEntry);
        }// graphs

    }


    /**
     * Forwards to the five-argument overload with the static csvFile and prefix. Both overloads
     * lock the same class monitor, so the nested call re-enters it and concurrent appends do not
     * interleave.
     */
    public static synchronized void WriteRuntimes(String methode, String step, double runtime) {
        if (csvFile != null)
            WriteRuntimes(csvFile, prefix, methode, step, runtime);
    }

    /**
     * Starts from a maximum spanning tree, inserts the remaining edges in order
     * of decreasing weight and writes network metrics to the csv file.
     */
    public static void computeClusteringCoefficients(Network network, final EdgeMap edgeWeights) throws IOException {
        // The graph is changed in place: non-tree edges are hidden, then unhidden one at a time by
        // the loop below.
        Graph2D graph = network.getGraph2D();

        // The array is taken before anything is hidden, so it covers every edge of the graph.
        Edge orderedEdges[] = graph.getEdgeArray();

        // sort edges by decreasing weight:
        Arrays.sort(orderedEdges, new Comparator<Edge>() {
            @Override
            public int compare(Edge arg0, Edge arg1) {
                // Negating the Double comparison reverses the order. Weights 0.2, 0.9 and 0.5 sort
                // to 0.9, 0.5, 0.2.
                return -new Double(edgeWeights.getDouble(arg0)).compareTo(edgeWeights.getDouble(arg1));
            }
        });
        // the weights in the same ordering as the edge array
        double weights[] = new double[graph.edgeCount()];
        for (int i = 0; i < orderedEdges.length; i++) {
            weights[i] = edgeWeights.getDouble(orderedEdges[i]);
        }


        EdgeMap edgeWeight = null;
        // Tree membership is read back through getBool on the returned map when edges are hidden
        // below.
        EdgeMap maxMst = SpanningTrees.MaxMST(graph, edgeWeights, true, false);


        // Holds, for each edge, the index of its weight group. Edges with equal weight share a
        // rank.
        EdgeMap edgeRank = graph.createEdgeMap();

        // write header:
        writerHead(csvFile, "graph;V;E;rank;Enow;metricName;metricVal\n");

        NetworkBundle bundle = null;
        String name = Mediator.getInstance().getBundle(network).getNetworkName();
        // Append mode places these rows after the header and after the rows of files processed
        // earlier in the same run.
        BufferedWriter csvWriter = new BufferedWriter(new FileWriter(csvFile, true));
        int vNow, eNow;
        eNow = vNow = -1;

        // V and E stay at the full graph size in every row, while Enow reports graph.edgeCount() at the
        // moment the row is written.
        vNow = graph.nodeCount();
        eNow = graph.edgeCount();

    // Each node's strength is the sum of the weights of its incident edges; edges of weight 0.5
    // and 0.25 give 0.75. It is computed while no edge is hidden yet.
    NodeMap strengthNodeMap = graph.createNodeMap();
        for (Node node : graph.getNodeArray()) {
            double strength = 0;
          EdgeCursor edgeCursor = node.edges();
            while (edgeCursor.ok()) {
            strength += edgeWeights.getDouble(edgeCursor.edge());
            edgeCursor.next();
            }
        strengthNodeMap.setDouble(node, strength);
        }
        
        // Runs once on the full graph, before any edge is hidden.
        ClusteringCoefficient cc = new ClusteringCoefficient();
        cc.setNetwork(network);
        cc.doAnalysis();
        NodeMap localCoeff = cc.getNodeResult();

        ArrayList<NetworkMetric> metrics = new ArrayList<NetworkMetric>();
        // Metrics are evaluated in list order, so each measurement writes its rows in that order.
        addMetrics(metrics);


        // insert one edge after another to compute a complete curve
        // hide all edges that are not in the maximum spanning tree
        GraphHider edgeHider = new GraphHider(graph);
        // After this loop only the spanning tree edges are visible, so the first measured graph is
        // the tree plus the edges unhidden up to that point.
        for (Edge e : orderedEdges) {
            if (!maxMst.getBool(e)) {
                edgeHider.hide(e);
            }
        }



        int BUNDLE_SIZE = 30;
        

        int rank = 0;// bundle rank
        // Rank 0 goes to the heaviest edge, which comes first after the descending sort.
        edgeRank.set(orderedEdges[0], rank);// set the first with rank zero
        int lastMeasured = 0;
        // Rank increases whenever an edge's weight differs from its predecessor's. Weights 0.9,
        // 0.9, 0.7, 0.7, 0.4 get ranks 0, 0, 1, 1, 2.
        for (int i = 1; i < orderedEdges.length; i++) {
            // a new bundle, if weight not equal to weight of last edge
            boolean newBundle = edgeWeights.getDouble(orderedEdges[i - 1]) != edgeWeights.getDouble(orderedEdges[i]);
            if (newBundle) {

                // compute the metrics for the current graph, but only after at least
                // 100 further edges to speed up
                if (i - lastMeasured >= 100) {
                    lastMeasured = i;
                    for (NetworkMetric metric : metrics) {
                        String metricName = metric.toString();
                        double metricVal = metric.getNetworkMetric(network);

                        // V and E are the full graph size, while rank is the weight group that has
                        // just been completed.
                        csvWriter.write(name + ";" + vNow + ";" + eNow + ";" + rank + ";" + graph.edgeCount() + ";" + metricName + ";"
                                + metricVal + "\n");
                        csvWriter.flush();
                    }


                    System.out.println(""+i+"\t/"+orderedEdges.length);
                }

                rank++;
            }

            edgeHider.unhideEdge(orderedEdges[i]);// includes all edges with rank < i
            edgeRank.setInt(orderedEdges[i], rank);
        }

        // measure the full graph once all edges are visible
        for (NetworkMetric metric : metrics) {
            // These rows are written even when a measurement happened just before, so every curve
            // ends with the fully inserted graph.
            csvWriter.write(name + ";" + vNow + ";" + eNow + ";" + rank + ";" + graph.edgeCount() + ";" + metric.toString() + ";"
                    + metric.getNetworkMetric(network) + "\n");
        }


        csvWriter.flush();
        csvWriter.close();



    }


    /**
     * Fills the list in the order the metrics should appear in each measurement: global
     * coefficient, mean local coefficient, then the diameter and radius metric object.
     */
    private static void addMetrics(ArrayList<NetworkMetric> metrics) {
        metrics.add(new NetworkMetric() {

            @Override
            public double getNetworkMetric(Network network) {
                // Evaluated on the graph as it stands at call time, so each measurement reflects
                // only the edges that are currently visible.
                return ClusteringCoefficientGlobal.getGlobalClusteringCoefficient(network.getGraph2D());
            }

            @Override
            public String toString() {
                return "globalCoeff";
            }
        });


        metrics.add(new NetworkMetric() {

            @Override
            public double getNetworkMetric(Network network) {
                Graph2D graph2d = network.getGraph2D();
                // A fresh analysis on every call, so the coefficients match the edges visible at
                // that moment.
                ClusteringCoefficient alg = new ClusteringCoefficient();
                alg.setNetwork(network);
                alg.doAnalysis();
                NodeMap localCoeff = alg.getNodeResult();
                double sum = 0;
                for (Node n : graph2d.getNodeArray()) {
                    sum += localCoeff.getDouble(n);
                }
                // Example: local values 1, 0.5 and 0 average to 0.5. With no nodes, 0.0 divided by
                // 0 gives NaN.
                sum /= graph2d.nodeCount();

                return sum;
            }

            @Override
            public String toString() {
                return "localCoeff";
            }
        });

        DiameterRadiusMetric diam = new DiameterRadiusMetric();
        metrics.add(diam);
        metrics.add(diam);

    }


    /**
     * Writes the bundle to targetFile through the IOManager, under the same class lock as the CSV
     * writers.
     */
    public static synchronized void writeGraphml(IOManager io, NetworkBundle bundle, File targetFile) {
        io.write(targetFile, bundle);
    }


    /**
     * Reads one file through the IOManager, holding the class lock while it does so.
     */
    protected static synchronized DefaultNetwork singleReadOnly(File fileInput, IOManager io) {
        return io.read(fileInput, true);
    }


    /**
     * Accepts only regular files whose names end in ".graphml"; the check is case-sensitive, so
     * ".GraphML" is skipped.
     */
    private static File[] getGraphMLfiles(File inFolder) {
        File[] graphMLfiles = null;

        graphMLfiles = inFolder.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                if (file.isFile() && file.getName().endsWith(".graphml")) {
                    return true;
                }
                return false;
            }
        });
        return graphMLfiles;

    }


    /**
     * Removes each direct subdirectory of folderPath recursively. Plain files directly inside
     * folderPath are kept, and a path that is not a directory is ignored.
     */
    private static void deleteAllDirectFolders(String folderPath) {

        // delete all direct subdir!
        File folder = new File(folderPath);
        if (!folder.isDirectory())
            return;
        File[] finishedDirFiles = null;
        finishedDirFiles = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory())
                    return true;

                return false;
            }
        });
        for (File file : finishedDirFiles) {
            deleteFolder(file);
        }
    }

    /**
     * Children are deleted before the folder itself, because File.delete does not remove a
     * non-empty directory. Delete results are ignored, so a failed deletion leaves part of the
     * tree in place.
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

    /**
     * The body is empty, so calling it has no effect.
     */
    public static void WriteTriQuadEdgeAttributes(Network network) {
    }

    /**
     * The header is written only when the file does not exist yet. A file that already exists
     * keeps its first header even if a different header is passed later.
     */
    private static synchronized void writerHead(String csvFile, String csvHeader) {
        File writerFile = new File(csvFile);
        if (!writerFile.exists()) {
            try {
                FileWriter csvWriter;
                csvWriter = new FileWriter(writerFile);
                csvWriter.write(csvHeader);
                csvWriter.flush();
                csvWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Ensures the header, then appends one row of the form prefix + methode;step;runtime. No
     * separator is added after prefix, so a non-empty prefix must end with ';'. With an empty
     * prefix, "mst", "sort" and 1.5 give "mst;sort;1.5".
     */
    public static synchronized void WriteRuntimes(String csvFile, String prefix, String methode, String step, double runtime) {

        try {
            String csvHeader = "graph;V;E;dmax;method;iteration;algoName;algoStep;runtime\n";
            // write header if file not exists:
            writerHead(csvFile, csvHeader);
            FileWriter writer = null;

            // append = true !;
            BufferedWriter writer2 = new BufferedWriter(new FileWriter(csvFile, true));
            writer2.write(prefix + methode + ";" + step + ";" + runtime + "\n");

            writer2.flush();
            writer2.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
