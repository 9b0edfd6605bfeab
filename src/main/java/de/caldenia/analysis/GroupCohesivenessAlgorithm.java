/*
 * Declares two options, a path length and a minimum group size, each as an enabled query plus a
 * getter and a setter. Every cohesive-group analysis implements all six, and the enabled queries
 * tell callers which values the algorithm uses.
 */
package de.caldenia.analysis;

/**
 * Base class of the cohesive group analyses (cores, cliques, ...). A subclass says whether it
 * uses a path length and a minimum group size, which the cohesiveness card offers as options.
 */
public abstract class GroupCohesivenessAlgorithm extends AnalysisAlgorithm {

  /**
   * @return whether the algorithm uses a path length
   */
  public abstract boolean isPathLengthEnabled();

  public abstract int getPathLength();

  public abstract void setPathLength(int pathLength);

  /**
   * @return whether the algorithm uses a minimum group size
   */
  public abstract boolean isMinGroupSizeEnabled();

  public abstract int getMinGroupSize();

  public abstract void setMinGroupSize(int minGroupSize);
}
