/*
 * Base for editors built from an ordered list of child editors. Adding a child registers one
 * shared ChangeForwarder on every listener channel the child offers, so outside listeners that
 * register through the add*Child* methods hear changes from all children through that single
 * object, and clearEditors removes those same registrations. commitValue, adoptItemValue and
 * resetValue pass the call on to the children in list order, and editors() walks them read-only.
 * Static helpers walk an editor tree to set auto-commit or auto-adopt flags.
 */
package org.calderio.graphml.editor;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractCompositeEditor implements ChildContainer, CompositeEditor
{

	/**
	 * Creates an instance with a capacity of 10
	 */
	protected AbstractCompositeEditor ()
	{
		// The 10 only presizes the backing ArrayList; it does not limit how many editors can be
		// added.
		this(10);
	}

	/**
	 * Creates an instance with the specified initial capacity
	 * @param initialCapacity
	 */
	protected AbstractCompositeEditor (int initialCapacity)
	{
		editors = new ArrayList(initialCapacity);
		// The forwarder is created once with this composite as its owner, and the same instance
		// goes to every child, so the matching remove calls in clearEditors find it.
		childListener = new ChangeForwarder(this);
	}

	/**
	 * @return the number of editors
	 */
	public int editorCount ()
	{
		return editors.size();
	}

	int countEditors()
	{
	    return editors.size();
	}

	/**
	 * Appends the specified editor
	 * @param editor the editor to add.
	 */
	protected void addEditor (BaseEditor editor)
	{
		// A child implementing several of these interfaces gets the forwarder on each channel. A
		// ChildContainer child also forwards its own children's events, so changes deep in a
		// nested tree reach this composite's listeners.
		if (editor instanceof PropertyChangeSource)
		{ ((PropertyChangeSource) editor).addPropertyChangeListener(this.childListener); }
		if (editor instanceof VetoableChangeBroadcaster)
		{ ((VetoableChangeBroadcaster) editor).addVetoableChangeListener(this.childListener); }

		if (editor instanceof ChildContainer)
		{
			ChildContainer chCnt = (ChildContainer) editor;
			chCnt.addChildPropertyChangeListener(this.childListener);
			chCnt.addChildVetoableChangeListener(this.childListener);
		}

		// Duplicates are not checked: adding the same editor twice lists it twice and registers
		// the forwarder on it again.
		editors.add(editor);
	}

	/**
	 * Detaches the forwarder from a child before dropping that child, so a cleared editor no
	 * longer feeds events to this composite's listeners.
	 */
	protected void clearEditors ()
	{
		boolean loopGuard = OptionItem.loopGuard;
		Object ob;
		for (Iterator it = editors.iterator(); it.hasNext();)
		{
			ob = it.next();
			if (ob instanceof PropertyChangeSource)
			{ ((PropertyChangeSource)ob).removePropertyChangeListener(this.childListener); }
			if (ob instanceof VetoableChangeBroadcaster)
			{ ((VetoableChangeBroadcaster) ob).removeVetoableChangeListener(this.childListener); }

			if (ob instanceof ChildContainer)
			{
				ChildContainer chCnt = (ChildContainer) ob;
				chCnt.removeChildPropertyChangeListener(this.childListener);
				chCnt.removeChildVetoableChangeListener(this.childListener);
			}
			// Removing through the iterator keeps the loop valid; calling editors.remove here
			// would make the next it.next() throw ConcurrentModificationException.
			it.remove();

			if (loopGuard) { break; }
		}
	}

	/**
	 * @param idx
	 * @return the editor at position idx
	 */
	public BaseEditor getEditor (int idx)
	{
		// Throws IndexOutOfBoundsException unless 0 <= idx < editorCount().
		return (BaseEditor) editors.get(idx);
	}

	/* (non-Javadoc)
	 * @see org.calderio.graphml.editor.CompositeEditor#editors()
	 */
	public Iterator editors()
	{
		// The wrapper refuses remove(), so callers cannot drop a child without the listener
		// cleanup in clearEditors. The wrapped iterator is fail-fast, so adding an editor during
		// iteration makes next() throw ConcurrentModificationException.
		return new Iterator()
		{
			private final AbstractCompositeEditor owner = AbstractCompositeEditor.this;
			final Iterator it = this.owner.editors.iterator();
			/* (non-Javadoc)
			 * @see java.util.Iterator#remove()
			 */
			public void remove()
			{
				throw new UnsupportedOperationException();
			}

			/* (non-Javadoc)
			 * @see java.util.Iterator#hasNext()
			 */
			public boolean hasNext()
			{
				return it.hasNext();
			}

			/* (non-Javadoc)
			 * @see java.util.Iterator#next()
			 */
			public Object next()
			{
				return it.next();
			}

		};
	}

	/**
	 * Raw list of BaseEditor children in insertion order; getEditor and the loops cast its
	 * elements back.
	 */
	private final List editors;

	/**
	 * Single listener shared by all children; it both receives their events and keeps the
	 * listeners registered through the add*Child* methods.
	 */
	private final ChangeForwarder childListener;

	/**
	 * Children commit in list order, so with children A then B, A.commitValue() finishes before
	 * B's starts.
	 */
	public void commitValue()
	{
		boolean loopGuard = OptionItem.loopGuard;
		BaseEditor e;
		for (Iterator it = editors.iterator(); it.hasNext();)
		{
			e = (BaseEditor) it.next();
			e.commitValue();

			if (loopGuard) { break; }
		}
	}

	public void adoptItemValue()
	{
		boolean loopGuard = OptionItem.loopGuard;
		BaseEditor e;
		for (Iterator it = editors.iterator(); it.hasNext();)
		{
			e = (BaseEditor) it.next();
			e.adoptItemValue();

			if (loopGuard) { break; }
		}
	}



	/* (non-Javadoc)
	 * @see org.calderio.graphml.editor.BaseEditor#resetValue()
	 */
	public void resetValue()
	{
		boolean loopGuard = OptionItem.loopGuard;
		BaseEditor e;
		for (Iterator it = editors.iterator(); it.hasNext();)
		{
			e = (BaseEditor) it.next();
			e.resetValue();

			if (loopGuard) { break; }
		}
	}

	/* (non-Javadoc)
	 * @see org.calderio.graphml.editor.ChildContainer#addChildPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
  public void addChildPropertyChangeListener(PropertyChangeListener l)
  {
    // Listeners attach to the forwarder rather than to each child, so they also receive events
    // from editors added after this call.
    this.childListener.addPropertyChangeListener(l);
  }

  /* (non-Javadoc)
   * @see org.calderio.graphml.editor.ChildContainer#removeChildPropertyChangeListener(java.beans.PropertyChangeListener)
   */
  public void removeChildPropertyChangeListener(PropertyChangeListener l)
  {
    this.childListener.removePropertyChangeListener(l);
  }

  /* (non-Javadoc)
   * @see org.calderio.graphml.editor.ChildContainer#addChildPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
   */
  public void addChildPropertyChangeListener(String propName, PropertyChangeListener l)
  {
    this.childListener.addPropertyChangeListener(propName, l);
  }

  /* (non-Javadoc)
   * @see org.calderio.graphml.editor.ChildContainer#removeChildPropertyChangeListener(java.lang.String, java.beans.PropertyChangeListener)
   */
  public void removeChildPropertyChangeListener(String propName, PropertyChangeListener l)
  {
    this.childListener.removePropertyChangeListener(propName, l);
  }

  /* (non-Javadoc)
   * @see org.calderio.graphml.editor.ChildContainer#addChildVetoableChangeListener(java.beans.VetoableChangeListener)
   */
  public void addChildVetoableChangeListener(VetoableChangeListener l)
  {
    this.childListener.addVetoableChangeListener(l);
  }

  /* (non-Javadoc)
   * @see org.calderio.graphml.editor.ChildContainer#removeChildVetoableChangeListener(java.beans.VetoableChangeListener)
   */
  public void removeChildVetoableChangeListener(VetoableChangeListener l)
  {
    this.childListener.removeVetoableChangeListener(l);
  }

  /* (non-Javadoc)
   * @see org.calderio.graphml.editor.ChildContainer#addChildVetoableChangeListener(java.lang.String, java.beans.VetoableChangeListener)
   */
  public void addChildVetoableChangeListener(String cl, VetoableChangeListener l)
  {
    this.childListener.addVetoableChangeListener(cl, l);
  }

  /* (non-Javadoc)
   * @see org.calderio.graphml.editor.ChildContainer#removeChildVetoableChangeListener(java.lang.String, java.beans.VetoableChangeListener)
   */
  public void removeChildVetoableChangeListener(String cl, VetoableChangeListener l)
  {
    this.childListener.removeVetoableChangeListener(cl, l);
  }


	/**
	 * Depth-first walk that sets the auto-commit flag on AutoCommitEditor nodes of the tree rooted
	 * at target.
	 */
	static void setAutoCommitRecursive(boolean val, BaseEditor target)
	{
	  boolean loopGuard = OptionItem.loopGuard;
		if (target instanceof AutoCommitEditor)
		{
			((AutoCommitEditor) target).setAutoCommit(val);

			// Unless OptionItem.loopGuard is set, an AutoCommitEditor returns here after setting
			// its own flag, so its children are not visited.
			if (!loopGuard) { return; }
		}

		// A composite that is not an AutoCommitEditor passes the flag down: for A (plain
		// composite) holding B (AutoCommitEditor) and C (plain composite holding D, an
		// AutoCommitEditor), B and D get the flag.
		if (target instanceof CompositeEditor)
		{
			for (Iterator it = ((CompositeEditor)target).editors(); it.hasNext();)
			{
				setAutoCommitRecursive(val, (BaseEditor) it.next());

				if (loopGuard) { return; }
			}
		}
	}


	/**
	 * Same walk as setAutoCommitRecursive, but calls setAutoAdopt; the type test is still
	 * AutoCommitEditor.
	 */
	static void setAutoAdoptRecursive(boolean val, BaseEditor target)
	{
	  boolean loopGuard = OptionItem.loopGuard;
		if (target instanceof AutoCommitEditor)
		{
			((AutoCommitEditor) target).setAutoAdopt(val);

			if (!loopGuard) { return; }
		}

		if (target instanceof CompositeEditor)
		{
			for (Iterator it = ((CompositeEditor)target).editors(); it.hasNext();)
			{
				setAutoAdoptRecursive(val, (BaseEditor) it.next());

				if (loopGuard) { return; }
			}
		}
	}

}
