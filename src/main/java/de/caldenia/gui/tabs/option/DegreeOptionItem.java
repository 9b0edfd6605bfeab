package de.caldenia.gui.tabs.option;

/**
 * an enhanced double option item suitable for angular degrees. basically a double option item using the degree unit sign
 *
 */
public class DegreeOptionItem extends DoubleOptionItem {

	private static final int BIG_ANGULAR_STEP = 45;

	private static final int SMALL_ANGULAR_STEP = 5;

	/**
	 * Each mode only chooses the min/max range handed to DoubleOptionItem. For example, DIRECTION
	 * gives -180 to 180.
	 */
	public static enum Mode {
		/**
		 * ranges from -180 to 180
		 */
		DIRECTION, 
		/**
		 * ranges from 0 to 360
		 */
		ANGLE, 
		/**
		 * ranges from -360 to 360
		 */
		ROTATION;

		private double getMin() {
			switch (this) {
			case ANGLE:
				return 0;
			case DIRECTION:
				return -180;
			case ROTATION:
				return -360;
			// Reached only if a constant is added without a case here; construction then throws.
			default:
				throw new IllegalArgumentException("invalid mode "
						+ this);
			}
		}

		private double getMax() {
			switch (this) {
			case ANGLE:
				return 360;
			case DIRECTION:
				return 180;
			case ROTATION:
				return 360;
			default:
				throw new IllegalArgumentException("invalid mode "
						+ this);
			}
		}
	}

	private static final String INVALID_MODE_MESSAGE_PREFIX = "invalid mode ";

	public DegreeOptionItem(final double value, final Mode mode) {
		// The spinner moves in steps of 5 and 45 degrees and shows the degree sign as its unit.
		super(value, mode.getMin(), mode.getMax(), SMALL_ANGULAR_STEP,
				BIG_ANGULAR_STEP, "\u00b0");
	}
}
