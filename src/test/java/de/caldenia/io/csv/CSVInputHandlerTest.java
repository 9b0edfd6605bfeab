/*
 * Reads a semicolon-separated node list through the CSV factory's input handler after setting the
 * same options the import dialog sets, and checks that quoted cells keep line breaks and doubled
 * quotes and that lines starting with "#" are skipped.
 */
package de.caldenia.io.csv;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;
import de.caldenia.io.csv.CSVCommonParameters.CellDelimiter;
import de.caldenia.io.csv.format.CSVFormat.CSVFormatInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.calderio.graphml.h.Node;
import org.junit.Test;

public class CSVInputHandlerTest {

  /** A node list as the import dialog reads it: framed line breaks and quotes, "#" lines ignored. */
  @Test
  public void nodeListWithFramedCellsAndIgnoredLines() throws Exception {
    CSVIOHandlerFactory factory = new CSVIOHandlerFactory();
    CSVIOOptions options = (CSVIOOptions) factory.getInputOptions();
    options.getCSVAdvancedEditor().setDataFormat(CSVFormatInfo.NODE_LIST);
    options.getCSVAdvancedEditor().setCellDelimiter(CellDelimiter.SEMICOLON);
    options.getCSVAdvancedEditor().setIgnoreLines("#");
    options.setHeaderEnabled(true);
    // Traced: "# comment" is skipped, "name;note" is the header, the quoted "two\nlines" spans two
    // physical lines but forms one cell, "# x" is skipped, and the doubled quotes around hi become
    // single quotes, leaving two node rows.
    String text = "# comment\nname;note\n\"a\";\"two\nlines\"\n# x\nb;\"say \"\"hi\"\"\"\n";
    @SuppressWarnings("deprecation")
    Network net = new DefaultNetwork();

    factory.getInputHandler().read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), net);

    assertEquals(2, net.nodeCount());
    AttributeInterface<Node> note = net.getNodeAttributeManager().getAttribute("note");
    // Node order follows row order: row a is node 0, row b is node 1.
    assertEquals("two\nlines", note.getString(net.getGraph2D().getNodeArray()[0]));
    assertEquals("say \"hi\"", note.getString(net.getGraph2D().getNodeArray()[1]));
  }
}
