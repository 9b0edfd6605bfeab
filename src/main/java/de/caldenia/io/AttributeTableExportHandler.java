/*
 * Writes one attribute from several networks as a single CSV table. Each row stands for one value
 * of the join attribute, "id" unless changed, and each column for one network. createValueMap
 * turns each network into a map from join value to table value, read from either nodes or edges.
 * write then merges the keys of all maps into sorted rows and fills gaps with a placeholder.
 * Separator and quote character come from the inherited output options. tableAttribute has no
 * default, so setTableAttribute must be called before writing.
 */
package de.caldenia.io;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.NodeCursor;

/**
 * This export-handler puts two attribute values to a table, where every row is
 * associated with a certain attribute-value and every column with a network.
 * 
 * 
 * @param <GraphItem>
 */
public class AttributeTableExportHandler<GraphItem> extends
		AttributeIOHandler<GraphItem> {
	private String joinByAttribute;
	private String tableAttribute;
	/**
	 * When true, the default, node attribute managers and nodes are read; when false, edge
	 * attribute managers and edges.
	 */
	private boolean forNodes = true;

	/**
	 * Written for a row whose id has no entry in a network's map.
	 */
	private final String missingValue = "?";

	public AttributeTableExportHandler() {
		super();
		joinByAttribute = "id"; //$NON-NLS-1$
	}

	public void setJoinByAttribute(String joinByAttribute) {
		this.joinByAttribute = joinByAttribute;
	}

	public void setTableAttribute(String tableAttribute) {
		this.tableAttribute = tableAttribute;
	}

	public String getFileFormatDescription() {
		return "Attribute Table Files"; //$NON-NLS-1$
	}

	public String getFileFormatID() {
		return "Filetype.attributeTable"; //$NON-NLS-1$
	}

	public String[] getFileNameExtensions() {
		return new String[] { "*.csv" }; //$NON-NLS-1$
	}

	public void write(OutputStream outStream,
			final Collection<Network> networks) throws IOException {
		if (networks == null)
			throw new IOException("No networks specified."); //$NON-NLS-1$
		if (outStream == null)
			throw new IOException("No outstream specified."); //$NON-NLS-1$

		try (Writer writer = Helper4IO.createBufferedStreamWriter(outStream);
			 ICSVWriter csvWriter = new CSVWriterBuilder(writer)
					.withSeparator(outOptions.getCellDelimiter())
					.withQuoteChar(outOptions.getTextFrameDelimiter())
					.build();
			)
		{
			// One map per network, kept in the collection's iteration order, so column "N" + i
			// holds the values of the i-th network. The set gathers the ids of all networks.
			List<Map<String, String>> valuelists = new ArrayList<Map<String, String>>();
			Set<String> set = new HashSet<String>();

			for (Network nw : networks) {
				Map<String, String> valueHash = createValueMap(nw);
				valuelists.add(valueHash);
				set.addAll(valueHash.keySet());
			}
			List<String> ids = new ArrayList<String>(set);
			// Ids sort as plain strings, so "10" comes before "9".
			Collections.sort(ids);

			List<String> lineContent = new LinkedList<String>();

			// write labels
			// build label array
			lineContent.add(joinByAttribute);
			for (int i = 0; i < networks.size(); i++) {
				// With three networks the header row reads: the join attribute name, N0, N1, N2.
				lineContent.add("N" + i); //$NON-NLS-1$
			}
			csvWriter.writeNext(lineContent.toArray(STRING_ARRAY));

			for (String id : ids) {
				lineContent.clear();
				lineContent.add(id);
				for (Map<String, String> valueHash : valuelists) {
					String value = valueHash.get(id);
					// For example, id "a" that only the first of three networks maps to "x" gives
					// the row a, x, ?, ?.
					if (value == null)
						value = missingValue;
					lineContent.add(value); 
				}
				csvWriter.writeNext(lineContent.toArray(STRING_ARRAY));
			}
		}
	}

	private Map<String, String> createValueMap(final Network nw) {
		Map<String, String> map = new HashMap<String, String>();
		if (forNodes) {
			AttributeInterface idAttr = nw.getNodeAttributeManager()
					.getAttribute(joinByAttribute);
			AttributeInterface valAttr = nw.getNodeAttributeManager()
					.getAttribute(tableAttribute);
			// If either attribute is missing from a network, its map stays empty and that
			// network's column is "?" on every row.
			if (idAttr != null && valAttr != null) {
				NodeCursor nc = nw.getGraph2D().nodes();
				while (nc.ok()) {
					String id = idAttr.getString(nc.node(), ""); //$NON-NLS-1$
					String val = valAttr.getString(nc.node(), ""); //$NON-NLS-1$
					// Items whose id or value is empty are left out. When two items share an id,
					// the later one in cursor order overwrites the earlier value.
					if (id.length() > 0 && val.length() > 0)
						map.put(id, val);
					nc.next();
				}
			}
		} else {
			AttributeInterface idAttr = nw.getEdgeAttributeManager()
					.getAttribute(joinByAttribute);
			AttributeInterface valAttr = nw.getEdgeAttributeManager()
					.getAttribute(tableAttribute);
			if (idAttr != null && valAttr != null) {
				EdgeCursor ec = nw.getGraph2D().edges();
				while (ec.ok()) {
					String id = idAttr.getString(ec.edge(), ""); //$NON-NLS-1$
					String val = valAttr.getString(ec.edge(), ""); //$NON-NLS-1$
					if (id.length() > 0 && val.length() > 0)
						map.put(id, val);
					ec.next();
				}
			}
		}
		return map;
	}

	/**
	 * sets whether node or edge attributes are exported
	 */
	public void setForNodes(boolean forNodes) {
		this.forNodes = forNodes;
	}

}
