package de.caldenia.selection.gui;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.CaldeniaOptionItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.w3c.dom.Element;

/**
 * A switching option item with two subcomponents, one for selecting the criterion, the other for selecting the value for the criterion.
 * 
 * @param <Method>
 *            the criterion type
 * @param <Value>
 *            the value type
 * @param <Combined>
 *            the combined type
 */
public abstract class CombinedSwitchingOptionItem<Method, Value, Combined> extends SwitchingOptionItem<Method, Value, Combined> {

	protected final CaldeniaOptionItem<Method> method;
	private final JPanel panel;

	/**
	 * Create a new switcher.
	 * 
	 * @param method
	 *            the option item for selecting the criterion
	 */
	public CombinedSwitchingOptionItem(CaldeniaOptionItem<Method> method) {
		this.method = method;
		// Starts with no networks; setActiveNetworkSet passes the real set later.
		this.method.setActiveNetworkSet(null);
		// Any change of the criterion swaps in the inner item that matches it.
		this.method.addValueChangeListener(new ValueChangeListener() {
			@Override
			public void valueChanged(boolean valid) {
				updateInnerOptionItem();
			}
		});

		// The criterion item keeps its natural width on the left; the inner item to its right
		// takes all spare width, 2 pixels apart.
		panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy = 0;
		panel.add(method.getComponent(), gbc);
		gbc.weightx = 1;
		gbc.insets = new Insets(0, 2, 0, 0);
		panel.add(super.getComponent(), gbc);
	}

	@Override
	protected Method getActiveCriterion() {
		return method.getValue();
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	@Override
	protected boolean setActiveCriterion(Method criterion) {
		return method.setValue(criterion);
	}

	@Override
	public boolean hasValue(boolean allOptionItems) {
		// A value exists only if both the inner item and the criterion item have one.
		if (!super.hasValue(allOptionItems)) {
			return false;
		}
		return method.hasValue(allOptionItems);
	}

	@Override
	public void setActiveNetworkSet(NetworkSet activeNetworks) {
		// The criterion item receives the networks before the inner items do.
		this.method.setActiveNetworkSet(activeNetworks);
		super.setActiveNetworkSet(activeNetworks);
	}

	@Override
	protected void storeCriterionToXML(Element e, Method criterion) {
		method.getDeSerializer().storeToXML(e, criterion);
	}

	@Override
	protected Method loadCriterionFromXML(Element e) {
		return method.getDeSerializer().loadFromXML(e);
	}
}
