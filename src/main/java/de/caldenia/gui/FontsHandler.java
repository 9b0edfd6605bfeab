package de.caldenia.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.SwingWorker;

/**
 * Provides a sorted list of the available font names.
 * The list can be compiled in a background thread by a call to prefetch().
 */
public final class FontsHandler {

	private String[] fontNames;
	private HashMap<String, Integer> fontIndexes;
	private static FontsHandler fontHandler;

	private FontsHandler() {};

	/**
	 * This is a lazily created single instance.
	 */
	public static FontsHandler getFontHandler() {
		if (fontHandler == null) {
			fontHandler = new FontsHandler();
		}
		return fontHandler;
	}


	/**
	 * Returns list of available fontNames as array of Strings. The fontNames do not contain
	 * any dots (.).
	 */
    public synchronized String[] getFontNames() {
    	// The method is synchronized, so the prefetch worker and a caller on another thread cannot
    	// run init concurrently through it.
    	if (fontNames == null) {
    		init();
    	}
    	return fontNames;
    }


    /**
     * Returns index of the fontName in the list of font names. If fontName is not kown,
     * returns 0.
     */
    public synchronized int getFontIndex(String fontKey) {
    	if (fontIndexes == null) {
    		init();
    	}
    	// An unknown name yields null, and unboxing it throws; that is mapped to 0, the first name
    	// in sorted order.
    	try {
    		return fontIndexes.get(fontKey);
    	} catch (NullPointerException e) {
    		return 0;
    	}
    }


    private void init() {
    	if (fontNames != null) {
    		return;
    	}

    	Font[] availableFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
    	ArrayList<String> fontNamesList = new ArrayList<String>();
    	fontIndexes = new HashMap<String, Integer>();
    	String f;
    	for (int i = 0; i < availableFonts.length; i++) {
    		// Dots become spaces, e.g. "A.B" becomes "A B". Names that coincide afterwards are
    		// kept once.
    		f = availableFonts[i].getFontName().replace('.', ' ');
    		if (fontIndexes.putIfAbsent(f, fontNamesList.size()) == null) {
    			fontNamesList.add(f);
    		}
    	}

    	// After sorting, the indexes are rebuilt so they match the sorted positions rather than
    	// insertion order.
    	fontNamesList.sort(Comparator.naturalOrder());
    	fontNames = fontNamesList.toArray(new String[0]);
    	for (int i = 0; i < fontNames.length; i++) {
    		fontIndexes.put(fontNames[i], i);
    	} 
    }


    /**
     * Compile the list of fonts in a background thread.
     */
    public void prefetch() {
    	// The result is discarded. Later calls reuse the cached names.
    	new FontsHandlerWorker().execute();
    }


    private class FontsHandlerWorker extends SwingWorker<Void, Void> {

    	protected Void doInBackground() {
    		getFontNames();
    		return null;
    	}
    }
}
