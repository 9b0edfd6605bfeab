/*
 * Writes a dyad attribute of a network as a square CSV matrix and reads such a matrix back into
 * the network. The rows and columns are keyed by the values of a node attribute. The mode decides
 * how the axes are labelled: in the sort modes the order comes from the sorted node attribute
 * values and no header is written, while in the join modes a header row (and in JOIN_BOTH a
 * leading column) names each axis value. In the matrix, the row node is always the first node
 * argument of the dyad attribute and the column node is the second. On import, every node that
 * shares an axis value receives that row/column cell.
 */
package de.caldenia.io;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;
import com.opencsv.exceptions.CsvValidationException;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.DyadAttributeManager;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.base.Network;
import de.caldenia.io.csv.CSVCustomParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

import org.calderio.graphml.h.Node;

public class DyadAttributeIOHandler<T extends AttributeStructure> extends AttributeIOHandler<T> {

	/**
	 * A zero-length typed array handed to toArray so that the result comes back as a Node[].
	 */
	private static final Node[] NODE_ARRAY = new Node[0];
	/**
	 * The text written for unset and NaN cells when the NA option is on.
	 */
	private static final String NAN_STRING = "NA";

	/**
	 * Selects the axis layout for both write and read; toString gives each constant a
	 * human-readable label.
	 */
	public static enum DyadAttributeIOMode {
		SORT_NUM, SORT_LEX, JOIN_COLUMNS, JOIN_BOTH;

		@Override
		public String toString() {
			switch (this) {
			case SORT_NUM:
				return "sorted by attribute (numerically)";
			case SORT_LEX:
				return "sorted by attribute (lexicographically)";
			case JOIN_COLUMNS:
				return "attribute values as column headers";
			case JOIN_BOTH:
				return "attribute values as row and column headers";
			}
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public String getFileFormatDescription() {
		return "Dyad Attribute List Files";
	}

	@Override
	public String getFileFormatID() {
		return "Filetype.attributeList";
	}

	@Override
	public String[] getFileNameExtensions() {
		return new String[] { "*.csv", "*.dat" };
	}

	/**
	 * Orders nodes by the String form of their node attribute value, using String.compareTo.
	 */
	private static final class LexicographicComparator implements Comparator<Node> {
		private final AttributeInterface<Node> attr;

		private LexicographicComparator(AttributeInterface<Node> attr) {
			this.attr = attr;
		}

		@Override
		public int compare(Node arg0, Node arg1) {
			return this.attr.getString(arg0).compareTo(this.attr.getString(arg1));
		}
	}

	/**
	 * Orders nodes by the double value of their node attribute; Double.compare places NaN after
	 * all other numbers.
	 */
	private static final class NumericComparator implements Comparator<Node> {
		private final AttributeInterface<Node> attr;

		private NumericComparator(AttributeInterface<Node> attr) {
			this.attr = attr;
		}

		@Override
		public int compare(Node arg0, Node arg1) {
			return Double.compare(this.attr.getDouble(arg0), this.attr.getDouble(arg1));
		}
	}

	/**
	 * Writes one row per node of the node attribute, with one cell per node in the same order;
	 * each cell holds the dyad value from the row node to the column node.
	 */
	public void write(OutputStream out, Network net, String dyadAttr, String nodeAttr, DyadAttributeIOMode mode, boolean nanIsNA)
			throws IOException {
		if (net == null) {
			throw new IOException("No attribute manager specified.");
		}
		if (out == null) {
			throw new IOException("No outstream specified.");
		}

		try (Writer writer = Helper4IO.createBufferedStreamWriter(out)) {

			try (final ICSVWriter csvWriter = new CSVWriterBuilder(writer)
					.withSeparator(outOptions.getCellDelimiter())
					.withQuoteChar(outOptions.getTextFrameDelimiter())
					.build()
				) {
					DyadAttribute da = net.getDyadAttributeManager().getAttribute(dyadAttr);
					AttributeInterface ni = net.getNodeAttributeManager().getAttribute(nodeAttr);

					// Cells with no dyad value become "NA" when nanIsNA is set, otherwise they are
					// left empty.
					String unsetString = (nanIsNA) ? NAN_STRING : "";

					Node[] nodes = (Node[]) ni.getAllItems().toArray(NODE_ARRAY);

					boolean header = false;
					boolean colHeaders = false;
					int headerOffset = 0;

					// Only the sort modes reorder the nodes; the join modes keep the order in
					// which getAllItems returned them, and the header carries that order instead.
					switch (mode) {
						case SORT_NUM:
							Arrays.sort(nodes, new NumericComparator(ni));
							break;
						case SORT_LEX:
							Arrays.sort(nodes, new LexicographicComparator(ni));
							break;
						case JOIN_COLUMNS:
							header = true;
							break;
						case JOIN_BOTH:
							colHeaders = true;
							header = true;
							headerOffset = 1;
							break;
						default:
							throw new UnsupportedOperationException(mode.name());
					}

					// Holds one label per node, index-aligned with nodes, for use in the header
					// row and the leading column.
					String[] attrValues = getAttributesSortedLikeNodes(ni, nodes);

					int dim = nodes.length;

					// The same array is reused for every row. With headerOffset 1 and 3 nodes it
					// has 4 cells, and cell 0 holds the row label.
					String[] line = new String[dim + headerOffset];

					if (header) {
						if (colHeaders) {
							// In JOIN_BOTH the top-left corner cell holds the dyad attribute name
							// rather than a node value.
							line[0] = da.getName();
						}
						System.arraycopy(attrValues, 0, line, headerOffset, dim);
						csvWriter.writeNext(line);
					}


					for (int i = 0; i < attrValues.length; i++) {
						Node source = nodes[i];
						if (colHeaders) {
							line[0] = attrValues[i];
						}

						for (int j = 0; j < attrValues.length; j++) {
							// The row node comes first and the column node second, matching how
							// read assigns targetNodes and sourceNodes.
							line[headerOffset + j] = da.getString(source, nodes[j], unsetString);
							// if option "NA for NaN" is checked
							if (nanIsNA) {
								// A stored NaN prints as "NaN", so that text is replaced by "NA"
								// as well.
								Double nanValue = new Double(Double.NaN);
								if (line[headerOffset + j].equals(nanValue.toString())) {
									line[headerOffset + j] = NAN_STRING;
								}
							}
						}
						csvWriter.writeNext(line);

					}


				}

		}
	}

	/**
	 * Returns the String value of each node, in the order of the given node array.
	 */
	private String[] getAttributesSortedLikeNodes(AttributeInterface<Node> ai, Node[] nodes) {
		String[] attributeValues = new String[nodes.length];
		for (int i = 0; i < attributeValues.length; i++) {
			attributeValues[i] = ai.getString(nodes[i]);
		}
		return attributeValues;
	}

	/**
	 * Returns the node attribute's values in lexicographic or numeric order; these define the row
	 * and column order of the sort modes on read.
	 */
	private String[] getSortedAttributeValues(AttributeInterface<Node> ai, boolean numeric) {
		String[] attribValues = Helper4Attributes.getAllValues(ai).toArray(STRING_ARRAY);

		if (numeric) {
			Arrays.sort(attribValues, new Comparator<String>() {

				@Override
				public int compare(String arg0, String arg1) {
					// A value that does not parse as a number throws NumberFormatException here.
					return Double.compare(Double.parseDouble(arg0), Double.parseDouble(arg1));
				}

			});
		} else {
			Arrays.sort(attribValues);
		}
		return attribValues;
	}

	/**
	 * Reads a matrix into dyadAttr, which is created as a Decimal attribute if it is missing. Row
	 * i and column j are matched to node attribute values, and the cell is set for every pair of
	 * nodes that carry those values.
	 */
	public void read(InputStream in, Network net, String dyadAttr, String nodeAttr, DyadAttributeIOMode mode) throws IOException {
		if (in == null) {
			throw new IOException("No instream specified.");
		}

		CSVCustomParser parser = new CSVCustomParser(
				inOptions.getCellDelimiter(),
				inOptions.getTextFrameDelimiter(),
				inOptions.isMergeCellDelimiters(),
				inOptions.getIgnoreLines()
			);

		try (BufferedReader reader = Helper4IO.createBufferedStreamReader(in);
				final CSVReader csvReader = new CSVReaderBuilder(reader)
				.withCSVParser(parser)
				.build()
			){

				DyadAttributeManager da = net.getDyadAttributeManager();
				// The import is abandoned with an error dialog, before anything is created, if the
				// joining node attribute is missing.
				if (!net.getNodeAttributeManager().isAttribute(nodeAttr)) {
					JOptionPane.showMessageDialog(null, "joining attribute does not exist in network", "import failed",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (!da.isAttribute(dyadAttr)) {
					da.createAttribute(dyadAttr, AttributeStructure.AttributeType.Decimal);
				}
				DyadAttribute dai = da.getAttribute(dyadAttr);
				AttributeInterface nodeAI = net.getNodeAttributeManager().getAttribute(nodeAttr);
				String[] attrValues = null; // used for column names in current row if joinColumns
				boolean readHeader = false;
				boolean readColumn = false;
				int headerOffset = 0;
				int maxDim = 0;
				int dim = 0;  // actual dim per line
				String[] line; // the current row of values

				switch (mode) {
					case SORT_NUM:
						// In the sort modes, every row must have exactly as many cells as there
						// are sorted values.
						attrValues = getSortedAttributeValues(nodeAI, true);
						maxDim = attrValues.length;
						break;
					case SORT_LEX:
						attrValues = getSortedAttributeValues(nodeAI, false);
						maxDim = attrValues.length;
						break;
					case JOIN_COLUMNS:
						readHeader = true;
						break;
					case JOIN_BOTH:
						readColumn = true;
						readHeader = true;
						headerOffset = 1;
						break;
					default:
						throw new UnsupportedOperationException();
				}

				if (readHeader) {
					//always the first line is the header
					line = csvReader.readNext();
					//read until we actually hit a line that is not ignored
					while (line != null && parser.lastLineIgnored()) {
						line = csvReader.readNext();
					}
					//check that we actually got a line
						if (line == null) {
							return;
						}
						// For example, a JOIN_BOTH header "dist;a;b" gives dim 3 and maxDim 2, and
						// attrValues becomes {a, b}; the corner cell is dropped.
						dim = line.length;
						maxDim = dim - headerOffset;
						attrValues = new String[maxDim];
						System.arraycopy(line, headerOffset, attrValues, 0, maxDim);
					}

					int row = 0;
					// Maps each node attribute value to all the nodes that carry it.
					HashMap<String, List<Node>> nodeList = Helper4Attributes.getNodeListByAttributeValue(nodeAI);
					try {
						// This opens a paired event; the finally block closes it on every exit,
						// including the early returns below.
						da.fireAttributeValuePreEvent();
						while (true) {
							// Rows that parse to a single null cell are skipped, and they do not
							// count as rows.
							do {
								line = csvReader.readNext();
								if (line == null) {
									if (row < maxDim) {
										JOptionPane.showMessageDialog(null, "matrix is not quadratic. some values were not set.",
												"import failed", JOptionPane.WARNING_MESSAGE);
									}
									return;
								}
							} while (line.length == 1 && line[0] == null);
							// A row of the wrong width stops the import. Values already set by
							// earlier rows are kept.
							dim = line.length - headerOffset;
							if (dim != maxDim) {
								JOptionPane.showMessageDialog(null, "matrix size does not match", "import failed", JOptionPane.ERROR_MESSAGE);
								return;
							}
							if (row >= maxDim) {
								JOptionPane.showMessageDialog(null, "matrix is not quadratic. excess rows dropped.", "import failed",
										JOptionPane.WARNING_MESSAGE);
								return;
							}
							List<Node> targetNodes = null;
							if (readColumn) {
								// In JOIN_BOTH the row's value is read from its first cell. In the
								// other modes it comes from the row index, so in JOIN_COLUMNS the
								// rows must follow the header order.
								targetNodes = nodeList.get(line[0]);
							} else {
								targetNodes = nodeList.get(attrValues[row]);
							}
							if (targetNodes == null) {
								// A row whose value matches no node is skipped but still counted,
								// so the following rows keep their positions.
								row++;
								continue; // unknown attribute

							}
							for (int col = 0; col < maxDim; col++) {

								// Continuing the example, the row "a;0;1.5" sets "0" from each
								// a-node to each a-node and "1.5" from each a-node to each b-node.
								List<Node> sourceNodes = nodeList.get(attrValues[col]);
								String v = line[col + headerOffset];
								if (sourceNodes == null) {
									continue; // unknown attribute
								}
								for (Node n : targetNodes) {
									for (Node o : sourceNodes) {
										dai.set(n, o, v);
									}
								}
							}

							row++;

						}
					} finally {
						//always ensure that the paired event fires
						da.fireAttributeValuePostEvent();
					}

			}catch (CsvValidationException e) {
				// opencsv validation failures are rethrown as IOException so callers only need to
				// handle one exception type.
				throw new IOException("CSV validation failed", e);
			}

	}
}
