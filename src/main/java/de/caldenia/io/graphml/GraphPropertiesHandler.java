/*
 * Writes and reads a graph-level block of network-wide settings, currently which attributes label
 * nodes and edges. On write, the key is tagged caldenia.type=properties and the data becomes one
 * properties element that wraps each sub-handler's element. On read, acceptKey claims only
 * graph-scope keys with that tag, and parseData passes each child of a properties element to every
 * sub-handler that accepts its local name. setNetwork must run before either, because it also
 * creates the sub-handler list.
 */
package de.caldenia.io.graphml;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.LinkedList;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.KeyOutputHandler;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.parser.NodeParseContext;
import org.calderio.graphml.parser.KeyHandler;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GraphPropertiesHandler implements CustomIOHandler.CustomInputHandler, CustomIOHandler.CustomOutputHandler,
        KeyHandler, KeyOutputHandler {

    private static final String TYPE_ATTR = "caldenia.type";
    private static final String TAG_NAME = "properties";

    private Network network;
    private LinkedList<PropertyHandler> subHandlers;

    public GraphPropertiesHandler() {
    }

    @Override
    public void setNetwork(Network n) {
        this.network = n;
        // The list is rebuilt on every call; until the first call it is null.
        subHandlers = new LinkedList<PropertyHandler>();
        subHandlers.add(new LabelAttributeProperty());
    }

    @Override
    public void printDataAttributes(GraphMLWriteContext graph, XmlWriter context) {

    }

    @Override
    public void printDataOutput(GraphMLWriteContext graph, XmlWriter context) {
        // All sub-handler output goes inside one properties element in the caldenia namespace,
        // which is what parseData looks for.
        context.writeStartElement(TAG_NAME, "http://caldenia.info/xmlns");
        for (PropertyHandler handler : subHandlers) {
            handler.printDataOutput(graph, context);
        }
        context.writeEndElement();
    }

    @Override
    public void printKeyAttributes(GraphMLWriteContext data, XmlWriter context) {
        // acceptKey checks this attribute when reading, so both must use the same name and value.
        context.writeAttribute(TYPE_ATTR, TAG_NAME);
    }

    public void printKeyOutput(GraphMLWriteContext data, XmlWriter context) {

    }

    @Override
    public boolean acceptKey(NamedNodeMap atts, int forClass) {
        // only graph-level keys (scope 3)
        if (forClass != 3) {
            return false;
        }
        // A key without caldenia.type, or with another value, is left to other handlers.
        Node item = atts.getNamedItem(TYPE_ATTR);
        if (item == null) {
            return false;
        }
        if (item.getNodeValue().equals(TAG_NAME)) {
            return true;
        }
        return false;
    }

    @Override
    public void applyDefault(NodeParseContext env) {

    }

    @Override
    public void parseData(NodeParseContext env, boolean parsingFailed, Node data) {
        // When parsing has already failed, the block is ignored and the label attributes stay as
        // they were.
        if (parsingFailed) {
            return;
        }
        for (Node child = data.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                // skip non-element children.
                continue;
            }
            if (!TAG_NAME.equals(child.getLocalName())) {
                continue;
            }
            for (Node n = child.getFirstChild(); n != null; n = n.getNextSibling()) {
                for (PropertyHandler ph : subHandlers) {
                    // Text nodes between elements have a null local name, which acceptData rejects
                    // because equals(null) is false. Several sub-handlers may accept the same tag.
                    if (!ph.acceptData(n.getLocalName())) {
                        continue;
                    }
                    ph.parseData(env, n);
                }
            }
        }
    }

    public interface PropertyHandler {
        void parseData(NodeParseContext env, Node node);

        boolean acceptData(String tag);

        public void printDataOutput(GraphMLWriteContext graph, XmlWriter context);

    }

    private class LabelAttributeProperty implements PropertyHandler {

        /**
         * This hides the outer TAG_NAME inside this class, so acceptData and printDataOutput use
         * labelAttribute, not properties.
         */
        private static final String TAG_NAME = "labelAttribute";

        @Override
        public boolean acceptData(String tag) {
            return TAG_NAME.equals(tag);
        }

        @Override
        public void parseData(NodeParseContext env, Node node) {
            NamedNodeMap map = node.getAttributes();
            // Each label is set only if its attribute is present, so a file without edgeLabel
            // keeps the edge manager's current label attribute.
            Node n = map.getNamedItem("nodeLabel");
            if (n != null) {
                network.getNodeAttributeManager().setLabelAttribute(n.getNodeValue());
            }
            n = map.getNamedItem("edgeLabel");
            if (n != null) {
                network.getEdgeAttributeManager().setLabelAttribute(n.getNodeValue());
            }
        }

        @Override
        public void printDataOutput(GraphMLWriteContext graph, XmlWriter context) {
            context.writeStartElement(TAG_NAME, "http://caldenia.info/xmlns");

            AttributeInterface at = network.getNodeAttributeManager().getLabelAttribute();
            // When no label attribute is set, an empty name is written, and reading passes that
            // string to setLabelAttribute unchanged.
            String name = "";
            if (at != null) {
                name = at.getName();
            }
            context.writeAttribute("nodeLabel", name);

            at = network.getEdgeAttributeManager().getLabelAttribute();
            name = "";
            if (at != null) {
                name = at.getName();
            }
            context.writeAttribute("edgeLabel", name);

            context.writeEndElement();
        }
    }

}
