/*
 * Lets the GraphML handler hand the current network to each custom reader and writer, which are
 * also key handlers.
 */
package de.caldenia.io.graphml;

import de.caldenia.base.Network;

import org.calderio.graphml.e.KeyOutputHandler;
import org.calderio.graphml.parser.KeyHandler;

public interface CustomIOHandler {

    void setNetwork(Network n);

    interface CustomInputHandler extends CustomIOHandler, KeyHandler {
    }

    interface CustomOutputHandler extends CustomIOHandler, KeyOutputHandler {
    }
}
