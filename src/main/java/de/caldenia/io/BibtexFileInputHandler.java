/*
 * Reads a BibTeX file. It wraps the stream in a BibtexReader and hands that to the shared
 * readFromBibtex routine of the abstract base class, while the other methods only describe the
 * format.
 */
package de.caldenia.io;

import de.caldenia.base.Network;

import java.io.InputStream;

public class BibtexFileInputHandler extends AbstractBibtexInputHandler {

	
	@Override
	public String getFileFormatDescription() {
		return "Latex Bibtex Files";
	}

	@Override
	public String getFileFormatID() {
		return "fileType.bibtex";
	}

	@Override
	public String[] getFileNameExtensions() {
		return new String[] {"bib"};
	}
	
	@Override
	public void read (InputStream in, Network net) {
		BibtexReader breader = new BibtexReader(Helper4IO.createBufferedStreamReader(in));
		readFromBibtex(breader, net);
	}

	@Override
	public InputHandler getInputHandler() {
		// Each call returns a fresh handler rather than this instance.
		return new BibtexFileInputHandler();
	}

}
