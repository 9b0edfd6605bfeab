/*
 * Exports a network's edges as CSV rows holding two node labels and, optionally, edge attribute
 * values, and imports such rows back into nodes and edges. For export, writeHeader runs first and
 * then writeBody, which walks the graph's edge cursor. For import, readHeader maps each column to
 * an edge attribute or to the node key attribute, using the per-column status list. readLine then
 * runs once per row: it creates a node the first time a key is seen and one edge per row. finish
 * reports the bipartite-consistency flag and then resets it. The node maps and nodeAttrib persist
 * across readLine calls, so one instance builds one network.
 */
package de.caldenia.io.csv.format;

import com.opencsv.ICSVWriter;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.io.csv.CSVCommonParameters;
import de.caldenia.io.csv.CSVFormatHandler;
import de.caldenia.io.csv.CSVOutputHandler;
import de.caldenia.util.Lang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

public class CSVEdgeList extends CSVFormat {

    private static final Logger LOGGER = Logger.getLogger(CSVEdgeList.class);

    /**
     * Localized node attribute name and the two values that record which side of a bipartite
     * import a node belongs to.
     */
    private static final String BIPARTITE_ATTRIBUTE_LABEL = Lang.getString("io.adjacencyMatrix.networkTyp.bipartite");
    private static final String BIPARTITE_COLUMN_VALUE = Lang.getString("io.adjacencyMatrix.bipartite.column");
    private static final String BIPARTITE_ROW_VALUE = Lang.getString("io.adjacencyMatrix.bipartite.row");

    /**
     * id2Nodes serves non-bipartite imports. In bipartite mode, SOURCE keys go to id2NodesSet1 and
     * TARGET keys go to id2NodesSet2, so a key that appears in both columns yields two distinct
     * nodes.
     */
    private final Map<String, Node> id2Nodes;
    private final Map<String, Node> id2NodesSet1;
    private final Map<String, Node> id2NodesSet2;

    /**
     * Edge attributes keyed by column index; readHeader fills this for ENABLED columns, and
     * getAttribute adds entries lazily for any other column that carries values.
     */
    private final Map<Integer, AttributeInterface<Edge>> attributes;
    /**
     * Node attribute that stores each imported node's key; readHeader sets it from a SOURCE
     * column, otherwise getNode picks it on first use.
     */
    private AttributeInterface<Node> nodeAttrib;
    /**
     * Both writeHeader and writeBody loop over this same set, so header names line up with row
     * cells only if the set yields the same order in both loops.
     */
    private final Set<AttributeInterface<Edge>> edgeAttributes;
    private final boolean edgeAttributeExportEnabled;
    private final String labelAttrName;
    private final CSVOutputHandler.NetworkTyp networkTyp;
    private final List<CSVFormatHandler.ColumnStatus> colStatusList;
    private final List<AttributeStructure.AttributeType> attrTypeList;
    private final List<String> attrNameList;

    /**
     * Turned false by readLine when a node's stored side marker disagrees with the side it is
     * being assigned now; finish reads it and resets it.
     */
    private boolean bipartiteConsistent;

    /**
     * Create a new CSVEdgeList to use on the specified {@link Network}. The
     * behaviour of this CSVEdgeList is configured by the other contructor
     * parameters
     *
     * @param network
     *            the network to work on
     * @param options
     *            the {@link CSVCommonParameters} to be used
     * @param edgeAttributeExportEnabled
     *            if this is true, edge attributes will be added to the exported
     *            data
     * @param labelAttrName
     *            if this names an existing node attribute, the exported link
     *            list will use it to identify the nodes, otherwise the id
     *            attribute will be used
     * @param networkTyp
     *            the {@link CSVOutputHandler.NetworkTyp} of the network
     *            read/written by this {@link CSVEdgeList}
     * @param colStatusList
     *            the list of status of all columns
     * @param attrTypeList
     *            the list of types of all columns
     * @param attrNameList
     *            the list of the names of all columns
     */
    public CSVEdgeList(final Network network, final CSVCommonParameters options, final boolean edgeAttributeExportEnabled,
            final String labelAttrName, final CSVOutputHandler.NetworkTyp networkTyp,
            final List<CSVFormatHandler.ColumnStatus> colStatusList,
            final List<AttributeStructure.AttributeType> attrTypeList, final List<String> attrNameList) {

        super(network, options);
        this.edgeAttributeExportEnabled = edgeAttributeExportEnabled;
        this.labelAttrName = labelAttrName;
        this.networkTyp = networkTyp;
        this.colStatusList = colStatusList;
        this.attrTypeList = attrTypeList;
        this.attrNameList = attrNameList;
        this.id2Nodes = new HashMap<String, Node>();
        this.id2NodesSet1 = new HashMap<String, Node>();
        this.id2NodesSet2 = new HashMap<String, Node>();
        this.attributes = new HashMap<Integer, AttributeInterface<Edge>>();
        this.edgeAttributes = this.network.getEdgeAttributeManager().getAttributes();
        this.bipartiteConsistent = true;
    }

    @Override
    public void writeHeader(final ICSVWriter writer) {
        String[] header = null;
        final ArrayList<String> headerList = new ArrayList<String>();
        // The first two column names are fixed, and edge attribute names follow only when export
        // of edge attributes is enabled.
        headerList.add("nodeID1");
        headerList.add("nodeID2");
        if (this.edgeAttributeExportEnabled) {
            for (final AttributeInterface<Edge> edgeAttr : this.edgeAttributes) {
                headerList.add(edgeAttr.getName());
            }
        }
        header = headerList.toArray(new String[headerList.size()]);
        writer.writeNext(header);
    }

    @Override
    public void writeBody(final ICSVWriter writer) {
        String[] line;
        final AttributeManager<Node> am = this.network.getNodeAttributeManager();

        // Falls back to the "id" node attribute when labelAttrName does not name an existing node
        // attribute.
        String label = this.labelAttrName;
        if (!am.isAttribute(label)) {
            label = "id";
        }
        final AttributeInterface<Node> labelAttr = am.getAttribute(label);

        final EdgeCursor ec = this.network.getGraph2D().edges();
        // The cursor is rewound before the loop; the ec.next() at the end of each pass is what
        // advances it, and without it the loop would never end.
        ec.toFirst();
        while (ec.ok()) {
            Node n1, n2;
            final Edge e = (Edge) ec.current();

            final ArrayList<String> l = new ArrayList<String>();

            // The first and second cells come from e.source() and e.target(), in that order.
            n1 = e.source();
            n2 = e.target();

            // Missing values become empty cells so every row keeps the header's column count. For
            // example, an edge from a node labelled "A" to an unlabelled node, with one attribute
            // weight=2, is written as ["A", "", "2"].
            l.add(labelAttr.get(n1) != null ? labelAttr.get(n1).toString() : "");
            l.add(labelAttr.get(n2) != null ? labelAttr.get(n2).toString() : "");
            if (this.edgeAttributeExportEnabled) {
                for (final AttributeInterface<Edge> edgeAttr : this.edgeAttributes) {
                    final Object attrVal = edgeAttr.get(e);
                    l.add(attrVal != null ? attrVal.toString() : "");
                }
            }
            line = l.toArray(new String[l.size()]);
            writer.writeNext(line);
            ec.next();
        }
    }

    @Override
    public void readHeader(final String[] header) {
        AttributeInterface<Edge> attr;
        for (int i = 0; i < header.length; i++) {
            // colStatusList is indexed by header position, so it must be at least as long as the
            // header. TARGET columns need no setup here, and if several columns are SOURCE, the
            // last one sets nodeAttrib.
            switch (this.colStatusList.get(i)) {
                case ENABLED:
                    attr = this.network.getEdgeAttributeManager().createAttribute(this.attrNameList.get(i),
                            this.attrTypeList.get(i));
                    this.attributes.put(i, attr);
                    break;
                case SOURCE:
                    if (!this.network.getNodeAttributeManager().isAttribute(this.attrNameList.get(i))) {
                        this.network.getNodeAttributeManager().createAttribute(this.attrNameList.get(i),
                                AttributeStructure.AttributeType.Text);
                    }
                    this.nodeAttrib = this.network.getNodeAttributeManager().getAttribute(this.attrNameList.get(i));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void readLine(final String[] line) {
        // Rows with fewer than two cells are skipped completely, so they create neither nodes nor
        // an edge.
        if ((line == null) || (line.length < 2)) {
            return;
        }

        Node n1 = null;
        Node n2 = null;
        final boolean bipartite = this.networkTyp == CSVOutputHandler.NetworkTyp.BIPARTITE;
        // This local map shadows the field. It collects ENABLED cell values by column so they can
        // be applied after the edge exists.
        final Map<Integer, String> attributes = new HashMap<Integer, String>();
        // The loop stops at the shorter of the row and the status list, so cells beyond the
        // configured columns are ignored.
        for (int i = 0; (i < line.length) && (i < this.colStatusList.size()); i++) {
            switch (this.colStatusList.get(i)) {
                case ENABLED:
                    attributes.put(i, line[i]);
                    break;
                case SOURCE:
                    if (bipartite) {
                        // A bipartite source node is looked up only among earlier source keys and
                        // is then marked with the column value.
                        n1 = getNode(this.id2NodesSet1, line[i], i);
                        if (BIPARTITE_ROW_VALUE.equals(getBipartiteAttr().get(n1))) {
                            this.bipartiteConsistent = false;
                        }
                        getBipartiteAttr().set(n1, BIPARTITE_COLUMN_VALUE);
                    } else {
                        n1 = getNode(this.id2Nodes, line[i], i);
                    }
                    break;
                case TARGET:
                    if (bipartite) {
                        // A bipartite target node is looked up only among earlier target keys and
                        // is then marked with the row value.
                        n2 = getNode(this.id2NodesSet2, line[i], i);
                        if (BIPARTITE_COLUMN_VALUE.equals(getBipartiteAttr().get(n2))) {
                            this.bipartiteConsistent = false;
                        }
                        getBipartiteAttr().set(n2, BIPARTITE_ROW_VALUE);
                    } else {
                        n2 = getNode(this.id2Nodes, line[i], i);
                    }
                    break;
                default:
                    break;
            }
        }
        // If the row has no SOURCE or no TARGET column, n1 or n2 is still null here; edge
        // direction follows the shared options.
        final Edge e = this.network.createEdge(n1, n2, options.directedEdgesEnabled);
        for (final Map.Entry<Integer, String> entry : attributes.entrySet()) {
            // getAttribute creates an attribute for any column that readHeader did not register.
            this.getAttribute(entry.getKey()).set(e, entry.getValue());
        }
    }

    /**
     * Checks the manager on every call and creates the Text attribute the first time it is needed.
     */
    private AttributeInterface<Node> getBipartiteAttr() {
        if (!this.network.getNodeAttributeManager().isAttribute(BIPARTITE_ATTRIBUTE_LABEL)) {
            this.network.getNodeAttributeManager().createAttribute(BIPARTITE_ATTRIBUTE_LABEL,
                    AttributeStructure.AttributeType.Text);
        }
        return this.network.getNodeAttributeManager().getAttribute(BIPARTITE_ATTRIBUTE_LABEL);
    }

    /**
     * On first use without a SOURCE header, the key attribute is taken from this column's name, or
     * from "id" if the name is null or empty, and is created as Text if missing. Keys "a", "b",
     * "a" in one map yield two nodes, and the third lookup returns the first node.
     */
    private Node getNode(final Map<String, Node> map, final String key, final int col) {
        if (this.nodeAttrib == null) {
            String name = this.attrNameList.get(col);
            if ((name == null) || name.isEmpty()) {
                name = "id";
            }
            if (!this.network.getNodeAttributeManager().isAttribute(name)) {
                this.network.getNodeAttributeManager().createAttribute(name, AttributeStructure.AttributeType.Text);
            }
            this.nodeAttrib = this.network.getNodeAttributeManager().getAttribute(name);
        }
        if (!map.containsKey(key)) {
            final Node n = this.network.getGraph2D().createNode();
            this.nodeAttrib.set(n, key);
            map.put(key, n);
            return n;
        }
        return map.get(key);
    }

    private AttributeInterface<Edge> getAttribute(final int col) {
        if (this.attributes.containsKey(col)) {
            return this.attributes.get(col);
        } else {
            // The column name is used if present, otherwise "attribute" plus the index. While that
            // name is taken, the index is appended again: for column 3, if "attribute3" exists the
            // result is "attribute33", then "attribute333".
            String label = this.attrNameList.get(col);
            if ((label == null) || label.isEmpty()) {
                label = "attribute" + col;
            }
            while (this.network.getEdgeAttributeManager().isAttribute(label)) {
                label += col;
            }
            final AttributeInterface<Edge> attr = this.network.getEdgeAttributeManager().createAttribute(label, this.attrTypeList.get(col));
            this.attributes.put(col, attr);
            return attr;
        }
    }

    @Override
    public void finish() {
        if (!this.bipartiteConsistent) {
            final String msg = "the imported graph was not bipartite, some nodes have been split";
            // Shows a warning dialog when an application window exists; otherwise the message goes
            // to the log as an error.
            if (Mediator.getInstance().getWindow() != null) {
                JOptionPane.showMessageDialog(Mediator.getInstance().getWindow(),
                        "the imported graph was not bipartite, some nodes have been split", "graph not bipartite", JOptionPane.WARNING_MESSAGE);
            } else {
                LOGGER.error(msg);
            }
        }
        // Reset so that the next import starts out consistent.
        this.bipartiteConsistent = true;
    }

    @Override
    public CSVFormatInfo getFormatInfo() {
        return CSVFormatInfo.LINK_LIST;
    }

}
