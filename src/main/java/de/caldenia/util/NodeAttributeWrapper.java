/*
 * Exposes one realizer property of nodes (width, height, center x, center y or selection) as a
 * read-only attribute. Each get reads the live value from the network's Graph2D through the
 * manager, so nothing is stored and there is no default. Conversions, names and item lists are
 * built on that value or delegated to the manager, and writing through set(DataMap) throws.
 */
package de.caldenia.util;

import de.caldenia.attributes.AttributeDataMap;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.Helper4Attributes;

import java.util.List;

import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Node;

public class NodeAttributeWrapper extends WeightMap<Node> implements AttributeInterface<Node> {
	
	/**
	 * SELECTION maps to a Binary attribute and every other property to Decimal. The constructor
	 * passes this type to WeightMap.
	 */
	public enum Property {
		WIDTH, HEIGHT, XPOS, YPOS, SELECTION;
		public AttributeStructure.AttributeType getType() {
			return (this == SELECTION) ? AttributeStructure.AttributeType.Binary : AttributeStructure.AttributeType.Decimal;
		}
	}
	private final AttributeManager<Node> manager;
  private final Property property;
	
	public NodeAttributeWrapper(AttributeManager<Node> manager, Property property) {
		super(manager, property.getType());
		this.manager = manager;
		this.property = property;
	}
	
	@Override
	public AttributeManager<Node> getManager() {
		return manager;
	}
	
	/**
	 * Looks up the node's realizer on each call and returns a boxed double, or a Boolean for
	 * SELECTION.
	 */
	@Override
	public Object get(Node key) {
		NodeRealizer layout = manager.getNetwork().getGraph2D().getRealizer(key);
		switch (property) {
			case WIDTH:
				return layout.getWidth();
			case HEIGHT:
				return layout.getHeight();
			case XPOS:
				return layout.getCenterX();
			case YPOS:
				return layout.getCenterY();
			case SELECTION:
				return layout.isSelected();
			default:
				throw new IllegalArgumentException("unimplemented property "+property);
		}
	}
	
	/**
	 * Converts the live value to the requested source type with Helper4Attributes.convertNonNull.
	 * The cast is unchecked, so T must match what that conversion returns.
	 */
	@Override
  public <T> T get(Node node, AttributeStructure.AttributeType sourceType) {
    return (T)Helper4Attributes.convertNonNull(sourceType, this.get(node));
	}
	
	@Override
	public Object getDefaultValue() {
		return null;
	}
	
	/**
	 * Every node has a live realizer value, so no node is reported as holding the default.
	 */
	@Override
	public boolean isDefault(Node key) {
		return false;
	}

	@Override
	public String getDescription() {
		switch (property) {
			case WIDTH:
				return "node width";
			case HEIGHT:
				return "node height";
			case XPOS:
				return "node x position";
			case YPOS:
				return "node y position";
			case SELECTION:
				return "selection";
			default:
				return getName();
		}
	}

	/**
	 * The name is the enum constant in lower case, for example XPOS becomes "xpos".
	 */
	@Override
	public String getName() {
		return property.toString().toLowerCase();
	}
	
	/**
	 * These deprecated overloads ignore the supplied default and return the live value.
	 */
	@Override
	@Deprecated
	public Object get(Node key, Object defaultValue) {
		return get(key);
	}

	@Override
	@Deprecated
	public boolean getBool(Node key, boolean defaultValue) {
		return getBool(key);
	}

	@Override
	@Deprecated
	public int getInt(Node key, int defaultValue) {
		return getInt(key);
	}
	
	@Override
	@Deprecated
	public double getDouble(Node key, double defaultValue) {
		return getDouble(key);
	}
	
	@Override
	@Deprecated
	public String getString(Node key, String defaultValue) {
		return getString(key);
	}
	
	@Override
	public List<Node> getAllItems() {
		return manager.getAllItems();
	}
	
	@Override
	public List<Node> getSelectedItems() {
		return manager.getSelectedItems();
	}

	@Override
	@Deprecated
	public void set(DataMap data) {
		throw new UnsupportedOperationException();
	}

	/**
	 * A new AttributeDataMap wrapping this instance is built on every call.
	 */
	@Override
	public DataMap getDataMap() {
		return new AttributeDataMap<>(this);
	}
	
}
