/*
 * Builds the option panel for the polar coordinate mapping of nodes and copies the chosen values
 * into the PolarCoordinatesVisualization before each run. The "map to" dropdown decides which
 * other items are usable: choosing angle turns on start angle, range and direction, while choosing
 * length turns on only "scale to view". setParameters sends every value on each run, including
 * values from disabled items. prepare first runs the base preparation and then clears the old
 * layout.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DegreeOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.visualization.mapping.polar.PolarCoordinatesVisualization;

import org.calderio.graphml.h.Node;

public class PolarCoordinateAlgorithmCard extends
		AbstractVisualizationAlgorithmCard<Node, PolarCoordinatesVisualization> {
	private static final int MAXIMUM_REASONABLE_LEVELS = 100;
	private static final int TICK_SIZE = 10;

	private static final String LENGTH = "length";
	private static final String ANGLE = "angle";
	private static final String CLOCKWISE = "clockwise";
	private static final String COUTNERCLOCKWISE = "counterclockwise";

	/**
	 * Only used when mapping to length; initializePanel disables it at first, matching the angle
	 * branch of toggleOptionItemsEnabled.
	 */
	protected BooleanOptionItem scaleToView;

	protected DoubleOptionItem range;
	protected DoubleOptionItem start;
	private DropdownOptionItem<String> mapToBox;
	private DropdownOptionItem<String> clockwise;
	private IntegerOptionItem numRegularLevels;
	private IntegerOptionItem numQuantileLevels;

	public PolarCoordinateAlgorithmCard(String cardName, Mediator mediator,
			PolarCoordinatesVisualization visualization) {
		super(cardName, mediator, visualization);
	}

	@Override
	public void prepare(Network network) {
		super.prepare(network);
		// Runs after the base preparation, so the old layout is removed only once the card's
		// shared setup is done.
		removeOldLayout(network);
	}

	@Override
	public void setParameters(Network network) {
		algorithm.setStartAngle(start.getValue());
		algorithm.setRange(range.getValue());
		algorithm.setScaleToView(scaleToView.getValue());
		// Any selection other than the exact CLOCKWISE string, meaning counterclockwise, gives
		// false.
		algorithm.setClockwise(clockwise.getValue().equals(CLOCKWISE));
		algorithm.setDisplayLevels(numRegularLevels.getValue(),
				numQuantileLevels.getValue());
		// The dropdown holds only ANGLE and LENGTH, so the else branch means the length mapping.
		if (mapToBox.getValue().equals(ANGLE)) {
			algorithm.setMapToAngle(true);
		} else {
			algorithm.setMapToAngle(false);
		}
	}

	@Override
	public void initializePanel() {
		mapToBox = new DropdownOptionItem<String>(new String[] { ANGLE, LENGTH });
		addOptionItem(mapToBox, "map to");
		// Registers the mapping dropdown as one whose changes affect the other items, which
		// toggleOptionItemsEnabled depends on.
		affectsOthers(mapToBox);
		// The default start direction of -90 degrees and range of 180 degrees give a half circle.
		start = new DegreeOptionItem(-90.0, DegreeOptionItem.Mode.DIRECTION);
		addOptionItem(start, "start angle");
		range = new DegreeOptionItem(180.0, DegreeOptionItem.Mode.ANGLE);
		addOptionItem(range, "mapping range");
		clockwise = new DropdownOptionItem<String>(new String[] { CLOCKWISE,
				COUTNERCLOCKWISE });
		clockwise.setValue(CLOCKWISE);
		addOptionItem(clockwise, "direction");
		scaleToView = new BooleanOptionItem();
		scaleToView.setValue(false);
		addOptionItem(scaleToView, "scale to view");
		scaleToView.setEnabled(false);
		// Both level counts start at 0 and accept values from 0 up to Integer.MAX_VALUE;
		// MAXIMUM_REASONABLE_LEVELS and TICK_SIZE are passed as the last two arguments.
		numRegularLevels = new IntegerOptionItem(0, 0, Integer.MAX_VALUE, 0,
				MAXIMUM_REASONABLE_LEVELS, TICK_SIZE);
		addOptionItem(numRegularLevels, "regular levels");
		numQuantileLevels = new IntegerOptionItem(0, 0, Integer.MAX_VALUE, 0,
				MAXIMUM_REASONABLE_LEVELS, TICK_SIZE);
		addOptionItem(numQuantileLevels, "quantiles");
	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// The start angle, range and direction only matter for the angle mapping, and scale to
		// view only for the length mapping, so exactly one group is enabled at a time.
		if (mapToBox.getValue().equals(ANGLE)) {
			scaleToView.setEnabled(false);
			start.setEnabled(true);
			range.setEnabled(true);
			clockwise.setEnabled(true);
		} else {
			scaleToView.setEnabled(true);
			start.setEnabled(false);
			range.setEnabled(false);
			clockwise.setEnabled(false);
		}
	}
}
