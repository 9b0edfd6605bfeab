/*
 * Writes a network as delimited text. The factory builds a CSVFormat for the network, and an
 * opencsv writer uses the configured cell delimiter as separator and the text-frame delimiter as
 * quote character. The format writes the header only when headers are enabled, then always writes
 * the body.
 */
package de.caldenia.io.csv;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import de.caldenia.base.Network;
import de.caldenia.io.Helper4IO;
import de.caldenia.io.OutputHandler;
import de.caldenia.io.csv.format.CSVFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class CSVOutputHandler implements OutputHandler {
	public static enum NetworkTyp {
		NOT_BIPARTITE, BIPARTITE
	};

	private final CSVIOSettings options;
	private final CSVFormatHandler.CSVFormatFactory formatFactory;

	public CSVOutputHandler(CSVIOSettings options, CSVFormatHandler.CSVFormatFactory formatFactory) {
		this.options = options;
		this.formatFactory = formatFactory;
	}

	@Override
	public boolean canWrite() {
		return true;
	}

	@Override
	public void performWrite(OutputStream outStream, Network nw)
			throws IOException {

		CSVFormat format = formatFactory.apply(nw);

		// Closing both writers at the end of the block flushes buffered output before performWrite
		// returns.
		try (Writer writer = Helper4IO.createBufferedStreamWriter(outStream);
				ICSVWriter csvwriter = new CSVWriterBuilder(writer).withSeparator(options.getCellDelimiter()).withQuoteChar(options.getTextFrameDelimiter()).build();) {

			// Generate CSV Header
			if (options.isHeaderEnabled()) {
				format.writeHeader(csvwriter);
			}

			// Generate CSV Body
			format.writeBody(csvwriter);
		}
	}

	/**
	 * All writing happens inside performWrite, so the EDT hooks have no work to do.
	 */
	@Override
	public void prepareWriteOnEDT(Network nw) {
		// nothing to do
	}

	@Override
	public void cleanupWriteOnEDT(Network nw) {
		// nothing to do
	}
}
