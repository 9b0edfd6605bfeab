/*
 * Reads each edge's directed flag from GraphML at edge scope, under the label
 * DirectionOutputHandler writes. Each value is stored on the network given to setNetwork.
 */
package de.caldenia.io.graphml;

import de.caldenia.base.Network;

import org.calderio.graphml.attributes.AttributeInputHandler;
import org.calderio.graphml.attributes.AttributeValueFactory;
import org.calderio.graphml.h.Edge;

public class DirectionInputHandler extends AttributeInputHandler implements CustomIOHandler.CustomInputHandler {

    private Network network;

    private class DirectionAttributeFactory implements AttributeValueFactory {

        public void createAttribute(org.calderio.graphml.io.ParserContext env, String attributeName, String attributeValue) {
            Edge edge = Helper4GraphMLIO.getEdge(env);
            // Boolean.parseBoolean never throws: "true" in any letter case gives true, and any
            // other text, or null, gives false.
            network.setDirected(edge, Boolean.parseBoolean(attributeValue));
        }

        public void defineAttribute(String id, int forClass, int contentType) {

        }

    }

    public DirectionInputHandler() {
        // 2 = edge scope
        super(DirectionOutputHandler.DIRECTION_LABEL, null, 2);
        setAttributeFactory(new DirectionAttributeFactory());
    }

    @Override
    public void setNetwork(Network network) {
        this.network = network;
    }
}
