/*
 * Reads a plain-text edge list into the graph of a network it is given, then runs an edge merge
 * transformation on that network and returns it. Each distinct token in the first two columns
 * becomes one node, and each data line whose two endpoints differ becomes one edge. Lines starting
 * with '#' or '%' are skipped, and so is the first line with more than two columns. Graph creation
 * is bracketed by the graph's pre and post events. main builds a dummy network through a
 * SimpleMediator and reads one fixed file into it.
 */
package de.caldenia.experimentalTests;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.transformation.edgeTransformation.EdgeMerge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

public class IOReader {

    public static void main(String[] args) {
        Mediator mediator = new SimpleMediator();
        Network network = mediator.createDummyNetwork();
        File file = new File("/home/researcher/projects/backbone/experiments/as-733/as19971109.txt");
        readEdgeListMTX(file, network);
    }

    /**
     * Fills the graph of network in place and returns that same network. Nodes are keyed by their
     * exact token string, so "1" and "01" become two separate nodes. An IOException is printed
     * rather than thrown, so the graph keeps the lines read before the failure, and the post event
     * and merge still run.
     */
    public static Network readEdgeListMTX(File file, Network network) {
        Graph2D graph = network.getGraph2D();
        Map<String, Node> nodeMap = new HashMap<String, Node>();
        BufferedReader br = null;
        String line = "";
        // The tab is tried first. A line with no tab splits into a single element, and that
        // triggers the space split below.
        String splitToken = "\t";
        System.out.println("starting reading: " + file.getName());
        graph.firePreEvent();

        boolean header = true;
        try {
            br = new BufferedReader(new FileReader(file));
            while ((line = br.readLine()) != null) {
                if (line.startsWith("#") || line.startsWith("%"))
                    continue;

                String[] splitLine = line.split(splitToken);
                // Example: "3 7" contains no tab, so the tab split gives ["3 7"] with length 1,
                // and the space split then gives ["3", "7"].
                if (splitLine.length ==1) // try space
                    splitLine = line.split(" ");
                if (splitLine.length < 2) // blank or incomplete line
                    continue;
                // Only the first line with three or more fields is dropped. The flag stays true
                // until such a line appears, so in a file without a header, the first data line
                // with a third column (such as "1\t2\t0.5") is the one skipped. Later lines of
                // that shape keep their first two fields and ignore the rest.
                if  (splitLine.length > 2 && header) { // the first line with more than two columns is a header
                    header = false;
                    continue;
                }
                String source = splitLine[0];
                String target = splitLine[1];

                Node sourceNode = nodeMap.get(source);
                Node targetNode = nodeMap.get(target);

                if (sourceNode == null) {
                    sourceNode = graph.createNode();
                    nodeMap.put(source, sourceNode);
                }
                if (targetNode == null) {
                    targetNode = graph.createNode();
                    nodeMap.put(target, targetNode);
                }

                // A self-loop line such as "5 5" still registers node 5 but adds no edge.
                if (sourceNode.equals(targetNode))
                    continue;

                // A repeated line, or the same pair given in both directions, creates one more
                // edge each time; these parallel edges are left for the merge below.
                graph.createEdge(sourceNode, targetNode);

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // This runs after the finally block, so the post event also fires when an IOException was
        // caught.
        graph.firePostEvent();
        System.out.println("read: " + file.getName());
        System.out.println("V: " + graph.nodeCount() + "\t E: " + graph.edgeCount());

        // The merge runs after the counts are printed, so the printed E includes any parallel
        // edges from the input.
        EdgeMerge merge = new EdgeMerge();
        merge.setMethod(merge.ALL);
        merge.doTransformation(network, "simplify graph");
        
        return network;
    }

}
