/*
 * Collects translation, centering, rotation, scaling, fit-to-view and mirroring settings for a
 * network's drawing and hands them to a GeometryManager. initializePanel builds the option items,
 * and toggleOptionItemsEnabled disables the x and y fields while center is checked and the scale
 * factor while fit is checked. setParameters copies every current value into the manager.
 * runAlgorithm only starts doGeometryVisualization, so the manager works with whatever
 * setParameters last stored. prepare clears the network's background visualization drawables
 * before the base preparation runs.
 */
package de.caldenia.visualization.geometry.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DegreeOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.DummyCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.LogarithmicOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.visualization.AbstractVisualizationAlgoCard;
import de.caldenia.visualization.geometry.GeometryManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * This card provides options to apply various transformations to the nodes of the drawing
 */
public class GeometryCard extends AbstractVisualizationAlgoCard<GeometryManager> {

	private static final String RESET_BUTTON_LABEL = "reset to default values";

	/**
	 * Mirror modes offered in the axis dropdown; each constant maps to a lower-case label and to
	 * an integer operation code for the manager.
	 */
	private enum Mirror {

		NONE, HORIZONTAL, VERTICAL;

		private static final String UNSUPPORTED_MIRROR_MODE_MESSAGE_PREFIX = "unsupported mirror mode ";

		@Override
		public String toString() {
			// The default branch cannot be reached with the three constants, but without it the
			// switch would not end in a return on every path and the method would not compile.
			switch (this) {
			case NONE:
				return "none";
			case HORIZONTAL:
				return "horizontal";
			case VERTICAL:
				return "vertical";
			default:
				throw new IllegalArgumentException(UNSUPPORTED_MIRROR_MODE_MESSAGE_PREFIX + this);
			}
		}
		
		/**
		 * Gives the code passed to setMirror: NONE is -1, HORIZONTAL is 0 and VERTICAL is 1.
		 */
		public int getOperation() {
			switch (this) {
			case NONE:
				return -1;
			case HORIZONTAL:
				return 0;
			case VERTICAL:
				return 1;
			default:
				throw new IllegalArgumentException(UNSUPPORTED_MIRROR_MODE_MESSAGE_PREFIX + this);
			}
		}
	}

	private MultipleLimitDoubleOptionItem translateX;
	private MultipleLimitDoubleOptionItem translateY;
	private BooleanOptionItem center;
	private DegreeOptionItem rotate;
	private LogarithmicOptionItem scale;
	private BooleanOptionItem fit;
	private DropdownOptionItem<Mirror> mirror;

	public GeometryCard(final String name, final Mediator mediator) {
		super(name, mediator, new GeometryManager());
	}

	@Override
	public String getApplyText() {
		return "transform";
	}

	@Override
	protected void initializePanel() {
		addHeading("translate");

		center = new BooleanOptionItem();
		addOptionItem(center, "center");

		// Both axes start at 0.0, so an untouched card does not shift the drawing.
		translateX = new MultipleLimitDoubleOptionItem(0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, -1000.0,
				1000.0, 10.0, 100.0);
		addOptionItem(translateX, "x");

		translateY = new MultipleLimitDoubleOptionItem(0.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, -1000.0,
				1000.0, 10.0, 100.0);
		addOptionItem(translateY, "y");

		// Marks center as an item whose value affects others; toggleOptionItemsEnabled disables x
		// and y while it is checked.
		affectsOthers(center);

		addHeading("rotate");
		rotate = new DegreeOptionItem(0.0, DegreeOptionItem.Mode.ROTATION);
		addOptionItem(rotate, "angle");

		addHeading("scale");
		fit = new BooleanOptionItem();
		addOptionItem(fit, "fit to view");

		// The value is an exponent that setParameters turns into the factor with pow10, so the
		// default 0 gives a factor of 1 and a value of 1.0 gives a factor of 10.
		scale = new LogarithmicOptionItem(0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, -2.0, 2.0, 0.2, 1.0);
		addOptionItem(scale, "factor");

		// While fit is checked, toggleOptionItemsEnabled disables the factor field.
		affectsOthers(fit);

		addHeading("mirror");
		mirror = new DropdownOptionItem<Mirror>(Mirror.values());
		addOptionItem(mirror, "axis");

		// The reset button sits at the right edge of a row with no option value and restores the
		// starting values through resetValues.
		final JButton b = new JButton(RESET_BUTTON_LABEL);
		final DummyCaldeniaOptionItem d = new DummyCaldeniaOptionItem(new BorderLayout());
		d.add(b, BorderLayout.EAST);
		addDummyOptionItem(d);

		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				resetValues();
			}
		});

	}

	@Override
	protected void toggleOptionItemsEnabled() {
		translateX.setEnabled(!center.getValue());
		translateY.setEnabled(!center.getValue());
		scale.setEnabled(!fit.getValue());
	}

	/**
	 * Resets all values to defaults
	 */
	private void resetValues() {
		// Restores the values initializePanel starts with; scale 0.0 is the exponent for a factor
		// of 1, and Mirror.NONE maps to operation -1.
		center.setValue(false);
		translateX.setValue(0.0);
		translateY.setValue(0.0);
		rotate.setValue(0.0);
		fit.setValue(false);
		scale.setValue(0.0);
		mirror.setValue(Mirror.NONE);
	}

	@Override
	public void prepare(final Network network) {
		network.removeAllVisualizationBGDrawables(true, false);
		super.prepare(network);
	}

	@Override
	protected void setParameters(final Network network) {
		// The network is stored first, then each option value, and the mediator last.
		algorithm.setNetwork(network);
		algorithm.setCenter(center.getValue());
		algorithm.setTranslation(translateX.getValue(), translateY.getValue());
		algorithm.setRotate(rotate.getValue());
		algorithm.setFitToView(fit.getValue());
		// Converts the logarithmic slider value into the actual factor, e.g. -1.0 becomes 0.1.
		algorithm.setScaleFactor(LogarithmicOptionItem.pow10(scale.getValue()));
		algorithm.setMirror(mirror.getValue().getOperation());
		algorithm.setMediator(mediator);

	}

	@Override
	public void runAlgorithm(final Network network) {
		algorithm.doGeometryVisualization();

	}

}
