/*
 * Reads a stream into a Network and reports readability and whether layout should follow.
 */
package de.caldenia.io;

import de.caldenia.base.Network;

import java.io.IOException;
import java.io.InputStream;

public interface InputHandler {
	public void read(InputStream in, Network n) throws IOException;

	public boolean canRead();

	public boolean doLayoutAfterLoading();
}
