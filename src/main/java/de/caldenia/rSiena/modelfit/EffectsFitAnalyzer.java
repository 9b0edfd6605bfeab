package de.caldenia.rSiena.modelfit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.rSiena.DataTransmitter;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.SienaDisplayableException;
import de.caldenia.rconsole.RConnectionHandler;

import org.calderio.graphml.h.NodeCursor;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Computes, for the selected effects, the deviation of the simulated actor
 * statistics from the actor targets and stores the resulting fit measures as
 * node attributes of the networks.
 * 
 */
public class EffectsFitAnalyzer {



  /**
   * for each wave of the collection, add diffs (simulated mean - target), their
   * sample standard deviation and the resulting t-ratios to the nodes of the
   * networks for all the selected effects.
   * 
   * @throws SienaDisplayableException
   */
  public static void createAttributes(SienaConnector sienaconnector,
      NetworkCollection precollection) throws SienaDisplayableException {
    String siansName = sienaconnector.getCleanedProjectName() + ".simans";
    RConnection c = RConnectionHandler.getRConnection();
    String[] shortNamesOfSelectedEffects = sienaconnector.getEffectsWrapper()
        .getShortNamesOfSelectedEffects();
    int numberOfNetworks = precollection.getNetworkCount();
    // All networks must have this many actors, and every siena id read below must lie in
    // 0..numberOfActors-1, or the arrays are indexed out of bounds.
    int numberOfActors = precollection.getNetwork(0).nodeCount();
    // TODO: work with siena result object instead of this expression to remove
    // errors!
    try {
      // With only one simulation the n - 1 divisor below is zero and every standard deviation
      // becomes 0/0, i.e. NaN.
      int numberOfSimulations = c.eval(siansName + "$n3").asInteger();
      // TODO: check whether theta is here for effects that are fixed. maybe not
      int diffInLength = shortNamesOfSelectedEffects.length
          - c.eval("length(" + siansName + "$theta)").asInteger();
      // One slot per wave, a wave being a pair of consecutive networks: 3 networks give 2 waves.
      double[][][] expected = new double[numberOfNetworks - 1][shortNamesOfSelectedEffects.length][numberOfActors];
      // Holds every simulated value: e.g. 1000 simulations, 2 waves, 10 effects and 50 actors make
      // one million doubles, about 8 MB.
      double[][][][] simulated = new double[numberOfSimulations][numberOfNetworks - 1][shortNamesOfSelectedEffects.length][numberOfActors];
      double[][][] simMean = new double[numberOfNetworks - 1][shortNamesOfSelectedEffects.length][numberOfActors];
      double[][][] diffs = new double[numberOfNetworks - 1][shortNamesOfSelectedEffects.length][numberOfActors];
      double[][][] sampleStandardDeviation = new double[numberOfNetworks - 1][shortNamesOfSelectedEffects.length][numberOfActors];
      double[][][] tratios = new double[numberOfNetworks - 1][shortNamesOfSelectedEffects.length][numberOfActors];




      // do the logic, then create the attributes and add it to network
      for (int wave = 0; wave < numberOfNetworks - 1; wave++) {
        // Results of wave w go onto network w + 1, the later network of the pair.
        Network network = precollection.getNetwork(wave + 1);
        for (int effect = 0; effect < shortNamesOfSelectedEffects.length
            - diffInLength; effect++) {

          // add up simulated
          for (int i = 0; i < numberOfSimulations; i++) {
            // One R round trip per simulation, wave and effect; the result needs at least
            // numberOfActors entries.
            double[] currentEffects = c.eval(
                EffectsFitAnalyzer.getActorStatistics(siansName, i, wave,
                    effect)).asDoubles();
            for (int j = 0; j < numberOfActors; j++) {
              simulated[i][wave][effect][j] = currentEffects[j];
              // and store it in simMean to compute mean later
              simMean[wave][effect][j] = simMean[wave][effect][j]
                  + currentEffects[j];
            }

          }
          // add up expected

          double[] currentEffects = c.eval(
              EffectsFitAnalyzer.getActorTargets(siansName, wave, effect))
              .asDoubles();
          for (int j = 0; j < numberOfActors; j++) {
            // simMean only holds a sum until here; it must be divided before diffs and the
            // deviations below use it.
            expected[wave][effect][j] = currentEffects[j];
            // compute sim mean:
            simMean[wave][effect][j] = simMean[wave][effect][j]
                / numberOfSimulations;
            // and compute average deviation (while were here) and store it in
            // diffs
            diffs[wave][effect][j] = simMean[wave][effect][j]
                - expected[wave][effect][j];
            // collect data for sampleStandardDeviation:
            for (int i = 0; i < numberOfSimulations; i++) {
              sampleStandardDeviation[wave][effect][j] = sampleStandardDeviation[wave][effect][j]
                  + Math.pow(
                      simMean[wave][effect][j]
                          - simulated[i][wave][effect][j], 2);
            }
            // Sample standard deviation with divisor n - 1: values 2, 4, 6 have mean 4, squared
            // sum 8, and 8 / 2 = 4, so 2.
            sampleStandardDeviation[wave][effect][j] = Math
                .sqrt(sampleStandardDeviation[wave][effect][j]
                    / (numberOfSimulations - 1));
            // A zero deviation gives an infinite or NaN ratio in double arithmetic, not an
            // exception.
            tratios[wave][effect][j] = diffs[wave][effect][j]
                / sampleStandardDeviation[wave][effect][j];
          }
          // if we arrive here all compulations are made.

          // now all attributes are created
          AttributeInterface diffAtt = (AttributeInterface) network
              .getNodeAttributeManager().createAttribute(
                  shortNamesOfSelectedEffects[effect] + "_diffs",
                  AttributeStructure.AttributeType.Decimal);

          // These suffixes, like _diffs above, are looked up by name in EffectsFitVisualizer
          // (_diffs and _tRatios), so renaming breaks that lookup.
          AttributeInterface absDiffAtt = (AttributeInterface) network
              .getNodeAttributeManager().createAttribute(
                  shortNamesOfSelectedEffects[effect] + "_absDiffs",
                  AttributeStructure.AttributeType.Decimal);
          AttributeInterface meanAtt = (AttributeInterface) network
              .getNodeAttributeManager().createAttribute(
                  shortNamesOfSelectedEffects[effect] + "_means",
                  AttributeStructure.AttributeType.Decimal);
          AttributeInterface standardatt = (AttributeInterface) network
              .getNodeAttributeManager().createAttribute(
                  shortNamesOfSelectedEffects[effect]
                      + "_sampleStandardDeviation", AttributeStructure.AttributeType.Decimal);
          AttributeInterface tRatioAtt = (AttributeInterface) network
              .getNodeAttributeManager().createAttribute(
                  shortNamesOfSelectedEffects[effect] + "_tRatios",
                  AttributeStructure.AttributeType.Decimal);
          AttributeInterface absTRatioAtt = (AttributeInterface) network
              .getNodeAttributeManager().createAttribute(
                  shortNamesOfSelectedEffects[effect] + "_absTRatios",
                  AttributeStructure.AttributeType.Decimal);
          AttributeInterface expectedAtt = (AttributeInterface) network
              .getNodeAttributeManager().createAttribute(
                  shortNamesOfSelectedEffects[effect] + "_observedValue",
                  AttributeStructure.AttributeType.Integer);

          // and then fill it with the values....
          NodeCursor nodeit = network.getGraph2D().nodes();
          while (nodeit.ok()) {
            int sienaId = DataTransmitter.getSienaId(network, nodeit.node());
            diffAtt.setDouble(nodeit.node(), diffs[wave][effect][sienaId]);
            absDiffAtt.setDouble(nodeit.node(),
                Math.abs(diffs[wave][effect][sienaId]));
            meanAtt.setDouble(nodeit.node(), simMean[wave][effect][sienaId]);
            standardatt.setDouble(nodeit.node(),
                sampleStandardDeviation[wave][effect][sienaId]);
            tRatioAtt.setDouble(nodeit.node(), tratios[wave][effect][sienaId]);
            absTRatioAtt.setDouble(nodeit.node(),
                Math.abs(tratios[wave][effect][sienaId]));
            expectedAtt.setDouble(nodeit.node(),
                expected[wave][effect][sienaId]);

            nodeit.next();
          }
        }
      }
    } catch (RserveException | REXPMismatchException e) {
      // Attributes already created on earlier networks stay in place when R fails part way.
      throw new SienaDisplayableException(
          "Problems when storing effect attributes in network", e);
    }


  }

  /**
   * Creates the R command for accessing the matrix of actor statistics for a
   * specified simulation
   * 
   * @param siansName
   * @param i
   * @param netIter
   *          the number of the network pair, e.g. 1
   * @param effect
   *          the number of the effect
   * @return the created R command
   */
  public static String getActorStatistics(String siansName, int i, int netIter,
      int effect) {
    // R lists count from 1, hence the + 1: i = 0, netIter = 1, effect = 2 gives
    // ...$actorStatistics[[1]][[1]][[2]][[3]].
    return siansName + "$actorStatistics[[" + (i + 1) + "]][[1]][["
        + (netIter + 1) + "]][[" + (effect + 1) + "]]";

  }

  /**
   * Creates the R command for accessing the actor targets of the specified
   * network pair and effect
   * 
   * @param siansName
   * @param netIter
   * @param effect
   * @return the created R command
   */
  public static String getActorTargets(String siansName, int netIter, int effect) {
    // The network index here is netIter + 2, one more than for actor statistics: netIter = 0 reads
    // [[1]][[2]].
    return siansName + "$actorTargets[[1]][[" + (netIter + 2) + "]][["
        + (effect + 1) + "]]";

  }

}
