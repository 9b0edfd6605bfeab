/*
 * Option item whose value is a square Double[][] block weight matrix. It passes generator settings
 * on to every auto-adopting BlockWeightMatrixEditor attached to it. It stores only the default
 * entry and the directed flag, and fires property changes for those two. The model type, cluster
 * sizes and loop flag are forwarded without being kept.
 */
package de.caldenia.generators.gui;

import de.caldenia.generators.RandomGraphSBM;

import java.util.List;

import org.calderio.graphml.editor.Editor;
import org.calderio.graphml.editor.ValueOptionItem;

class BlockWeightMatrixOptionItem extends ValueOptionItem {

	private double defaultEntry = 0d;
	private static final String PROPERTY_DEFAULT = "default";
	private static final String PROPERTY_SYMMETRIC = "symmetric";

	private boolean directed = false;

	public BlockWeightMatrixOptionItem(String name, Double[][] defaultValue) {
		super(name, defaultValue);

	}

	@Override
	public String getType() {
		return "Double[][]";
	}

	/**
	 * Resizes the matrix to size by size and keeps the top-left block that fits. Example: going
	 * from 2 to 4 keeps the 2×2 block and leaves the new cells null, while going from 3 to 2 drops
	 * the last row and column.
	 */
	public void updateTableSize(int size) {
		Double[][] val = (Double[][]) getValue();
		if (val.length == size) {
			return;
		}
		Double[][] newVal = new Double[size][size];
		int minSize = Math.min(val.length, size);

		for (int i = 0; i < minSize; i++) {
			Double[] row = newVal[i];
			System.arraycopy(val[i], 0, row, 0, minSize);
		}
		setValue(newVal);
	}

	@SuppressWarnings("unchecked")
	public void updateDefaultEntry(double entry) {
		if (defaultEntry != entry) {
			double oldDefault = this.defaultEntry;
			defaultEntry = entry;
			firePropertyChange(PROPERTY_DEFAULT, Double.valueOf(oldDefault),
					Double.valueOf(entry));
			for (Editor editor : (List<Editor>) getEditors()) {
				if (editor.isAutoAdopt()
						&& editor instanceof BlockWeightMatrixEditor) {
					((BlockWeightMatrixEditor) editor).setDefaultEntry(entry);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void updateDirected(boolean directed) {
		if (this.directed != directed) {
			this.directed = directed;
			// The "symmetric" property is the inverse of directed. Its old value equals the new
			// directed flag, because directed has just flipped.
			firePropertyChange(PROPERTY_SYMMETRIC, Boolean.valueOf(directed),
					Boolean.valueOf(!directed));
			for (Editor editor : (List<Editor>) getEditors()) {
				if (editor.isAutoAdopt()
						&& editor instanceof BlockWeightMatrixEditor) {
					((BlockWeightMatrixEditor) editor).setSymmetric(!directed);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void updateModel(RandomGraphSBM.GenerationType type) {
		// Nothing is stored here, so an editor attached later does not see this type.
		for (Editor editor : (List<Editor>) getEditors()) {
			if (editor.isAutoAdopt()
					&& editor instanceof BlockWeightMatrixEditor) {
				((BlockWeightMatrixEditor) editor).setModel(type);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void updateDefaultClusterSize(int size) {
		for (Editor editor : (List<Editor>) getEditors()) {
			if (editor.isAutoAdopt()
					&& editor instanceof BlockWeightMatrixEditor) {
				((BlockWeightMatrixEditor) editor).setDefaultClusterSize(size);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void updateClusterSizes(Integer[] sizes) {
		for (Editor editor : (List<Editor>) getEditors()) {
			if (editor.isAutoAdopt()
					&& editor instanceof BlockWeightMatrixEditor) {
				((BlockWeightMatrixEditor) editor).setClusterSizes(sizes);
			}
		}
	}
	@SuppressWarnings("unchecked")
	public void updateGeneratingLoops(boolean generatingLoops) {
		for (Editor editor : (List<Editor>) getEditors()) {
			if (editor.isAutoAdopt()
					&& editor instanceof BlockWeightMatrixEditor) {
				((BlockWeightMatrixEditor) editor)
						.setGeneratingLoops(generatingLoops);
			}
		}
	}
	
	public double getDefaultEntry() {
		return defaultEntry;
	}

}
