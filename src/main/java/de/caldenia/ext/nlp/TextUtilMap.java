/*
 * Keeps one TextUtil per Network, built on first request and then reused, and forwards each query
 * to it. A null network gets a shared instance built without a network, so its counts stay -1 and
 * its arrays stay null; the count getters return those fields directly.
 */
package de.caldenia.ext.nlp;

import de.caldenia.base.Network;

import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;

public class TextUtilMap {

	private static final Logger logger = Logger.getLogger(TextUtilMap.class);

	/**
	 * Entries are never removed here, so each network's text and positions are parsed only once.
	 */
	private final Map<Network, TextUtil> instanceMap = new Hashtable<Network, TextUtil>();
	private final TextUtil defaultInstance = new TextUtil(null);

	public TextUtil getTextUtil(Network network) {

		if (network == null) {
			logger.info("TextUtil: No network given.");
			return defaultInstance;
		}
		TextUtil instance = instanceMap.get(network);
		if (instance == null) {
			instance = new TextUtil(network);
			instanceMap.put(network, instance);
		}
		return instance;
	}

	public int[] getSentenceBeginnings(Network network) {
		return getTextUtil(network).getSentenceBeginnings();
	}

	public int[][] getWordBeginnings(Network network) {
		return getTextUtil(network).getWordBeginnings();
	}

	public NodeList getNodesInSentence(Network network, int index) {
		return getTextUtil(network).getNodesInSentence(index);
	}

	/**
	 * Earlier duplicates are removed from the cached list itself, so later getNodesInSentence
	 * calls for this network also see the deduplicated list.
	 */
	public NodeList getUniqueNodesInSentence(Network network, int index) {
		return getTextUtil(network).getUniqueNodesInSentence(index);
	}

	public String getWord(Network network, Node node) {
		return getTextUtil(network).getWord(node);
	}

	public String getSentence(Network network, int index) {
		return getTextUtil(network).getSentence(index);
	}

	public int getSentenceCount(Network network) {
		return getTextUtil(network).sentenceCount;
	}

	public int getWordCount(Network network) {
		return getTextUtil(network).totalWordCount;
	}

	public int getWordCount(Network network, int sentenceIndex) {
		// Returns 0 for an index outside the stored sentence beginnings, for example index 3 with
		// three sentences, or when none were loaded.
		if (sentenceIndex < 0
				|| getTextUtil(network).sentenceBeginnings == null
				|| sentenceIndex >= getTextUtil(network).sentenceBeginnings.length) {
			return 0;
		}
		return getTextUtil(network).wordBeginnings[sentenceIndex].length;
	}

	public int getCharCount(Network network) {
		return getTextUtil(network).totalCharCount;
	}

	public String getResultText(Network network) {
		return getTextUtil(network).resultText;
	}

}
