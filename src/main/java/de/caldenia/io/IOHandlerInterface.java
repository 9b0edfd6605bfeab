/*
 * Declares the four queries a file format handler answers for the dialogs; it holds no state and
 * needs no order of calls.
 */
package de.caldenia.io;

/**
 * What every file format handler tells the open/save/export dialogs about itself: a description,
 * the ID under which its dialog settings are stored, the file name extensions it handles (without
 * the dot) and whether the layout options apply to it.
 */
public interface IOHandlerInterface {

	public String getFileFormatDescription();

	public String getFileFormatID();

	public String[] getFileNameExtensions();

	public boolean isLayoutEnabled();
}
