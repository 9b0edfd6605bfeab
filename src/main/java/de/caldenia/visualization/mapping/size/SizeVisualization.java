package de.caldenia.visualization.mapping.size;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.Helper4Math;
import de.caldenia.visualization.mapping.MappingAlgorithm;
import de.caldenia.visualization.mapping.Visualization;

import java.util.List;
import org.calderio.graphml.P.Graph2D;

/**
 * Super class for size mapping and label size and adaption.
 * 
 */
@SuppressWarnings("nls")
public abstract class SizeVisualization<GraphItem> extends MappingAlgorithm<GraphItem> implements Visualization<GraphItem> {

	public static final double DEFAULT_MINIMUM = 5;
	public static final double DEFAULT_MAXIMUM = 100;
	/**
	 * This factor is passed to Helper4Math.restrictTo for values outside minimum and maximum.
	 */
	public static final double VALUE_OUT_OF_RANGE_FACTOR = 4.0 / 3.0;

	/**
	 * the view graph.
	 */
	protected Graph2D viewGraph;
	private boolean automaticScale;
	/**
	 * the minimum size.
	 */
	protected double minimum;
	/**
	 * the maximum size.
	 */
	protected double maximum;
	private double scale;

	private boolean updateEnabled;
	private boolean labelAdaption;

	/**
	 * Creates a size visualization with the given scale and mininum and maximum size.
	 * 
	 * @param scale
	 *            the new scale
	 * @param minimum
	 *            the new minimum size
	 * @param maximum
	 *            the new maximum size
	 */
	public SizeVisualization(double scale, double minimum, double maximum) {
		this.scale = scale;
		// A scale that is not greater than zero means the scale is derived from the current sizes.
		// A positive scale is used as given.
		this.automaticScale = scale <= 0;
		this.minimum = minimum;
		this.maximum = maximum;
		this.updateEnabled = true;
		this.labelAdaption = false;
	}

	/**
	 * Creates a size visualization with default scale, minimum and maximum size.
	 */
	public SizeVisualization() {
		this(-1, DEFAULT_MINIMUM, DEFAULT_MAXIMUM);
	}

	@Override
	public void setNetwork(Network network) {
		super.setNetwork(network);
		if (network != null) {
			// viewGraph keeps its previous value when network is null.
			viewGraph = this.network.getGraph2D();
		}
	}

	@Override
	public String getLevel() {
		return "Level.Size";
	}

	@Override
	public void doLayoutStatic() {
		List<GraphItem> all = getAllItems();

		if (automaticScale) {
			double totalSize = 0, totalWeight = 0;
			for (GraphItem item : all) {
				totalSize += getSize(item);
				// Items without a weight count as 0.
				totalWeight += weight.getDouble(item, 0);
			}

			// This is the scale that would keep the total size unchanged. Sizes 10 and 30 with
			// weights 1 and 3 give 40 / 4 = 10. A total weight of at most 0.0001 gives scale 0
			// instead of dividing by nearly zero.
			double scale = (totalWeight <= 0.0001 ? 0 : totalSize / totalWeight);
			double totalReserved = 0;
			for (GraphItem item : all) {
				double v = scale * weight.getDouble(item, 0);
				double size = Helper4Math.restrictTo(v, minimum, maximum, VALUE_OUT_OF_RANGE_FACTOR);
				totalReserved += getConvertedValue(size);
			}

			// overhead is how much clamping and conversion add beyond the current total. It is
			// subtracted below so the final sizes sum close to the target.
			double overhead = totalReserved - totalSize;
			// The target total is at least 1.5 times the minimum per item. For example, 4 items
			// with minimum 5 need at least 30.
			double totalNeeded = 1.5 * all.size() * minimum;
			if (totalNeeded > totalSize) {
				totalSize = totalNeeded;
			}

			double size = totalWeight <= 0.0001 ? 0 : (totalSize - overhead) / totalWeight;
			for (GraphItem item : all) {
				double value = Helper4Math.restrictTo(size * weight.getDouble(item, 0), minimum, maximum, VALUE_OUT_OF_RANGE_FACTOR);
				setSize(item, value);

			}

		} else {
			for (GraphItem item : all) {
				// With a fixed scale, each size is weight times scale, restricted to the range.
				setSize(item, Helper4Math.restrictTo(scale * weight.getDouble(item, 0), minimum, maximum, VALUE_OUT_OF_RANGE_FACTOR));
			}

		}
		// Callers running several mappings can turn this off and update the views once at the end.
		if (updateEnabled) {
			Mediator.getInstance().updateViews();
		}

	}

	/**
	 * Sets the size of an item to a (converted) value.
	 * 
	 * @param item
	 *            the item to set the size for
	 * @param size
	 *            the size to set
	 */
	protected abstract void setSize(GraphItem item, double size);

	/**
	 * Returns the size of an item.
	 * 
	 * @param item
	 *            items
	 * @return the size
	 */
	protected abstract double getSize(GraphItem item);

	/**
	 * Converts the size to a value for display: e.g. rounding label sizes
	 * 
	 * @param size
	 *            the size to convert
	 * @return the size as a value rounded to a well suiting representation (or any other not-linear conversion
	 */
	protected double getConvertedValue(double size) {
		return size;
	}

	/**
	 * Sets the minimum size of the mapping
	 * 
	 * @param minimum
	 *            the new minimum
	 */
	public void setMinimumSize(double minimum) {
		this.minimum = minimum;
	}

	/**
	 * Returns the minimum size of the mapping.
	 * 
	 * @return the minimum
	 */
	public double getMinimumSize() {
		return minimum;
	}

	/**
	 * Sets the maximum size of the mapping.
	 * 
	 * @param maximum
	 *            newMaximum
	 */
	public void setMaximumSize(double maximum) {
		this.maximum = maximum;
	}

	/**
	 * Returns the maximum size of the mapping.
	 * 
	 * @return the maximum
	 */
	public double getMaximumSize() {
		return maximum;
	}

	/**
	 * Sets the <code>scale</code>. If <code>scale</code> is not greater than zero the property
	 * <code>automaticScale</code> is set to true, else it is set to false.
	 * 
	 * @param scale
	 *            the new scale
	 */
	public void setScale(double scale) {
		this.scale = scale;
		this.automaticScale = (scale <= 0);
	}

	/**
	 * Returns whether the mapping updates the views after mapping.
	 * 
	 * @return whether update is enabled
	 */
	public boolean isUpdateEnabled() {
		return updateEnabled;
	}

	/**
	 * Enables automatic updates of the views after mapping.
	 * 
	 * @param updateEnabled
	 *            whether update is enabled
	 */
	public void setUpdateEnabled(boolean updateEnabled) {
		this.updateEnabled = updateEnabled;
	}

	public void setLabelAdaption(boolean adaption) {
		labelAdaption = adaption;
	}

	public boolean getLabelAdaption() {
		return labelAdaption;
	}

}
