// Stand-in for the missing graph library: takes the serialized state of a javax.swing.ImageIcon
// written with serialVersionUID 532615968316031794L and turns it into an ImageIcon of this
// runtime, written from its caller (serialization.ImageIconClassResolver).
package org.calderio.graphml.S;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.ImageIcon;

public class a implements Serializable {

	private static final long serialVersionUID = 532615968316031794L;

	private String description;
	private transient int[] pixels;
	private transient int imageWidth;
	private transient int imageHeight;

	/** Reads the fields and the pixel data the way ImageIcon writes them. */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		imageWidth = in.readInt();
		imageHeight = in.readInt();
		pixels = (int[]) in.readObject();
	}

	/** The ImageIcon with the read pixels and description. */
	public Object resolve() {
		ImageIcon icon = new ImageIcon();
		if (pixels != null) {
			Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(imageWidth, imageHeight,
					ColorModel.getRGBdefault(), pixels, 0, imageWidth));
			icon = new ImageIcon(image);
		}
		icon.setDescription(description);
		return icon;
	}
}
