/*
 * Writes each edge's confirmation as a GraphML edge attribute named caldenia.confirmation. The
 * base handler takes the name, content type and value from the provider, which looks up the
 * current edge in the network. setNetwork passes that network on to the provider, so it must be
 * called before writing.
 */
package de.caldenia.io.graphml;

import de.caldenia.base.Network;

import org.calderio.graphml.attributes.Attribute2;
import org.calderio.graphml.attributes.AttributeOutputHandler;
import org.calderio.graphml.e.GraphMLWriteContext;

/**
 * writes confirmation as an edge attribute.
 */
public class ConfirmationOutputHandler extends AttributeOutputHandler implements CustomIOHandler.CustomOutputHandler {

    public final static String CONFIRMATION_LABEL = "caldenia.confirmation";

    private static class ConfirmationProvider implements Attribute2 {

        private Network network;

        public ConfirmationProvider() {
        }

        public void setNetwork(Network n) {
            this.network = n;
        }

        public int getContentType() {
            return 1;
        }

        public String getName() {
            return CONFIRMATION_LABEL;
        }

        public Object getValue(GraphMLWriteContext graphData) {
            // An int such as 3 is written as the string "3", the form ConfirmationInputHandler
            // parses back with parseInt.
            return Integer.toString(network.getConfirmation(Helper4GraphMLIO.getEdge(graphData)));
        }
    }

    public ConfirmationOutputHandler() {
        super(new ConfirmationProvider());
    }

    public void setNetwork(Network network) {
        ((ConfirmationProvider) this.getAttributeProvider()).setNetwork(network);
    }

}
