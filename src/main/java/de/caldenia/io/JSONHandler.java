/*
 * Acts as factory and handler for JSON at once: getInputHandler and getOutputHandler both return
 * this same instance, so every caller shares it. Each read and write builds a new JSONReader or
 * JSONWriter, and the handler keeps no fields of its own. It offers no options and does no work on
 * the EDT before or after writing.
 */
package de.caldenia.io;

import de.caldenia.base.Network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Factory class that directly implements the InputHandler interface and OutputHandler interfaces
 */
public class JSONHandler implements InputHandler, InputHandlerFactory, OutputHandler, OutputHandlerFactory {

	@Override
	public String getFileFormatDescription() {
		return "JSON Files";
	}

	@Override
	public String getFileFormatID() {
		return "filetype.json";
	}

	@Override
	public String[] getFileNameExtensions() {
		return new String[] { "json" };
	}

	@Override
	public boolean isLayoutEnabled() {
		// No layout is offered before writing, while doLayoutAfterLoading still asks for one after
		// reading.
		return false;
	}

	@Override
	public void prepareWriteOnEDT(Network n) {
		return; // do nothing
	}

	@Override
	public void performWrite(OutputStream out, Network n) throws IOException {
		// JSONWriter flushes but does not close out, so closing stays with the caller.
		JSONWriter writer = new JSONWriter(out, n);
		writer.write();
	}

	@Override
	public void cleanupWriteOnEDT(Network n) {
		return; // do nothing

	}

	@Override
	public boolean canWrite() {
		return true;
	}

	@Override
	public void read(InputStream in, Network n) throws IOException {
		JSONReader reader = new JSONReader(in, n);
		reader.parse();
	}

	@Override
	public boolean canRead() {
		return true;
	}

	@Override
	public boolean doLayoutAfterLoading() {
		return true;
	}

	@Override
	public InputHandler getInputHandler() {
		return this;
	}

	@Override
	public OutputHandler getOutputHandler() {
		return this;
	}

	@Override
	public IOOptions getInputOptions() {
		// Null options go with isInputOptionsEnabled returning false; callers should check the
		// flag first.
		return null;
	}

	@Override
	public boolean isInputOptionsEnabled() {
		return false;
	}

	@Override
	public IOOptions getOutputOptions() {
		return null;
	}

	@Override
	public boolean isOutputOptionsEnabled() {
		return false;
	}

}
