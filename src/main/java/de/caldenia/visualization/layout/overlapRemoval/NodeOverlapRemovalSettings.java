package de.caldenia.visualization.layout.overlapRemoval;

/**
 * Parameters of the node overlap removal; the defaults are those of the card.
 */
public class NodeOverlapRemovalSettings {

  /** Factor on the weights of the overlap terms. */
  public double stressWeightOverlap = 100;

  /** Free space kept between two nodes. */
  public double nodeSeperation = 5;

  /** Iterations of both passes together. */
  public int whileLoopIterations = 1000;

  /** Jitter the positions before the first iteration (splits nodes on the same spot). */
  public boolean doInitRandomization = false;

  /** Amplitude of the jitter. */
  public double epsilon = 0.001;

  /** Seed of the jitter. */
  public int seed = 42;

  /** "automatic" (ellipses as such) or "rectangle" (every node as its bounding box). */
  public String shapeType = "automatic";

  /** How far one iteration may stretch the distance of an overlapping pair. */
  public double maxExpansionFactor = 1.5;

  /** Jacobi preconditioning of the linear solver. */
  public boolean usePreconditioner = false;

  /** Residual accepted by the linear solver (divided by the node count). */
  public double residualTwoNorm = 0.01;
}
