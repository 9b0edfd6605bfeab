/*
 * Reads delimited text into an empty network. The settings configure a custom parser and the
 * stream's character encoding, and the factory builds a CSVFormat bound to the target network. If
 * headers are enabled, the first row that the parser did not flag as ignored goes to readHeader,
 * and every later non-ignored row goes to readLine. finish runs once after the last row. Parser
 * validation errors are rethrown as IOException.
 */
package de.caldenia.io.csv;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvValidationException;

import de.caldenia.base.Network;
import de.caldenia.io.Helper4IO;
import de.caldenia.io.InputHandler;
import de.caldenia.io.csv.format.CSVFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public class CSVInputHandler implements InputHandler {
	public static enum NetworkTyp {
		NOT_BIPARTITE, BIPARTITE
	};

	private CSVIOSettings options;
	private CSVFormatHandler.CSVFormatFactory formatFactory;

	public CSVInputHandler(CSVIOSettings options, CSVFormatHandler.CSVFormatFactory formatFactory) {
		this.options = options;
		this.formatFactory = formatFactory;
	}

	@Override
	public boolean canRead() {
		return true;
	}

	@Override
	public boolean doLayoutAfterLoading() {
		return true;
	}

	@Override
	public void read(InputStream inStream, Network nw)
			throws IOException {
		if (nw == null)
			throw new IOException("No network specified.");
		if (inStream == null)
			throw new IOException("No instream specified.");
		// Only an empty network is accepted, and this case throws IllegalArgumentException rather
		// than IOException.
		if (nw.nodeCount() != 0 || nw.edgeCount() != 0)
			throw new IllegalArgumentException("Non empty network passed to "
					+ getClass().getName());

		Charset encoding = options.getEncoding();

		CSVCustomParser parser = new CSVCustomParser(
				options.getCellDelimiter(),
				options.getTextFrameDelimiter(),
				options.isMergeCellDelimiters(),
				options.getIgnoreLines());
		try (Reader reader = Helper4IO.createBufferedStreamReader(inStream, encoding);
				CSVReader csvReader = new CSVReaderBuilder(reader).withCSVParser(parser).build()) {

			CSVFormat format = formatFactory.apply(nw);

			String[] line;

			if (options.isHeaderEnabled()) {
				// skip ignored lines until the header line is reached
				while ((line = csvReader.readNext()) != null && parser.lastLineIgnored()) {
				}
				// This is reached when the stream is empty or every line in it was ignored.
				if (line == null) {
					throw new IOException("CSV file is missing header");
				}
				// The header row is consumed here, so the body loop below starts at the row after
				// it.
				format.readHeader(line);
			}

			while ((line = csvReader.readNext()) != null) {
				if (parser.lastLineIgnored()) {
					continue;
				}

				format.readLine(line);
			}
			// finish runs only after every row has been read without an exception.
			format.finish();

		} catch (CsvValidationException e) {
			throw new IOException("CSV validation failed", e);
		}
	}
}
