package de.caldenia.ext.nlp;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.ext.NetworkUtil;
import de.caldenia.ext.SolneDexConnector;
import de.caldenia.gui.window.ViewModeHandler;

import java.awt.Color;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import solnedex.SolneDex;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;

public abstract class TextNetworkUtil {

	private static final Logger logger = Logger.getLogger(TextNetworkUtil.class);

	public static final String ATTR_NAME_TEXT = "OriginalText";
	public static final String ATTR_NAME_WORD = "Word";
	public static final String ATTR_NAME_POSITIONS = "TextPosString";
	public static final String ATTR_NAME_SENTENCE_BEGINNINGS = "SentenceBeginnings";
	public static final String ATTR_NAME_WORD_BEGINNINGS = "WordBeginnings";

	/**
	 * Created on first use and then shared: every network passed to setRealizers gets this same
	 * object as its default node realizer.
	 */
	private static NodeRealizer myDefaultNodeRealizer = null;

	private TextNetworkUtil() {
	}

	private static NodeRealizer getMyDefaultNodeRealizer() {
		if (myDefaultNodeRealizer == null) {
			myDefaultNodeRealizer = new ShapeNodeRealizer((byte) 1);
			myDefaultNodeRealizer.setSize(150.0, 25.0);
			myDefaultNodeRealizer.setFillColor(new Color(255, 255, 255));
			myDefaultNodeRealizer.setLineColor(new Color(192, 192, 192));
			myDefaultNodeRealizer.getLabel().setModel((byte) 1);
			myDefaultNodeRealizer.getLabel().setPosition((byte) 100);
			myDefaultNodeRealizer.getLabel().setFontSize(20);
		}
		return myDefaultNodeRealizer;
	}

	/**
	 * Builds a network from the crawl graph, labels nodes by URL and edges by link text, then
	 * switches the window to analysis mode.
	 */
	public static void createNetwork(SolneDex crawlnet, Mediator mediator) {
		Network net = SolneDexConnector.createNetwork(crawlnet, "id", true);
		NetworkUtil.setNodeLabel(net, URL);
		NetworkUtil.setEdgeLabel(net, LINKTEXT);
		AttributeInterface confirmation = (AttributeInterface) net
				.getEdgeAttributeManager().getAttribute(CONFIRMATION);
		// Edges whose confirmation attribute is false get confirmation 1 through the network;
		// edges already true are left as they are.
		for (Edge currentEdge : net.getEdgeAttributeManager().getAllItems()) {
			if (!confirmation.getBool(currentEdge)) {
				net.setConfirmation(currentEdge, 1);
			}
		}
		mediator.setStatus("crawling found " + net.getGraph2D().nodeCount() + " pages");
		// Drawing failures are only logged at debug level, so the view mode below is still
		// switched.
		try {
			NetworkUtil.updateViews(net);
		} catch (Exception e) {
			logger.debug("drawing exception", e);
		}
		mediator.getWindow().getViewModeHandler()
				.setActiveMode(ViewModeHandler.ViewModeType.ANALYSIS);
	}

	/**
	 * Sets the realizers of the nodes and edges in this Network instance.
	 */
	public static void setRealizers(Network network) {
		network.getGraph2D().setDefaultNodeRealizer(getMyDefaultNodeRealizer());
		network.getGraph2D().getDefaultEdgeRealizer()
				.setLineColor(new Color(125, 125, 125));
		network.getGraph2D().getDefaultEdgeRealizer().setLineType(LineType.LINE_1);
	}

	public static final String LINKTEXT = "linktext";
	public static final String URL = "url";
	public static final String CONFIRMATION = "confirmation";

	/**
	 * Returns the text stored as attribute of this Network.
	 * 
	 * @return the original source text for this analysis.
	 */
	public static String getText(Network network) {
		if (network == null) {
			return null;
		}
		return NetworkUtil.getNetworkAttribute(network, ATTR_NAME_TEXT);
	}

	/**
	 * Returns the start indices of the sentences in {@link #getText(Network)} as
	 * stored in the network's attributes.
	 * 
	 * @return the important beginnings of the sentences in text.
	 */
	public static int[] getSentenceBeginningsFromAttribute(Network network) {
		// The stored format is "0;15;42". A null value or a non-numeric entry throws, and an empty
		// string gives one empty entry, so parseInt throws; TextUtil.preprocessText catches this
		// and treats it as missing text.
		String uglySB = NetworkUtil.getNetworkAttribute(network,
				ATTR_NAME_SENTENCE_BEGINNINGS);
		String[] sentenceBeginnings = uglySB.split(";");
		int[] result = new int[sentenceBeginnings.length];
		for (int i = 0; i < sentenceBeginnings.length; i++) {
			result[i] = Integer.parseInt(sentenceBeginnings[i]);
		}
		return result;
	}

	/**
	 * Returns the start indices of the words in each sentence in
	 * {@link #getText(Network)}. There are as many arrays as sentences. If there
	 * is a sentence without words, the corresponding array is empty.
	 * 
	 * @return the important beginnings of the words in the sentences in text.
	 */
	public static int[][] getWordBeginningsFromAttribute(Network network) {
		String uglyWB = NetworkUtil.getNetworkAttribute(network,
				ATTR_NAME_WORD_BEGINNINGS);
		// The stored format is "0,4;;15": ';' separates sentences and ',' separates word starts.
		// split drops trailing empty strings, so word-less sentences at the end give no entry
		// ("0,4;;" yields one array).
		String[] wordBeginnings = uglyWB.split(";");
		int[][] result = new int[wordBeginnings.length][];
		for (int i = 0; i < wordBeginnings.length; i++) {
			if (wordBeginnings[i].isEmpty()) { // sentence without words
				result[i] = new int[0];
				continue;
			}
			String[] wordBeginningsInSentence = wordBeginnings[i].split(",");
			result[i] = new int[wordBeginningsInSentence.length];
			for (int j = 0; j < wordBeginningsInSentence.length; j++) {
				result[i][j] = Integer.parseInt(wordBeginningsInSentence[j]);
			}
		}
		return result;
	}

	/**
	 * Inverse of getWordBeginningsFromAttribute: {{0,4},{},{15}} becomes "0,4;;15". An empty outer
	 * array gives "".
	 */
	public static String formatWordBeginnings(int[][] wordBeginnings) {
		StringBuilder resultBuilder = new StringBuilder();
		for (int[] wordBeginning : wordBeginnings) {
			for (int start : wordBeginning) {
				resultBuilder.append(start);
				resultBuilder.append(',');
			}
			if (wordBeginning.length > 0) { // if any words (that is, any bounds)
				trim(resultBuilder); // remove trailing ','
			}
			resultBuilder.append(';');
		}
		// Only the last ';' is removed, so empty sentences in the middle keep their ";;".
		if (resultBuilder.length() > 0) { // there is a last sentence, and it ends
											// with a ';'
			trim(resultBuilder);
		}

		return resultBuilder.toString();
	}

	/**
	 * Inverse of getSentenceBeginningsFromAttribute: {0,15,42} becomes "0;15;42". An empty array
	 * gives "".
	 */
	public static String formatSentenceBeginnings(int[] sentenceBeginnings) {
		StringBuilder resultBuilder = new StringBuilder();
		for (int start : sentenceBeginnings) {
			resultBuilder.append(start);
			resultBuilder.append(';');
		}
		if (resultBuilder.length() > 0) { // there is a last sentence, and it ends
											// with a ';'
			trim(resultBuilder);
		}

		return resultBuilder.toString();
	}

	/**
	 * Removes the last character.
	 */
	private static void trim(StringBuilder sb) {
		// The caller must ensure sb is not empty; setLength(-1) throws.
		sb.setLength(sb.length() - 1);
	}

	/**
	 * Returns the whole map of node --> corresponding word.
	 * 
	 * @return the map
	 */
	public static NodeMap getWordMap(Network network) {
		if (network == null) {
			return null;
		}
		AttributeInterface attr = (AttributeInterface) network
				.getNodeAttributeManager().getAttribute(TextNetworkUtil.ATTR_NAME_WORD);
		if (attr == null) {
			return null;
		}
		DataMap dataMap = attr.getDataMap();
		if (dataMap == null) {
			return null;
		}
		// This is the attribute's own data map, cast to s.
		return (NodeMap) dataMap;
	}

	/**
	 * Returns the whole map of node --> corresponding positions in the text.
	 * There can be multiple Positions in the text for one node (= word).
	 * 
	 * @return the map
	 */
	public static NodeMap getTextPositions(Network network) {
		if (network == null) {
			return null;
		}
		AttributeInterface attr = (AttributeInterface) network
				.getNodeAttributeManager()
				.getAttribute(TextNetworkUtil.ATTR_NAME_POSITIONS);
		// Stays null when the positions attribute is absent. Otherwise a new map is built over the
		// current nodes. A null string gives an empty list, and a malformed one throws.
		NodeMap textPositionsMap = null;
		if (attr != null) {
			textPositionsMap = network.getGraph2D().createNodeMap();
			NodeCursor nodeCursor = network.getGraph2D().nodes();
			while (nodeCursor.ok()) {
				Node currentNode = nodeCursor.node();
				String s = (String) attr.get(currentNode);
				textPositionsMap.set(currentNode, TextPosition.parseTextPositions(s));
				nodeCursor.next();
			}
		}
		return textPositionsMap;
	}

}
