package de.caldenia.rconsole;

/**
 * Is told when the connection to R was lost and a new one is set up, so that views of the R
 * workspace (e.g. the list of networks in R) can be refreshed.
 */
public interface RReconnectionListener {

	/**
	 * Called by {@link RConnectionHandler#getRConnection()} before a dead connection is replaced.
	 */
	void reconnectionEvent();
}
