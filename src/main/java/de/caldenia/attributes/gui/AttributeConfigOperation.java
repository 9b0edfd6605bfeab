package de.caldenia.attributes.gui;

import com.opencsv.ICSVParser;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.io.graphml.GraphMLIOHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * operation in an attribute configuration. either a create or modify operation
 * with the given properties. the state may be valid or invalid.
 */
public class AttributeConfigOperation {
	
	/** is the operation a create or modify operation? */
	final boolean create;

	/** the old name (only used for modify, null else) */
	final String oldName;
	
	/** the new name (does not need to be set for modify if name is not changed) */
	final String name;
	
	/** type of the new attribute (does not need to be set for modify) */
	final AttributeStructure.AttributeType type;
	
	/** description for the new attribute (does not need to be set for modify) */
	final String description;
	
	/** default value for the new attribute (does not need to be set for modify) */
	final Object defaultValue;
	
	/**
	 * whether the attribute should be set as network label (only used for
	 * create, need not be set if false)
	 */
	final Boolean isLabel;
	
	/** whether the modify operation denotes a deletion */
	final boolean isDelete;
	
	/**
	 * creates a create or modify operation with the given parameters must be
	 * non-null for a create operation. need not be set for a modify operation
	 */
	public AttributeConfigOperation(final boolean create, final String oldName,
			final String name, final AttributeStructure.AttributeType type,
			final String description, final Object defaultValue,
			final Boolean isLabel, final boolean isDelete) {
		this.create = create;
		this.oldName = oldName;
		this.name = name;
		this.type = type;
		this.description = description;
		this.defaultValue = defaultValue;
		this.isLabel = isLabel;
		this.isDelete = isDelete;
	}
	
	@Override
	public String toString() {
		String s = create ? "create" : "change " + oldName;
		if (!isDelete) {
			if (name != null)
				s += " name=" + name;
			if (type != null)
				s += " type=" + type;
			if (defaultValue != null)
				s += " default=" + defaultValue;
			if (description != null)
				s += " desc=" + description;
			if (isLabel != null)
				s += " label=" + isLabel;
		} else
			s += " label=" + isLabel;
		return s;
	}	
	
	
	/////////////////
	// DESERIALIZER
	/////////////////
	
	static final CaldeniaOptionItemDeSerializer<AttributeConfigOperation> DESERIALIZER = new AttributeConfigOperationDeSerializer();

	/**
	 * serializes an {@link AttributeConfigOperation} to or from xml.
	 */
	private final static class AttributeConfigOperationDeSerializer extends
	CaldeniaOptionItemDeSerializer<AttributeConfigOperation> {
		
		private final static Supplier<ICSVParser> CSV_PARSER = GraphMLIOHandler.CSV_PARSER;
		
		private final static String KEY_DELETE = "delete";
		private final static String KEY_LABEL = "label";
		private final static String KEY_DEFAULT = "default";
		private final static String KEY_DEFAULT_LIST = "defaultlist";
		private final static String KEY_DESC = "desc";
		private final static String KEY_TYPE = "type";
		private final static String KEY_NAME = "name";
		private final static String OPERATION_CREATE = "create";
		private final static String OPERATION_MODIFY = "modify";
		private final static String KEY_ATTRIBUTE = "attribute";
		private final static String KEY_OPERATION = "operation";
		
		@Override
		public AttributeConfigOperation loadFromXML(Element e) {
			final boolean create;
			final String oldName;
			// Any operation value other than "create" is read as a modify, including a missing
			// attribute, for which DOM getAttribute returns an empty string.
			if (e.getAttribute(KEY_OPERATION).equals(OPERATION_CREATE)) {
				create = true;
				oldName = null;
			} else {
				create = false;
				oldName = e.getAttribute(KEY_ATTRIBUTE);
			}
			final String name = loadStringFromXML(e, KEY_NAME);
			// A missing type stays null, meaning a modify that keeps the type; an unknown name
			// makes valueOf throw IllegalArgumentException.
			final AttributeStructure.AttributeType type = !e.hasAttribute(KEY_TYPE) ? null
					: AttributeStructure.AttributeType.valueOf(e.getAttribute(KEY_TYPE));
			final String description = loadStringFromXML(e, KEY_DESC);
			final Object defaultValue;
			// "defaultlist" wins over "default". storeToXML writes it only for List defaults, so a
			// round trip keeps a list a list and a scalar a String.
			if (e.hasAttribute(KEY_DEFAULT_LIST))
				defaultValue = convertAttributeValueFromString(loadStringFromXML(
						e, KEY_DEFAULT_LIST), true);
			else
				defaultValue = convertAttributeValueFromString(loadStringFromXML(
						e, KEY_DEFAULT), false);
			final Boolean isLabel = loadBooleanFromXML(e, KEY_LABEL);
			final boolean isDelete = Boolean.TRUE.equals(loadBooleanFromXML(e, KEY_DELETE));
			return new AttributeConfigOperation(create, oldName, name, type,
					description, defaultValue, isLabel, isDelete);
		}
		
		/**
		 * Returns null when the attribute is absent, so that case stays distinct from a present
		 * empty value. getAttribute alone would give "" for both.
		 */
		private String loadStringFromXML(final Element e, final String tag) {
			if (!e.hasAttribute(tag))
				return null;
			else
				return e.getAttribute(tag);
		}
		
		/**
		 * Absent gives null. Any present value other than "true" (case ignored) parses as false.
		 */
		private Boolean loadBooleanFromXML(final Element e, final String tag) {
			if (!e.hasAttribute(tag))
				return null;
			else
				return Boolean.parseBoolean(e.getAttribute(tag));
		}
		
		@Override
		public void storeToXML(Element e, AttributeConfigOperation value) {
			// The old name is written only for modify, matching loadFromXML, which reads
			// "attribute" only when the operation is not "create".
			if (!value.create) {
				e.setAttribute(KEY_OPERATION, OPERATION_MODIFY);
				e.setAttribute(KEY_ATTRIBUTE, value.oldName);
			} else
				e.setAttribute(KEY_OPERATION, OPERATION_CREATE);
			storeStringToXML(e, value.name, KEY_NAME);
			if (value.type != null)
				e.setAttribute(KEY_TYPE, value.type.name());
			storeStringToXML(e, value.description, KEY_DESC);
			// List defaults go under their own key as one CSV line, so the reader knows to split
			// them again.
			if (value.defaultValue instanceof List<?>)
				storeStringToXML(e, convertAttributeValueToString(
						value.defaultValue, true), KEY_DEFAULT_LIST);
			else
				storeStringToXML(e, convertAttributeValueToString(
						value.defaultValue, false), KEY_DEFAULT);
			storeBooleanToXML(e, value.isLabel, KEY_LABEL);
			storeBooleanToXML(e, value.isDelete, KEY_DELETE);
		}
		
		private void storeBooleanToXML(final Element e, final Boolean o,
				final String tag) {
			if (o != null)
				e.setAttribute(tag, o.toString());
		}
		
		private void storeStringToXML(final Element e, final String o,
				final String tag) {
			if (o != null)
				e.setAttribute(tag, o);
		}
		
		/**
		 * Null gives null, and the key is then not written. List elements are converted to strings
		 * and joined as one CSV line with every field quoted.
		 */
		protected String convertAttributeValueToString(final Object defaultValue,
				final boolean isList) {
			if (defaultValue == null)
				return null;
			else if (isList)
				return CSV_PARSER.get().parseToLine(
						Helper4Attributes
						.convertToStringList(defaultValue).toArray(
								ArrayUtils.EMPTY_STRING_ARRAY), true);
			else
				return Helper4Attributes.convertToString(defaultValue);
		}
		
		protected Object convertAttributeValueFromString(
				final String serialized, final boolean isList) {
			if (serialized == null)
				return null;
			else if (isList) {
				final ICSVParser parser = CSV_PARSER.get();
				try {
					final String[] split = parser.parseLine(serialized);
					// A pending parser means the line ended inside a quoted field. The incomplete
					// list is dropped and the default loads as null, the same as on IOException.
					if (parser.isPending())
						return null;
					// Arrays.asList gives a fixed-size list backed by the parsed array.
					return Arrays.asList(split);
				} catch (final IOException e1) {
					return null;
				}
			} else
				return serialized;
		}
	}
}
