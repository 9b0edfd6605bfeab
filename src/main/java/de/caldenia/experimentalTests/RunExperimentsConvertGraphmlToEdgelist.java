/*
 * For every .graphml or .graphmlz file directly in a fixed folder, main reads the network through
 * the mediator's IOManager and renumbers its nodes 0 to n-1 in ascending order of their "id" node
 * attribute. It then writes a tab-separated edge list next to the input with the extension ".dat",
 * and disposes the network through the mediator. Each edge is written twice, once per direction.
 * The remaining static helpers compute degree and core statistics of a graph and append rows to
 * the CSV file named by csvFile, whose header is written only when that file is first created.
 */
package de.caldenia.experimentalTests;

import de.caldenia.analysis.CoreAlgorithm;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * reading files from folder, stores new files with edgelist
 *
 */
public class RunExperimentsConvertGraphmlToEdgelist {
    private static final String BACKBONE = "backbone";

    /**
     * Running number of processed files; main post-increments it, so the first file is shown as 0
     * of the total.
     */
    static int count = 0;
    /**
     * Leading text that the three-argument WriteRuntimes passes on as the start of each row.
     */
    static String prefix = "";
    /**
     * Stays null until main sets it; until then the three-argument WriteRuntimes writes nothing.
     */
    private static String csvFile;
    private static boolean moveFiles = false;

    public static void main(String[] args) throws IOException {

        String folderPath = "/home/user/ownCloud/projects/backbones/experiments/clusterCoefficientSamples/";


        // The pattern gives year-month-day, two underscores, then hour-minute-second, so each run
        // gets its own CSV name and the names sort by start time.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss").format(Calendar.getInstance().getTime());
        csvFile = folderPath + "Experiments-ClusterCoefficient" + timeStamp + ".csv";
        System.out.println("ResultsCSV: " + csvFile);

        File folder = new File(folderPath);
        if (!folder.exists()) {
            throw new RuntimeException("input folder does not exist");
        }

        // The finished/ subfolder inside the input folder; mkdir returns false when it already
        // exists, and that result is not checked.
        String doneFolderPath = folderPath + "finished/";
        File finishedFolder = new File(doneFolderPath);
        finishedFolder.mkdir();

        // looking for graphml and graphmlz files in folder
        File[] files = getGraphMLfiles(folder);


        Mediator mediator = new SimpleMediator();
        IOManager ioManager = mediator.getIOManager();

        for (File file : files) {

            int index = RunExperimentsConvertGraphmlToEdgelist.count++;

            String currentStatisticsHeader = "Processing \t" + index + "/" + files.length;
            Network network = singleReadOnly(file, ioManager);
            System.out.println(currentStatisticsHeader + "\t reading done:\t \t" + file);

            String fileName = file.getName();
            // Extensions are removed wherever they occur in the name. ".graphmlz" has to be
            // stripped before ".graphml", because in the other order "a.graphmlz" would become
            // "az".
            fileName = fileName.replaceAll("\\.txt", "");
            fileName = fileName.replaceAll("\\.graphmlz", "");
            fileName = fileName.replaceAll("\\.edgelist", "");
            fileName = fileName.replaceAll("\\.mtx", "");
            fileName = fileName.replaceAll("\\.graphml", "");

            // write out edgelist
            String parentFolder = folder.getAbsolutePath() + "/";
            // The output goes into the input folder itself, not into finished/; for example
            // "net.graphmlz" gives "net.dat".
            String edgelistFilename = parentFolder + fileName + ".dat";
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(edgelistFilename)));
            Graph2D graph2D = network.getGraph2D();
            Node[] nodeArray = graph2D.getNodeArray();
            AttributeInterface<Node> id = network.getNodeAttributeManager().getAttribute("id");

            // Sorts ascending by the int value of the "id" attribute. Equal ids keep their
            // relative order from getNodeArray, since Arrays.sort on objects is stable.
            Arrays.sort(nodeArray, new Comparator<Node>() {
                @Override
                public int compare(Node o1, Node o2) {
                    Integer i1 = id.getInt(o1);
                    Integer i2 = id.getInt(o2);
                    return Integer.compare(i1, i2);

                }
            });
            // consecutive indices in order of the node ids
            NodeMap nodeMap = graph2D.createNodeMap();
            // After the sort, position i becomes the node's new index; with ids 3, 5 and 7 the
            // nodes get 0, 1 and 2.
            for (int i = 0; i < nodeArray.length; ++i) {
                nodeMap.set(nodeArray[i], i);
            }
            // The flag puts the line break before every pair except the first, so the file ends
            // without a trailing newline.
            boolean first = true;
            for (Edge edge : graph2D.getEdgeArray()) {
                Node n1 = edge.source();
                Node n2 = edge.target();
                Integer i1 = nodeMap.getInt(n1);
                Integer i2 = nodeMap.getInt(n2);
                if (!first)
                    writer.write("\n");
                else
                    first = false;

                // Both directions are written. With ids 3, 5 and 7, an edge from id 7 to id 3
                // gives the line "2 tab 0" followed by "0 tab 2".
                writer.write(i1 + "\t" + i2);
                writer.write("\n" + i2 + "\t" + i1);
            }
            writer.flush();
            writer.close();


            // Disposed only after the edge list is written, because the loop above still reads its
            // graph.
            mediator.disposeNetwork(network);

            // Runs only when moveFiles is true. renameTo reports failure by returning false, so a
            // failed move prints a message and leaves the input in place.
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
     * For every edge, adds the smaller of the degree() values at its two ends. An edge whose ends give
     * 3 and 5 adds 3. The sum is an int, and no edges give 0.
     */
    private static int getSumMinDegree(Graph2D g) {
        int sum = 0;
        for (Edge edge : g.getEdgeArray()) {
            int s = Math.min(edge.source().degree(), edge.target().degree());
            sum += s;
        }

        return sum;
    }

    /**
     * Like the minimum sum, but takes the larger degree, so ends giving 3 and 5 add 5; a graph
     * with no edges gives 0.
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
     * Largest degree() over all nodes. Because max starts at 0, a graph with no nodes gives 0.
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
     * Runs CoreAlgorithm on the whole network and returns the largest int in its node result, or 0
     * when there are no nodes.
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
        // Passes csvFile as the path and prefix as the graphName argument. The row therefore
        // starts with prefix directly followed by graphName: prefix "g;", graphName "algo", step
        // "s1" and runtime 0.5 give "g;algo;s1;0.5".
        if (csvFile != null)
            WriteRuntimes(csvFile, prefix, graphName, step, runtime);
    }

    public static synchronized void writeGraphml(IOManager ioManager, NetworkBundle bundle, File outFile) {
        ioManager.write(outFile, bundle);
    }

    /**
     * Holds the class lock like the synchronized CSV writers, so reading never overlaps with them.
     */
    protected static synchronized DefaultNetwork singleReadOnly(final File file, IOManager ioManager) {
        return ioManager.read(file, true);
    }

    /**
     * Accepts only regular files ending in ".graphml" or ".graphmlz". main processes them in the
     * order listFiles returns them.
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
     * The same kind of filter for the plain-text formats ".txt", ".mtx" and ".edgelist".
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
     * Deletes each direct subdirectory with all its contents. Files lying directly in folderPath
     * stay, and a path that is not a directory does nothing.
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
        // Runs after the contents are removed, because File.delete removes a directory only when
        // it is empty; neither delete result is checked.
        folder.delete();
    }

    public static void WriteTriQuadEdgeAttributes(Network network) {
    }

    /**
     * Creates the file with head only when it does not exist yet, so the header is written once
     * per CSV and later calls only append.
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
     * Each call writes the header if needed, then reopens the file in append mode, writes one line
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
     * Appends line plus a newline after writerHead. Since all these writers are static
     * synchronized, rows from different threads are not interleaved.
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
        // The transformation is set on the given network. Afterwards the largest inDegree() value over
        // its nodes is returned, or 0 when there are no nodes.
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
     * Returns a fraction, not a percentage, of edges that have the value 0 at either end: 3 such
     * edges out of 10 give 0.3. Any attribute not named "dorm" gives 0.
     */
    public static double getMissingEdgePercentage(Network network, AttributeInterface<Node> attribute) {

        // only the dorm attribute is evaluated
        if (!attribute.getName().equals("dorm"))
            return 0;

        // This local count shadows the static file counter, so that counter is left unchanged.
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
     * Fraction of nodes whose value is 0; 2 of 8 nodes give 0.25. Names other than "dorm" give 0,
     * and a graph with no nodes gives NaN from 0.0/0.0.
     */
    public static double getMissingNodePercentage(Network network, AttributeInterface<Node> attribute) {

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
