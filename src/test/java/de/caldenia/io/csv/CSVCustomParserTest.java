package de.caldenia.io.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

public class CSVCustomParserTest {

  /** As the CSV input handler reads: through a CSVReader, dropping the ignored lines. */
  @Test
  public void readerJoinsFramedLineBreaksAndSkipsIgnoredLines() throws Exception {
    String text = "# comment\nname;note\n\"a\";\"two\nlines\"\nb;\"say \"\"hi\"\"\"\n";
    CSVCustomParser parser = new CSVCustomParser(';', '"', false, "#");
    List<String[]> rows = new ArrayList<>();
    try (CSVReader reader = new CSVReaderBuilder(new StringReader(text)).withCSVParser(parser).build()) {
      String[] line;
      while ((line = reader.readNext()) != null) {
        if (!parser.lastLineIgnored()) {
          rows.add(line);
        }
      }
    }
    assertEquals(3, rows.size());
    assertArrayEquals(new String[] { "name", "note" }, rows.get(0));
    assertArrayEquals(new String[] { "a", "two\nlines" }, rows.get(1));
    assertArrayEquals(new String[] { "b", "say \"hi\"" }, rows.get(2));
  }

  @Test
  public void mergedDelimitersMakeNoEmptyCells() throws Exception {
    CSVCustomParser parser = new CSVCustomParser(' ', (char) 0, true, "");
    assertArrayEquals(new String[] { "1", "0", "'x'" }, parser.parseLineMulti("  1   0 'x' "));
    assertArrayEquals(new String[] { "", "1" }, new CSVCustomParser(' ', '"', false, null).parseLineMulti(" 1"));
  }

  /** As the preview of the import editor parses line by line, ending with null. */
  @Test
  public void openFrameIsPendingUntilTheNextLine() throws Exception {
    CSVCustomParser parser = new CSVCustomParser(',', '"', false, null);
    assertArrayEquals(new String[] { "a" }, parser.parseLineMulti("a,\"b"));
    assertTrue(parser.isPending());
    assertArrayEquals(new String[] { "b\nc", "d" }, parser.parseLineMulti("c\",d"));
    assertFalse(parser.isPending());
    assertNull(parser.parseLineMulti(null));
  }
}
