/*
 * Imports an edge-list CSV whose rows hold a source key, a target key, four node-attribute cells
 * and then edge-attribute cells; writing throws UnsupportedOperationException. readHeader must run
 * before readLine: it keeps the first two header names and creates Text attributes for columns 2
 * to 5 on nodes and for columns 6 onward on edges. Each readLine finds or creates the two endpoint
 * nodes by key, creates one edge and copies the cells into the attributes.
 */
package de.caldenia.io.csv.format;

import com.opencsv.ICSVWriter;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.io.csv.CSVCommonParameters;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public class CSVExtendedEdgeList extends CSVFormat {

    private String sourceLabel;
    private String targetLabel;
    private final Map<Integer, AttributeInterface<Edge>> edgeAttributes;
    private final Map<Integer, AttributeInterface<Node>> nodeAttributes;
    private final Map<String, Node> id2Nodes;
    /**
     * The "id" node attribute, reused if present and otherwise created at construction; it holds
     * the key of every node this importer creates.
     */
    private final AttributeInterface<Node> nodeIdAttr;

    /**
     * Create a new CSVExtendedEdgeList to use on the specified {@link Network}.
     * The behaviour of this CSVExtendedEdgeList is configured by the other
     * contructor parameters
     * 
     * @param network
     *            the network to work on
     * @param options
     *            the {@link CSVCommonParameters} to be used
     */
    public CSVExtendedEdgeList(final Network network, final CSVCommonParameters options) {
        super(network, options);
        final AttributeManager<Node> am = this.network.getNodeAttributeManager();
        if (am.isAttribute("id")) {
            this.nodeIdAttr = am.getAttribute("id");
        } else {
            this.nodeIdAttr = am.createAttribute("id", AttributeStructure.AttributeType.Text);
        }
        this.edgeAttributes = new HashMap<Integer, AttributeInterface<Edge>>();
        this.nodeAttributes = new HashMap<Integer, AttributeInterface<Node>>();
        this.id2Nodes = new HashMap<String, Node>();
    }

    @Override
    public void writeHeader(final ICSVWriter writer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeBody(final ICSVWriter writer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void readHeader(final String[] header) {
        this.sourceLabel = header[0];
        this.targetLabel = header[1];
        AttributeManager<Node> am;
        // Requires a header of at least six names; columns 2 to 5 always become node attributes.
        for (int i = 2; i < 6; i++) {
            am = this.network.getNodeAttributeManager();
            this.nodeAttributes.put(i, am.createAttribute(header[i], AttributeStructure.AttributeType.Text));
        }
        for (int i = 6; i < header.length; i++) {
            this.edgeAttributes.put(i, this.network.getEdgeAttributeManager().createAttribute(header[i],
                    AttributeStructure.AttributeType.Text));
        }
    }

    @Override
    public void readLine(final String[] line) {
        // Rows shorter than six cells are dropped, since columns 0 to 5 are read unconditionally.
        if ((line == null) || (line.length < 6)) {
            return;
        }
        final Node a = this.getNode(this.id2Nodes, this.network, this.nodeIdAttr, line[0], this.sourceLabel);
        final Node b = this.getNode(this.id2Nodes, this.network, this.nodeIdAttr, line[1], this.targetLabel);
        final Edge e = this.network.createEdge(a, b, options.directedEdgesEnabled);
        // Both endpoints receive the same four values, and a later row overwrites them. For
        // example, rows "a,b,x,…" and then "a,c,y,…" leave node a with y.
        for (int i = 2; i < 6; i++) {
            this.nodeAttributes.get(i).set(a, line[i]);
            this.nodeAttributes.get(i).set(b, line[i]);
        }
        // Stops at the end of the row or at the first column that has no edge attribute, so cells
        // beyond the header are ignored.
        for (int i = 6; (i < line.length) && this.edgeAttributes.containsKey(i); i++) {
            this.edgeAttributes.get(i).set(e, line[i]);
        }
    }

    /**
     * Maps a key to a single node, creating it and storing the key in nodeIdAttr the first time
     * the key is seen.
     */
    private Node getNode(final Map<String, Node> map, final Network network, final AttributeInterface<Node> nodeIdAttr, final String key, final String name) {
        if (!map.containsKey(key)) {
            final Node n = network.getGraph2D().createNode();
            nodeIdAttr.set(n, key);
            map.put(key, n);
            return n;
        }
        return map.get(key);
    }

    @Override
    public void finish() {
        // nothing to be done

    }

    @Override
    public CSVFormatInfo getFormatInfo() {
        return CSVFormatInfo.EXTENDED_EDGE_LIST;
    }

}
