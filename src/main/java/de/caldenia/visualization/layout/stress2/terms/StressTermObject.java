/*
 * Describes one configured stress term: its stress, weight and distance types, a relative factor,
 * and a stability schedule. getStabilities expands the schedule into one value per iteration
 * through StabilityManager, and compareTo gives terms an order.
 */
package de.caldenia.visualization.layout.stress2.terms;

import de.caldenia.visualization.layout.stress2.manager.StabilityManager;
import de.caldenia.visualization.layout.stress2.manager.StabilityManager.STABILITY_TYPE;
import de.caldenia.visualization.layout.stress2.manager.TermManager.DISTANCE_TYPE;
import de.caldenia.visualization.layout.stress2.manager.TermManager.STRESS_TYPE;
import de.caldenia.visualization.layout.stress2.manager.TermManager.WEIGHT_TYPE;

import java.util.Arrays;

/**
 * Encodes one stress term, which consists of factor deciding the relative computational weight (rw),
 * distance, weight and stress type.
 * 
 */
public class StressTermObject
    implements Comparable<StressTermObject> {

  private final STRESS_TYPE stressType;

  private final WEIGHT_TYPE weightType;

  private final DISTANCE_TYPE distanceType;

  private final double factor;

  private double minStability;

  private STABILITY_TYPE type;

  private double maxStability;

  private StressTermObject(final STRESS_TYPE stressType, final WEIGHT_TYPE weightType, final DISTANCE_TYPE distanceType, final double factor) {
    this.stressType = stressType;
    this.weightType = weightType;
    this.distanceType = distanceType;
    this.factor = factor;
  }

  public StressTermObject(final STRESS_TYPE stressType, final WEIGHT_TYPE weightType, final DISTANCE_TYPE distanceType, final double factor, final double minStability) {
    this(stressType, weightType, distanceType, factor);
    // A single stability value gives a STATIC schedule, and maxStability stays 0.
    type = STABILITY_TYPE.STATIC;
    this.minStability = minStability;
  }

  public StressTermObject(final STRESS_TYPE stressType, final WEIGHT_TYPE weightType, final DISTANCE_TYPE distanceType, final double factor, final double minStability,
      final double maxStability, final STABILITY_TYPE stType) {
    this(stressType, weightType, distanceType, factor);
    this.minStability = minStability;
    this.maxStability = maxStability;
    type = stType;
  }

  public DISTANCE_TYPE getDistanceType() {
    return distanceType;
  }

  public WEIGHT_TYPE getWeightType() {
    return weightType;
  }

  public STRESS_TYPE getStressType() {
    return stressType;
  }

  public double getFactor() {
    return factor;
  }

  public double[] getStabilities(final int numOfIterations) {
    double[] stArr = StabilityManager.getStabilityList(type, minStability, maxStability, numOfIterations);
    // When StabilityManager returns no list, every iteration uses minStability. For example, 3
    // iterations with 0.5 give [0.5, 0.5, 0.5].
    if (stArr == null) {
      stArr = new double[numOfIterations];
      Arrays.fill(stArr, minStability);
    }
    return stArr;
  }

  @Override
  public int compareTo(final StressTermObject sto) {
    // Returns -1 whenever this term combines SHORTEST_PATH distances with LOCALIZED weights,
    // without looking at the other term, and 0 in every other case.
    if (distanceType == DISTANCE_TYPE.SHORTEST_PATH && weightType == WEIGHT_TYPE.LOCALIZED)
      return -1;
    return 0;
  }
}
