/*
 * Provides the option panel for the overlap-removal layouter. initializePanel creates the option
 * items with their starting values, and setParameters copies their current values into the
 * layouter's NodeOverlapRemovalSettings and its label handling before a run. setParameters
 * dereferences every item, so it works only after initializePanel has run.
 */
package de.caldenia.visualization.layout.overlapRemoval;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.RadioOptionItem;
import de.caldenia.visualization.layout.gui.tab.AbstractLayoutAlgorithmCard;

public class NodeOverlapRemovalCard extends AbstractLayoutAlgorithmCard<NodeOverlapRemovalLayouter> {
  IntegerOptionItem stressWeightOverlap;
  IntegerOptionItem nodeSeperation;
  DoubleOptionItem residualError;
  IntegerOptionItem maxIterat;
  BooleanOptionItem doInitRandomization;
  DoubleOptionItem epsilonField;
  IntegerOptionItem seedValue;
  RadioOptionItem<String> shapeType;
  IntegerOptionItem similarityDecimal;
  DoubleOptionItem maxExpansionFactor;

  RadioOptionItem<NodeOverlapRemovalLayouter.LabelHandling> labelHandling;
  BooleanOptionItem usePreconditoning;

  public NodeOverlapRemovalCard(Mediator mediator) {
    super("overlap removal", mediator, new NodeOverlapRemovalLayouter());
  }

  @Override
  protected void setParameters(Network network) {
    // The residual error becomes residualTwoNorm, which minimizeStress divides by the node count
    // to get the solver tolerance.
    algorithm
        .getSettings().residualTwoNorm = residualError
            .getValue();
    // The integer strength multiplies the weights of expanding edges in both stress matrices.
    algorithm.getSettings().stressWeightOverlap = stressWeightOverlap.getValue().intValue();
    // The separation is truncated to an integer; initNodePositionsAndSize then adds a quarter of
    // it to each half extent.
    algorithm.getSettings().nodeSeperation = nodeSeperation.getValue().intValue();
    // Caps the combined iterations of both passes.
    algorithm.getSettings().whileLoopIterations = maxIterat.getValue();
    algorithm.getSettings().doInitRandomization = doInitRandomization.getValue();
    algorithm.getSettings().epsilon = epsilonField.getValue();
    algorithm.getSettings().seed = seedValue.getValue();
    algorithm.getSettings().shapeType = shapeType.getValue();
    algorithm.getSettings().maxExpansionFactor = maxExpansionFactor.getValue();
    // Only switches Jacobi preconditioning on in the solver.
    algorithm.getSettings().usePreconditioner = usePreconditoning.getValue();
    algorithm.setLabelHandling(labelHandling.getValue());
  }

  @Override
  protected void initializePanel() {
    addHeading("min. seperation");
    nodeSeperation = new IntegerOptionItem(5, 0, Integer.MAX_VALUE, 10);
    addOptionItem(nodeSeperation, "<html>min. seperation</html>");

    labelHandling = new RadioOptionItem<>(NodeOverlapRemovalLayouter.LabelHandling.values());
    addOptionItem(labelHandling, "node labels");

    addHeading("init. randomization");
    doInitRandomization = new BooleanOptionItem();
    addOptionItem(doInitRandomization, "randomize");
    epsilonField = new DoubleOptionItem(0.001, 0.001, Double.POSITIVE_INFINITY, 0.001);
    addOptionItem(epsilonField, "epsilon");
    seedValue = new IntegerOptionItem(42);
    addOptionItem(seedValue, "seed");
    addHeading("shape type");
    shapeType = new RadioOptionItem<>(new String[] { "automatic", "rectangle" });
    addOptionItem(shapeType, "shape type");
    addHeading("expansion");
    maxExpansionFactor = new DoubleOptionItem(1.5, 1.001, Double.POSITIVE_INFINITY, 0.25);
    addOptionItem(maxExpansionFactor, "max. factor");

    stressWeightOverlap = new IntegerOptionItem(100, 1, Integer.MAX_VALUE, 100);
    addOptionItem(stressWeightOverlap, "strength");
    usePreconditoning = new BooleanOptionItem();
    // Preconditioning starts switched off.
    usePreconditoning.setValue(false);

    addOptionItem(usePreconditoning, "<html>precond. solver<br>(speed up)</html>");

    addHeading("convergence");
    maxIterat = new IntegerOptionItem(1000, 1, Integer.MAX_VALUE);
    addOptionItem(maxIterat, "max. iterat.");
    residualError = new DoubleOptionItem(0.01, 0.01);
    addOptionItem(residualError, "residual error");
  }
}
