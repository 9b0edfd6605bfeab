package de.caldenia.io.csv.format;

import com.opencsv.ICSVWriter;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.io.csv.CSVCommonParameters;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.Node;

/**
 * Implementation of the node list format which only supports reading and
 * creates node attributes from the header columns, all columns are created as
 * {@link AttributeStructure.AttributeType#Text}
 */
public class CSVNodeList extends CSVFormat {

    private final List<AttributeInterface<Node>> attributes;

    /**
     * Create a new CSVNodeList to use on the specified {@link Network}
     * 
     * @param network
     *            the network to work on
     * @param options
     *            the {@link CSVCommonParameters} to be used
     */
    public CSVNodeList(final Network network, final CSVCommonParameters options) {
        super(network, options);
        this.attributes = new ArrayList<AttributeInterface<Node>>();
    }

    @Override
    public void writeHeader(final ICSVWriter writer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeBody(final ICSVWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates one Text node attribute per header cell, matched to line cells by position.
     */
    @Override
    public void readHeader(final String[] header) {
        final AttributeManager<Node> manager = this.network.getNodeAttributeManager();
        AttributeInterface<Node> attribute;
        for (final String column : header) {
            attribute = manager.createAttribute(column, AttributeStructure.AttributeType.Text);
            this.attributes.add(attribute);
        }
    }

    @Override
    public void readLine(final String[] line) {
        // Empty rows are skipped. Every other row creates a new node, so repeated rows give
        // repeated nodes.
        if ((line == null) || (line.length == 0)) {
            return;
        }
        final Node node = this.network.getGraph2D().createNode();
        // Cells beyond the header are dropped, and a short row leaves the remaining attributes
        // unset.
        for (int i = 0; (i < line.length) && (i < this.attributes.size()); i++) {
            this.attributes.get(i).set(node, line[i]);
        }
    }

    @Override
    public void finish() {
        // nothing to be done
    }

    @Override
    public CSVFormatInfo getFormatInfo() {
        return CSVFormatInfo.NODE_LIST;
    }

}
