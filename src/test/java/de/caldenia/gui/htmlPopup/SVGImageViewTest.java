package de.caldenia.gui.htmlPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.View;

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

  /** A loaded SVG takes its viewBox size, one without a viewBox 38 pixels, and the page's layout follows. */
  @Test(timeout = 20000)
  public void loadedSVGTakesItsSize() throws Exception {
    File sized = tmp.newFile("sized.svg");
    // many shapes, so that this one loads after the inherited image loading has given up on both
    String shapes = String.join("", Collections.nCopies(5000, "<rect width=\"80\" height=\"60\"/>"));
    Files.write(sized.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 80 60\">" + shapes + "</svg>").getBytes(StandardCharsets.UTF_8));
    File plain = tmp.newFile("plain.svg");
    Files.write(plain.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\"><rect width=\"10\" height=\"10\"/></svg>".getBytes(StandardCharsets.UTF_8));
    JEditorPane pane = new JEditorPane();
    List<View> views = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      pane.setEditorKit(new HTMLEditorKitCaldenia());
      pane.setText("<html><body><img src=\"" + sized.toURI() + "\"><img src=\"" + plain.toURI() + "\"></body></html>");
      pane.setSize(pane.getPreferredSize());
      render(pane);
      collect(pane.getUI().getRootView(pane), views);
    });
    float[] spans = new float[2];
    for (int i = 0; i < 50 && spans[0] - spans[1] != 80 - 38; i++) {
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> {
        // the page is laid out and drawn while the pictures load, as in a window
        pane.setSize(pane.getPreferredSize());
        render(pane);
        spans[0] = views.get(0).getPreferredSpan(View.X_AXIS);
        spans[1] = views.get(1).getPreferredSpan(View.X_AXIS);
      });
    }
    assertEquals(80 - 38, spans[0] - spans[1], 0);
    int[] width = new int[1];
    SwingUtilities.invokeAndWait(() -> width[0] = pane.getPreferredSize().width);
    assertTrue(width[0] >= spans[0] + spans[1]);
  }

  private static void collect(View view, List<View> views) {
    if (view instanceof SVGImageView) {
      views.add(view);
    }
    for (int i = 0; i < view.getViewCount(); i++) {
      collect(view.getView(i), views);
    }
  }

  private static int[] render(JEditorPane pane) {
    BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    pane.paint(img.getGraphics());
    return img.getRGB(0, 0, 100, 100, null, 0, 100);
  }
}
