/*
 * Chooses, once in the constructor, how each FileFormat is written: a description, its file
 * extensions and a supplier of ThinOutputHandlerFacade objects. Each getOutputHandler call asks
 * that supplier for a fresh facade around a new writer and wraps it, together with the one
 * ImageIOOptions shared by all handlers, in an ImageOutputHandler. The factory passes itself to
 * the ImageIOOptions it owns. Each private create method adapts one family of writers to the
 * facade: javax.imageio writers, library view writers, SVG writers or vector-graphics writers.
 */
package de.caldenia.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

import de.caldenia.io.ImageOutputHandler.ThinOutputHandlerFacade;

import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.Y.SVGIOHandler;
import org.calderio.graphml.serialization.GIFIOHandler;
import org.calderio.graphml.serialization.ImageIoOutputHandler;
import org.calderio.graphml.serialization.JPGIOHandler;
import org.calderio.graphml.serialization.ViewImageOutputHandler;

public class ImageOutputHandlerFactory implements OutputHandlerFactory {

	/**
	 * The constant's name, lowercased, forms getFileFormatID; PNG gives "fileType.png".
	 */
	public enum FileFormat {
		PNG, JPG, GIF, BMP, SVG, SVGZ, PDF, EPS, WMF, EMF, SWF
	}

	protected ImageIOOptions ioOptions;
	/**
	 * A supplier rather than one facade, so every output handler gets its own writer instance.
	 */
	protected Supplier<ThinOutputHandlerFacade> handlerSupplier;
	protected FileFormat fileFormat;
	protected String fileFormatDescription;
	protected String[] fileFormatExtensions;

	public ImageOutputHandlerFactory(FileFormat format) {
		this.fileFormat = format;
		ioOptions = new ImageIOOptions(this);

		// BMP and PNG use javax.imageio writers, GIF and JPG library view writers, SVG and SVGZ
		// SVG writers, PDF an SVG2PDFOutputHandler, and EPS, EMF and SWF a
		// VectorgraphicsOutputHandler.
		switch (format) {
		case BMP:
			handlerSupplier = createImageIOOutputHandler("bmp");
			fileFormatDescription = "BMP Images";
			fileFormatExtensions = new String[] { "bmp" };
			break;
		case GIF:
			handlerSupplier = createYImageOutputHandlerFacade(GIFIOHandler::new);
			fileFormatDescription = "GIF Images";
			fileFormatExtensions = new String[] { "gif" };
			break;
		case JPG:
			handlerSupplier = createYImageOutputHandlerFacade(JPGIOHandler::new);
			fileFormatDescription = "JPG Images";
			fileFormatExtensions = new String[] { "jpg", "jpeg" };
			break;
		case PNG:
			handlerSupplier = createImageIOOutputHandler("png");
			fileFormatDescription = "PNG Images";
			fileFormatExtensions = new String[] { "png" };
			break;
		case SVG:
			handlerSupplier = createSVGOutputHandlerFacade(SVGIOHandler::new);
			fileFormatDescription = "SVG Images";
			fileFormatExtensions = new String[] { "svg" };
			break;
		case SVGZ:
			// The constructor reference must fit Supplier<SVGIOHandler>, so SVGZWriter is used
			// through the SVGIOHandler type.
			handlerSupplier = createSVGOutputHandlerFacade(org.calderio.graphml.svg.SVGZWriter::new);
			fileFormatDescription = "Compressed SVG Images";
			fileFormatExtensions = new String[] { "svgz" };
			break;
		case PDF:
			// Each supplier call creates a new anonymous facade and with it a new
			// SVG2PDFOutputHandler; the antialiasing setting has no effect for PDF.
			handlerSupplier = () -> new ThinOutputHandlerFacade() {
				private SVG2PDFOutputHandler internalHandler = new SVG2PDFOutputHandler();

				@Override
				public void write(Graph2DView toWrite, OutputStream out) throws IOException {
					internalHandler.write(toWrite, out);
				}

				@Override
				public void setAntialiasingEnabled(boolean option) {
				}

				@Override
				public Object getInternalHandler() {
					return internalHandler;
				}
			};
			fileFormatDescription = "PDF Documents";
			fileFormatExtensions = new String[] { "pdf" };
			break;
		case EPS:
		case EMF:
		case SWF:
			// This handler is built only to read the description and extensions; the supplier
			// builds a fresh one with the same format for each output handler.
			VectorgraphicsOutputHandler handler = new VectorgraphicsOutputHandler(format);
			fileFormatDescription = handler.getFileFormatString();
			fileFormatExtensions = handler.getFileNameExtensions();
			handlerSupplier = createVectorgraphicsHandlerFacade(() -> new VectorgraphicsOutputHandler(format));
			break;
		default:
			break;
		}
	}

	@Override
	public IOOptions getOutputOptions() {
		return ioOptions;
	}

	@Override
	public boolean isOutputOptionsEnabled() {
		// The constructor always sets ioOptions, so this is true unless a subclass clears the
		// protected field.
		return ioOptions != null;
	}

	public FileFormat getFileFormat() {
		return fileFormat;
	}

	@Override
	public String getFileFormatID() {
		return "fileType." + fileFormat.name().toLowerCase();
	}

	@Override
	public boolean isLayoutEnabled() {
		return true;
	}

	@Override
	public String getFileFormatDescription() {
		return fileFormatDescription;
	}

	@Override
	public String[] getFileNameExtensions() {
		return fileFormatExtensions;
	}

	@Override
	public OutputHandler getOutputHandler() {
		// A new facade per call, while ioOptions is shared by every handler this factory returns.
		return new ImageOutputHandler(ioOptions, handlerSupplier.get());
	}

	private Supplier<ThinOutputHandlerFacade> createSVGOutputHandlerFacade(Supplier<SVGIOHandler> supplier) {
		return () -> {
			SVGIOHandler yHandler = supplier.get();
			return new ThinOutputHandlerFacade() {
				@Override
				public void write(Graph2DView view, OutputStream out) throws IOException {
					// The SVG writer receives only the Graph2D, so the view is handed to prepare
					// first.
					yHandler.prepare(view);
					yHandler.write(view.getGraph2D(), out);
				}

				@Override
				public void setAntialiasingEnabled(boolean option) {
					// do nothing
				}

				@Override
				public Object getInternalHandler() {
					return yHandler;
				}
			};
		};
	}

	private Supplier<ThinOutputHandlerFacade> createYImageOutputHandlerFacade(Supplier<ViewImageOutputHandler> supplier) {
		return () -> {
			ViewImageOutputHandler yHandler = supplier.get();
			return new ThinOutputHandlerFacade() {
				@Override
				public void write(Graph2DView view, OutputStream out) throws IOException {
					yHandler.write(view, out);
				}

				@Override
				public void setAntialiasingEnabled(boolean option) {
					// Antialiasing reaches the library writer directly, unlike the SVG and PDF
					// facades.
					yHandler.setAntialiasing(option);
				}

				@Override
				public Object getInternalHandler() {
					return yHandler;
				}
			};
		};
	}

	private Supplier<ThinOutputHandlerFacade> createImageIOOutputHandler(final String suffix) {
		return () -> {
			// Takes the first writer ImageIO has registered for the suffix, such as "png"; with
			// none, ioHandler is null.
			final Iterator imageWritersBySuffix = ImageIO.getImageWritersBySuffix(suffix);
			ImageWriter imageWriter = imageWritersBySuffix.hasNext() ? (ImageWriter) imageWritersBySuffix.next() : null;
			final ImageIoOutputHandler ioHandler = imageWriter == null ? null : new ImageIoOutputHandler(imageWriter);
			return new ThinOutputHandlerFacade() {
				@Override
				public void write(Graph2DView view, OutputStream out) throws IOException {
					ioHandler.write(view, out);
				}

				@Override
				public void setAntialiasingEnabled(boolean option) {
					ioHandler.setAntialiasing(option);
				}

				@Override
				public Object getInternalHandler() {
					return ioHandler;
				}
			};
		};
	}

	private Supplier<ThinOutputHandlerFacade> createVectorgraphicsHandlerFacade(
			Supplier<VectorgraphicsOutputHandler> supplier) {
		return () -> {
			final VectorgraphicsOutputHandler innerHandler = supplier.get();

			return new ThinOutputHandlerFacade() {

				@Override
				public void write(Graph2DView view, OutputStream out) {
					innerHandler.write(view, out);
				}

				@Override
				public void setAntialiasingEnabled(boolean option) {
					innerHandler.setAntialiasingEnabled(option);
				}

				@Override
				public Object getInternalHandler() {
					return innerHandler;
				}
			};
		};
	}
}
