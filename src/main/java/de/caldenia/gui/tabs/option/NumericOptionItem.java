package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base class for a combination of spinner and slider.
 */
public abstract class NumericOptionItem<T extends Number> extends
		AbstractCaldeniaOptionItem<T> {

	private static final int COMPONENT_SPACING = 3;
	private static final int SPINNER_COLUMNS = 5;

	private final JPanel panel;
	private final SpinnerNumberModel model;
	private final DefaultBoundedRangeModel sliderModel;
	private double sliderMultiplier;
	private final NumberFormat format;
	private final JSlider slider;
	private final boolean isFinite;
	protected boolean spinnerAdjusting;
	private JSpinner spinner;

	/**
	 * Constructor with value, its bounds, the slider bounds, its minor tick
	 * value, the step width for the spinner and a {@link NumberFormat}.
	 * 
	 * @param value
	 *            The value
	 * @param min
	 *            The lower bound of the input field
	 * @param max
	 *            The upper bound of the input field
	 * @param sliderMin
	 *            The lower bound of the slider
	 * @param sliderMax
	 *            The upper bound of the slider
	 * @param step
	 *            The step of the spinner
	 * @param stepWidth
	 *            The minor tick value of the slider
	 * @param format
	 *            The {@link NumberFormat}
	 */
	protected NumericOptionItem(double value, final double min, final double max, final double sliderMin,
			final double sliderMax, double step, final double stepWidth, final NumberFormat format) {
		super();
		// Out-of-range values are clamped to the nearest bound instead of being rejected. Values,
		// minimum and maximum must be Double, or the casts throw ClassCastException.
		model = new SpinnerNumberModel(value, min, max, step) {
			@Override
			public void setValue(Object value) {
				if ((Double) value > (Double) getMaximum()) {
					setTo(getMaximum());
				} else if ((Double) value < (Double) getMinimum()) {
					setTo(getMinimum());
				} else {
					super.setValue(value);
				}
			}
			
			// clamps to a bound and notifies listeners even if the value is unchanged
			private void setTo(Comparable<?> value) {
				// The model fires only when the value changes, so re-setting an equal bound would
				// stay silent. The extra event lets listeners see the clamped value.
				boolean alreadyGreater = value.equals(getValue());
				super.setValue(value);
				if (alreadyGreater) {
					fireStateChanged();
				}
			}
		};
		sliderModel = new DefaultBoundedRangeModel();
		this.format = format;
		// This is only provisional: setLimits below replaces it with 1 / stepWidth.
		this.sliderMultiplier = 1 / step;
		// Fixed at construction. It decides once whether a slider exists at all.
		isFinite = isFinite(sliderMin, sliderMax);
		panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(0, COMPONENT_SPACING, 0, COMPONENT_SPACING);
		cons.gridy = 0;
		cons.gridx = 0;
		cons.weightx = 1;
		spinner = new JSpinner(model);
		final FormattedNumberEditor editor = new FormattedNumberEditor(spinner, format);
		JFormattedTextField textField = editor.getTextField();
		textField.setColumns(SPINNER_COLUMNS);
		spinner.setEditor(editor);
		if (isFinite) {
			// This sets the look-and-feel default for every slider created afterwards, not only
			// this one.
			UIManager.put("Slider.paintValue", false);
			slider = new JSlider(sliderModel);
			slider.setPaintLabels(true);
			slider.setPaintTicks(true);
			slider.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent ce) {
					// Skipping slider events caused by the spinner stops the feedback loop. It
					// also keeps the spinner from snapping to the coarser slider resolution.
					if (spinnerAdjusting) {
						return;
					}
					// For example, slider position 24 with multiplier 10 becomes the value 2.4.
					model.setValue(slider.getValue() / sliderMultiplier);
				}
			});
			spinner.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent ce) {
					spinnerAdjusting = true;
					slider.setValue(getScaledInteger(model.getNumber().doubleValue()));
					spinnerAdjusting = false;
				}
			});
			panel.add(slider, cons);
			cons.gridx++;
			cons.weightx = 0;
		} else {
			slider = null;
			cons.weightx = 1;
		}
		cons.fill = GridBagConstraints.HORIZONTAL;
		panel.add(spinner, cons);
		spinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				if (slider == null) {
					fireListenersValueChanged(false);
				} else {
					// While the slider is being dragged, listeners are told the value is still
					// adjusting.
					fireListenersValueChanged(slider.getValueIsAdjusting());
				}
			}
		});

		textField.addActionListener(editingStoppedListener);
		textField.getDocument().addDocumentListener(valueChangedListener);
		// The slider's minor tick spacing equals its step width.
		setLimits(min, max, sliderMin, sliderMax, stepWidth, stepWidth);
	}

	/**
	 * set all limits and the step width. It is not allowed to set a finite
	 * slider range if the slider range has already been set to infinity
	 */
	protected void setLimits(double spinnerMin, double spinnerMax,
			double sliderMin, double sliderMax, double sliderStepWidth,
			double sliderTickSpacing) {
		// Only a change from finite to infinite is refused. A slider that already exists cannot
		// lose its range.
		if (isFinite && !isFinite(sliderMin, sliderMax)) {
			throw new IllegalArgumentException("attempt to remove limits");
		}
		model.setMinimum(spinnerMin);
		model.setMaximum(spinnerMax);
		// Re-setting the current value passes it through the clamping model, so it falls within
		// the new bounds.
		model.setValue(model.getNumber().doubleValue());
		// Rebuilding the slider model fires slider events, which must not write back into the
		// spinner.
		spinnerAdjusting = true;
		this.sliderMultiplier = 1 / sliderStepWidth;
		// For example, slider bounds 0 and 1 with a step width of 0.1 give the integer range 0 to
		// 10.
		final int scaledSliderMin = getScaledInteger(sliderMin);
		final int scaledSliderMax = getScaledInteger(sliderMax);
		sliderModel.setRangeProperties(
				getScaledInteger(model.getNumber().doubleValue()), 0,
				scaledSliderMin, scaledSliderMax, false);
		if (slider != null) {
			final int delta = scaledSliderMax - scaledSliderMin;
			// An even span puts major ticks at both ends and the middle, so a span of 10 uses a
			// spacing of 5. An odd span such as 7 gets ticks only at the ends.
			if (delta % 2 == 0) {
				slider.setMajorTickSpacing(delta / 2);
			} else {
				slider.setMajorTickSpacing(delta);
			}
			final Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
			labels.put(scaledSliderMin, new JLabel(format.format(sliderMin)));
			labels.put(scaledSliderMin + (delta / 2), new JLabel(
					format.format((sliderMax + sliderMin) / 2.0)));
			labels.put(scaledSliderMax, new JLabel(format.format(sliderMax)));
			slider.setLabelTable(labels);
			slider.setMinorTickSpacing(getScaledInteger(sliderTickSpacing));
		}
		spinnerAdjusting = false;
	}

	protected boolean isFinite(final double sliderMin, final double sliderMax) {
		return !(Double.isInfinite(sliderMin) || Double.isInfinite(sliderMax));
	}

	protected static DecimalFormat createDecimalFormat(String format) {
		return new DecimalFormat(format, DecimalFormatSymbols
				.getInstance(Locale.ENGLISH));
	}

	private int getScaledInteger(final double d) {
		// Rounds to the nearest slider position. For example, 2.37 with multiplier 10 becomes 24.
		return (int) Math.round(d * sliderMultiplier);
	}

	public JComponent getComponent() {
		return panel;
	}

	protected Number getNumber() {
		try {
			// Pushes typed text into the model. If the text does not parse, the last valid value
			// is returned.
			spinner.commitEdit();
		} catch (ParseException e) {
			// parse error, dont do anything
		}
		return model.getNumber();
	}

	@Override
	public void setActiveNetworkSet(NetworkSet activeNetworkSet) {
		// A numeric value does not depend on any network.
		return;

	}

	@Override
	public boolean setValue(T value) {
		model.setValue(value.doubleValue());
		// Returns false when clamping changed the value. For example, with a maximum of 10,
		// setting 12 stores 10.
		return model.getNumber().doubleValue() == value.doubleValue();
	}

	@Override
	public boolean hasValue(boolean explicitCheck) {
		// The clamping model always holds a number, so there is always a value.
		return true;
	}

}
