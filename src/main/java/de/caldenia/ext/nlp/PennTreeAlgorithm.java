package de.caldenia.ext.nlp;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DummyNodeAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.view.Zoomer;
import de.caldenia.visualization.mapping.status.sugiyama.SugiyamaVisualization;

import java.awt.Color;
import java.util.LinkedList;

import org.calderio.graphml.P.LineType;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.h.Node;

/**
 * Class used to parse a text string to a penn treebank tree. Usage: create a <code>PennTreeAlgorithm</code>
 * object and call {@link #runAlgorithm(String, Mediator)}.
 */
public class PennTreeAlgorithm {
	private static final String NME_ID = "penn tree";
	private static final String WORD_ATTRIBUTE_NAME = "tag";

	private static NodeRealizer myDefaultNodeRealizer;
	/**
	 * This is static, so all instances share the most recently created network.
	 */
	private static Network newNetwork;

	private DummyNodeAttribute<String> wordNodeMap;
	private DummyNodeAttribute<Integer> levelNodeMap;

	/**
	 * Starts the calculation. Creates a new network and parses the given string to a penn treebank tree.
	 * 
	 * @param string
	 *            The string to parse.
	 * @param mediator
	 *            The caldenia {@link Mediator}.
	 */
	public void runAlgorithm(String string, Mediator mediator) {
		newNetwork = mediator.createNetwork();
		mediator.setPaintEnabled(false);
		// The pre event is always paired with the post event in the finally block.
		newNetwork.fireNetworkModificationPreEvent(NME_ID);
		try {
			newNetwork.getGraph2D().setDefaultNodeRealizer(getMyDefaultNodeRealizer());
			newNetwork.getGraph2D().getDefaultEdgeRealizer().setLineColor(new Color(125, 125, 125));
			newNetwork.getGraph2D().getDefaultEdgeRealizer().setLineType(LineType.LINE_1);
			wordNodeMap = new DummyNodeAttribute<String>(newNetwork);
			levelNodeMap = new DummyNodeAttribute<Integer>(newNetwork);
			// The tree is built into the temporary node maps first, which are then copied into the
			// real attributes.
			buildTree(string);

			mediator.getWindow().doFitContent();
			AttributeManager attributeManager = newNetwork.getNodeAttributeManager();
			AttributeInterface<Node> stringAttribute = (AttributeInterface<Node>) attributeManager
					.createAttribute(WORD_ATTRIBUTE_NAME,
							AttributeStructure.AttributeType.Text);
			stringAttribute.set(wordNodeMap);
			stringAttribute.setDescription("word represented by a specific node");
			attributeManager.setLabelAttribute(WORD_ATTRIBUTE_NAME);
			AttributeInterface<Node> levelAttribute = (AttributeInterface<Node>) attributeManager
					.createAttribute("level", AttributeStructure.AttributeType.Integer);
			levelAttribute.set(levelNodeMap);
			levelAttribute.setDescription("level of node");

			SugiyamaVisualization sugiyamaVisualization = new SugiyamaVisualization();
			sugiyamaVisualization.setNetwork(newNetwork);
			// The level attribute holds the row positions (multiples of 25, leaves at 500) and
			// orders the layout.
			sugiyamaVisualization.setWeight(levelAttribute);
			sugiyamaVisualization.setShowBackground(false);
			sugiyamaVisualization.doLayout();

			new Zoomer(mediator.getWindow()).doFitContent();
			newNetwork.getGraph2D().fitGraph2DView();
			newNetwork.getGraph2D().updateViews();
		} finally {
			newNetwork.fireNetworkModificationPostEvent(NME_ID);
			mediator.setPaintEnabled(true);
		}
	}

	/**
	 * Returns the custom default node realizer used for the algorithm.
	 * 
	 * @return The node realizer to use.
	 */
	private static NodeRealizer getMyDefaultNodeRealizer() {
		if (myDefaultNodeRealizer == null) {
			myDefaultNodeRealizer = new ShapeNodeRealizer((byte) 1);
			myDefaultNodeRealizer.setSize(60, 15);
			myDefaultNodeRealizer.setFillColor(new Color(51, 153, 255));
			myDefaultNodeRealizer.getLabel().setModel((byte) 1);
			myDefaultNodeRealizer.getLabel().setPosition((byte) 100);
		}
		return myDefaultNodeRealizer;
	}

	/**
	 * Builds the tree from a bracketed penn treebank string: every opening brace creates a tag node, every word
	 * directly before a closing brace creates a leaf node.
	 * 
	 * @param resultString
	 *            the bracketed parse string
	 */
	private void buildTree(String resultString) {
		if (resultString != null) {
			int str_position = 0;
			String beforeStr = "";
			LinkedList<Node> nodeStack = new LinkedList<Node>();

			int xposcount = 0;
			int yposcount = 0;
			int xspace = 50 + 25;
			int yspace = 25;
			int xleavscount = 0;
			int yleavscount = 500;
			Node old_node = newNetwork.getGraph2D().createNode();
			wordNodeMap.set(old_node, "Start");
			levelNodeMap.set(old_node, 0);
			nodeStack.add(old_node);

			while (str_position != -1) {
				String searchString = resultString.substring(str_position, str_position + 1);

				if (searchString.equals("(")) {
					// Each '(' goes one row down, so yposcount is depth times 25.
					yposcount += yspace;
					// the tag follows the opening brace up to the next blank
					beforeStr = resultString.substring(str_position + 1,
							resultString.indexOf(" ", str_position + 1)).trim();
					Node new_node = newNetwork.getGraph2D().createNode(xposcount, yposcount);
					levelNodeMap.set(new_node, yposcount);
					wordNodeMap.set(new_node, beforeStr);
					nodeStack.add(new_node);
					xposcount += xspace;
				} else if (searchString.equals(")")) {
					// a closing brace right after a word ends that word; it starts after the last blank
					if (!(resultString.substring(str_position - 1, str_position).equals(")"))) {
						int x = str_position;
						while (!(resultString.substring(x - 1, x).equals(" "))) {
							x--;
						}
						beforeStr = resultString.substring(x, str_position).trim();

						// All leaves sit on row 500, 50 apart, in text order.
						Node new_node = newNetwork.getGraph2D().createNode(xleavscount, yleavscount);
						levelNodeMap.set(new_node, yleavscount);
						xleavscount += 50;
						wordNodeMap.set(new_node, beforeStr);
						old_node = nodeStack.getLast();
						newNetwork.getGraph2D().createEdge(old_node, new_node);
					}

					// Closing pops the current tag node and links it from its parent. The "Start"
					// root stays at the bottom of the stack for balanced input.
					Node temp_node = nodeStack.removeLast();
					old_node = nodeStack.getLast();
					newNetwork.getGraph2D().createEdge(old_node, temp_node);

					yposcount -= yspace;
				}

				str_position++;
				// Jumps to the next bracket. The loop ends when no further ')' is found.
				int op_bra = resultString.indexOf("(", str_position);
				int cl_bra = resultString.indexOf(")", str_position);

				if (op_bra != -1) {
					str_position = Math.min(op_bra, cl_bra);
				} else {
					str_position = cl_bra;
				}
			}
		}
	}
}
