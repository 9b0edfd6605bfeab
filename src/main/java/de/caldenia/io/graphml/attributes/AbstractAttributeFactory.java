/*
 * Base for factories that turn GraphML keys into network attributes while parsing and then fill in
 * their values. The public defineAttribute checks the scope, resolves the numeric type through
 * Helper4GraphMLIO, and cleans the name. It then lets the subclass create the attribute in its
 * manager, using the network set through setNetwork. Subclass setValue implementations route to
 * one of three setters. Item attributes split list values with a CSV parser, and network
 * attributes append parsed fields. Dyad attributes parse a two-level CSV matrix and apply it only
 * once node IDs are initialized.
 */
package de.caldenia.io.graphml.attributes;

import com.opencsv.ICSVParser;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.attributes.IDAttributeInitializedListener;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Network;
import de.caldenia.io.graphml.GraphMLIOHandler;
import de.caldenia.io.graphml.Helper4GraphMLIO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.io.ParserContext;

public abstract class AbstractAttributeFactory implements ExtendedAttributeFactory {

	private final Logger logger = Logger.getLogger(AbstractAttributeFactory.class);
	protected Network network;

	@Override
	public void setNetwork(Network network) {
		this.network = network;

	}

	/**
	 * By default every key is accepted; subclasses override this to refuse keys.
	 */
	@Override
	public boolean isDenyKey(String attributeID) {
		return false;
	}

	protected abstract AttributeStructure defineAttribute(String name, AttributeStructure.AttributeType type);

	@Override
	public AttributeStructure defineAttribute(String attributeName, int type, int appliesTo) {
		if (appliesTo != getScopeType()) {
			throw new IllegalArgumentException("Passed scope type differs from expected scope type.");
		}
		String typeString = Helper4GraphMLIO.getStringForType(type);
		AttributeStructure.AttributeType attributeType = Helper4GraphMLIO.getTypeForString(attributeName, typeString);
		attributeName = Helper4GraphMLIO.cleanAttributeName(attributeName, attributeType);

		return defineAttribute(attributeName, attributeType);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected <GraphItem> void setAttributeValue(ParserContext parserContext, AttributeInterface<GraphItem> attribute,
			String value) {
		value = StringEscapeUtils.unescapeXml(value);
		GraphItem item = (GraphItem) Helper4GraphMLIO.getGraphElement(parserContext);
		if (attribute.isList()) {
			List list = new ArrayList();
			attribute.set(item, list);
			list = attribute.getList(item);
			try {
				ICSVParser parser;
				// values starting with a blank were written in the legacy format
				if (value.startsWith(" ")) {
					parser = GraphMLIOHandler.LEGACY_CSV_PARSER.get();
				} else {
					parser = GraphMLIOHandler.CSV_PARSER.get();
				}
				String[] data = parser.parseLine(value);
				List<String> listContent = Arrays.asList(data);
				// Unbalanced quotes only cause a warning; the fields parsed so far are still
				// stored.
				if (parser.isPending()) {
					logger.warn("error while parsing attribute list [" + value + "] in attribute " + attribute.getName()
							+ ": unbalanced quotes");
				}
				switch (attribute.getType()) {
				case TextList:
					list.addAll(listContent);
					break;
				case IntegerList:
					// Bad numbers are logged and skipped one by one, so "1,x,3" yields the list
					// [1, 3].
					for (String strValue : listContent) {
						try {
							list.add(Integer.valueOf(Integer.parseInt(strValue)));
						} catch (Exception e) {
							logger.warn("error while parsing attribute value: " + strValue + " in attribute "
									+ attribute.getName());
						}
					}
					break;
				case DecimalList:
					for (String strValue : listContent) {
						try {
							list.add(Double.valueOf(Double.parseDouble(strValue)));
						} catch (Exception e) {
							logger.warn("error while parsing attribute value: " + strValue + " in attribute "
									+ attribute.getName());
						}
					}
					break;
				// Other list types add nothing and keep the empty list.
				default:
					break;

				}
			} catch (IOException e) {
				logger.warn("error while parsing attribute list: [" + value + "] in attribute " + attribute.getName(),
						e);
			}
		} else {
			// Non-list values are stored as the unescaped string, without conversion to the
			// attribute's type.
			attribute.set(item, value);
		}
	}

	/**
	 * A new LinkedList is created only when there is no current value; otherwise fields are
	 * appended to the existing list. They are always added as strings, whatever the list type.
	 */
	protected void setNetworkAttributeValue(ParserContext parserContext, NetworkAttribute attribute, String value) {
		if (attribute.isList()) {
			if (attribute.get() == null) {
				attribute.set(new LinkedList<String>());
			}
			List list = attribute.getList();
			ICSVParser parser = GraphMLIOHandler.CSV_PARSER.get();
			try {
				list.addAll(Arrays.asList(parser.parseLine(value)));
				if (parser.isPending()) {
					logger.warn("error while parsing attribute list [" + value + "] in attribute " + attribute.getName()
							+ ": unbalanced quotes");
				}
			} catch (IOException e) {
				logger.warn("error while parsing attribute list: [" + value + "] in attribute " + attribute.getName(),
						e);
			}
		} else {
			attribute.set(value);
		}
	}

	/**
	 * The value is a CSV line of rows, each row itself a CSV line, so "\"a,b\",\"c,d\"" gives the
	 * rows a,b and c,d and the matrix [[a,b],[c,d]]. Any parse error or unbalanced quote returns
	 * without setting anything.
	 */
	protected void setDyadAttributeValue(ParserContext parserContext, DyadAttribute attribute, String value) {
		ICSVParser parser = GraphMLIOHandler.CSV_PARSER.get();
		String[] rowValues;
		try {
			rowValues = parser.parseLine(value);
			if (parser.isPending()) {
				logger.warn("error while parsing dyad attribute " + attribute.getName() + ": unbalanced quotes");
				return;
			}
		} catch (IOException e) {
			logger.warn("error while parsing dyad attribute " + attribute.getName(), e);
			return;
		}
		// Each row array allocated here is replaced by the parsed row, so row lengths follow the
		// data.
		String[][] matrix = new String[rowValues.length][rowValues.length];
		for (int row = 0; row < rowValues.length; row++) {
			try {
				matrix[row] = parser.parseLine(rowValues[row]);
				if (parser.isPending()) {
					logger.warn("error while parsing row " + row + " of dyad attribute " + attribute.getName()
							+ ": unbalanced quotes");
					return;
				}
			} catch (IOException e) {
				logger.warn("error while parsing row " + row + " of dyad attribute " + attribute.getName(), e);
				return;
			}
		}
		// the matrix can only be applied once the node IDs are known
		IDAttribute idAttribute = attribute.getManager().getNetwork().getNodeAttributeManager().getIDAttribute();
		// The matrix is applied in a listener because cells refer to nodes whose IDs exist only
		// after parsing. It is applied only if the ID attribute was actually set.
		idAttribute.addInitializeListener(new IDAttributeInitializedListener<Node>() {

			@Override
			public void initialized(IDAttribute<Node> initializedAttribute) {
				if (idAttribute.wasSet()) {
					attribute.set(matrix);
				}

			}
		});
	}
}
