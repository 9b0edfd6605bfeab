package de.caldenia.gui.htmlPopup;

import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SVGImageViewTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** An SVG file that does not parse: once its fetch is over, the loading picture gives way (to the missing image). */
  @Test(timeout = 20000)
  public void brokenSVGStopsLoading() throws Exception {
    File svg = tmp.newFile("broken.svg");
    Files.write(svg.toPath(), "<svg".getBytes(StandardCharsets.UTF_8));
    JEditorPane pane = new JEditorPane();
    int[][] loading = new int[1][];
    // the first drawing starts the fetch, which can end only after it
    SwingUtilities.invokeAndWait(() -> {
      pane.setEditorKit(new HTMLEditorKitCaldenia());
      pane.setText("<html><body><img src=\"" + svg.toURI() + "\"></body></html>");
      pane.setSize(100, 100);
      loading[0] = render(pane);
    });
    int[][] now = new int[1][];
    for (int i = 0; i < 50 && (now[0] == null || Arrays.equals(loading[0], now[0])); i++) {
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> now[0] = render(pane));
    }
    assertFalse(Arrays.equals(loading[0], now[0]));
  }

  private static int[] render(JEditorPane pane) {
    BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    pane.paint(img.getGraphics());
    return img.getRGB(0, 0, 100, 100, null, 0, 100);
  }
}
