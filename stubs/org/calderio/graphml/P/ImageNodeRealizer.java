// Stand-in for the missing graph library: node realizer showing an image (scaled to the node's
// bounds), written from its callers.
package org.calderio.graphml.P;

import java.awt.Graphics2D;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class ImageNodeRealizer extends NodeRealizer {
  private Image image;
  private URL imageURL;
  private boolean alphaImage;

  public ImageNodeRealizer() {
  }

  public ImageNodeRealizer(NodeRealizer o) {
    super(o);
    if (o instanceof ImageNodeRealizer) {
      image = ((ImageNodeRealizer) o).image;
      imageURL = ((ImageNodeRealizer) o).imageURL;
      alphaImage = ((ImageNodeRealizer) o).alphaImage;
    }
  }

  public NodeRealizer createCopy(NodeRealizer r) {
    return new ImageNodeRealizer(r);
  }

  /** Sets the image. */
  public void setImage(Image img) {
    image = img;
  }

  /** Whether the image has transparent parts (painted without the fill). */
  public void setAlphaImageUsed(boolean alpha) {
    alphaImage = alpha;
  }

  /** Loads the image from the URL. */
  public void setImageURL(URL url) {
    imageURL = url;
    image = url == null ? null : new ImageIcon(url).getImage();
  }

  public URL getImageUrl() {
    return imageURL;
  }

  public boolean isAlphaImage() {
    return alphaImage;
  }

  /** Sets the node size to the image size. */
  public void setToImageSize() {
    if (image != null && image.getWidth(null) > 0) {
      setSize(image.getWidth(null), image.getHeight(null));
    }
  }

  protected void paintNode(Graphics2D g) {
    if (image == null || !alphaImage) {
      super.paintNode(g);
    }
    if (image != null) {
      g.drawImage(image, (int) Math.round(x), (int) Math.round(y), (int) Math.round(width), (int) Math.round(height), null);
    }
  }
}
