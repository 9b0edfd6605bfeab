/*
 * Runs a fixed pipeline on the network's graph when the card is applied. It takes optional
 * preprocessing, then the reachability matrix R, then the independent paths by the chosen method,
 * then NG and NKG, which are built from R and paths.C. Finally it runs the rule sets, fed by NG,
 * its pairing into combinations, R and a number per link. The options are read directly in
 * runAlgorithm; with print details set, the paths and all four rule sets are also printed.
 */
package de.caldenia.visualization.layout.upwardPlanarity;

import de.caldenia.base.Network;
import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;

import java.util.HashMap;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;

/**
 * Runs the steps towards an upward planar subgraph on the network: removal of the special
 * structures (chains and nodes of degree 1), the reachability matrix, a set of independent
 * paths (colored in the drawing if asked for), the pairs of unrelated links (NG) and of their
 * paths (NKG), and the rule sets built from them. The numbers and rules are written to the
 * console.
 */
public class UpwardPlanarityCard extends AbstractAlgorithmTaskCard {

	/**
	 * These strings are both the dropdown entries and the values compared in runAlgorithm, so
	 * changing one changes both.
	 */
	private static final String NONE = "none";
	private static final String NAIVE = "naive";
	private static final String FAST = "fast";
	private static final String RANDOMIZED_DFS = "randomized DFS";
	private static final String LONGEST_PATH_LAYERING = "longest path layering";

	private DropdownOptionItem<String> preprocessing;
	private DropdownOptionItem<String> pathMethod;
	private BooleanOptionItem colorPaths;
	private BooleanOptionItem printDetails;

	public UpwardPlanarityCard(String name, Mediator mediator) {
		super(name, mediator);
	}

	@Override
	public String getApplyText() {
		return "calculate";
	}

	@Override
	protected void initializePanel() {
		preprocessing = new DropdownOptionItem<String>(FAST, NAIVE, NONE);
		addOptionItem(preprocessing, "preprocessing");
		pathMethod = new DropdownOptionItem<String>(LONGEST_PATH_LAYERING, RANDOMIZED_DFS);
		addOptionItem(pathMethod, "independent paths");
		colorPaths = new BooleanOptionItem();
		// Paths are colored unless this option is turned off.
		colorPaths.setValue(true);
		addOptionItem(colorPaths, "color paths");
		printDetails = new BooleanOptionItem();
		addOptionItem(printDetails, "print details");
	}

	/**
	 * Empty, since every option is read when runAlgorithm runs.
	 */
	@Override
	protected void setParameters(Network network) {
		// the options are read in runAlgorithm
	}

	@Override
	public void runAlgorithm(Network network) {
		Graph2D graph = network.getGraph2D();
		// NONE matches neither branch, so the graph is left as it is.
		if (FAST.equals(preprocessing.getValue())) {
			new FastPreprocessing().excecutePreprocessing(graph);
		} else if (NAIVE.equals(preprocessing.getValue())) {
			new NaivePreprocessing().preprocess(graph);
		}

		ReachabilityMatrix reachability = new ReachabilityMatrix();
		// R from this step feeds NG, NKG and the rule sets.
		reachability.calculateRMatrix(graph);

		IndependentPaths paths = new IndependentPaths();
		// Any value other than randomized DFS uses longest path layering.
		if (RANDOMIZED_DFS.equals(pathMethod.getValue())) {
			paths.modifiedDFS(graph);
		} else {
			paths.longestPathLayering(graph);
		}
		// The array of paths and the map from links to paths are built after the path method has
		// run and before coloring and printing.
		paths.calculateArrayOfIndependentPaths();
		paths.calculateHashMapForEdgesToIndepPathMatching();
		if (colorPaths.getValue()) {
			paths.colorIndependentPaths(graph);
		}
		paths.printIndepPathsOverwiev();

		NGandNKG unrelated = new NGandNKG();
		unrelated.calculateNG(graph, reachability.R);
		// NKG also needs paths.C from the independent paths.
		unrelated.calculateNKG(graph, reachability.R, paths.C);
		unrelated.printCardinalities();

		// every pair of unrelated links is one combination; a link is numbered by the first
		// combination it takes part in
		Edge[][] combinations = new Edge[unrelated.NG.size() / 2][];
		HashMap<Edge, Integer> nThCombination = new HashMap<Edge, Integer>();
		for (int k = 0; k < combinations.length; k++) {
			combinations[k] = new Edge[] { unrelated.NG.get(2 * k), unrelated.NG.get(2 * k + 1) };
			nThCombination.putIfAbsent(combinations[k][0], k + 1);
			nThCombination.putIfAbsent(combinations[k][1], k + 1);
		}
		RuleSets rules = new RuleSets();
		rules.calculateAllRules(graph, unrelated.NG, combinations, reachability.R, nThCombination);

		// The details are printed only on request, while the summaries above are always printed.
		if (printDetails.getValue()) {
			paths.printIndepPathsDetails();
			rules.printRules(rules.RSigma);
			rules.printRules(rules.RPlanar);
			rules.printKappaRules(rules.RKappa, false);
			rules.printKappaRules(rules.RKappaPlan, true);
		}
		// Redraws the views so that colored paths and preprocessing changes show.
		graph.updateViews();
	}

	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}
}
