package de.caldenia.io;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;
import com.opencsv.exceptions.CsvValidationException;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.base.Mediator;
import de.caldenia.gui.IOOptionsDialog;
import de.caldenia.io.csv.CSVAttributeIOOptions;
import de.caldenia.io.csv.CSVCustomParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * This class handles import/export of Attributes
 * 
 * 
 * @param <GraphItem>
 *            the corresponding graph item class of the attributes
 */
public class AttributeIOHandler<GraphItem> implements IOHandlerInterface {

	/** the symbol used to declare an attribute type */
	protected static final String TYPE_DECLARATION_SYMBOL = "_";
	/** an empty string array */
	protected static final String[] STRING_ARRAY = new String[0];
	/** task name if import fails */
	protected static final String IMPORT_FAILED = "import failed";

	/** the options used to read the file */
	protected final CSVAttributeIOOptions<GraphItem> inOptions;
	/** the options used to write the file */
	protected final CSVAttributeIOOptions<GraphItem> outOptions;

	/**
	 * Constructor for {@link AttributeIOHandler}
	 */
	public AttributeIOHandler() {
		// Separate option objects keep the import and export settings apart.
		inOptions = new CSVAttributeIOOptions<GraphItem>(this, true);
		outOptions = new CSVAttributeIOOptions<GraphItem>(this, false);
	}

	@Override
	public String getFileFormatDescription() {
		return "Attribute List Files";
	}

	@Override
	public String getFileFormatID() {
		return "Filetype.attributeList";
	}

	@Override
	public boolean isLayoutEnabled() {
		return false;
	}

	@Override
	public String[] getFileNameExtensions() {
		return new String[] { "csv", "txt" };
	}

	/**
	 * writes all Items specified by the AttributeManager to the outputstream in csv-format
	 * @param outStream to write to
	 * @param manager containing the AttributeInterfaces from where to get the information from
	 * @throws IOException
	 */
	public void write(OutputStream outStream , final AttributeManager<GraphItem> manager) throws IOException {
		if (manager == null)
			throw new IOException("No attribute manager specified."); //$NON-NLS-1$
		if (outStream == null)
			throw new IOException("No outstream specified."); //$NON-NLS-1$
		try (Writer writer = Helper4IO.createBufferedStreamWriter(outStream);
		     ICSVWriter csvWriter = new CSVWriterBuilder(writer)
						.withSeparator(outOptions.getCellDelimiter())
						.withQuoteChar(outOptions.getTextFrameDelimiter())
						.build()
				) {
			List<GraphItem> theItems = manager.getAllItems();
			// When the join attribute exists, rows are ordered by it. Otherwise every comparison
			// returns 0, and since Collections.sort is stable the manager's order is kept.
			Collections.sort(theItems, new Comparator<GraphItem>() {
				@Override
				public int compare(GraphItem o1, GraphItem o2) {
					if (manager.isAttribute(outOptions.getJoinAttrName())) {
						AttributeInterface ai = manager.getAttribute(outOptions.getJoinAttrName());
						switch (ai.getType()) {
							case Text:
								// Case is ignored, so "Bob" and "bob" compare as equal.
								return ai.getString(o1).compareToIgnoreCase(ai.getString(o2));
							case Decimal:
								return Double.compare(ai.getDouble(o1), ai.getDouble(o2));
							case Integer:
								return ai.getInt(o2) - ai.getInt(o1);
							case Binary:
								return Boolean.compare(ai.getBool(o1), ai.getBool(o2));
							default:
								return 0;
						}
					} else {
						return 0;
					}
				}
			});
			// The header and the rows iterate the same set instance, so the column order matches
			// as long as the set is not changed in between.
			Set<AttributeInterface<GraphItem>> allAttributes = manager.getAttributes();
			List<String> buffer = new LinkedList<String>();
			for (AttributeInterface ai : allAttributes) {
				buffer.add(ai.getName());
			}
			csvWriter.writeNext(buffer.toArray(STRING_ARRAY));
			for (GraphItem gItem : theItems) {
				buffer.clear();
				for (AttributeInterface attribute : allAttributes) {
					buffer.add(attribute.getString(gItem));
				}
				csvWriter.writeNext(buffer.toArray(STRING_ARRAY));
			}		
		}
	}

	/**
	 * reads the given stream into the attributes of the manager, using the
	 * specified options
	 * 
	 * @param inStream
	 * @throws IOException
	 */
	public void read(InputStream inStream, AttributeManager<GraphItem> manager) throws IOException {
		if (inStream == null)
			throw new IOException("No instream specified."); //$NON-NLS-1$
		Charset encoding = inOptions.getEncoding();
		CSVCustomParser csvParser = new CSVCustomParser(inOptions.getCellDelimiter(), inOptions.getTextFrameDelimiter(),
				inOptions.isMergeCellDelimiters(), inOptions.getIgnoreLines());
		try (BufferedReader reader = Helper4IO.createBufferedStreamReader(inStream, encoding);
			 CSVReader csvReader = new CSVReaderBuilder(reader)
					 .withCSVParser(csvParser)
					 .build()
		 ) {
			String[] line;
			// A missing join attribute shows an error dialog and returns normally. Nothing is read
			// and no exception reaches the caller.
			if (!manager.isAttribute(inOptions.getJoinAttrName())) {
				JOptionPane.showMessageDialog(null, "joining attribute does not exist in network", //$NON-NLS-1$
						IMPORT_FAILED, JOptionPane.ERROR_MESSAGE);
			} else {

				AttributeStructure.AttributeType[] attributeTypes = inOptions.getAttributeTypes();
				String[] columnNames = inOptions.getColumnNames();
				int joinColumnIndex = inOptions.getJoinColumnIndex();
				// Maps each join value to all items that carry it. One row therefore updates every
				// item sharing that value.
				Map<String, List<GraphItem>> valToGraphItem = Helper4Attributes
						.getNodeListByAttributeValue(manager.getAttribute(inOptions.getJoinAttrName()));

				// Creation of all necessary Attributes
				// For every column of the csv an AttributeInterface of specified type is stored
				// in 'ais'
				AttributeInterface[] ais = new AttributeInterface[columnNames.length];
				for (int i = 0; i < columnNames.length; i++) {
					// ais[i] stays null for the join column and for unrecognized types, so those
					// cells are never written.
					if (attributeTypes[i] == null || i == joinColumnIndex) {
						// Dont create Attribute for type may not have been recognized, or name is
						// used as join attribute, what then does not need to be overwritten in scope
						// of this import
					} else {
						// create the attribute if it does not exist yet
						if (!manager.isAttribute(columnNames[i])) {
							manager.createAttribute(columnNames[i], attributeTypes[i]);
						}
						ais[i] = manager.getAttribute(columnNames[i]);
					}
				}

				// skip header line(s) if specified
				if (inOptions.isHeaderEnabled()) {
					// Consumes only the first line the parser does not ignore; ignored lines
					// before it are skipped as well.
					while ((line = csvReader.readNext()) != null) {
						if (csvParser.lastLineIgnored()) {
							continue;
						}
						break;
					} 
				}
				try {
					// The pre and post events are paired in finally, so the post event fires even
					// if reading throws.
					manager.fireAttributeValuePreEvent();
					while ((line = csvReader.readNext()) != null) {
						if (csvParser.lastLineIgnored()) {
							continue;
						}
						// A row must have a cell at joinColumnIndex. Rows whose join value matches
						// no item are dropped.
						List<GraphItem> list = valToGraphItem.get(line[joinColumnIndex]);
						if (list != null) {
							for (GraphItem object : list) {
								// ais is sized by columnNames, so cells beyond the column names
								// are skipped.
								for (int i = 0; i < line.length && i < ais.length; i++) {
									AttributeInterface ai = ais[i];
									if (ai != null && ai.isWriteable()) {
										ai.set(object, line[i]);
									}
								}
							}
						}
					}
				} finally {
					manager.fireAttributeValuePostEvent();
				}
			} 

		} catch (CsvValidationException e) {
			// Wrapped so that callers only have to handle IOException.
			throw new IOException("CSV validation failed", e);
		}
	}

	public int setOption(boolean in) {

		// Shows the dialog without an attribute manager.
		return setOption(in, null);
	}

	/**
	 * shows the options dialog for input or output and returns the pressed
	 * button
	 */
	public int setOption(boolean in,
			final AttributeManager<GraphItem> manager) {
		IOOptionsDialog theDialog;
		if (in) {
			inOptions.setAttributeManager(manager);
			theDialog = new IOOptionsDialog(inOptions, Mediator.getInstance()
					.getWindow());
		} else {
			outOptions.setAttributeManager(manager);
			theDialog = new IOOptionsDialog(outOptions, Mediator.getInstance()
					.getWindow());

		}
		return theDialog.getPressedButton();
	}

	public IOOptions getInputOptions() {
		return inOptions;
	}

	public IOOptions getOutputOptions() {
		return outOptions;
	}
}
