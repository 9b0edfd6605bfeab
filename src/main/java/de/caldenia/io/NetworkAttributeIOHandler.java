/*
 * Reads and writes attribute default values as two-column CSV rows, one row per attribute: the
 * attribute name first, then its default value. Writing walks the manager's attributes and uses
 * the cell and quote characters from outOptions. Reading builds a CSVCustomParser from the
 * delimiter, merge and ignore-lines settings in inOptions, then updates or creates attributes in
 * the given manager. Attributes that are absent from the file are left untouched.
 */
package de.caldenia.io;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;
import com.opencsv.exceptions.CsvValidationException;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.io.csv.CSVCustomParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

public class NetworkAttributeIOHandler<T extends AttributeStructure> extends
    AttributeIOHandler<T> {

  @Override
  public String getFileFormatDescription() {
    return "Network Attribute List Files";
  }

  @Override
  public String getFileFormatID() {
    return "Filetype.attributeList";
  }

  @Override
  public String[] getFileNameExtensions() {
    return new String[] {"*.csv"};
  }

  /**
   * Both arguments are checked before any stream is opened, so a null manager or stream fails with
   * IOException and nothing is written.
   */
  public void write(OutputStream outStream, AttributeStructureManager<T> am) throws IOException {
    if (am == null) {
      throw new IOException("No attribute manager specified.");
    }
    if (outStream == null) {
      throw new IOException("No outstream specified.");
    }

    try (Writer writer = Helper4IO.createBufferedStreamWriter(outStream);
        ICSVWriter csvWriter =
            new CSVWriterBuilder(writer).withSeparator(outOptions.getCellDelimiter())
                .withQuoteChar(outOptions.getTextFrameDelimiter()).build()) {
      // The list and the empty array are reused for every row. toArray with a zero-length array
      // returns a new two-element array each time, and clear() empties the list so rows do not
      // pile up.
      List<String> line = new LinkedList<>();
      String[] array = new String[] {};
      for (T curAttribute : am.getAttributes()) {
        line.add(curAttribute.getName());
        Object curDefaultValue = curAttribute.getDefaultValue();
        // A null default is passed to the CSV writer as a null cell, not as the text "null".
        line.add(curDefaultValue == null ? null : curDefaultValue.toString());

        csvWriter.writeNext(line.toArray(array));
        line.clear();
      }
    }
  }

  public void read(InputStream inStream, AttributeStructureManager<T> am) throws IOException {
    if (inStream == null) {
      throw new IOException("No instream specified.");
    }

    final CSVCustomParser parser =
        new CSVCustomParser(inOptions.getCellDelimiter(), inOptions.getTextFrameDelimiter(),
            inOptions.isMergeCellDelimiters(), inOptions.getIgnoreLines());

    try (Reader reader = Helper4IO.createBufferedStreamReader(inStream);
        CSVReader csvReader =
            new CSVReaderBuilder(reader).withCSVParser(parser).build();) {
      String[] nextLine;
      while ((nextLine = csvReader.readNext()) != null) {
        // Rows that the parser flags as ignored are skipped before any attribute is touched.
        if (parser.lastLineIgnored()) {
          continue;
        }
        String attrName = nextLine[0];
        // A row with only one cell gives an empty default; for example, the row "weight" sets
        // attribute "weight" to "".
        String attrDefaultVal = "";
        if (nextLine.length >= 2) {
          attrDefaultVal = nextLine[1];
        }
        // An existing attribute keeps its type and only gets the new default. An unknown name is
        // created as a Text attribute.
        if (am.isAttribute(attrName)) {
          am.getAttribute(attrName).setDefaultValue(attrDefaultVal);
        } else {
          am.createAttribute(attrName, AttributeStructure.AttributeType.Text).setDefaultValue(attrDefaultVal);
        }
      }
    } catch (CsvValidationException e) {
      // CSV validation errors are wrapped so that callers only have to handle IOException.
      throw new IOException(e);
    }

  }
}
