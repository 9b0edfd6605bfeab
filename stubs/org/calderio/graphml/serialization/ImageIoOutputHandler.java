// Stand-in for the missing graph library: raster image output of a graph view through a
// javax.imageio writer (PNG, BMP, ...), written from its callers.
package org.calderio.graphml.serialization;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageIoOutputHandler extends ViewImageOutputHandler {

	private final ImageWriter writer;

	public ImageIoOutputHandler(ImageWriter writer) {
		this.writer = writer;
	}

	public ImageWriter getImageWriter() {
		return writer;
	}

	/** Write parameters for the next image; null for the writer's defaults. */
	protected ImageWriteParam getWriteParam() {
		return null;
	}

	@Override
	protected void writeImage(BufferedImage image, OutputStream out) throws IOException {
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), getWriteParam());
		} finally {
			ios.flush();
			writer.reset();
		}
	}

	static ImageWriter writerFor(String format) {
		java.util.Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(format);
		if (!it.hasNext()) {
			throw new IllegalStateException("no image writer for " + format);
		}
		return it.next();
	}
}
