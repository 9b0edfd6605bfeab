/*
 * Edits a LocalEdgeAttributeFilter through four widgets: an edge attribute combo box, a percentage
 * field, a minimum-count field and a link-type dropdown. Percentages are shown as 0 to 100 but
 * held in the filter as a fraction, so getValue divides by 100 and setValue multiplies back. The
 * deserializer writes each part to its own named child element and rebuilds the filter only when
 * all four are present. Changes to the attribute box are forwarded to valueChangedProxy.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.selection.filter.LocalEdgeAttributeFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.calderio.graphml.h.Edge;
import org.w3c.dom.Element;

/**
 * OptionItem to select edges having a top percentage value of the passed attribute
 *
 */
public class LocalAttributeSelector extends AbstractCaldeniaOptionItem<LocalEdgeAttributeFilter>{
	/**
	 * This key and the three below name the child elements used in stored XML, one per filter
	 * part.
	 */
	private final String ATT_NAME = "attribute_name";
	private final AttributeStructureComboBox<AttributeInterface<Edge>> attributeBox;

	private final JPanel panel;
	
	private final IntegerOptionItem minNumber;
	private final MultipleLimitDoubleOptionItem percent;
	
	private final String MIN_NAME = "min_number";
	private final String PERCENT_NAME = "percent";
	
		
	private final String DIRC_NAME = "direction_type";

	private final DropdownOptionItem<EdgeType> direction;
	
	/**
	 * Link direction choices; toString supplies the dropdown text.
	 */
	public enum EdgeType{
		OUTGOING,
		INCOMING,
		UNDIRECTED;

		@Override
		public String toString() {
			switch (this) {
			case OUTGOING:
				return "outgoing";
			case INCOMING:
				return "incoming";
			case UNDIRECTED:
				// UNDIRECTED is shown as "all".
				return "all";
			// All three constants return above; this branch exists only so every path returns a
			// value.
			default:
				return "";
			}
		}
	}
	
	public LocalAttributeSelector() {
		attributeBox = new AttributeStructureComboBox<AttributeInterface<Edge>>(AttributeStructure.AttributeScope.EDGE,false, AttributeStructure.AttributeCategory.Simple);

		panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(0,0,0,2);
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy = 0;
		gc.weightx = 1;
		minNumber = new IntegerOptionItem(1, 0, Integer.MAX_VALUE,0,Integer.MAX_VALUE,5);
		percent = new MultipleLimitDoubleOptionItem(20.0, 0, 100, 0, Double.POSITIVE_INFINITY, 5, 5);
		panel.add(attributeBox.getComponent(),gc);
		gc.weightx = 0;
		
		panel.add(new JLabel("top %"),gc);
		panel.add(percent.getComponent(),gc);
		panel.add(new JLabel("at least"),gc);
		panel.add(minNumber.getComponent(), gc);
		
		// The dropdown lists "all" first, then incoming and outgoing, which is not the enum's
		// declaration order.
		direction = new DropdownOptionItem<EdgeType>(new EdgeType[] {EdgeType.UNDIRECTED,EdgeType.INCOMING,EdgeType.OUTGOING});
		panel.add(new JLabel("link type"), gc);
		panel.add(direction.getComponent(), gc);
		
		gc.weightx = 1;
		panel.add(new JLabel(), gc);
		
		panel.setToolTipText("This filter allows to select the top % edges locally per node for a given numerical edge attribute. " +
				"Despite that the minimum number of selected edges per node can be set using \"min. top\".");
		// Only the attribute box is registered with valueChangedProxy here; the other widgets are
		// not wired to it.
		attributeBox.addValueChangeListener(valueChangedProxy);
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
	public LocalEdgeAttributeFilter getValue() {
		// The percent field value is divided by 100; for example, 20 in the field becomes 0.2 in
		// the filter.
		return new LocalEdgeAttributeFilter(attributeBox.getValue(), minNumber.getValue(), percent.getValue()/100, direction.getValue());
	}

	@Override
	public CaldeniaOptionItemDeSerializer<LocalEdgeAttributeFilter> getDeSerializer() {
		return new CaldeniaOptionItemDeSerializer<LocalEdgeAttributeFilter>() {
			@Override
			public void storeToXML(Element e, LocalEdgeAttributeFilter value) {
				Element min = createNamedChild(e, MIN_NAME);
				minNumber.getDeSerializer().storeToXML(min, value.getMinEdges());
				
				Element per = createNamedChild(e, PERCENT_NAME);
				// Stores the filter's fraction (0.2 for 20 %), not the number shown in the field.
				percent.getDeSerializer().storeToXML(per, value.getTopPercent());
				
				Element dir = createNamedChild(e, DIRC_NAME);
				direction.getDeSerializer().storeToXML(dir, value.getDirection());

				Element att = createNamedChild(e, ATT_NAME);
				// Stores the filter's own attribute, not the box's current selection.
				attributeBox.getDeSerializer().storeToXML(att, value.getAttribute());
			}

			@Override
			public LocalEdgeAttributeFilter loadFromXML(Element e) {
				Element minElem = getNamedChild(e, MIN_NAME);
				Element percElem = getNamedChild(e, PERCENT_NAME);
				Element dirElem = getNamedChild(e, DIRC_NAME);
				Element attElem = getNamedChild(e, ATT_NAME);
				// All four children must be present; otherwise the method returns null. The loaded
				// percent is passed straight to the filter, so it stays a fraction.
				if((minElem != null) && (percElem != null) && (attElem != null) && (dirElem != null)) {
					Integer min = minNumber.getDeSerializer().loadFromXML(minElem);
					// The qualified field name is needed because the local variable percent
					// shadows the field.
					Double percent = LocalAttributeSelector.this.percent.getDeSerializer().loadFromXML(percElem);
					AttributeFactory att = attributeBox.getDeSerializer().loadFromXML(attElem);
					EdgeType type = direction.getDeSerializer().loadFromXML(dirElem);
					return new LocalEdgeAttributeFilter(att, min, percent, type);	
				} else {
					return null;
				}
				
			}
		};
	}

	@Override
	public boolean setValue(LocalEdgeAttributeFilter v) {
		// Accepts only a non-negative minimum and a fraction from 0 to 1. For example, 0.25 passes
		// and shows as 25, while 1.5 returns false with no widget changed. The attribute selection
		// is left as it is in both cases.
		if(!(v.getMinEdges()<0) && !(v.getTopPercent()<0) && !(v.getTopPercent()>1)){
			minNumber.setValue(v.getMinEdges());
			percent.setValue(v.getTopPercent()*100);
			direction.setValue(v.getDirection());
			return true;
		} else {
			return false;
		}
	}

}
