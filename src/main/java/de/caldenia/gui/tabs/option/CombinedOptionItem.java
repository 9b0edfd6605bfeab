/*
 * Builds one option from two child options laid out side by side in a single panel. Reading the
 * value merges both children's values through createCombined. Writing, network-set updates and XML
 * storage split the value with getFirst and getSecond and hand each part to its child, while
 * validation asks the children in turn. Value changes of either child go to the inherited
 * valueChangedProxy.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public abstract class CombinedOptionItem<First, Second, Combined> extends
		AbstractCaldeniaOptionItem<Combined> {

	private static final int ITEM_SPACING = 2;

	protected final CaldeniaOptionItem<First> first;
	protected final CaldeniaOptionItem<Second> second;
	private final JPanel panel;

	public CombinedOptionItem(final CaldeniaOptionItem<First> first,
			final CaldeniaOptionItem<Second> second, boolean firstWeighted) {
		this.first = first;
		this.second = second;
		this.panel = new JPanel(new GridBagLayout());
		
		final GridBagConstraints c = new GridBagConstraints();
		// The first component gets a gap of ITEM_SPACING pixels on its right. The gap is dropped
		// when the first child is a constant with a null label, so an invisible label adds no
		// space.
		c.insets = new Insets(0, 0, 0, ITEM_SPACING);
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		// Only one child takes the spare width. With firstWeighted the first child gets weight 1
		// and the second gets 0; otherwise the weights are reversed.
		c.weightx = firstWeighted ? 1 : 0;
		if (first instanceof ConstantValueOptionItem<?>
				&& ((ConstantValueOptionItem<?>) first).hasEmptyLabel()) {
			c.insets = new Insets(0, 0, 0, 0);
		}
		panel.add(first.getComponent(), c);
		c.weightx = firstWeighted ? 0 : 1;
		c.insets = new Insets(0, 0, 0, 0);
		
		panel.add(second.getComponent(), c);
		
		first.addValueChangeListener(valueChangedProxy);
		second.addValueChangeListener(valueChangedProxy);
	}

	public CombinedOptionItem(final CaldeniaOptionItem<First> first,
			final CaldeniaOptionItem<Second> second) {
		this(first, second, false);
	}

	protected abstract Combined createCombined(First first, Second second);

	protected abstract First getFirst(Combined combined);

	protected abstract Second getSecond(Combined combined);

	@Override
	public JComponent getComponent() {
		return panel;
	}

	@Override
	public Combined getValue() {
		return createCombined(first.getValue(), second.getValue());
	}

	@Override
	public boolean setValue(Combined value) {
		// The non-short-circuit & calls setValue on both children even when the first one rejects
		// its part. The result is true only if both succeed.
		return first.setValue(getFirst(value))
				& second.setValue(getSecond(value));
	}

	@Override
	public boolean hasValue(boolean showError) {
		// This check short-circuits: if the first child has no value, the second is not asked, so
		// only the first can show its error.
		return first.hasValue(showError) && second.hasValue(showError);
	}

	@Override
	public void setActiveNetworkSet(NetworkSet networks) {
		first.setActiveNetworkSet(networks);
		second.setActiveNetworkSet(networks);
	}

	private static final String FIRST_ELEMENT_NAME = "first";
	private static final String SECOND_ELEMENT_NAME = "second";

	@Override
	public CaldeniaOptionItemDeSerializer<Combined> getDeSerializer() {
		return new CaldeniaOptionItemDeSerializer<Combined>() {

			@Override
			public Combined loadFromXML(Element element) {
				Element firstElement = getNamedChild(element, FIRST_ELEMENT_NAME);
				Element secondElement = getNamedChild(element, SECOND_ELEMENT_NAME);
				// Both the "first" and "second" child elements must exist and both must load to
				// non-null values; otherwise the whole value loads as null.
				if (firstElement == null || secondElement == null) {
					return null;
				}
				First f = first.getDeSerializer().loadFromXML(firstElement);
				Second s = second.getDeSerializer().loadFromXML(secondElement);
				if (f == null || s == null) {
					return null;
				}
				return createCombined(f, s);
			}

			@Override
			public void storeToXML(Element element, Combined value) {
				Element firstElement = createNamedChild(element,
						FIRST_ELEMENT_NAME);
				first.getDeSerializer().storeToXML(firstElement,
						getFirst(value));
				Element secondElement = createNamedChild(element,
						SECOND_ELEMENT_NAME);
				second.getDeSerializer().storeToXML(secondElement,
						getSecond(value));
			}
		};
	}

}
