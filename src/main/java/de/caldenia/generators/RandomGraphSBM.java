package de.caldenia.generators;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.function.IntSupplier;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.ojalgo.random.Geometric;
import org.ojalgo.random.Poisson;
import org.calderio.graphml.P.Graph2D;

/**
 * Nodes are created cluster by cluster, and then every connection the blockmodel yields is sampled
 * on its own. Node count and directedness come from the blockmodel, which is why their setters
 * below throw. New nodes and edges are added to whatever the network already holds; nothing is
 * cleared here.
 */
public class RandomGraphSBM extends AbstractGraphGenerator {

	/**
	 * Blockmodel control data for a random graph generator. Represents a
	 * blockmodel as used by standard stochastic blockmodel network generating
	 * algorithms.
	 */
	public interface Blockmodel {
		/**
		 * The number of clusters this blockmodel defines. Cluster indices range
		 * from 0 to (number of clusters)-1.
		 * 
		 * @return the number of clusters
		 */
		int getNumberOfClusters();

		/**
		 * Gets the size of a cluster. Valid cluster indices are from 0 to
		 * (number of clusters)-1, accessing outside this range is illegal.
		 * 
		 * @param cluster
		 *            the cluster whose size to retrieve, 0 &lt;= cluster &lt; n
		 *            = (number of clusters)
		 * @return the size of the cluster
		 */
		int getClusterSize(int cluster);

		/**
		 * Gets a unique label of type Object for the cluster. If every cluster
		 * has a unique number between 0 and (number of clusters)-1, that number
		 * is the easiest choice.
		 * 
		 * @param cluster
		 *            the cluster whose label to retrieve
		 * @return the label of cluster 'cluster'
		 */
		Object getClusterLabel(int cluster);

		/**
		 * Returns the AttributeType of the cluster label returned by
		 * getClusterLabel(int)
		 * 
		 * @return the attribute type of the label
		 */
		AttributeStructure.AttributeType getClusterLabelType();

		/**
		 * Returns the AttributeType of the edge label returned by
		 * BlockmodelConnection.getEdgeLabel()
		 * 
		 * @return the attribute type of the label
		 */
		AttributeStructure.AttributeType getEdgeLabelType();

		/**
		 * Returns the connectivity structure of this blockmodel.
		 * 
		 * @return the connection matrix
		 */
		Iterable<BlockmodelConnection> getConnections();
	}

	/**
	 * Describes properties of a connection between blocks. Such a connection is
	 * characterized by the pair of block indices, whether it is supposed to be
	 * generated as directed or undirected, and the weight of the connection as
	 * it is understood by the current generation algorithm.
	 */
	public static final class BlockmodelConnection {
		private int source;
		private int target;
		private boolean directed;
		private double weight;
		private Object edgeLabel;
		private boolean generateLoops;

		public BlockmodelConnection(int source, int target, boolean directed, double weight, Object edgeLabel,
				boolean generateLoops) {
			this.source = source;
			this.target = target;
			this.directed = directed;
			this.weight = weight;
			this.edgeLabel = edgeLabel;
			this.generateLoops = generateLoops;
		}

		public int getSourceCluster() {
			return source;
		}

		public int getTargetCluster() {
			return target;
		}

		public boolean isDirected() {
			return directed;
		}

		public double getWeight() {
			return weight;
		}

		public Object getEdgeLabel() {
			return edgeLabel;
		}

		public boolean shouldGenerateLoops() {
			return generateLoops;
		}
	}

	/**
	 * Simple matrix description of a blockmodel
	 */
	public static final class MatrixBlockmodel implements Blockmodel {
		private int[] clusterSizes;
		private boolean directed;
		private double[][] weights;
		private boolean generateLoops;

		public MatrixBlockmodel(int[] clusterSizes, boolean directed, double[][] weights, boolean generateLoops) {
			this.clusterSizes = clusterSizes;
			this.directed = directed;
			this.weights = weights;
			this.generateLoops = generateLoops;
		}

		@Override
		public int getNumberOfClusters() {
			return clusterSizes.length;
		}

		@Override
		public int getClusterSize(int which) {
			return clusterSizes[which];
		}

		@Override
		public Object getClusterLabel(int which) {
			return which;
		}

		@Override
		public AttributeStructure.AttributeType getClusterLabelType() {
			return AttributeStructure.AttributeType.Integer;
		}

		@Override
		public AttributeStructure.AttributeType getEdgeLabelType() {
			return null;
		}

		@Override
		public Iterable<BlockmodelConnection> getConnections() {
			return new Iterable<BlockmodelConnection>() {
				@Override
				public Iterator<BlockmodelConnection> iterator() {
					return new Iterator<BlockmodelConnection>() {
						// Undirected models yield only the lower triangle including the diagonal,
						// in row order: with 3 clusters that is
						// (0,0),(1,0),(1,1),(2,0),(2,1),(2,2). Directed models yield all n·n
						// cells. With zero clusters the iterator is empty at once.
						int row = 0, col = 0;

						@Override
						public boolean hasNext() {
							return row < clusterSizes.length;
						}

						@Override
						public BlockmodelConnection next() {
							BlockmodelConnection ret = new BlockmodelConnection(row, col, directed,
									weights[row][col], null, generateLoops);
							col++;
							// Row r ends after column r when undirected, so weights above the
							// diagonal are never read.
							if (col >= (directed ? clusterSizes.length : row + 1)) {
								row++;
								col = 0;
							}

							return ret;
						}
					};
				}
			};
		}
	}

	/**
	 * Generation algorithm for
	 * {@link de.caldenia.generators.RandomGraphSBM.Blockmodel}
	 */
	public enum GenerationType {
		/**
		 * Generation of networks where each edge is generated with probability
		 * equal to the respective entry of the adjacency matrix.
		 */
		Bernoulli,
		/**
		 * Generation of networks where edges are discrete geometrically
		 * distributed with mean given by the respecive matrix entry.
		 * Generation is dyad independent and the expected number of edges
		 * equals the sum of the matrix entries of the pairs of blockmodel
		 * clusters.<br>
		 * The edge count distribution on a dyad is a geometric distribution,
		 * allowing large edge counts.
		 */
		Geometric,
		/**
		 * Generation of networks where edges are Poisson distributed with mean
		 * given by the respecive matrix entry. Edge counts on dyads are
		 * independent.<br>
		 * The edge count distribution on a dyad is a Poisson distribution,
		 * allowing large edge counts.
		 */
		Poisson,
		/**
		 * Generates a random network with the given number of edges per pair
		 * of clusters, choosing both end nodes of each edge uniformly at random
		 * within the respective clusters; multiple edges may occur.
		 */
		ConfigurationUniform,
		/**
		 * Generates a random network with the given number of edges per pair
		 * of clusters, drawing the dyads without replacement so that no
		 * multiple edges occur.
		 */
		ConfigurationUniformNoMultiEdges;

		@Override
		public String toString() {
			switch (this) {
			case ConfigurationUniform:
				return "Configuration";
			case ConfigurationUniformNoMultiEdges:
				return "Configuration (no multi-edges)";
			default:
				return super.toString();
			}
		}
	}

	private Blockmodel blockmodel;
	private GenerationType generationType;

	private String resultAttribute = "cluster";
	private String edgeResultAttribute = "block";

	/**
	 * Generate a random stochastic block model graph
	 * 
	 * @param clusterSizes
	 *            a number of cluster sizes, each integral.
	 * @param directed
	 *            whether the resulting graph is to be directed
	 * @param matrix
	 *            the adjacency matrix of the underlying blockmodel.
	 * @param type
	 *            the sbm variant to use
	 */
	public RandomGraphSBM(int[] clusterSizes, boolean directed, double[][] matrix, GenerationType type,
			boolean generateLoops) {
		this(new MatrixBlockmodel(clusterSizes, directed, matrix, generateLoops), type);
	}

	/**
	 * Generate a random stochastic block model graph
	 * 
	 * @param blockmodel
	 *            the representation of the blockmodel which is to be used as
	 *            input
	 * @param type
	 *            the sbm variant to use
	 */
	public RandomGraphSBM(Blockmodel blockmodel, GenerationType type) {
		this.blockmodel = blockmodel;
		this.generationType = type;
		this.random = new Random();
	}

	@Override
	public void generate(Network n) {
		int nbClusters = blockmodel.getNumberOfClusters();
		// Prefix sums of cluster sizes: sizes {3,2} give {0,3,5}, and cluster i owns node slots
		// offset[i] up to offset[i+1]-1.
		int[] clusterOffsetByCluster = new int[nbClusters + 1];

		for (int i = 0; i < nbClusters; ++i) {
			clusterOffsetByCluster[i + 1] = clusterOffsetByCluster[i] + blockmodel.getClusterSize(i);
		}

		Node[] createdNodesCluster = new Node[clusterOffsetByCluster[nbClusters]];

		final Graph2D graph = n.getGraph2D();

		AttributeInterface<Node> attrNodes = resultAttribute != null
				? n.getNodeAttributeManager().createAttribute(resultAttribute, blockmodel.getClusterLabelType())
				: null;

		for (int i = 0; i < nbClusters; ++i) {
			for (int j = clusterOffsetByCluster[i], clusterSize = clusterOffsetByCluster[i
					+ 1]; j < clusterSize; ++j) {
				createdNodesCluster[j] = graph.createNode();
				if (attrNodes != null) {
					attrNodes.set(createdNodesCluster[j], blockmodel.getClusterLabel(i));
				}
			}
		}

		AttributeStructure.AttributeType edgeLabelType = blockmodel.getEdgeLabelType();

		// Edges are labelled only when a node attribute name is set and the blockmodel gives an
		// edge label type. MatrixBlockmodel returns null, so its edges stay unlabelled.
		AttributeInterface<Edge> attrEdges = (resultAttribute != null) && edgeLabelType != null
				? n.getEdgeAttributeManager().createAttribute(edgeResultAttribute, edgeLabelType)
				: null;

		for (BlockmodelConnection con : blockmodel.getConnections()) {
			generateAtBlockmodelConnection(n, con, createdNodesCluster, clusterOffsetByCluster, attrEdges);
		}
	}

	private void generateConfigurationBlockmodelConnection(Network n, BlockmodelConnection con,
			Node[] createdNodesCluster, int[] clusterOffsetByCluster, AttributeInterface<Edge> attrEdges) {
		int sourceCluster = con.getSourceCluster();
		int targetCluster = con.getTargetCluster();
		boolean directed = con.isDirected();
		Object edgeLabel = con.getEdgeLabel();
		boolean generateLoops = con.shouldGenerateLoops();

		// The weight is truncated to an exact edge count, so 2.9 gives 2 edges.
		long edges = (long) con.getWeight();

		int sourceBaseIndex = clusterOffsetByCluster[sourceCluster];
		int sourceGroupSize = clusterOffsetByCluster[sourceCluster + 1] - sourceBaseIndex;
		int targetBaseIndex = clusterOffsetByCluster[targetCluster];
		int targetGroupSize = clusterOffsetByCluster[targetCluster + 1] - targetBaseIndex;

		// nextInt needs a positive bound, so any edge here requires non-empty clusters, and a
		// loop-free block inside one cluster needs at least 2 nodes.
		for (int i = 0; i < edges; ++i) {
			int sourceNode = random.nextInt(sourceGroupSize);
			int targetNode;
			// The target is drawn from size-1 slots and shifted past the source, which keeps it
			// uniform over the other nodes. With size 4 and source 2, draws 0,1,2 give 0,1,3.
			if (sourceCluster == targetCluster && !generateLoops) {
				targetNode = random.nextInt(targetGroupSize - 1);
				if (targetNode >= sourceNode) {
					++targetNode;
				}
			} else {
				targetNode = random.nextInt(targetGroupSize);
			}

			Edge theEdge = n.createEdge(createdNodesCluster[sourceBaseIndex + sourceNode],
					createdNodesCluster[targetBaseIndex + targetNode], directed);
			if (attrEdges != null) {
				attrEdges.set(theEdge, edgeLabel);
			}
		}
	}

	/**
	 * Draws distinct dyads without replacement. dyadMap stands in for a swapped array: a drawn
	 * slot takes over what the last live slot held, and the pool then shrinks, so no dyad is drawn
	 * twice.
	 */
	private void generateConfigurationNoMultiEdgesBlockmodelConnection(Network n, BlockmodelConnection con,
			Node[] createdNodesCluster, int[] clusterOffsetByCluster, AttributeInterface<Edge> attrEdges) {
		int sourceCluster = con.getSourceCluster();
		int targetCluster = con.getTargetCluster();
		boolean directed = con.isDirected();
		Object edgeLabel = con.getEdgeLabel();
		boolean generateLoops = con.shouldGenerateLoops();

		boolean sameCluster = sourceCluster == targetCluster;
		long edges = (long) con.getWeight();

		final int sourceBaseIndex = clusterOffsetByCluster[sourceCluster];
		final int sourceGroupSize = clusterOffsetByCluster[sourceCluster + 1] - sourceBaseIndex;
		final int targetBaseIndex = clusterOffsetByCluster[targetCluster];
		final int targetGroupSize = clusterOffsetByCluster[targetCluster + 1] - targetBaseIndex;

		// if a loop at a node remained unregistered, we have one less dyad
		// available & the target choice count shrinks
		int everobserved = sameCluster ? sourceGroupSize - 1 : targetGroupSize;
		int dyadChoicesN = sourceGroupSize * everobserved;
		// Loops form a separate pool of one slot per node, used only within a cluster when loops
		// are wanted.
		int dyadChoicesDeltaLoop = sameCluster && generateLoops ? sourceGroupSize : 0;

		// Example limits: cross-cluster 3×5 allows 15 edges; directed, loop-free, one cluster of 4
		// allows 4·3 = 12; undirected with loops, one cluster of 4 allows 12/2 + 4 = 10.
		if (edges > (directed || !sameCluster ? dyadChoicesN : dyadChoicesN / 2) + dyadChoicesDeltaLoop) {
			throw new IllegalArgumentException(
					"More edges supposed to be generated than there are dyads at (" + sourceCluster + "," + targetCluster + ")");
		}

		// map from selected indices to the actual indices

		Map<Long, Long> dyadMap = new HashMap<>();

		// decrements (and retrieving of value) commute in this implementation
		int sourceChoiceRem = sourceGroupSize - 1;
		int targetChoiceRem = targetGroupSize;

		if (sameCluster && !directed) {
			--targetChoiceRem;
		}

		// Dyad ids pack row into the high 32 bits and column into the low bits; row 2, column 1
		// gives 2·2^32+1, and >> 32 recovers the row.
		long trgnodeCID, srcnodeCID; // dyad choice IDs
		long trgnodeID, srcnodeID; // index IDs
		Long dyadCacheValue;

		for (int i = 0; i < edges; ++i) {
			// Values below dyadChoicesN pick an ordinary dyad, and higher values pick a loop slot.
			int nrnd = random.nextInt(dyadChoicesN + (generateLoops ? dyadChoicesDeltaLoop : 0));

			// The loop pool shrinks by one, and the drawn loop slot is swapped with the last live
			// one through the map.
			if (nrnd >= dyadChoicesN) {
				--dyadChoicesDeltaLoop;
				// put loop at a unique position in the source list
				int posA = nrnd - dyadChoicesN;
				int posB = dyadChoicesDeltaLoop;

				srcnodeCID = (((long) posA) << 32) + posA;

				// retrieve from map
				trgnodeCID = (((long) posB) << 32) + posB;

				dyadCacheValue = dyadMap.remove(trgnodeCID);

				if (posA != posB) {
					if (dyadCacheValue != null) {
						trgnodeCID = dyadCacheValue;
					}
					dyadCacheValue = dyadMap.put(srcnodeCID, trgnodeCID);
				}

				if (dyadCacheValue != null) {
					posA = (int) (dyadCacheValue >> 32);
				}

				generateEdgeAt(n, createdNodesCluster[sourceBaseIndex + posA],
						createdNodesCluster[sourceBaseIndex + posA], directed, 1, attrEdges, edgeLabel);
			} else if (!sameCluster || directed) {
				// Ordered dyads are laid out row-major with everobserved columns per source.
				--dyadChoicesN;
				// Example with one directed cluster of 4 (everobserved 3): nrnd 7 gives (2,1), and
				// nrnd 8 gives (2,2), which the next step shifts to (2,3).
				int srcIID = nrnd / everobserved;
				int trgIID = nrnd % everobserved;

				// This skips the diagonal, because loops have their own pool.
				if (sameCluster && trgIID >= srcIID) {
					++trgIID;
				}

				// index-map the dyad ids to what they actually represent
				// (randomly), first C_j then ~ C_i

				srcnodeID = (((long) srcIID) << 32) + trgIID;

				--targetChoiceRem;
				if (sameCluster && targetChoiceRem == sourceChoiceRem) {
					--targetChoiceRem;
				}

				if (targetChoiceRem < 0) {
					--sourceChoiceRem;
					targetChoiceRem = targetGroupSize - 1;
				}

				// construct the long id representing the dyad in the receptacle list

				trgnodeCID = (((long) sourceChoiceRem) << 32) + targetChoiceRem;

				dyadCacheValue = dyadMap.remove(trgnodeCID);

				if (srcnodeID != trgnodeCID) {
					if (dyadCacheValue != null) {
						trgnodeCID = dyadCacheValue;
					}
					dyadCacheValue = dyadMap.put(srcnodeID, trgnodeCID);
				}

				if (dyadCacheValue != null) {
					srcIID = (int) (dyadCacheValue >> 32);
					trgIID = (int) ((long) dyadCacheValue & 0xFFFFFF);
				}

				generateEdgeAt(n, createdNodesCluster[sourceBaseIndex + srcIID],
						createdNodesCluster[targetBaseIndex + trgIID], directed, 1, attrEdges, edgeLabel);
			} else {
				// Undirected dyads are counted as ordered pairs, so each unordered pair owns two
				// consecutive values and both leave the pool together.
				dyadChoicesN -= 2;

				int pairIndex = nrnd / 2;
				// This inverts triangular numbers, mapping pair index k to (nn, rest) with rest <
				// nn: k = 0,1,2,3 give (1,0),(2,0),(2,1),(3,0).
				int m = (int) Math.sqrt(8 * pairIndex + 1);

				int nn = (m + 1) / 2;
				int rest = pairIndex - (nn * (nn - 1) / 2);

				--targetChoiceRem;

				if (targetChoiceRem < 0) {
					--sourceChoiceRem;
					targetChoiceRem = sourceChoiceRem - 1;
				}

				// construct signature for mapping unresolved edge-select-list index pairs to the
				// actually resp. cluster indices they represent
				srcnodeID = (((long) nn) << 32) + rest;
				trgnodeCID = (((long) sourceChoiceRem) << 32) + targetChoiceRem;

				dyadCacheValue = dyadMap.remove(trgnodeCID);

				trgnodeID = trgnodeCID;

				if (srcnodeID != trgnodeID) {
					if (dyadCacheValue != null) {
						trgnodeID = dyadCacheValue;
					}

					dyadCacheValue = dyadMap.put(srcnodeID, trgnodeID);
				}

				if (dyadCacheValue != null) {
					nn = (int) (dyadCacheValue >> 32);
					rest = (int) (dyadCacheValue & 0xFFFFFF);
				}

				generateEdgeAt(n, createdNodesCluster[sourceBaseIndex + nn],
						createdNodesCluster[sourceBaseIndex + rest], directed, 1, attrEdges, edgeLabel);
			}
		}
	}

	/**
	 * p is the chance that a dyad gets no edge. The supplier gives the edge count for a dyad
	 * already known to get at least one.
	 */
	private void generateIndendentEdgesBlockmodelConnection(Network n, BlockmodelConnection con,
			Node[] createdNodesCluster, int[] clusterOffsetByCluster, AttributeInterface<Edge> attrEdges) {
		double weight = con.getWeight();
		double p;
		IntSupplier supplier;
		Object emptySharedObject = null;

		switch (generationType) {
		case Bernoulli:
			// Bernoulli places exactly one edge with probability weight; weight 1 gives p = 0, so
			// every dyad is filled.
			p = 1 - weight;
			supplier = new IntSupplier() {
				@Override
				public int getAsInt() {
					return 1;
				}
			};
			break;
		case Geometric:
			// Chance of a zero count at mean weight: weight 3 gives p = 0.25.
			p = 1 / (1 + weight);
			// When 1-p is 0, p is exactly 1 and the implementation returns before asking the
			// supplier.
			if (1 - p != 0) {
				final Geometric geometric = new Geometric(p);
				geometric.setRandom(random);
				supplier = new IntSupplier() {
					@Override
					public int getAsInt() {
						return geometric.intValue();
					}
				};
				break;
			}
			supplier = new IntSupplier() {
				@Override
				public int getAsInt() {
					return 1;
				}
			};
			break;
		case Poisson:
			if (weight == 0) {
				p = 1;
				supplier = new IntSupplier() {
					@Override
					public int getAsInt() {
						return 1;
					}
				};
				break;
			}

			// e^-weight is the Poisson chance of zero: weight 1 leaves about 63% of dyads
			// non-empty.
			double pcorr = Math.exp(-weight);
			double denom = 1 - pcorr;

			// this basically represents the truncated expectation of the
			// Poisson distribution of n>0 given the probability of n positive
			// is 1-corr and the distribution has expectation weight

			p = pcorr;

			supplier = new IntSupplier() {
				@Override
				public int getAsInt() {
					// This is a zero-truncated Poisson draw. rndX is a unit-rate exponential held
					// below weight, in [0, weight), as the time of the first event; the rest of
					// the span adds Poisson(weight - rndX) events, and the +1 counts the first.
					double rndX = -Math.log(1 - random.nextDouble() * denom);
					return new Poisson(weight - rndX).intValue() + 1;
				}
			};
			break;
		default:
			throw new IllegalStateException("internal error in SBM sampler");
		}

		generateIndendentEdgesBlockmodelConnectionImpl(n, con, createdNodesCluster, clusterOffsetByCluster,
				attrEdges, p, supplier);
	}

	private void generateEdgeAt(Network n, Node node, Node node2, boolean directed, int amount,
			AttributeInterface<Edge> attrEdges, Object edgeLabel) {
		for (int i = 0; i < amount; ++i) {
			Edge theEdge = n.createEdge(node, node2, directed);
			if (attrEdges != null) {
				attrEdges.set(theEdge, edgeLabel);
			}
		}
	}

	/**
	 * Visits only the non-empty dyads by jumping geometric gaps over a linear order of dyads,
	 * rather than testing each dyad.
	 */
	private void generateIndendentEdgesBlockmodelConnectionImpl(Network n, BlockmodelConnection con,
			Node[] createdNodesCluster, int[] clusterOffsetByCluster, AttributeInterface<Edge> attrEdges, double p,
			IntSupplier supplier) {
		// p = 1 means no dyad can get an edge; this also covers weight 0.
		if (p == 1) {
			return;
		}

		int sourceCluster = con.getSourceCluster();
		int targetCluster = con.getTargetCluster();
		boolean directed = con.isDirected();
		Object edgeLabel = con.getEdgeLabel();

		// nbDyads is 0 only for a loop-free block inside one cluster; it then removes the
		// diagonal.
		int nbDyads = sourceCluster == targetCluster && !con.shouldGenerateLoops() ? 0 : 1;

		int sourceBaseIndex = clusterOffsetByCluster[sourceCluster];
		int sourceGroupSize = clusterOffsetByCluster[sourceCluster + 1] - sourceBaseIndex;
		int targetBaseIndex = clusterOffsetByCluster[targetCluster];
		int targetGroupSize = clusterOffsetByCluster[targetCluster + 1] - targetBaseIndex;

		// p = 0 gives -infinity here, and then every step is 1, so every dyad is taken.
		double lnk = Math.log(p);

		if (!directed && sourceCluster == targetCluster) {
			int row = 1;
			int col = -1;
			while (row < sourceGroupSize) {
				// Each dyad is non-empty with chance 1-p, so the gap to the next one is 1 +
				// floor(ln(1-U)/ln p). With p = 0.5 and U = 0.8: ln0.2/ln0.5 ≈ 2.32, so the step
				// is 3.
				int step = 1 + (Double.isInfinite(lnk) ? 0 : (int) (Math.log(1 - random.nextDouble()) / lnk));

				// Steps are at least 1 unless a huge skip overflowed int, which means no further
				// dyad lies in range.
				if (step + col <= col) {
					return;
				}

				col += step;
				// Walks the strict lower triangle row by row. With size 4, positions 0..5 are
				// (1,0),(2,0),(2,1),(3,0),(3,1),(3,2), and position 6 exits with row 4, col 0.
				while (col >= row && row < sourceGroupSize) {
					col -= row;
					++row;
				}

				if (row < sourceGroupSize) {
					generateEdgeAt(n, createdNodesCluster[sourceBaseIndex + col],
							createdNodesCluster[sourceBaseIndex + row], false, supplier.getAsInt(), attrEdges,
							edgeLabel);
				}
			}
			// Once the triangle is passed, col is the overshoot into the loop slots that follow
			// it, so the same skip sequence continues over the diagonal.
			if (nbDyads == 1) {
				// col stays -1 only when the cluster has at most one node; its single loop is then
				// a plain trial with chance 1-p.
				if (col == -1) {
					if (sourceGroupSize > 0)
						if (random.nextDouble() >= p) {
							Node node = createdNodesCluster[sourceBaseIndex];
							generateEdgeAt(n, node, node, false, supplier.getAsInt(), attrEdges, edgeLabel);
						}
				} else {
					while (col < sourceGroupSize) {
						Node node = createdNodesCluster[sourceBaseIndex + col];
						generateEdgeAt(n, node, node, directed, supplier.getAsInt(), attrEdges, edgeLabel);
						int step;
						step = 1 + (Double.isInfinite(lnk) ? 0 : (int) (Math.log(1 - random.nextDouble()) / lnk));

						if (step + col <= col) {
							return;
						}
						col += step;
					}
				}
			}
		} else {
			int adjustedTargetGroupSize = nbDyads == 1 ? targetGroupSize : targetGroupSize - 1;
			// Zero width means there are no dyads, and it would also divide by zero below.
			if (adjustedTargetGroupSize == 0) {
				// no dyads available in this block
				return;
			}
			int row = 0;
			int col = -1;
			while (row < sourceGroupSize) {
				int step = 1 + (Double.isInfinite(lnk) ? 0 : (int) (Math.log(1 - random.nextDouble()) / lnk));

				if (step + col <= col) {
					return;
				}

				// Row-major positions: width 3, col -1 and step 5 land on (1,1).
				row += (step + col) / adjustedTargetGroupSize;
				col = (step + col) % adjustedTargetGroupSize;

				if (row < sourceGroupSize) {
					// In a loop-free block with width size-1, columns at or past row shift up by
					// one to skip the diagonal. For size 3 and row 1, columns 0 and 1 become
					// targets 0 and 2.
					generateEdgeAt(n, createdNodesCluster[sourceBaseIndex + row],
							createdNodesCluster[targetBaseIndex + col + (nbDyads == 1 || row > col ? 0 : 1)], directed,
							supplier.getAsInt(), attrEdges, edgeLabel);
				}
			}
		}
	}

	private void generateAtBlockmodelConnection(Network n, BlockmodelConnection con,
			Node[] createdNodesCluster, int[] clusterOffsetByCluster, AttributeInterface<Edge> attrEdges) {
		double weight = con.getWeight();
		int source = con.getSourceCluster();
		int target = con.getTargetCluster();

		// Checked before dispatch so that no generator sees a negative weight, and Bernoulli never
		// sees a probability above 1.
		if (weight < 0) {
			throw new IllegalArgumentException("Negative block weight at edge (" + source + "," + target + ")");
		}

		if (generationType == GenerationType.Bernoulli && weight > 1) {
			throw new IllegalArgumentException("Probability larger than 1 at edge (" + source + "," + target + ")");
		}

		switch (generationType) {
		case ConfigurationUniform:
			generateConfigurationBlockmodelConnection(n, con, createdNodesCluster, clusterOffsetByCluster, attrEdges);
			break;
		case ConfigurationUniformNoMultiEdges:
			generateConfigurationNoMultiEdgesBlockmodelConnection(n, con, createdNodesCluster, clusterOffsetByCluster,
					attrEdges);
			break;
		case Geometric:
		case Poisson:
		case Bernoulli:
			generateIndendentEdgesBlockmodelConnection(n, con, createdNodesCluster, clusterOffsetByCluster, attrEdges);
			break;
		default:
			break;
		}
	}

	/**
	 * Node count comes from the cluster sizes of the blockmodel.
	 */
	@Override
	public void setNodeCount(int nodeCount) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Directedness is set per connection in the blockmodel.
	 */
	@Override
	public boolean isDirected() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setDirected(boolean directed) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getNodeCount() {
		// This equals the number of nodes generate creates.
		int n = 0;
		for (int i = 0, nbClusters = blockmodel.getNumberOfClusters(); i < nbClusters; ++i) {
			n += blockmodel.getClusterSize(i);
		}
		return n;
	}

	/**
	 * Sets the name of the node attribute that is to hold the generated
	 * cluster membership information
	 * 
	 * @param attributeName
	 *            the new membership attribute name
	 */
	public void setClusterMembershipAttribute(String attributeName) {
		// null skips the node attribute, and it also suppresses edge labels in generate.
		resultAttribute = attributeName;
	}
}
