/*
 * Reads each edge's confirmation value from GraphML. The base handler is keyed by the output
 * handler's label at edge scope, and the inner factory stores each parsed value on the network
 * given to setNetwork.
 */
package de.caldenia.io.graphml;

import de.caldenia.base.Network;

import org.calderio.graphml.attributes.AttributeInputHandler;
import org.calderio.graphml.attributes.AttributeValueFactory;
import org.calderio.graphml.h.Edge;

public class ConfirmationInputHandler extends AttributeInputHandler implements CustomIOHandler.CustomInputHandler {

    private Network network;

    private class ConfirmationAttributeFactory implements AttributeValueFactory {

        public void createAttribute(org.calderio.graphml.io.ParserContext env, String attributeName, String attributeValue) {
            Edge edge = Helper4GraphMLIO.getEdge(env);
            // A value that is not a plain integer, such as "2.5", makes parseInt throw
            // NumberFormatException.
            network.setConfirmation(edge, Integer.parseInt(attributeValue));
        }

        public void defineAttribute(String id, int forClass, int contentType) {

        }

    }

    public ConfirmationInputHandler() {
        // 2 = edge scope
        super(ConfirmationOutputHandler.CONFIRMATION_LABEL, null, 2);
        setAttributeFactory(new ConfirmationAttributeFactory());
    }

    @Override
    public void setNetwork(Network network) {
        this.network = network;
    }
}
