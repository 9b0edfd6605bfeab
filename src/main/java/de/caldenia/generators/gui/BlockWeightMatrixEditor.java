/*
 * Edits a square Double[][] block weight matrix in a JTable whose cells are OptionalValue pairs:
 * the stored entry, which is null when unset, and the default shown in its place. The outer editor
 * forwards settings from its option item to DoubleTableModel. The model uses the generation type,
 * cluster sizes, symmetry and loop flag to decide what each cell displays and whether it can be
 * edited. On each edit, DoubleTableCellEditor picks a spinner for the current generation type and
 * returns the edited number, which the table passes to the model's setValueAt. Each entry edit
 * writes into a fresh copy of the data, so an array already published as the old value is not
 * modified later.
 */
package de.caldenia.generators.gui;

import de.caldenia.generators.RandomGraphSBM;
import de.caldenia.generators.RandomGraphSBM.GenerationType;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.NumericOptionItem;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import org.calderio.graphml.editor.AutoCommitEditor;

class BlockWeightMatrixEditor extends AutoCommitEditor {
	/**
	 * Keeps three spinners and shows the one that fits the model's generation type. The spinners
	 * are reused from one edit to the next.
	 */
	private static class DoubleTableCellEditor extends AbstractCellEditor
			implements TableCellEditor {
		private static final long serialVersionUID = 8475879107451800431L;

		/**
		 * Holds probabilities for the Bernoulli type, from 0 to 1 in steps of 0.01.
		 */
		private DoubleOptionItem probabilitySpinner = new DoubleOptionItem(0d,
				0d, 1d, .01) {
			@Override
			public boolean isFinite(double min, double max) {
				return false;
			}
		};

		/**
		 * Holds the expected number of parallel edges for the Geometric and Poisson types, from 0
		 * upward without a limit.
		 */
		private DoubleOptionItem expectedParallelEdgeSpinner = new DoubleOptionItem(
				0d, 0d, Double.POSITIVE_INFINITY, .01);

		/**
		 * Holds whole edge counts for the two configuration types.
		 */
		private IntegerOptionItem numberBockEdgesSpinner = new IntegerOptionItem(
				0, 0, Integer.MAX_VALUE, 1);

		/**
		 * Set in getTableCellEditorComponent, so a value read from getCellEditorValue carries the
		 * default of the cell that was opened last.
		 */
		private Double defaultValue;

		private NumericOptionItem<?> currentSpinner;

		/**
		 * Turns whatever number the active spinner holds into a double, so integer counts also
		 * come back as Double entries.
		 */
		public Object getCellEditorValue() {
			return new OptionalValue<>(
					((Number) currentSpinner.getValue()).doubleValue(),
					defaultValue);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			DoubleTableModel model = (DoubleTableModel) table.getModel();
			switch (model.getModelType()) {
			case Bernoulli:
				currentSpinner = probabilitySpinner;
				break;
			case Geometric:
			case Poisson:
				currentSpinner = expectedParallelEdgeSpinner;
				break;
			case ConfigurationUniform:
			case ConfigurationUniformNoMultiEdges:
				currentSpinner = numberBockEdgesSpinner;
				break;
			default:
			}

			@SuppressWarnings("unchecked")
			OptionalValue<Double> optionalValue = (OptionalValue<Double>) value;

			// An unset cell opens its spinner at the default value. After editing, that number is
			// stored as a real entry.
			defaultValue = optionalValue.getDefaultValue();
			Object val = optionalValue.getValue();
			if (val == null) {
				val = defaultValue;
			}

			return currentSpinner
					.getCellEditor()
					.getTableCellEditorComponent(table, val, isSelected,
							row, column);
		}

	}

	private class DoubleTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 2054233827599901269L;

		private Double[][] data;
		private double defaultEntry;
		private boolean symmetric = true;
		private GenerationType modelType = RandomGraphSBM.GenerationType.Bernoulli;
		private int defaultClusterSize;
		private Integer[] clusterSizes;
		private boolean isGeneratingLoops;

		public DoubleTableModel() {

		}

		@Override
		public int getColumnCount() {
			return data != null ? data.length : 0;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return "";
		}

		@Override
		public int getRowCount() {
			return data != null ? data.length : 0;
		}

		public Double[][] getValue() {
			return data;
		}

		/**
		 * Returns the stored entry together with the default to show. For the configuration types,
		 * the default and even the shown entry depend on the cluster sizes.
		 */
		public OptionalValue<Double> getValueAt(int rowIndex, int columnIndex) {
			Double value;
			switch (getModelType()) {
			case ConfigurationUniform: {
				int s = getClusterSize(rowIndex);
				// On the diagonal, a cluster of size 1 gets no edges unless loops are generated,
				// so e becomes 0. Off the diagonal, e is the column cluster's size.
				int e = rowIndex == columnIndex ? s != 1 ? s : isGeneratingLoops
						? s
						: 0 : getClusterSize(columnIndex);
				// An empty block shows a fixed 0 with no entry, whatever is stored.
				if (s == 0 || e == 0) {
					value = 0d;
					return new OptionalValue<>(null, value);
				}
				break;
			}
			case ConfigurationUniformNoMultiEdges: {
				int s = getClusterSize(rowIndex);
				int e = rowIndex == columnIndex ? s : getClusterSize(columnIndex);
				double max;
				// Gives the largest edge count a block can take without parallel edges. Example: 3
				// by 5 clusters off the diagonal give 15. A diagonal cluster of 4 gives 4*3 = 12,
				// which is halved to 6 when symmetric and raised to 10 when loops are generated.
				if (rowIndex != columnIndex) {
					max = s * e;
				} else {
					max = s * (s - 1);
					if (symmetric) {
						max /= 2;
					}
					if (isGeneratingLoops) {
						max += s;
					}
				}
				Double optDef = data != null ? data[rowIndex][columnIndex]
						: null;

				// A stored count above the maximum is hidden and the maximum is shown as the
				// default.
				if (max == 0 || optDef != null && max < optDef) {
					return new OptionalValue<>(null, max);
				}
				// The default entry is capped at the block's maximum.
				return new OptionalValue<>(optDef, Math.min(defaultEntry, max));
			}
			default:
			}
			value = data != null ? data[rowIndex][columnIndex] : null;
			return new OptionalValue<>(value, defaultEntry);
		}

		/**
		 * Returns a row-by-row copy of the square matrix. Elements are Double objects, so sharing
		 * them is enough.
		 */
		private Double[][] copyData() {
			Double[][] newData = new Double[data.length][data.length];
			for (int i = 0; i < data.length; i++) {
				System.arraycopy(data[i], 0, newData[i], 0, data.length);
			}
			return newData;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Double value = ((OptionalValue<Double>) aValue).getValue();
			// The value changed if exactly one of the old and new values is null, or if both are
			// set and not equal. Rewriting the same value publishes nothing.
			if (data[rowIndex][columnIndex] == null ^ value == null
					|| data[rowIndex][columnIndex] != null
					&& !data[rowIndex][columnIndex].equals(value)) {
				Double[][] newData = copyData();
				newData[rowIndex][columnIndex] = value;
				fireTableCellUpdated(rowIndex, columnIndex);

				// In symmetric mode the mirrored cell is set as well, so cell (i, j) always equals
				// cell (j, i).
				if (symmetric) {
					newData[columnIndex][rowIndex] = value;
					fireTableCellUpdated(columnIndex, rowIndex);
				}
				Double[][] oldData = data;
				data = newData;
				publishValueChange(oldData, data);
			}
		}

		public void setDefaultEntry(double value) {
			double oldDefault = defaultEntry;
			defaultEntry = value;
			if (oldDefault != value) {
				fireTableDataChanged();
			}
		}

		/**
		 * When the flag actually changes, each pair that differs below and above the diagonal is
		 * made equal by copying the lower entry data[i][j] into the upper cell. If anything
		 * differed, the copy is published.
		 */
		public void setSymmetric(boolean value) {
			Double[][] newValue = null;
			if (value != symmetric) {
				symmetric = value;
				for (int i = 0; i < data.length; ++i) {
					for (int j = 0; j < i; ++j) {
						Double e1 = data[i][j];
						Double e2 = data[j][i];
						if (e1 == null ^ e2 == null
								|| e1 != null && !e1.equals(e2)) {
							if (newValue == null) {
								newValue = copyData();
							}
							newValue[j][i] = e1;
						}
					}
				}
			}
			if (newValue != null) {
				Double[][] oldValue = data;
				data = newValue;
				fireTableDataChanged();
				publishValueChange(oldValue, data);
			} else if (modelType == GenerationType.ConfigurationUniformNoMultiEdges) {
				fireTableDataChanged();
			}
		}

		private GenerationType getModelType() {
			return modelType;
		}

		/**
		 * Adjusts the stored entries to the new type. Bernoulli clamps values above 1 down to 1.
		 * The configuration types cut off the fraction, so 2.7 becomes 2.0. Geometric and Poisson
		 * keep the entries as they are.
		 */
		public void setModel(GenerationType nuType) {
			if (modelType == nuType) {
				return;
			}
			GenerationType oldType = modelType;
			modelType = nuType;
			if (data == null) {
				return;
			}
			Double[][] newValue = null;
			for (int i = 0; i < data.length; ++i) {
				for (int j = 0; j < data.length; ++j) {
					Double elem = data[i][j];
					if (elem != null) {
						double d = elem.doubleValue();
						boolean changed = false;
						switch (nuType) {
						case Bernoulli:
							if (d > 1) {
								d = 1;
								changed = true;
							}
							break;
						case ConfigurationUniform:
						case ConfigurationUniformNoMultiEdges:
							d = (long)d;
							changed = !elem.equals(d);
							break;
						default:
						}
						if (changed) {
							if (newValue == null) {
								newValue = copyData();
							}
							newValue[i][j] = d;
						}
					}
				}
			}
			// With no entry changed, the cells are still redrawn when the old or new type is a
			// configuration type, because those types show cluster-dependent defaults and
			// editability.
			if (newValue != null) {
				Double[][] oldValue = data;
				data = newValue;
				fireTableDataChanged();
				publishValueChange(oldValue, data);
			} else if (oldType == GenerationType.ConfigurationUniform
					|| oldType == GenerationType.ConfigurationUniformNoMultiEdges
					|| modelType == GenerationType.ConfigurationUniform
					|| modelType == GenerationType.ConfigurationUniformNoMultiEdges) {
				fireTableDataChanged();
			}
		}

		/**
		 * Falls back to the default size when no array is set, when it is too short, or when the
		 * cluster's entry is null.
		 */
		private int getClusterSize(int c) {
			if (clusterSizes == null || c >= clusterSizes.length
					|| clusterSizes[c] == null) {
				return defaultClusterSize;
			}
			return clusterSizes[c];
		}

		public void setDefaultClusterSize(int defaultClusterSize) {
			int oldSize = this.defaultClusterSize;
			this.defaultClusterSize = defaultClusterSize;
			if (oldSize != defaultClusterSize) {
				switch (modelType) {
				case ConfigurationUniform:
					// Under ConfigurationUniform only sizes 0 and 1 change what is shown. So a
					// change from 2 to 3 redraws nothing, while a change from 1 to 2 redraws.
					if (oldSize <= 1 || defaultClusterSize <= 1) {
						fireTableDataChanged();
					}
					break;
				case ConfigurationUniformNoMultiEdges:
					fireTableDataChanged();
					break;
				default:
				}
			}
		}

		public void setClusterSizes(Integer[] clusterSizes) {
			Integer[] oldSizes = this.clusterSizes;
			this.clusterSizes = clusterSizes;
			if (!Arrays.equals(oldSizes, clusterSizes)) {
				switch (modelType) {
				case ConfigurationUniform:
				case ConfigurationUniformNoMultiEdges:
					fireTableDataChanged();
				default:
				}
			}
		}

		private boolean isGeneratingLoops() {
			return isGeneratingLoops;
		}

		public void setGeneratingLoops(boolean isGeneratingLoops) {
			boolean old = this.isGeneratingLoops;
			this.isGeneratingLoops = isGeneratingLoops;
			if (old != isGeneratingLoops) {
				switch (modelType) {
				case ConfigurationUniform:
				case ConfigurationUniformNoMultiEdges:
					fireTableDataChanged();
				default:
				}
			}
		}

		/**
		 * Takes the given array as it is, without copying. A change in length alters the column
		 * count, so the table structure is rebuilt. Otherwise only the cells are redrawn.
		 */
		public void update(Double[][] value) {
			Double[][] oldValue = data;
			data = value;
			if ((oldValue == null ? 0 : oldValue.length) != (value == null ? 0
					: value.length)) {
				fireTableStructureChanged();
			} else {
				fireTableDataChanged();
			}
			if (!Arrays.deepEquals(oldValue, value)) {
				publishValueChange(oldValue, value);
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return OptionalValue.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (getModelType()) {
			case Bernoulli:
			case Geometric:
			case Poisson:
				return true;
			case ConfigurationUniform:
			case ConfigurationUniformNoMultiEdges: {
				int s = getClusterSize(rowIndex);
				// For both configuration types, a block is editable unless it is empty, using the
				// same size rule as ConfigurationUniform in getValueAt.
				int e = rowIndex == columnIndex ? s != 1 ? s : isGeneratingLoops
						? s
						: 0 : getClusterSize(columnIndex);
				if (s == 0 || e == 0) {
					return false;
				}
				return true;
			}
			default:
			}
			return true;
		}
	}

	private JTable table;
	private DoubleTableModel model;
	private boolean undefined;

	public BlockWeightMatrixEditor(BlockWeightMatrixOptionItem item) {
		super(item);
		model = new DoubleTableModel();
		setDefaultEntry(item.getDefaultEntry());
		table = new JTable(model);
		table.setDefaultEditor(OptionalValue.class, new DoubleTableCellEditor());
		table.setRowSelectionAllowed(false);
		table.setDefaultRenderer(OptionalValue.class,
				new OptionalValueCellRenderer());
		// Swing's JTable property that ends a running cell edit when the table loses focus.
		table.putClientProperty("terminateEditOnFocusLost", true);
		setAutoAdopt(true);
	}

	@Override
	public Double[][] getValue() {
		// Commits a running edit first, so its spinner value is not lost when the matrix is read.
		TableCellEditor cellEditor = table.getCellEditor();
		if (cellEditor != null) {
			cellEditor.stopCellEditing();
		}
		return model.getValue();
	}

	@Override
	public boolean isEnabled() {
		return table.isEnabled();
	}

	@Override
	public boolean isValueUndefined() {
		return undefined;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (table.isEnabled() != enabled) {
			table.setEnabled(enabled);
			// The old value passed along is simply the opposite of the new one, since this only
			// runs on a real change.
			publishEnabledChange(!enabled, enabled);
		}
	}

	@Override
	public void setValue(Object value) {
		model.update((Double[][]) value);
	}
	
	public void setDefaultEntry(double entry) {
		model.setDefaultEntry(entry);
	}
	
	public void setModel(GenerationType type) {
		model.setModel(type);
	}
	
	public void setSymmetric(boolean symmetric) {
		model.setSymmetric(symmetric);
	}
	
	public void setDefaultClusterSize(int size) {
		model.setDefaultClusterSize(size);
	}
	
	public void setClusterSizes(Integer[] sizes) {
		model.setClusterSizes(sizes);
	}
	
	public void setGeneratingLoops(boolean generatingLoops) {
		model.setGeneratingLoops(generatingLoops);
	}

	@Override
	public void setValueUndefined(boolean b) {
		if (b != undefined) {
			undefined = b;
			publishValueUndefinedChange(!b, b);
		}
	}

	@Override
	public JComponent getComponent() {
		return table;
	}

}
