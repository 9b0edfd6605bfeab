/*
 * Builds a HomophilyFilter from two parts: a node attribute chosen in a combo box and an "ignore
 * default value" option. getValue and setValue move both parts between the widgets and the filter.
 * The deserializer stores each part in its own named child element, delegating to each widget's
 * deserializer, and loads them back only when both children exist. The active network set is
 * passed on to the combo box.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.selection.filter.HomophilyFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.calderio.graphml.h.Node;
import org.w3c.dom.Element;

public class HomophilySelector extends AbstractCaldeniaOptionItem<HomophilyFilter>{
	/**
	 * Names of the child elements that hold the flag and the attribute in stored XML.
	 */
	protected static final String IGNORE_DEFAULT = "ignore_default";
	protected static final String ATT_NAME = "attribute_name";

	/**
	 * Offers only simple node-scope attributes.
	 */
	private final AttributeStructureComboBox<AttributeInterface<Node>> attributeBox =  new AttributeStructureComboBox<AttributeInterface<Node>>(AttributeStructure.AttributeScope.NODE,false, AttributeStructure.AttributeCategory.Simple);

	private final JPanel panel = new JPanel(new GridBagLayout());
	
	private final BooleanOptionItem ignoreMissing;

	public HomophilySelector(){
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(0,0,0,2);
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy = 0;
		// The attribute box is the only component with horizontal weight, so it takes the spare
		// width; weight is reset to zero before the option is added.
		gc.weightx = 1;

		panel.add(attributeBox.getComponent(),gc);

		gc.weightx = 0;

		ignoreMissing = new BooleanOptionItem("ignore default value");
		// The option starts cleared, so a new filter does not ignore the default value unless the
		// user ticks it.
		ignoreMissing.setValue(false);
		panel.add(ignoreMissing.getComponent(),gc);
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	@Override
	public void setActiveNetworkSet(NetworkSet set) {
		attributeBox.setActiveNetworkSet(set);
	}

	@Override
	public CaldeniaOptionItemDeSerializer<HomophilyFilter> getDeSerializer() {
		return new CaldeniaOptionItemDeSerializer<HomophilyFilter>() {
			@Override
			public void storeToXML(Element e, HomophilyFilter value) {
				Element ign = createNamedChild(e, IGNORE_DEFAULT);
				ignoreMissing.getDeSerializer().storeToXML(ign, value.getIgnoreMissing());
				
				Element att = createNamedChild(e, ATT_NAME);
				// Stores the filter's own attribute, not the box's current selection.
				attributeBox.getDeSerializer().storeToXML(att, value.getAttribute());
			}

			@Override
			public HomophilyFilter loadFromXML(Element e) {
				Element ignElem = getNamedChild(e, IGNORE_DEFAULT);
				Element attElem = getNamedChild(e, ATT_NAME);
				// Both children are required; if either is absent the method returns null instead
				// of building a partial filter.
				if((ignElem != null) && (attElem != null) ) {
					Boolean ignore = ignoreMissing.getDeSerializer().loadFromXML(ignElem);
					AttributeFactory att = attributeBox.getDeSerializer().loadFromXML(attElem);
					return new HomophilyFilter(att, ignore);
				} else {
					return null;
				}
				
			}
		};
	}

	@Override
	public boolean setValue(HomophilyFilter v) {
		// Returns true without inspecting the filter; a null argument throws NullPointerException
		// at the first call on it.
		attributeBox.setValue(v.getAttribute());
		ignoreMissing.setValue(v.getIgnoreMissing());
		
		return true;
	}

	@Override
	public HomophilyFilter getValue() {
		// Builds a new filter from the current widget states on each call.
		return new HomophilyFilter(attributeBox.getValue(),ignoreMissing.getValue());
	}

}
