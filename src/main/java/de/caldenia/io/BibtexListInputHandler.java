/*
 * Reads a text file of lines and collects them, trimmed, into a list. It then builds a
 * BibtexReader from that list rather than from the stream and hands it to the base class's
 * readFromBibtex.
 */
package de.caldenia.io;

import de.caldenia.base.Network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class BibtexListInputHandler extends AbstractBibtexInputHandler {

	private static final Logger logger = Logger.getLogger(BibtexListInputHandler.class);
	
	@Override
	public String getFileFormatDescription() {
		return "Latex Bibtex File Lists";
	}

	@Override
	public String getFileFormatID() {
		return "fileType.bibtexlist";
	}

	@Override
	public String[] getFileNameExtensions() {
		return new String[] {"txt"};
	}
	
	@Override
	public void read (InputStream in, Network net) throws IOException {
		LinkedList<String> list = new LinkedList<String>();
		BufferedReader file = Helper4IO.createBufferedStreamReader(in);
		String nextLine = "";
		
		// Every line is kept in file order, including blank ones, which trim to empty strings.
		while ((nextLine = file.readLine()) != null)
			list.addLast(nextLine.trim());
		
		// A file with no lines at all only logs an error and returns, so readFromBibtex is never
		// called and the network is left untouched.
		if (list.size() == 0) {
			logger.error("did not find any entries in file.");
			return;
		}
		
		BibtexReader breader = new BibtexReader(list);
		readFromBibtex(breader, net);
	}

	@Override
	public InputHandler getInputHandler() {
		// Each call returns a fresh handler rather than this instance.
		return new BibtexListInputHandler();
	}

}
