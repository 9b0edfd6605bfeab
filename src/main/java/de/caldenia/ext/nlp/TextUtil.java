package de.caldenia.ext.nlp;

import de.caldenia.base.Network;

import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Parsed view of one network's text attributes. Fields stay null or -1 when the network lacks
 * them.
 */
class TextUtil {

	private static final Logger logger = Logger.getLogger(TextUtil.class);
	private static final boolean logging = false;

	Network network = null;

	NodeMap textPositionsMap = null;

	String resultText = null;
	int[] sentenceBeginnings = null;
	int[][] wordBeginnings = null;

	int sentenceCount = -1;
	int totalWordCount = -1;
	int totalCharCount = -1;

	NodeList[] nodesInSentences; // nodes in sentence i (a node can be inside
							// one sentence multiple times)

	TextUtil(Network network) {
		// A null network leaves every field at its default. TextUtilMap uses this as its default
		// instance.
		if (network == null) {
			return;
		}

		this.network = network;

		// Load the text to the Networks Objects and do some necessary preprocessing:
		String text = TextNetworkUtil.getText(network);
		// A failure is only logged; text positions are still loaded.
		if (text == null || !preprocessText(text)) {
			logger.info("TextUtil: Network has no text-attribute.");
		}
		textPositionsMap = TextNetworkUtil.getTextPositions(network);

		// load nodesInSentences:
		if (textPositionsMap != null && sentenceCount >= 0) {
			// Needs preprocessText to have succeeded, so it is skipped while sentenceCount is
			// still -1.
			initNodesInSentences();
		}
		else {
			logger.info("TextUtil: Network has no TextPositions-attribute.");
		}

	}

	private boolean preprocessText(String text) {

		// Any parse exception counts as missing text. resultText is set only after both attributes
		// have parsed.
		try {
			sentenceBeginnings = TextNetworkUtil.getSentenceBeginningsFromAttribute(network);
			wordBeginnings = TextNetworkUtil.getWordBeginningsFromAttribute(network);
			resultText = text;
			logger.trace("loaded sentence and word beginnings from network");
		}
		catch (Exception e) {
			return false;
		}
		totalWordCount = 0;
		for (int[] wa : wordBeginnings) {
			totalWordCount += wa.length;
		}
		sentenceCount = sentenceBeginnings.length;
		totalCharCount = resultText.length();
		String messageTpl = "TextUtil: Indexing words and sentences done: %d sentences, %d words, %d characters";
		return true;

	}

	/**
	 * Returns the whole (int[])-array of the beginnings of each Sentence.
	 * 
	 * @return sentenceBeginnings
	 */
	int[] getSentenceBeginnings() {
		return sentenceBeginnings;
	}

	/**
	 * Returns the whole (2-dimensional)-array containing the start-indexes of
	 * words. the first index represents the corresponding sentence, the second one
	 * the corresponding word in that sentence.
	 * 
	 * @return wordBeginnings[]
	 */
	int[][] getWordBeginnings() {
		return wordBeginnings;
	}

	public NodeList getNodesInSentence(int index) {
		if (sentenceBeginnings == null || nodesInSentences == null) {
			return null;
		}

		if (index < 0 || index >= sentenceBeginnings.length) {
			return null;
		}

		return nodesInSentences[index];
	}

	/**
	 * Works on the object held in nodesInSentences, not a copy, so later getNodesInSentence calls
	 * return the deduplicated result.
	 */
	public NodeList getUniqueNodesInSentence(int index) {
		NodeList nodes = getNodesInSentence(index);
		if (nodes != null) {
			for (int i = 0; i < nodes.size(); i++) {
				if (nodes.lastIndexOf(nodes.elementAt(i)) != i) {
					nodes.remove(i);
					i--;
				}
			}
		}
		return nodes;
	}

	String getSentence(int index) {
		if (sentenceBeginnings == null) {
			return null;
		}

		if (index < 0 || index >= sentenceCount) {
			return null;
		}

		int start = sentenceBeginnings[index];
		int end;
		// The character just before the next sentence start is dropped. With starts {0,15},
		// sentence 0 is text[0,14). The last sentence runs to the end of the text.
		if (index < sentenceCount - 1) {
			end = sentenceBeginnings[index + 1] - 1;
		}
		else {
			end = resultText.length();
		}

		return resultText.substring(start, end);
	}

	String getWord(Node node) {

		NodeMap map = TextNetworkUtil.getWordMap(network);
		if (map == null) {
			return null;
		}

		String word = (String) map.get(node);

		return word;
	}

	
	public void initNodesInSentences() {
		nodesInSentences = new NodeList[sentenceCount];
		for (int i = 0; i < nodesInSentences.length; i++) {
			nodesInSentences[i] = new NodeList();
		}
		NodeCursor nodeCursor = network.getGraph2D().nodes();
		while (nodeCursor.ok()) {
			Node currentNode = nodeCursor.node();
			List<TextPosition> currentPositions = (List<TextPosition>) textPositionsMap.get(currentNode);
			// Every node has a list, because parseTextPositions returns an empty one for null. A
			// sentence index of sentenceCount or more throws ArrayIndexOutOfBoundsException.
			for (TextPosition currentPosition : currentPositions) {
				nodesInSentences[currentPosition.getSentenceIndex()]
						.add(currentNode);
			}
			nodeCursor.next();
		}
	}

}
