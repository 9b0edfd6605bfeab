package org.calderio.graphml.label;

public class LabelPlacementScorer implements PlacementScorer {

	/**
	 * Compute a score before a label is inserted.
	 * The score reflects how close the candidate placement is to the label's preferred placement; higher is better.
	 * @param context the scoring context (label layout and model parameter for the candidate placement)
	 * @return the score
	 */
	public double evaluate(final PlacementContext context) {

		// get edge-specific information
		double pd = 0.5;
		double pm = 0.0;
		LabelLayout ll = context.getLabelLayout();
		if (ll instanceof NodeLabelLayout) {
			return 1.; // node labels always get the best score
		}
		EdgeLabelLayout lay = (EdgeLabelLayout) ll;
		byte preferredPlacement = lay.getPreferredPlacement();
		LabelModel labelModel = lay.getLabelModel();

		// preferred placement
		switch (preferredPlacement & 7) {
		case 1:
			pd = 0.;
			break;
		case 2:
			pd = 1.;
			break;
		case 4:
			pd = 0.5;
			break;
		default:
			pd = 0.5;
		}

		// placement score
		if (labelModel instanceof PositionalLabelModel) {
			pm = ((PositionalLabelModel.Parameter) context.getModelParameter()).getPosition();
		}
		if (labelModel instanceof EdgeLabelModel) {
			int side = ((Integer) context.getModelParameter()).intValue();
			// Side values fall into three groups scored 0.05, 0.5 and 0.95; any other value keeps
			// the earlier pm.
			switch (side) {
			case 1:
			case 8:
			case 64:
				pm = 0.05;
				break;
			case 2:
			case 16:
			case 128:
				pm = 0.5;
				break;
			case 4:
			case 32:
			case 256:
				pm = 0.95;
				break;
			}
		}

		// closeness of preferred and candidate position
		double score = 1 - 2 * Math.abs(pd - pm);
		return score;
	}
}
