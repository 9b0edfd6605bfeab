/*
 * Holds a fixed, ordered list of analysis entries and runs all of them on one network. Most
 * entries configure a centrality, clustering or component algorithm and write a node or edge
 * attribute. The three final entries average node attributes that earlier entries write, so list
 * order is a dependency. runAlgorithm first collects the names that would clash with existing
 * attributes and asks the user through a dialog. Only then does it queue a task that runs every
 * entry in list order on the EDT, between graph pre- and post-events.
 */
package de.caldenia.operations.algorithms;

import de.caldenia.analysis.ClusteringCoefficient;
import de.caldenia.analysis.centrality.DegreeCentrality;
import de.caldenia.analysis.centrality.EdgeBetweenness;
import de.caldenia.analysis.centrality.EdgeGraphEdgeCentralityProxy;
import de.caldenia.analysis.centrality.ShortestPathCentrality;
import de.caldenia.analysis.connectedness.ConnectedComponents;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.tasks.Task;
import de.caldenia.util.Pair;
import de.caldenia.util.UniformWeightMapFactory;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * TODO clean up the copy&paste mess
 */
public class AnalysisAlgorithmControl {

	/**
	 * Iteration order is run order, and the average entries must stay after the degree entries
	 * whose node attributes they read.
	 */
	private final List<AnalysisAlgorithmControlInterface> m_algoList;
	/**
	 * Supplies the window for the conflict dialog and the task manager that runs the work.
	 */
	private final Mediator mediator;

	private static final String AVERAGE = "average "; //$NON-NLS-1$

	public AnalysisAlgorithmControl(Mediator mediator) {
		this.mediator = mediator;
		m_algoList = new LinkedList<AnalysisAlgorithmControlInterface>();

		// Standardized degree with a uniform edge-strength map, so every edge counts the same
		// regardless of stored weights.
		m_algoList.add(new AbstractAnalysisAlgorithmControl("degree (std)", AbstractAnalysisAlgorithmControl.ManagerType.NODE) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						DegreeCentrality degreeCentAlgo = new DegreeCentrality(DegreeCentrality.DegreeCentralityType.DEGREE);
						degreeCentAlgo.setStandardize(true);
						degreeCentAlgo.setEdgeStrength(UniformWeightMapFactory.getUniformEdgeMap(network.getEdgeAttributeManager()));
						initializeAlgo(degreeCentAlgo, network);
					}
				});

		// Same setup as the degree entry, counting incoming edges only.
		m_algoList.add(new AbstractAnalysisAlgorithmControl("indegree (std)", AbstractAnalysisAlgorithmControl.ManagerType.NODE) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						DegreeCentrality degreeCentAlgo = new DegreeCentrality(DegreeCentrality.DegreeCentralityType.IN_DEGREE);
						degreeCentAlgo.setStandardize(true);
						degreeCentAlgo.setEdgeStrength(UniformWeightMapFactory.getUniformEdgeMap(network.getEdgeAttributeManager()));
						initializeAlgo(degreeCentAlgo, network);
					}
				});

		// Same setup again, counting outgoing edges only.
		m_algoList.add(new AbstractAnalysisAlgorithmControl("outdegree (std)", AbstractAnalysisAlgorithmControl.ManagerType.NODE) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						DegreeCentrality degreeCentAlgo = new DegreeCentrality(DegreeCentrality.DegreeCentralityType.OUT_DEGREE);
						degreeCentAlgo.setStandardize(true);
						degreeCentAlgo.setEdgeStrength(UniformWeightMapFactory.getUniformEdgeMap(network.getEdgeAttributeManager()));
						initializeAlgo(degreeCentAlgo, network);
					}
				});

		// The same uniform map serves as both strength and length, so every edge has equal length
		// and shortest paths are the ones with the fewest edges. Values are absolute rather than
		// standardized.
		m_algoList.add(new AbstractAnalysisAlgorithmControl("betweenness (%)", AbstractAnalysisAlgorithmControl.ManagerType.NODE) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						ShortestPathCentrality shortestCentAlgo = new ShortestPathCentrality(ShortestPathCentrality.ShortestPathCentralityType.BETWEENNESS);
						shortestCentAlgo.setStandardize(false);
						shortestCentAlgo.setAbsoluteValue(true);
						AttributeInterface uniformMap = UniformWeightMapFactory.getUniformEdgeMap(network.getEdgeAttributeManager());
						shortestCentAlgo.setEdgeStrength(uniformMap);
						shortestCentAlgo.setEdgeLength(uniformMap);
						initializeAlgo(shortestCentAlgo, network);
					}
				});

		// Closeness uses the same uniform strength and length setup as node betweenness.
		m_algoList.add(new AbstractAnalysisAlgorithmControl("closeness (%)", AbstractAnalysisAlgorithmControl.ManagerType.NODE) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						ShortestPathCentrality shortestCentAlgo = new ShortestPathCentrality(ShortestPathCentrality.ShortestPathCentralityType.CLOSENESS);
						shortestCentAlgo.setStandardize(false);
						shortestCentAlgo.setAbsoluteValue(true);
						AttributeInterface uniformMap = UniformWeightMapFactory.getUniformEdgeMap(network.getEdgeAttributeManager());
						shortestCentAlgo.setEdgeStrength(uniformMap);
						shortestCentAlgo.setEdgeLength(uniformMap);
						initializeAlgo(shortestCentAlgo, network);
					}
				});

		// Runs with the algorithm's own defaults and no configured edge maps.
		m_algoList.add(new AbstractAnalysisAlgorithmControl("clustering coefficient", AbstractAnalysisAlgorithmControl.ManagerType.NODE) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						initializeAlgo(new ClusteringCoefficient(), network);
					}
				});

		// Shares the name "betweenness (%)" with the node entry, but it is written to and checked
		// in the edge manager, so the two do not clash.
		m_algoList.add(new AbstractAnalysisAlgorithmControl("betweenness (%)", AbstractAnalysisAlgorithmControl.ManagerType.EDGE) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						EdgeBetweenness edgeBetweennessAlgo = new EdgeBetweenness();
						edgeBetweennessAlgo.setStandardize(false);
						edgeBetweennessAlgo.setAbsoluteValue(true);
						AttributeInterface uniformMap = UniformWeightMapFactory.getUniformEdgeMap(network.getEdgeAttributeManager());
						edgeBetweennessAlgo.setEdgeStrength(uniformMap);
						edgeBetweennessAlgo.setEdgeLength(uniformMap);
						initializeAlgo(edgeBetweennessAlgo, network);
					}
				});

		// Edge closeness comes from node closeness wrapped in a proxy, and no edge maps are set
		// here.
		m_algoList.add(new AbstractAnalysisAlgorithmControl("closeness (%)", AbstractAnalysisAlgorithmControl.ManagerType.EDGE) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						EdgeGraphEdgeCentralityProxy edgeCentralityProxy = new EdgeGraphEdgeCentralityProxy(new ShortestPathCentrality(ShortestPathCentrality.ShortestPathCentralityType.CLOSENESS));
						edgeCentralityProxy.setStandardize(false);
						edgeCentralityProxy.setAbsoluteValue(true);
						initializeAlgo(edgeCentralityProxy, network);
					}
				});

		// Runs connected components with defaults, written as a node attribute.
		m_algoList.add(new AbstractAnalysisAlgorithmControl("components", AbstractAnalysisAlgorithmControl.ManagerType.NODE) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						initializeAlgo(new ConnectedComponents(), network);
					}
				});

		// Reads the node attribute "degree (std)" that the first entry writes earlier in the same
		// run. If that attribute is absent, the null average is passed as the new Decimal
		// attribute's value.
		m_algoList.add(new AbstractAnalysisAlgorithmControl("average degree (std)", AbstractAnalysisAlgorithmControl.ManagerType.NETWORK) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						network.getNetworkAttributeManager().createAttribute(getAttributeName(), AttributeStructure.AttributeType.Decimal, calculateAverageValue(network, network.getNodeAttributeManager(), "degree (std)")); //$NON-NLS-1$
					}
				});

		// Same as above, averaging the node attribute "indegree (std)".
		m_algoList.add(new AbstractAnalysisAlgorithmControl("average indegree (std)", AbstractAnalysisAlgorithmControl.ManagerType.NETWORK) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						network.getNetworkAttributeManager().createAttribute(getAttributeName(), AttributeStructure.AttributeType.Decimal, calculateAverageValue(network, network.getNodeAttributeManager(), "indegree (std)")); //$NON-NLS-1$
					}
				});

		// Same as above, averaging the node attribute "outdegree (std)".
		m_algoList.add(new AbstractAnalysisAlgorithmControl("average outdegree (std)", AbstractAnalysisAlgorithmControl.ManagerType.NETWORK) { //$NON-NLS-1$
					@Override
					public void runAlgorithm(Network network) {
						network.getNetworkAttributeManager().createAttribute(getAttributeName(), AttributeStructure.AttributeType.Decimal, calculateAverageValue(network, network.getNodeAttributeManager(), "outdegree (std)")); //$NON-NLS-1$
					}
				});
	}

	/**
	 * Calculates the average value for an exiting decimal attribute.
	 *
	 * @param network     the used network
	 * @param manager     the affected AttributeManager
	 * @param nameDecAttr the attribute's name
	 * @return the calculated average value or null
	 */
	private <GraphItem> Double calculateAverageValue(Network network, AttributeManager<GraphItem> manager, String nameDecAttr) {
		// Any null argument yields null rather than an exception.
		if (nameDecAttr == null || network == null || manager == null) {
			return null;
		}
		double sum = 0.;
		AttributeInterface<GraphItem> decAttr = manager.getAttribute(nameDecAttr);
		if (decAttr == null) {
			return null;
		}
		for (GraphItem item : decAttr.getAllItems()) {
			// Every value must be a non-null Double, or the cast or the unboxing throws.
			sum += ((Double) decAttr.get(item));
		}
		// Plain mean over the attribute's item count. For example, 0.5, 0.25 and 0.75 give 1.5 / 3
		// = 0.5. With zero items this is 0.0 / 0, which is NaN.
		return sum / decAttr.getItemsCount();
	}

	public void runAlgorithm(final Network network) {
		// toString puts each name on its own line for the dialog. For example, ["components",
		// "degree (std)"] becomes "components\ncomponents\n" only when the same name appears
		// twice; normally it becomes "components\ndegree (std)\n".
		List<String> problems = new LinkedList<String>() {
			@Override
			public String toString() {
				String str = ""; //$NON-NLS-1$
				for (String name : this) {
					str += name + "\n"; //$NON-NLS-1$
				}
				return str;
			}
		};

		// Every entry is checked, so a name used in two managers, such as "betweenness (%)", can
		// be listed twice.
		for (AnalysisAlgorithmControlInterface aaci : m_algoList) {
			if (aaci.causesConflict(network)) {
				problems.add(aaci.getAttributeName());
			}
		}

		if (!problems.isEmpty()) {
			int confirm = mediator.getWindow().createOptionDialog(problems);
			// Only a return value of 0 goes on; any other answer cancels the whole run before
			// anything is computed.
			if (confirm != 0) {
				return;
			}
		}

		mediator.getTaskManager().addTask(new Task() {

			@Override
			public String getName() {
				return "tasks.analysiscontrol.manymetrics.title"; //$NON-NLS-1$
			}

			@Override
			public String getDescription() {
				return "tasks.analysiscontrol.manymetrics.description"; //$NON-NLS-1$
			}

			@Override
			public List<Network> getDependentNetworks() {
				// Declares only this network as a dependency; no collections or attributes are
				// declared.
				return Collections.singletonList(network);
			}

			@Override
			public List<NetworkCollection> getDependentNetworkCollections() {
				return null;
			}

			@Override
			public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
				return null;
			}

			@Override
			public boolean prepare(TaskState state) {
				return true;
			}

			@Override
			public void doWorkInBackground(TaskState state) {
				// The pre- and post-events bracket all attribute writes. The finally block fires
				// the post-event even when an entry throws, and in that case the remaining entries
				// do not run.
				network.getGraph2D().firePreEvent();
				try {
					for (AnalysisAlgorithmControlInterface aaci : m_algoList) {
						aaci.runAlgorithm(network);
					}
				} finally {
					network.getGraph2D().firePostEvent();
				}
			}

			@Override
			public boolean workMustRunOnEDT() {
				// All entries, including dialog-free computation, run on the EDT.
				return true;
			}

			@Override
			public void done(CompletionStatus status, TaskState state) {
			}

		});

	}
}
