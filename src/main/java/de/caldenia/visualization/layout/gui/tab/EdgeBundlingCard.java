/*
 * Builds the option panel for an edge bundling algorithm and hands the chosen values to it.
 * initializePanel creates ten option items with their defaults. setParameters attaches the network
 * and then passes all ten values to the algorithm in one positional call. toggleOptionItemsEnabled
 * reruns the algorithm, but only when the card's active network set is the shared dummy set.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.ActiveNetworkDummySet;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DegreeOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.gui.tabs.option.PercentageOptionItem;
import de.caldenia.temporary.AbstractEdgeBundling;

/**
 * T may be any AbstractEdgeBundling subtype; the card calls only setNetwork and setParameters on
 * it.
 */
public class EdgeBundlingCard<T extends AbstractEdgeBundling> extends AbstractLayoutAlgorithmCard<T> {

    private DegreeOptionItem maxBundleAngle;
    private BooleanOptionItem accordingToTurnAngle;
    private BooleanOptionItem removeGradient;
    private PercentageOptionItem smoothCurves;
    private BooleanOptionItem bezierCurves;
    private DegreeOptionItem branchingAngle;
    private MultipleLimitDoubleOptionItem shiftMidPoint;
    private IntegerOptionItem HubSpolkThreshold;
    private BooleanOptionItem useBranchingAngle;
    private BooleanOptionItem useEdgeColor;

	public EdgeBundlingCard(String title, Mediator mediator, T algorithm, String description) {
		super(title, mediator, algorithm);
	}

	@Override
	public void setParameters(Network network) {
	    // The network is attached first, and the option values follow in a separate call.
	    algorithm.setNetwork(network);
		// The arguments are positional, so their order must match the algorithm's setParameters
		// signature, with useBranchingAngle ahead of branchingAngle. Swapping two values of the
		// same type, such as two booleans, would still compile but would assign them wrongly.
		algorithm.setParameters(maxBundleAngle.getValue(), accordingToTurnAngle.getValue(), removeGradient.getValue(), smoothCurves.getValue(), bezierCurves.getValue(), useBranchingAngle.getValue(),
		        		branchingAngle.getValue(), shiftMidPoint.getValue(), HubSpolkThreshold.getValue().intValue(), useEdgeColor.getValue());
	}

    /**
     * Left empty, so nothing from an earlier bundling run is cleared before the next one.
     */
    @Override
    protected void removeOldLayout(Network network) {
    }
    
    @Override
    protected void toggleOptionItemsEnabled() {
        // Compares by reference against the singleton from ActiveNetworkDummySet.getInstance; for
        // any other active network set the method does nothing.
        if (getActiveNetworkSet() != ActiveNetworkDummySet.getInstance(mediator)){
            return;
        }
        // Runs the algorithm directly, so while the dummy set is active every call here starts a
        // new layout run.
        doRunAlgorithm();
    }

    @Override
    protected void initializePanel() {
        // Both angle items start at 90 degrees in ANGLE mode.
        maxBundleAngle = new DegreeOptionItem(90d, DegreeOptionItem.Mode.ANGLE);
        addOptionItem(maxBundleAngle, "max bundle angle");
        affectsOthers(maxBundleAngle);
        
        accordingToTurnAngle = new BooleanOptionItem();
        addOptionItem(accordingToTurnAngle, "accordingToTurnAngle");
        affectsOthers(accordingToTurnAngle);
        
        removeGradient = new BooleanOptionItem();
        // Only removeGradient and bezierCurves are switched on here; the other boolean items keep
        // the BooleanOptionItem default.
        removeGradient.setValue(true);
        addOptionItem(removeGradient, "remove grey gradient");
        affectsOthers(removeGradient);
        
        useEdgeColor = new BooleanOptionItem();
        addOptionItem(useEdgeColor, "use link color");
        affectsOthers(useEdgeColor);
        
        bezierCurves = new BooleanOptionItem();
        bezierCurves.setValue(true);
        addOptionItem(bezierCurves, "bezier curves");
        affectsOthers(bezierCurves);
        
        // 0.02 is the initial smoothness handed to PercentageOptionItem.
        smoothCurves  = new PercentageOptionItem(0.02d);
        addOptionItem(smoothCurves, "smoothness");
        affectsOthers(smoothCurves);
        
        branchingAngle = new DegreeOptionItem(90d, DegreeOptionItem.Mode.ANGLE);
        addOptionItem(branchingAngle, "<html>bundle strength<br>(branchingAngle)</html>");
        affectsOthers(branchingAngle);
        
        
        // From here on, items are added without affectsOthers, unlike every item above.
        useBranchingAngle = new BooleanOptionItem();
        addOptionItem(useBranchingAngle, "use branching angle");
        
        shiftMidPoint = new MultipleLimitDoubleOptionItem(0, Double.NEGATIVE_INFINITY
        		, Double.POSITIVE_INFINITY, -1000, 1000, 10, 100);
        addOptionItem(shiftMidPoint, "shift MidPoint");
        
        // Starts at -1 and accepts the whole int range, negatives included.
        HubSpolkThreshold = new IntegerOptionItem(-1, Integer.MIN_VALUE, Integer.MAX_VALUE);
        addOptionItem(HubSpolkThreshold, "Hub-Spolk-Threshold");
    }

}
