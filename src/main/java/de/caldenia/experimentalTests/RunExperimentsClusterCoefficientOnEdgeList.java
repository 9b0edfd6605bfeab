/*
 * For each edge-list file (.txt, .mtx, .edgelist, .edges) in a fixed folder, smallest first, this
 * reads the network with IOReader.readEdgeListMTX and computes degree and core statistics. It then
 * ranks edges with a quadrilateral Simmelian backbone and stores the result as the edge attribute
 * "backboneStrength". Two incremental cluster-quality analyses each receive that attribute as edge
 * strength, plus a node cluster attribute. Each filter position an analysis returns becomes one
 * CSV row that repeats the graph statistics. One mediator and IOManager serve all files, while
 * each network is disposed after its rows are written.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.CoreAlgorithm;
import de.caldenia.analysis.backbone.AbstractSimmelianBackbone;
import de.caldenia.analysis.backbone.SimmelianBackboneQuadrilateral;
import de.caldenia.analysis.networkcentrality.AverageAllPairsShortestPaths;
import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysisIncremental;
import de.caldenia.analysis.networkcentrality.ClusteringCoefficientBackbone;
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
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Computes cluster quality values on networks read from edge lists.
 *
 */
public class RunExperimentsClusterCoefficientOnEdgeList {

    private static final String BACKBONE = "backbone";

    /**
     * Counts the files started; it is used only for progress messages.
     */
    static int count = 0;

    /**
     * main reassigns it for every CSV row, so a later WriteRuntimes call uses whichever row text
     * was set last.
     */
    static String prefix = "";// used for several methods to write runtimes


    /**
     * Set once in main, before any file is read; every writer in this class appends to this path.
     */
    private static String csvFile;
    private static boolean moveFiles = false;

    public static void main(String[] args) {


        String inMainFolder = "/home/researcher/Downloads/facebook/edgesList/";

        // The timestamp has one-second resolution, so each run normally writes its own result
        // file.
        String date = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss").format(Calendar.getInstance().getTime());
        csvFile = inMainFolder + "Experiments-ClusterCoefficient" + date + ".csv";

        System.out.println("ResultsCSV: " + csvFile);

        File inFolder = new File(inMainFolder);
        if(!inFolder.exists())
          throw new RuntimeException("input folder does not exist");
        String finishedFolderPath = inMainFolder + "finished/";
        new File(finishedFolderPath).mkdir();
        // Despite the variable name, this holds the edge-list files returned by getTXTFiles.
        File[] inputGraphMLs = getTXTFiles(inFolder);
        sortInputFilesAccordingToSize(inputGraphMLs);


        Mediator med = new SimpleMediator();
        IOManager io = med.getIOManager();
        for (final File fileEntry : inputGraphMLs) {
            int temp = count++;
            String comm = "Processing \t" + temp + "/" + inputGraphMLs.length;
            // Each file gets a fresh dummy network from the shared mediator.
            Network network = med.createDummyNetwork();
            // The return value is not needed, because the reader fills the passed network in
            // place.
            IOReader.readEdgeListMTX(fileEntry, network);
            System.out.println(comm + "\t reading done:\t \t" + fileEntry);

            // replaceAll removes each listed suffix wherever it appears, and the escaped dot
            // matches a literal '.'. "fb.mtx" becomes "fb", and "a.txt.edges" becomes "a".
            String networkName = fileEntry.getName().replaceAll("\\.txt", "").replaceAll("\\.edgelist", "").replaceAll("\\.mtx", "")
                    .replaceAll("\\.graphml", "").replaceAll("\\.edges", "");


            // Analyses run in list order, so the ClusteringCoefficientBackbone rows come before
            // the AverageAllPairsShortestPaths rows for the same file.
            ArrayList<ClusterQualityAnalysisIncremental> analyses = new ArrayList<>();
            analyses.add(new ClusteringCoefficientBackbone());
            analyses.add(new AverageAllPairsShortestPaths());


            // These are taken from the full graph before the backbone analysis. temp3 fills dmax,
            // temp2 maxCore, temp4 sumMinDeg and temp5 sumMaxDeg in each row.
            int temp2 = getMaxCoreNetwork(network);
            int temp3 = getMaxDegree(network.getGraph2D());
            int temp4 = getSumMinDegree(network.getGraph2D());
            int temp5 = getSumMaxDegree(network.getGraph2D());

            SimmelianBackboneQuadrilateral sBb = new SimmelianBackboneQuadrilateral();
            sBb.setNetwork(network);
            sBb.setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);

            sBb.doCentralityAnalysis();

            String backboneStrength = "backboneStrength";
            // The ranking is stored under this name and read back as an edge attribute on the next
            // line.
            sBb.setToAttribute(backboneStrength);

            AttributeInterface edgeWeights = (AttributeInterface) network.getEdgeAttributeManager().getAttribute(backboneStrength);

            // Lookup order is "dorm", then "labels", then "group". If none exists, null is what
            // setClusterAttribute receives.
            AttributeInterface clusterAttribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute("dorm");
            if (clusterAttribute == null)
                clusterAttribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute("labels");
            if (clusterAttribute == null)
                clusterAttribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute("group");

            GraphHider hider = new GraphHider(network.getGraph2D());

            for (ClusterQualityAnalysisIncremental alg : analyses) {
                // used to compute mean values ...
                int iterations = 1;
                for (int i = 0; i < iterations; i++) {

                    long start = System.nanoTime();

                    alg.setNetwork(network);
                    alg.setEdgeStrength(edgeWeights);
                    alg.setClusterAttribute(clusterAttribute);
                    // Each returned position supplies the name, numEdges, coefficient and
                    // thresholdValue columns of one row.
                    ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> bundleReps = alg.computeClusterQualityIncremental();
                    double ms = (System.nanoTime() - start) * 1.0;

                    double used = 1. * ms / (1e10);

                    String methodName = alg.getClass().getSimpleName();


                    Graph2D graph = network.getGraph2D();

                    System.out.println(" \t \t" + comm + " \t" + methodName + " \t\t" + fileEntry.getName());
                    // Only used when the file is still missing, so it lands in the file just once,
                    // before the first row.
                    String header = "graph;V;E;dmax;maxCore;sumMinDeg;sumMaxDeg;method;numEdges;coefficient;threshold\n";

                    for (ClusterQualityAnalysisIncremental.FilterPosition fb : bundleReps) {
                        // V and E are read at write time, and the static prefix field doubles as
                        // the full row text.
                        prefix = networkName + ";" + graph.nodeCount() + ";" + graph.edgeCount() + ";" + temp3 + ";" + temp2 + ";"
                                + temp4 + ";" + temp5 + ";" + fb.name + ";" + fb.numEdges + ";" + fb.coefficient + ";" + fb.thresholdValue;

                        WriteLine(csvFile, prefix, header);

                    }

                }
            }


            // Disposal follows both analyses, so they all work on the same loaded network.
            med.disposeNetwork(network);// unloading

            if (moveFiles) {
                // move finished graphs to finished folder
                try {
                    File afile = fileEntry;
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
     * Sorts in ascending byte length. Arrays.sort on objects is stable, so files of equal size
     * keep their listFiles order.
     */
    private static void sortInputFilesAccordingToSize(File[] inputGraphMLs) {
        Arrays.sort(inputGraphMLs, new Comparator<File>() {

            public int compare(final File o1, final File o2) {
                return new Long(o1.length()).compareTo(o2.length());
            }
        });
    }


    /**
     * sum_{(u,v)\in E} min(deg(u), deg(v))
     */
    private static int getSumMinDegree(Graph2D g) {
        // Each edge is counted once; an edge between nodes of degree 3 and 1 adds 1.
        int res = 0;
        for (Edge e : g.getEdgeArray()) {
            res += Math.min(e.source().degree(), e.target().degree());
        }
        return res;
    }

    private static int getSumMaxDegree(Graph2D g) {
        // An edge between nodes of degree 3 and 1 adds 3. In a graph without self-loops, this sum
        // plus getSumMinDegree equals the sum of squared node degrees.
        int res = 0;
        for (Edge e : g.getEdgeArray()) {
            res += Math.max(e.source().degree(), e.target().degree());
        }
        return res;
    }


    private static int getMaxDegree(Graph2D g) {

        // Starting from 0 makes an empty graph, or one with only isolated nodes, report 0.
        int max = 0;
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            int nowDeg = nc.node().degree();
            if (nowDeg > max)
                max = nowDeg;
        }


        return max;
    }


    private static int getMaxCoreNetwork(Network network) {
        Graph2D graph = network.getGraph2D();
        CoreAlgorithm ca = new CoreAlgorithm();
        ca.setNetwork(network); // feed it with your network
        ca.doAnalysis(); // trigger calculation

        NodeMap core = ca.getNodeResult(); // gets stored in the NodeMap

        // Takes the largest core number found in the analysis's node result; an empty graph gives
        // 0.
        int max = 0;
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            int nodeCore = core.getInt(nc.node());
            if (nodeCore > max)
                max = nodeCore;
        }


        return max;
    }

    /**
     * Forwards with the static csvFile and prefix, and does nothing until main has set csvFile.
     */
    public static synchronized void WriteRuntimes(String methode, String step, double runtime) {
        if (csvFile != null)
            WriteRuntimes(csvFile, prefix, methode, step, runtime);
    }

    /**
     * Writes the bundle through the IOManager, serialized by the class lock.
     */
    public static synchronized void writeGraphml(IOManager io, NetworkBundle bundle, File targetFile) {
        io.write(targetFile, bundle);
    }


    /**
     * Reads one file through the IOManager while holding the class lock.
     */
    protected static synchronized DefaultNetwork singleReadOnly(File fileInput, IOManager io) {
        return io.read(fileInput, true);
    }


    /**
     * Accepts regular files ending in ".graphml" or ".graphmlz", with case-sensitive checks.
     */
    private static File[] getGraphMLfiles(File inFolder) {
        File[] graphMLfiles = null;

        graphMLfiles = inFolder.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                if (file.isFile() && file.getName().endsWith(".graphml")) {
                    return true;
                }
                if (file.isFile() && file.getName().endsWith(".graphmlz")) {
                    return true;
                }
                return false;
            }
        });
        return graphMLfiles;

    }

    /**
     * Accepts regular files ending in ".txt", ".mtx", ".edgelist" or ".edges", with case-sensitive
     * checks. Returns null if the folder cannot be listed.
     */
    private static File[] getTXTFiles(File inFolder) {
        File[] graphMLfiles = null;

        graphMLfiles = inFolder.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                if (file.isFile() && file.getName().endsWith(".txt")) {
                    return true;
                }
                if (file.isFile() && file.getName().endsWith(".mtx")) {
                    return true;
                }
                if (file.isFile() && file.getName().endsWith(".edgelist")) {
                    return true;
                }
                if (file.isFile() && file.getName().endsWith(".edges")) {
                    return true;
                }
                return false;
            }
        });
        return graphMLfiles;

    }


    /**
     * Recursively removes every direct subdirectory of folderPath and leaves plain files alone.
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
     * Deletes depth-first, because a directory must be empty before File.delete can remove it.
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
     * The body is empty, so the call does nothing.
     */
    public static void WriteTriQuadEdgeAttributes(Network network) {
    }

    /**
     * The header is written only if the file is missing; an existing file keeps its first header.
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
     * This header differs from the one WriteLine passes; only the header written first ever
     * appears in the file.
     */
    public static synchronized void WriteRuntimes(String csvFile, String prefix, String methode, String step, double runtime) {

        try {
            String csvHeader = "graph;V;E;dmax;maxCore;method;iteration;algoName;algoStep;runtime\n";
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

    /**
     * Unlike WriteRuntimes, prefix here is the complete row, and only a newline is added.
     */
    public static synchronized void WriteLine(String csvFile, String prefix, String csvHeader) {
        try {

            // write header if file not exists:
            writerHead(csvFile, csvHeader);
            FileWriter writer = null;

            // append = true !;
            BufferedWriter writer2 = new BufferedWriter(new FileWriter(csvFile, true));
            writer2.write(prefix + "\n");

            writer2.flush();
            writer2.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the orientation transformation on the network itself, then returns the largest
     * out-degree among all nodes. Out-degrees 2, 1 and 0 give 2.
     */
    static int getPseudoArboricity(Network network) {
        EgalitarianOrientation op = new EgalitarianOrientation();
        op.setNetwork(network);
        op.doTransformation();

        int res = 0;
        for (NodeCursor nc = network.getGraph2D().nodes(); nc.ok(); nc.next()) {
            Node now = nc.node();
            if (now.outDegree() > res)
                res = now.outDegree();
        }
        return res;

    }
}
