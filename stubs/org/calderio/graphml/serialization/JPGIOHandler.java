// Stand-in for the missing graph library: JPEG output of a graph view with a quality setting,
// written from its callers.
package org.calderio.graphml.serialization;

import javax.imageio.ImageWriteParam;

public class JPGIOHandler extends ImageIoOutputHandler {

	private float quality = 0.9f;

	public JPGIOHandler() {
		super(writerFor("jpeg"));
	}

	/** Compression quality between 0 (smallest) and 1 (best). */
	public void setQuality(float quality) {
		this.quality = Math.max(0f, Math.min(1f, quality));
	}

	@Override
	protected ImageWriteParam getWriteParam() {
		ImageWriteParam p = getImageWriter().getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionQuality(quality);
		return p;
	}
}
