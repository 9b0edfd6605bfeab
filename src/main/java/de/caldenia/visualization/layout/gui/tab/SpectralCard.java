/*
 * Options card for any SpectralLayouter: the user picks a matrix type by its label and an alpha
 * factor, alpha being editable only for the modified laplacian. setParameters translates both into
 * the layouter's settings.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.teltadex.algo.math.spectral.Graph2Matrix;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.external.SpectralLayouter;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.FactorOptionItem;

public final class SpectralCard<T extends SpectralLayouter> extends AbstractLayoutAlgorithmCard<T> {

	private static final String MODIFIED_LAPLACE = "modified laplacian";
	private static final String LAPLACE = "laplacian";
	private static final String ADJACENCY = "adjacency";
	private static final String NORMALIZED_ADJACENCY = "normalized adjacency";
	private static final String MATRIX_TYPE = "matrix";
	private static final String ALPHA = "alpha";
	private static final double INITIAL_ALPHA = 0.6;

	private FactorOptionItem alpha;

	private DropdownOptionItem<String> matrixType;
	
	public SpectralCard(String heading, Mediator m, T algorithm) {
		super(heading, m, algorithm);
	}

	/**
	 * Maps the dropdown label to the matrix enum by string comparison; a label other than the four
	 * constants yields null.
	 */
	private Graph2Matrix.MatrixType getSelectedMatrixType () {
		String s = matrixType.getValue();
		if (s.equals(MODIFIED_LAPLACE)) {
			return Graph2Matrix.MatrixType.MODIFIED_LAPLACE;
		} else if (s.equals(LAPLACE)) {
			return Graph2Matrix.MatrixType.LAPLACE;
		} else if (s.equals(ADJACENCY)) {
			return Graph2Matrix.MatrixType.ADJACENCY;
		} else if (s.equals(NORMALIZED_ADJACENCY)) {
			return Graph2Matrix.MatrixType.NORMALIZED_ADJACENCY;
		} else {
			return null;
		}
	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// Alpha is editable only for modified laplacian, but setParameters still passes it for
		// every matrix type.
		alpha.setEnabled(matrixType.getValue().equals(MODIFIED_LAPLACE));
	}

	@Override
	protected void initializePanel() {
		matrixType = new DropdownOptionItem<String>(new String[]{ADJACENCY, NORMALIZED_ADJACENCY, LAPLACE, MODIFIED_LAPLACE});
		addOptionItem(matrixType, MATRIX_TYPE);

		alpha = new FactorOptionItem(INITIAL_ALPHA);
		addOptionItem(alpha, ALPHA);

		// Registered because toggleOptionItemsEnabled reads this dropdown.
		affectsOthers(matrixType);
	}

	@Override
	protected void setParameters(Network n) {
		// The algorithm receives the complement of the panel value, so the initial 0.6 becomes
		// 0.4.
		algorithm.setAlpha(1.0-alpha.getValue());
		algorithm.setMatrixType(getSelectedMatrixType());
	}

}
