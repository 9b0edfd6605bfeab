package org.calderio.graphml.editor;

import java.util.Iterator;

public interface CompositeEditor extends BaseEditor
{

	/**
	 * @return the number of contained editors
	 */
	public int editorCount ();

	/**
	 * @param idx
	 * @return the editor at position idx
	 */
	public BaseEditor getEditor (int idx);

	/**
	 * Returns an iterator over the contained editors. The AbstractCompositeEditor version rejects
	 * remove().
	 */
	public Iterator editors();
}
