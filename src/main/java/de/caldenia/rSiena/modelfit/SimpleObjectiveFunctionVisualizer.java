/*
 * Computes a per-node objective-function value for each network after the first and shows it by
 * resizing and recolouring nodes in a copy of that network. updateEffects collects the selected
 * effects' parameter values first. For each network, getNodeStatistics then reads actor targets
 * from R through Rserve. calculateObjectiveFunction sums parameter times target into a new decimal
 * attribute. Finally visualizeObjectiveFunction sizes nodes by their deviation from the mean. The
 * copy is held in copyNetwork, which the helper methods read, so they only apply to the network
 * currently being processed.
 */
package de.caldenia.rSiena.modelfit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.rSiena.Effect;
import de.caldenia.rSiena.EffectsWrapper;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.gui.MessagesAndDialogs;
import de.caldenia.rconsole.RConnectionHandler;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;

import org.calderio.graphml.h.Node;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.calderio.graphml.P.NodeRealizer;

/**
 * Visualizes the objective function of particular effects.
 */
public class SimpleObjectiveFunctionVisualizer {

	private final NetworkCollection m_collection = SienaConnector.getInstance()
			.getActiveNetworkCollection();

	/**
	 * Replaced for each processed network; the helper methods act on whichever copy is current.
	 */
	private Network copyNetwork;

	private String[] m_effects;

	private double[] m_theta;

	public static final Color POSITIVE_COLOR = new Color(79, 179, 79);
	public static final Color NEGATIVE_COLOR = new Color(223, 98, 98);

	private static String copySuffix = "_ObjFunction";
	private static String attributeName = "objective function";

	/**
	 * Fills m_theta in selection order with each effect's value, using the hint text before " |"
	 * as its short name, e.g. "density | x" gives "density". A mismatch skips that index without
	 * advancing i, leaving later slots at 0. A hint without "|" makes substring throw.
	 */
	public void updateEffects() {
		final EffectsWrapper wrapper = SienaConnector.getInstance()
				.getEffectsWrapper();
		final ArrayList<Effect> effectList = wrapper.getCopyOfEffects();
		final LinkedList<Integer> selectedIndices = wrapper
				.getSelectedIndices();
		m_effects = wrapper.getShortNamesOfSelectedEffects();

		m_theta = new double[m_effects.length];
		int i = 0;
		for (final Integer index : selectedIndices) {
			final String hint = effectList.get(index).getHint();
			final String shortName = hint.substring(0, hint.indexOf("|") - 1);
			if (!m_effects[i].equals(shortName))
				continue;
			m_theta[i] = effectList.get(index).getValue();
			i++;
		}

	}

	/**
	 * Calculates and visualizes the objective function of particular effects.
	 */
	public void showObjectiveFunction() {
		try {
			updateEffects();
			// An IllegalArgumentException from either step is shown to the user and then rethrown.
			getNodeStatistics();
		} catch (final IllegalArgumentException e) {
			MessagesAndDialogs.showErrorMessage(e.getMessage(),
					"Model visualization error");
			throw e;
		}
	}

	private void getNodeStatistics() {
		final RConnection rConnection = RConnectionHandler.getRConnection();

		// Starts at 1 and is incremented before use, so the second network reads list element 2 of
		// the R result.
		int networkNumber = 1;
		final int lastIndex = m_collection.getNetworks().size() - 1;
		for (final Network network : m_collection.getNetworks()) {
			if (network == m_collection.getNetwork(0))
				continue;
			networkNumber++;
			copyNetwork = network.createCopy();

			final NetworkBundle bundle = Mediator.getInstance()
					.getBundle(network);
			final NetworkBundle copyBundle = Mediator.getInstance().getBundle(
					copyNetwork);
			final String networkName = bundle.getNetworkName();
			// The network name up to its first ".".
			final String networkNameShort = networkName.split("\\.")[0];
			copyBundle.setTemporaryName(networkNameShort + copySuffix);

			final AttributeInterface<Node> currentAttribute = copyNetwork
					.getNodeAttributeManager().createAttribute(attributeName,
							AttributeStructure.AttributeType.Decimal, 0);
			final String simFile = SienaConnector.getInstance()
					.getCleanedProjectName()
					+ ".simans";
			final EffectsWrapper wrapper = SienaConnector.getInstance()
					.getEffectsWrapper();
			final IDAttribute idAttribute = copyNetwork
					.getNodeAttributeManager().getIDAttribute();

			final int numberOfEffects = wrapper.getShortNamesOfSelectedEffects().length;
			final double[][] actorTargets = new double[numberOfEffects][copyNetwork
					.getGraph2D().nodeCount()];
			// Iteration count is the number of selected effects minus the index of the last
			// network, e.g. 5 selected and 3 networks give i from 1 to 3.
			for (int i = 1; i <= (wrapper.getSelectedIndices().size()
					- lastIndex); i++) {
				final Node[] nodeArray = copyNetwork.getGraph2D()
						.getNodeArray();
				for (final Node node : nodeArray) {
					// first node: at 0 in the matrix and has an id of 1
					// offset 1 because id starts at 1
					final int id = idAttribute.getInt(node) + 1;
					final String evalString = simFile + "$actorTargets[[1]]["
							+ "[" + networkNumber + "]][" + "[" + i + "]][["
							+ id + "]]";
					try {
						// A failed evaluation leaves the target at 0; a type mismatch also prints
						// a stack trace.
						actorTargets[i - 1][id - 1] = rConnection.eval(
								evalString).asDouble();
					} catch (final REXPMismatchException e) {
						e.printStackTrace();
					} catch (final REngineException e) {
						// values that cannot be evaluated stay at 0
					}
				}
			}

			final Node[] nodeArray = copyNetwork.getGraph2D().getNodeArray();
			for (final Node node : nodeArray) {
				calculateObjectiveFunction(node, actorTargets, numberOfEffects,
						currentAttribute);
			}

			visualizeObjectiveFunction(currentAttribute);

		}

	}

	/**
	 * Sizes each node at 20 times its distance from the mean, e.g. values 1 and 3 give mean 2 and
	 * size 20. Above-mean nodes turn green and below-mean nodes red; nodes exactly at the mean
	 * keep their colour and get size 0.
	 */
	private void visualizeObjectiveFunction(
			AttributeInterface<Node> currentAttribute) {

		double mean = 0d;
		Node[] nodeArray = copyNetwork.getGraph2D().getNodeArray();
		for (final Node node : nodeArray) {
			mean += currentAttribute.getDouble(node);
		}

		mean = mean / copyNetwork.getGraph2D().nodeCount();

		double scale = 1d;
		for (Node node : copyNetwork.getGraph2D().getNodeArray()) {
			final NodeRealizer realizer = copyNetwork.getGraph2D()
					.getRealizer(node);

			final double deviation = currentAttribute.getDouble(node) - mean;
			final double size = 20 * Math.abs(deviation);

			if (deviation > 0) {
				realizer.setFillColor(POSITIVE_COLOR);
			} else if (deviation < 0) {
				realizer.setFillColor(NEGATIVE_COLOR);
			}
			realizer.setSize(size, size);
		}

	}

	/**
	 * Uses the raw id as the column, matching the id-1 storage above, and sums m_theta[i]*target
	 * over the effects.
	 */
	private void calculateObjectiveFunction(Node node,
			double[][] actorTargets, int numberOfEffects,
			AttributeInterface<Node> currentAttribute) {

		final IDAttribute idAttribute = copyNetwork.getNodeAttributeManager()
				.getIDAttribute();
		double objectiveFunction = 0;
		final int nodeID = idAttribute.getInt(node);
		for (int i = 0; i < numberOfEffects; i++) {
			objectiveFunction += m_theta[i] * actorTargets[i][nodeID];
		}

		currentAttribute.set(node, objectiveFunction);
	}
}
