/*
 * Supplies the GraphML key metadata and values for one caldenia attribute during writing. The
 * name, description and default value are XML-escaped, and the content type is derived from the
 * attribute type. getValue reads a network attribute directly, or reads the current graph
 * element's value for node and edge attributes. Lists are turned into a single quoted CSV line by
 * a parser fetched once at construction.
 */
package de.caldenia.io.graphml.attributes;

import com.opencsv.ICSVParser;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.io.graphml.GraphMLIOHandler;
import de.caldenia.io.graphml.Helper4GraphMLIO;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.calderio.graphml.attributes.Attribute2;
import org.calderio.graphml.e.GraphMLWriteContext;

public class ExtendedAttributeProvider<AttrType extends AttributeStructure> implements Attribute2 {

	protected final AttrType attribute;
	protected final ICSVParser csvParser;

	public ExtendedAttributeProvider(AttrType attribute) {
		super();
		this.attribute = attribute;
		csvParser = GraphMLIOHandler.CSV_PARSER.get();
	}

	public boolean hasDescription() {
		String desc = attribute.getDescription();
		// Null or blank descriptions count as absent, and getDescription then returns "".
		return desc != null && !desc.trim().equals("");
	}

	public String getDescription() {
		if (hasDescription()) {
			return StringEscapeUtils.escapeXml(attribute.getDescription());
		}
		return "";
	}

	public boolean hasDefaultValue() {
		// Network attributes never declare a default. For other attributes, a default whose string
		// form is blank counts as none.
		if (attribute.getScope() == AttributeStructure.AttributeScope.NETWORK) {
			return false;
		}
		Object defaultValue = attribute.getDefaultValue();
		return defaultValue != null && !defaultValue.toString().trim().equals("");
	}

	public String getDefaultValue() {
		if (hasDefaultValue()) {
			return StringEscapeUtils.escapeXml(convertToString(attribute.getDefaultValue()));
		}
		return "";
	}

	@Override
	public int getContentType() {
		// The type is mapped to its string form and then to the GraphML content byte.
		return Helper4GraphMLIO.getByteForTypeString(Helper4GraphMLIO.getStringForType(attribute.getType()));
	}

	@Override
	public String getName() {
		// A type-dependent prefix is added in front of the attribute name.
		return StringEscapeUtils.escapeXml(Helper4GraphMLIO.getNamePrefix(attribute.getType()) + attribute.getName());
	}

	@Override
	public Object getValue(GraphMLWriteContext ge) {
		Object value;
		if (attribute.getScope().equals(AttributeStructure.AttributeScope.NETWORK)) {
			value = ((NetworkAttribute) attribute).get();
		} else {
			value = getValueOfItem(ge);
		}

		// Null means nothing is written for this element.
		if (value == null) {
			return null;
		}
		return StringEscapeUtils.escapeXml(convertToString(value));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <GraphItem> Object getValueOfItem(GraphMLWriteContext ge) {
		GraphItem item = (GraphItem) Helper4GraphMLIO.getGraphElement(ge);
		AttributeInterface<GraphItem> attrInterface = (AttributeInterface<GraphItem>) attribute;
		// An item holding the default value yields null, so only values that differ from the key's
		// default are written.
		return attrInterface.isDefault(item) ? null : (attrInterface).get(item);
	}

	protected String convertToString(Object obj) {
		if (obj == null) {
			return null;
		}
		// Each list element's toString becomes one field of a fully quoted CSV line; other values
		// use toString.
		if (attribute.isList()) {
			return csvParser.parseToLine((String[]) ((List) obj).stream().map(Object::toString).toArray(String[]::new),
					true);
		} else {
			return obj.toString();
		}
	}

}
