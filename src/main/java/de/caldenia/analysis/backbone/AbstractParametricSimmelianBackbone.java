package de.caldenia.analysis.backbone;

/**
 * Abstract base class for calculating the Simmelian backbone of a network
 * with extended options.
 *
 */
public abstract class AbstractParametricSimmelianBackbone extends AbstractSimmelianBackbone {

	public static enum StrengthType {
		REDUNDANCY, OVERLAP;

		@Override
		public String toString() {
			switch (this) {
			case REDUNDANCY:
				return "redundancy (non-parametric)";
			case OVERLAP:
				return "overlap (parametric)";
			default:
				// Unreachable while every constant has a case; a new constant needs its own label
				// here.
				throw new IllegalArgumentException("This case is not implemented yet.");
			}
		}
	}
	
	/**
	 * Redundancy is the default when no strength type is set.
	 */
	protected StrengthType strengthType = StrengthType.REDUNDANCY;
	
	/** maximum ranking for overlap backbone */
	protected int maxRanking;
	
	/*
	 * Setter for strength type of the backbone.
	 */
	public void setStrengthType(StrengthType strengthType) {
		this.strengthType = strengthType;
	}
	
	/*
	 * Setter for maximum ranking for overlap backbone.
	 */
	public void setMaxRanking(int maxRanking) {
		// Only read for OVERLAP. A value of 0 or less makes overlapCalculation run no ranks and
		// return 0.
		this.maxRanking = maxRanking;
	}
}
