/*
 * Holds an image together with an optional source URL; isEmpty is true only when both are null.
 */
package org.calderio.graphml.editor;

import java.awt.Image;
import java.net.URL;

public class ImageSource {
    private Image image;
    private URL url;

    public ImageSource(final Image anImage, final URL anUrl) {
        image = anImage;
        url = anUrl;
    }

    public Image getImage() {
        return image;
    }

    public URL getUrl() {
        return url;
    }

    public boolean isEmpty() {
    	return (url==null && image==null);
    }

	/**
	 * When both sides have a URL, only the URL text counts, so two different images with the same
	 * URL are equal; otherwise the images are compared, with null matching null.
	 */
	public boolean equals(final Object o) {
    	if (this == o) {
    		return true;
    	}
        if (o == null || getClass() != o.getClass()) {
        	return false;
        }

        final ImageSource that = (ImageSource) o;

        if (url != null && that.url != null) {
			return url.toExternalForm().equals(that.url.toExternalForm());
        } else {
	        if (image != null ? !image.equals(that.image) : that.image != null) {
	        	return false;
	        } else {
				return true;
			}
        }
    }

    /**
     * Hashes the URL text when a URL is set, otherwise the image, or 0 when both are null.
     */
    public int hashCode() {
        int result;
        result = (url != null ? url.toExternalForm().hashCode() : (image != null ? image.hashCode() : 0));
        return result;
    }
}
