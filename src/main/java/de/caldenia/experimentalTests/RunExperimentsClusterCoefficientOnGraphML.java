/*
 * Batch experiment that reads every .graphml or .graphmlz file in a fixed folder, computes degree
 * and core statistics and a quadrilateral-ranked Simmelian backbone strength per edge, then runs
 * five incremental cluster-quality analyses on each graph. Each analysis returns a list of filter
 * positions, and each position becomes one semicolon-separated row appended to a timestamped CSV
 * in that folder. The static csvFile and prefix fields carry the output path and the last built
 * row between main and the synchronized writer methods. writerHead adds a header only when the
 * file does not yet exist, so the first write of a run decides the header.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.CoreAlgorithm;
import de.caldenia.analysis.backbone.AbstractSimmelianBackbone;
import de.caldenia.analysis.backbone.SimmelianBackboneQuadrilateral;
import de.caldenia.analysis.networkcentrality.AverageAllPairsShortestPaths;
import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysisIncremental;
import de.caldenia.analysis.networkcentrality.ClusteringCoefficientBackbone;
import de.caldenia.analysis.networkcentrality.LayoutMetrics;
import de.caldenia.analysis.networkcentrality.ModularityIterative;
import de.caldenia.analysis.networkcentrality.PhiCoefficient;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.FakeMediator;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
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

public class RunExperimentsClusterCoefficientOnGraphML {
    private static final String BACKBONE = "backbone";

    /**
     * Shared progress counter; it is read before being incremented, so the first file is shown as
     * 0/n.
     */
    static int count = 0;
    /**
     * Last CSV row built in main; WriteRuntimes(String,String,double) writes after this prefix, so
     * its rows carry the columns of whichever filter position was written most recently.
     */
    static String prefix = "";
    /**
     * Set once at the start of main; until then WriteRuntimes(String,String,double) does nothing.
     */
    private static String csvFile;
    /**
     * Only when true are processed input files renamed into the finished subfolder after their
     * rows are written.
     */
    private static boolean moveFiles = false;


    public static void main(String[] args) {
        String dir = "/home/researcher/ownCloud/projects/backbones/experiments/layoutComputable/";
        // A second-resolution timestamp in the name gives each run its own CSV, so writerHead
        // starts each run with a fresh header.
        String date_time = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss").format(Calendar.getInstance().getTime());
        csvFile = dir + "Experiments-ClusterCoefficient" + date_time + ".csv";
        System.out.println("ResultsCSV: " + csvFile);


        File dirFile = new File(dir);
        // Only existence is checked here; getGraphMLfiles returns null if the path is not a
        // readable directory.
        if (!dirFile.exists()) {
            throw new RuntimeException("input folder does not exist");
        }
        String dirFinished = dir + "finished/";
        // mkdir does nothing if the folder already exists; the folder is only used as the rename
        // target when moveFiles is true.
        new File(dirFinished).mkdir();

        File[] files = getGraphMLfiles(dirFile);
        Mediator mediator = new FakeMediator();
        IOManager ioManager = mediator.getIOManager();

        for (File f : files) {
            int currentIter = count++;
            String progress = "Processing \t" + currentIter + "/" + files.length;
            Network network = singleReadOnly(f, ioManager);

            System.out.println(progress + "\t reading done:\t \t" + f);

            // Extensions are removed anywhere in the name, and .graphmlz is removed before
            // .graphml, so net.graphmlz becomes net rather than netz.
            String datasetName = f.getName().replaceAll("\\.txt", "").replaceAll("\\.graphmlz", "").replaceAll("\\.edgelist", "").replaceAll("\\.mtx", "").replaceAll("\\.graphml", "");


            // New analysis objects are created for each file, so instance state does not carry
            // over between graphs.
            ArrayList<ClusterQualityAnalysisIncremental> algorithms = new ArrayList<>();
            algorithms.add(new PhiCoefficient(true));
            algorithms.add(new ClusteringCoefficientBackbone());
            algorithms.add(new AverageAllPairsShortestPaths());
            algorithms.add(new LayoutMetrics());
            algorithms.add(new ModularityIterative());


            //write graph property
            int maxCore = getMaxCoreNetwork(network);
            // These statistics are taken once from the full graph and repeated unchanged in every
            // row for this file.
            int maxDeg = getMaxDegree(network.getGraph2D());
            int sumMinDeg = getSumMinDegree(network.getGraph2D());
            int sumMaxDeg = getSumMaxDegree(network.getGraph2D());

            // The backbone strength is computed once per file and stored as the edge attribute
            // backboneStrength, which the next lookup reads back and all five analyses share;
            // setToAttribute must run before that lookup.
            SimmelianBackboneQuadrilateral simm = new SimmelianBackboneQuadrilateral();
            simm.setNetwork(network);
            simm.setRankingType(AbstractSimmelianBackbone.RankingType.QUADRILATERAL);
            simm.doCentralityAnalysis();
            simm.setToAttribute("backboneStrength");

            AttributeInterface<Edge> edgeStrength = (AttributeInterface) network.getEdgeAttributeManager().getAttribute("backboneStrength");
            // Ground-truth clusters come from the first node attribute found among dorm, labels
            // and group; if none exists, clusterAttribute stays null and getMissingEdgePercentage
            // throws NullPointerException on getName.
            AttributeInterface<Node> clusterAttribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute("dorm");
            if (clusterAttribute == null) {
                clusterAttribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute("labels");
            }
            if (clusterAttribute == null) {
                clusterAttribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute("group");
            }
            // Both fractions go into every row for this file, in the missingNodes and missingEdges
            // columns.
            double perEdges = getMissingEdgePercentage(network, clusterAttribute);
            double perNodes = getMissingNodePercentage(network, clusterAttribute);
            GraphHider hider = new GraphHider(network.getGraph2D());
            for (ClusterQualityAnalysisIncremental alg : algorithms) {
                // iter is 1, so each analysis runs exactly once per file.
                int iter = 1;
                for (int i = 0; i < iter; i++) {
                    long start = System.nanoTime();
                    // All analyses get the same network, edge strength and cluster attribute, and
                    // the setters must come before computeClusterQualityIncremental, whose filter
                    // positions become the rows below.
                    alg.setNetwork(network);
                    alg.setEdgeStrength(edgeStrength);
                    alg.setClusterAttribute(clusterAttribute);
                    ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> theFilterPositions = alg.computeClusterQualityIncremental();
                    double timeSeconds = (1.0 * (System.nanoTime() - start)) / 1E10;
                    String algoName = alg.getClass().getSimpleName();
                    Graph2D g = network.getGraph2D();
                    System.out.println(" \t \t" + progress + " \t" + algoName + " \t\t" + f.getName());
                    // Must list the same 13 columns in the same order as the row built below; it
                    // reaches the file only if the CSV does not exist yet.
                    String headerTableEdges = "graph;V;E;dmax;maxCore;sumMinDeg;sumMaxDeg;missingNodes;missingEdges;method;numEdges;coefficient;threshold\n";

                    for (ClusterQualityAnalysisIncremental.FilterPosition filter : theFilterPositions) {
                        // nodeCount and edgeCount are read after the analysis has run, so they
                        // describe the graph as the analysis leaves it; the row is also kept in
                        // the static prefix.
                        prefix = datasetName + ";" + g.nodeCount() + ";" + g.edgeCount() + ";" + maxDeg + ";" + maxCore + ";" + sumMinDeg + ";" + sumMaxDeg + ";" + perNodes + ";" + perEdges + ";" + filter.name + ";" + filter.numEdges + ";" + filter.coefficient + ";" + filter.thresholdValue;
                        // Each call reopens the file in append mode and adds this one line.
                        WriteLine(csvFile, prefix, headerTableEdges);
                    }
                }
            }
            // Disposed only after every analysis, since they all share this network.
            mediator.disposeNetwork(network);
            if (moveFiles) {
                try {
                    // File (or directory) with new name
                    File file2 = new File(dirFinished + f.getName());
                    // renameTo signals failure by returning false rather than throwing, so the
                    // catch only covers other exceptions.
                    boolean success = f.renameTo(file2);
                    if (success) {
                        // File was successfully renamed
                        System.out.println("Moved file successfully: " + f);
                    } else {
                        System.out.println("Failed to move: " + f);
                        // File was not successfully renamed
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            System.out.println("!!!! \t Finished file \t !!!!: " + f);
        }


    }


    /**
     * Sorts in place by file length in bytes, smallest first; files of 300, 100 and 200 bytes end
     * up as 100, 200, 300.
     */
    private static void sortInputFilesAccordingToSize(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File file1, File file2) {
                return new Long(file1.length()).compareTo(file2.length());
            }
        });
    }


    /**
     * For every edge, adds the smaller of the degree() values of e.source() and e.target(); values 3 and 5 add 3.
     * A graph without edges gives 0.
     */
    private static int getSumMinDegree(Graph2D g) {
        int sum = 0;
        for (Edge e : g.getEdgeArray()) {
            sum += Math.min(e.source().degree(), e.target().degree());
        }
        return sum;
    }


    /**
     * For every edge, adds the larger endpoint degree, so degrees 3 and 5 add 5 and each edge adds
     * at least as much as in getSumMinDegree; a graph without edges gives 0.
     */
    private static int getSumMaxDegree(Graph2D g) {
        int sum = 0;
        for (Edge e : g.getEdgeArray()) {
            sum += Math.max(e.source().degree(), e.target().degree());
        }
        return sum;
    }

    /**
     * Largest degree() over all nodes. It starts at 0, so an empty graph yields 0.
     */
    private static int getMaxDegree(Graph2D g) {
        int max = 0;
        NodeCursor nc = g.nodes();
        while (nc.ok()) {
            int currentDegree = nc.node().degree();
            if (currentDegree > max) {
                max = currentDegree;
            }
            nc.next();
        }
        return max;
    }


    /**
     * Runs CoreAlgorithm on the network and returns the largest per-node int in its node result;
     * the maximum starts at 0, so an empty graph gives 0.
     */
    private static int getMaxCoreNetwork(Network network) {
        Graph2D g = network.getGraph2D();
        CoreAlgorithm core = new CoreAlgorithm();
        core.setNetwork(network);
        core.doAnalysis();
        NodeMap result = core.getNodeResult();
        int max = 0;
        NodeCursor nc = g.nodes();
        while (nc.ok()) {
            int current = result.getInt(nc.node());
            if (current > max) {
                max = current;
            }
            nc.next();
        }
        return max;
    }

    /**
     * Appends to the main CSV after the last prefix set in main.
     */
    public static synchronized void WriteRuntimes(String algoName, String experiment, double theTime) {
        if (csvFile != null) {
            WriteRuntimes(csvFile, prefix, algoName, experiment, theTime);
        }
    }

    /**
     * Static synchronized, so the write holds the class lock and cannot interleave with the other
     * synchronized methods here.
     */
    public static synchronized void writeGraphml(IOManager ioManager, NetworkBundle networkBundle, File theFile) {
        ioManager.write(theFile, networkBundle);
    }


    /**
     * Reads the file through the IOManager while holding the same class lock as the writers.
     */
    protected static synchronized DefaultNetwork singleReadOnly(File theFile, IOManager ioManager) {
        DefaultNetwork nwk = null;
        nwk = ioManager.read(theFile, true);
        return nwk;
    }


    /*******************************************************************************************************************
     * GET FILES
     ******************************************************************************************************************/

    private static File[] getGraphMLfiles(File dirFile) {
        // Accepts regular files ending in .graphml or .graphmlz; listFiles returns null if dirFile
        // cannot be listed as a directory.
        File[] files = dirFile.listFiles(new FileFilter() {
            public boolean accept(File file) {
                boolean isFile = false;
                if (file.isFile() && file.getName().endsWith(".graphml")) {
                    isFile = true;
                }
                if (file.isFile() && file.getName().endsWith(".graphmlz")) {
                    isFile = true;
                }

                return isFile;
            }
        });
        return files;
    }

    private static File[] getTXTFiles(File dirFile) {
        // Same filtering as getGraphMLfiles, but for .txt, .mtx and .edgelist files; a file
        // matching any one suffix is accepted.
        File[] files = dirFile.listFiles(new FileFilter() {
            public boolean accept(File file) {
                boolean isFile = false;
                if (file.isFile() && file.getName().endsWith(".txt")) {
                    isFile = true;
                }
                if (file.isFile() && file.getName().endsWith(".mtx")) {
                    isFile = true;
                }
                if (file.isFile() && file.getName().endsWith(".edgelist")) {
                    isFile = true;
                }


                return isFile;
            }
        });
        return files;
    }

    /**
     * Deletes each direct subdirectory with all its contents, while plain files at the top level
     * and the folder itself remain; a path that is not a directory is ignored.
     */
    private static void deleteAllDirectFolders(String directory) {
        File rootFile = new File(directory);
        if (!rootFile.isDirectory()) {
            return;
        }
        File[] directories = rootFile.listFiles(new FileFilter() {
            public boolean accept(File file) {

                if (file.isDirectory()) {
                    return true;
                }
                return false;
            }
        });
        for (File dir : directories) {
            deleteFolder(dir);
        }
    }

    /**
     * Depth-first: children go before the folder because File.delete cannot remove a non-empty
     * directory; for a plain file listFiles gives null and only that file is deleted.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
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


    public static void WriteTriQuadEdgeAttributes(Network network) {
    }


    /**
     * Creates the file with headerText only when it does not exist, so later calls with a
     * different header leave the existing first line in place.
     */
    private static synchronized void writerHead(String filePath, String headerText) {
        File f = new File(filePath);
        if (!f.exists()) {
            try {
                FileWriter fos = new FileWriter(f);
                fos.write(headerText);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Its header is added only if fPath does not exist; if WriteLine created the file first, rows
     * from here follow that other header.
     */
    public static synchronized void WriteRuntimes(String fPath, String prefix, String algoName, String name, double theTime) {
        try {
            writerHead(fPath, "graph;V;E;dmax;maxCore;method;iteration;algoName;algoStep;runtime\n");
            FileWriter fw = null;
            BufferedWriter bf = new BufferedWriter(new FileWriter(fPath, true));

            // The row is prefix directly followed by algoName, then name and theTime, separated by
            // semicolons.
            bf.write(prefix + algoName + ";" + name + ";" + theTime + "\n");
            bf.flush();
            bf.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opening and closing per call puts each row on disk as soon as it is written, at the cost of
     * one open per line.
     */
    public static synchronized void WriteLine(String fPath, String prefix, String header) {
        try {
            writerHead(fPath, header);
            FileWriter fw = null;
            BufferedWriter bf = new BufferedWriter(new FileWriter(fPath, true));

            bf.write(prefix + "\n");
            bf.flush();
            bf.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maximum of inDegree() over all nodes after the orientation transform. An empty graph yields 0.
     */
    static int getPseudoArboricity(Network net) {
        // inDegree is read from net's own graph after doTransformation, so the result reflects the
        // orientation that call leaves on that graph.
        EgalitarianOrientation eo = new EgalitarianOrientation();
        eo.setNetwork(net);
        eo.doTransformation();
        int max = 0;
        NodeCursor nc = net.getGraph2D().nodes();
        while (nc.ok()) {
            Node v = nc.node();
            if (v.inDegree() > max) {
                max = v.inDegree();
            }
            nc.next();
        }
        return max;
    }

    /**
     * Returns a fraction, not a percent, of edges where e.source() or e.target() has attribute value 0; 3
     * such edges out of 10 give 0.3.
     */
    public static double getMissingEdgePercentage(Network network, AttributeInterface<Node> attribute) {
        if (!attribute.getName().equals("dorm")) {
            return 0.0;
        }
        int numMissing = 0;
        EdgeCursor ec = network.getGraph2D().edges();
        while (ec.ok()) {

            Edge e = ec.edge();
            // An edge counts once even when both endpoints have value 0.
            if (attribute.getInt(e.source()) == 0 || attribute.getInt(e.target()) == 0) {
                numMissing++;
            }
            ec.next();
        }
        // With no edges this is 0.0 divided by 0, which yields NaN.
        return 1.0 * numMissing / network.getGraph2D().edgeCount();
    }

    /**
     * Fraction of nodes whose dorm value is 0, so 2 of 8 nodes give 0.25; any other attribute
     * gives 0.0, and an empty graph gives NaN.
     */
    public static double getMissingNodePercentage(Network network, AttributeInterface<Node> attribute) {
        if (!attribute.getName().equals("dorm")) {
            return 0.0;
        }
        int numMissing = 0;
        NodeCursor ec = network.getGraph2D().nodes();
        while (ec.ok()) {

            Node n = ec.node();
            if (attribute.getInt(n) == 0) {
                numMissing++;
            }
            ec.next();
        }
        return 1.0 * numMissing / network.getGraph2D().nodeCount();
    }
}
