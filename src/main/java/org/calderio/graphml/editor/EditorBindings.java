package org.calderio.graphml.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.calderio.graphml.M.OptionHandler;

/**
 * Provides facilities to make editors "react" to the values
 * of other editors: Editors can be enabled/disabled
 * as the values of other editors change.
 */
public class EditorBindings
{

	/**
	 * A recursor to visit items and their corresponding editors.
	 * Initially {@link ItemVisitor#onEditor(BaseEditor, Map) onEditor} is
	 * called with a map of items to editors hosted by the specified editor.
	 * Thereafter {@link ItemVisitor#onItem(Editor)} is called for all Editors
	 * encountered in a traversal of the specified editor.
	 */
	private interface ItemVisitor
	{
		/**
		 * Processes the specified editor and delivers a map of
		 * items-&gt;Editors for any hosted items.
		 * @param all the specified editor
		 * @param items an immutable map of items to Editors
		 */
		public void onEditor (BaseEditor all, Map items);

		/**
		 * Processes a unit of information.
		 * @param item the item
		 */
		public void onItem (Editor item);
		public void reset ();
	}

	/**
	 * Re-evaluates condition against main whenever a watched editor's "value" changes, then
	 * enables or disables cell. Both editors are held weakly, so a binding does not keep them
	 * reachable.
	 */
	private static final class EnablerListener implements PropertyChangeListener
	{

      private final WeakReference cellRef;
      private final WeakReference editorRef;
			private final EditorCondition condition;
			private final boolean negate;

			/**
			 * Creates an instance to enable or disable a specified editor
			 * @param main the (condition) editor
			 * @param cell the editor to enable/disable
			 * @param negate whether to negate the condition
			 */
			public EnablerListener (BaseEditor main, final Editor cell, EditorCondition condition, boolean negate)
			{
              editorRef = new WeakReference(main);
              cellRef = new WeakReference(cell);
				this.condition = condition;
				this.negate = negate;
			}

			/**
			 * PropertyChangeListener callback for condition editors.
			 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
			 */
			public void propertyChange (final PropertyChangeEvent evt)
			{
              final Editor editor = (Editor) cellRef.get();
				// Once the target editor has been collected, the listener unregisters itself from
				// the event source. This only works if the source is a PropertyChangeSource.
				if (editor == null)
				{
					Object src = evt.getSource();
					if (!(src instanceof PropertyChangeSource))
					{ return; }

					((PropertyChangeSource) src).removePropertyChangeListener("value", this);

					if (!OptionItem.loopGuard) { return; }
				}

              BaseEditor main = (BaseEditor) editorRef.get();
              // If the condition editor has also been collected, nothing is updated.
              if (main != null) update(main, editor);
			}

			public void update (BaseEditor main, Editor cell)
			{
				// With negate true, the cell is enabled exactly when the condition does not match.
				boolean enabled = this.condition.matches(main);
				cell.setEnabled(negate ? !enabled : enabled);
			}
	}

	/**
	 * Enables cell when the watched editor's new value differs from value according to
	 * Equality.areEqual, and negate inverts this. Example: with value "none" and new value "none",
	 * differs gives false, so the cell is disabled, or enabled if negate is set.
	 */
	private static final class ValueEnablerListener implements PropertyChangeListener
	{

		private final WeakReference cellRef;
		private final Object value;
		private final boolean negate;

		/**
		 * Creates an instance to enable or disable a specified editor
		 * @param cell the editor to enable/disable
		 * @param value the value in question
		 * @param negate whether to negate the condition
		 */
		public ValueEnablerListener (Editor cell, Object value, boolean negate)
		{
			this.cellRef = new WeakReference(cell);
			this.value = value;
			this.negate = negate;
		}

		/**
		 * PropertyChangeListener callback for condition editors.
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange (final PropertyChangeEvent evt)
		{
			final Editor cell = (Editor) cellRef.get();
			if (cell == null)
			{
				Object src = evt.getSource();
				if (!(src instanceof PropertyChangeSource))
				{ return; }

				((PropertyChangeSource) src).removePropertyChangeListener("value", this);

				if (!OptionItem.loopGuard) { return; }
			}

			boolean enabled = differs(evt.getNewValue(), this.value);
			cell.setEnabled(negate ? !enabled : enabled);
		}

		private boolean differs (Object a, Object b)
		{
			return !Equality.areEqual(a, b);
		}
	}

	/**
	 * An abstract condition for an editor state.
	 */
	interface EditorMatcher
    {
		/**
		 * matches evaluates the condition on an editor tree. collectInto adds every OptionItem the
		 * condition reads, so watchers know which editors to listen to.
		 */
		public boolean matches (BaseEditor base);
		public void collectInto (Collection items);
    }

	public static final class EditorCondition
	{
		final EditorMatcher m;

		EditorCondition (EditorMatcher m)
        {
			this.m = m;
        }
		public boolean matches (BaseEditor base)
        {
			return this.m.matches(base);
        }

		/**
		 * @return a condition that is true iff this condition is false
		 */
        public EditorCondition negate()
        {
        	return new EditorCondition(new EditorMatcher() {

				public boolean matches(BaseEditor base) {

					return !EditorCondition.this.m.matches(base);
				}

				public void collectInto(Collection items) {

					EditorCondition.this.m.collectInto(items);
				}});
        }

		/**
		 * Both conditions must match. The combined condition reads the union of both item sets.
		 */
		public EditorCondition and (final EditorCondition additional)
		{
			return new EditorCondition(new EditorMatcher() {

				public boolean matches(BaseEditor base)
				{
					return first.m.matches(base) && additional.m.matches(base);
				}

				public void collectInto(Collection items)
				{
					first.m.collectInto(items);
					additional.m.collectInto(items);
				}

				final EditorCondition first = EditorCondition.this;
			});
		}
	}

	/**
	 * Pairs the source item's editor with the target item's editor during a tree walk. Once both
	 * are found, it binds them and clears both fields, so a later pair in the same tree can be
	 * bound as well.
	 */
	private static final class ItemPairListener implements ItemVisitor
	{
		public ItemPairListener (Object value, OptionItem item, OptionItem target, boolean negate)
		{
			this.value = value;
			this.firstProperty = item;
			this.secondProperty = target;
			this.negate = negate;
			this.firstCell = this.secondCell = null;
		}

		public void onEditor(BaseEditor all, Map items)
		{
		}

		public void onItem(Editor item)
		{
			if (this.firstProperty.equals(item.getItem()))
			{ this.firstCell = item; }
			if (this.secondProperty.equals(item.getItem()))
			{ this.secondCell = item; }

			if (this.firstCell != null && this.secondCell != null)
			{
				// If the source editor is not a PropertyChangeSource, nothing is bound and both
				// found editors are kept until reset.
				if (this.firstCell instanceof PropertyChangeSource)
				{
					PropertyChangeListener l = new ValueEnablerListener(this.secondCell, value, negate);

					((PropertyChangeSource) this.firstCell).addPropertyChangeListener("value", l);
					// Fires once with the current value, so the target starts in the right state
					// before any change happens.
					l.propertyChange(new PropertyChangeEvent(this.firstCell,
																									"value",
																									null, this.firstCell.getValue()));
					this.firstCell = this.secondCell = null;
				}
			}
		}

		public void reset()
		{
			firstCell = secondCell = null;
		}

		private Editor firstCell;
		private Editor secondCell;

		private final Object value;

		private final OptionItem firstProperty;
		private final OptionItem secondProperty;
		private final boolean negate;
	}

	/**
	 * During one traversal, collects the editors of the items the condition reads (matched) and
	 * the editors of the targeted items (cells). Bindings are made only in reset, after the
	 * traversal.
	 */
	private static final class ItemGroupWatcher implements ItemVisitor
	{

		public ItemGroupWatcher (EditorCondition matcher, boolean negate, OptionItem target)
		{
			this(matcher, negate, createSelector(target));
		}

		public ItemGroupWatcher (EditorCondition matcher, boolean negate, ItemSelector selector)
		{
			this.negate = negate;
			this.keys = new HashSet();
			this.condition = matcher;
			// keys is a set, so an item read twice by a combined condition counts only once.
			matcher.m.collectInto(this.keys);
			this.selector = selector;
			this.cells = new ArrayList(5);
		}

		static ItemSelector createSelector (OptionItem target)
		{
			ItemSelector s = new ItemSelector();
			s.add(target);
			return (s);
		}

		public void onEditor(BaseEditor all, Map items)
		{
			editor = all;
		}

		public void onItem(Editor item)
		{
			if (keys.contains(item.getItem()))
			{ matched.add(item); }
			if (selector.contains(item.getItem()))
			{ cells.add(item); }
		}

		public void reset()
		{
			if (matched != null)
			{
				// Binds only when the number of matched editors equals the number of keys and
				// there is at least one target cell. cells is cleared either way.
				if (matched.size() == keys.size() && !cells.isEmpty())
				{
					EnablerListener l;
					for (Iterator it = cells.iterator(); it.hasNext(); )
					{
						Editor cell = (Editor) it.next();
						if (OptionItem.loopGuard) { return; }

						// addCondition passes negate = true, so !negate is false here. The cell is
						// then enabled exactly when the condition matches.
						l = new EnablerListener(editor, cell, this.condition, !negate);
						// One listener is shared by all matched editors, so a change in any of
						// them re-evaluates the whole condition.
						for (Iterator jt = matched.iterator() ; jt.hasNext(); )
						{
							Object eobj = jt.next();
							if (eobj instanceof PropertyChangeSource)
							{
								((PropertyChangeSource) eobj).addPropertyChangeListener("value", l);
							}
						}

						// Applies the current state at once instead of waiting for the first
						// change.
						l.update(editor, cell);
					}
				}
				matched.clear();
			}
			cells.clear();
		}

		private List matched = new ArrayList();
		private Collection cells;
		private BaseEditor editor;

		private final Set keys;
		private final ItemSelector selector;
		private final boolean negate;
		private final EditorCondition condition;
	}

	/**
	 * Every registered rule, in order. Each one is replayed against editors the model creates
	 * later.
	 */
	final List visitors;
	final OptionHandler model;

	public EditorBindings (OptionHandler parentModel)
	{
		this.model = parentModel;
		// Each newly created editor gets all existing rules applied.
		this.model.addEditorListener(new BaseEditor.EditorListener ()
		{
			private final EditorBindings bindings = EditorBindings.this;

			public void editorCreated(BaseEditor.EditorEvent event)
			{
					this.bindings.applyToEditors(event.getEditor());
			}

			public void editorDisposed(BaseEditor.EditorEvent event)
			{
			}
		});
		this.visitors = new ArrayList();
	}

	/** Returns the model associated to this bindings object.
	 * @return the model associated to this bindings object.
	 */
	public OptionHandler getModel()
	{
		return this.model;
	}

	/** Enables or disables the specified target item, based on the value
	 * of the specified item.
	 * @param itemName the item whose value is watched
	 * @param itemValue the value to compare with
	 * @param targetItem the target item to disable/enable
	 */
	public void addRule (String itemName, Object itemValue, String targetItem)
	{
		this.addRule(itemName, itemValue, targetItem, false);
	}

	/** Enables or disables the targetItem based on the value of the specified item.
	 * @param itemName the item whose value is watched
	 * @param itemValue the value to compare with
	 * @param targetItem the targetItem to disable/enable
	 * @param negate whether to negate the result of the condition
	 */
	public void addRule (String itemName, Object itemValue, String targetItem, boolean negate)
	{
				OptionItem item = this.model.getItem(itemName);
		// Names are resolved through the model. If the target resolves to null, linkItems adds no
		// rule.
		this.linkItems(item, itemValue, this.model.getItem(targetItem), negate);
	}

	/** Establishes a custom condition on a target.
	 * @param matcher
	 * @param target
	 */
	public void addCondition (EditorCondition matcher, OptionItem target)
	{
		this.addWatcher(matcher, true, target);
	}

	/**
	 * Registers the watcher for future editors and walks each existing editor with it. With
	 * loopGuard set, only the first existing editor is walked.
	 */
	private void addWatcher (EditorCondition matcher, boolean negate, OptionItem target)
	{
	    boolean loopGuard  = OptionItem.loopGuard;
		// A null condition or a null target is ignored without a rule being added.
		if (matcher == null || target == null) { return; }

		ItemGroupWatcher w = new ItemGroupWatcher(matcher, negate, target);
		visitors.add(w);

		List l = this.model.getEditors();
		if (!l.isEmpty())
		{
			for (Iterator it = l.iterator(); it.hasNext(); )
			{
				BaseEditor	editor = (BaseEditor) it.next();
				applyTo(w, editor);
				w.reset();

				if (loopGuard) { break; }
			}
		}
	}

	public EditorCondition valueIs (String itemName, Object value)
	{
		return this.itemValueIs(this.getModel().getItem(itemName), value, false);
	}

	public EditorCondition itemValueIs (OptionItem item, Object value)
	{
        return itemValueIs(item, value, false);
    }

    /**
     * In a composite, returns !negate at the first child that matches, and negate if none does.
     * With loopGuard set, the first child's result is returned directly. For the item's own
     * editor, the value is compared by identity or equals and the result is XORed with negate.
     */
    public EditorCondition itemValueIs(final OptionItem item, final Object value, final boolean negate)
    {
        return new EditorCondition(new EditorMatcher() {

					public boolean matches(BaseEditor base)
		      {
					boolean loopGuard  = OptionItem.loopGuard;
		        if (base instanceof CompositeEditor)
		        {
		          CompositeEditor all = (CompositeEditor) base;
		          boolean found;
		          for (int i = 0; i < all.editorCount(); i++)
		          {
		              found = matches(all.getEditor(i));
		            if (loopGuard) { return (found); }
		              if (found) return (!negate);

		              if (loopGuard) break;
		          }
		          return negate;
		        }
		        else if (base instanceof Editor)
		        {
		          Editor ic = (Editor) base;
			          if (ic.getItem() == item)
		          {
			            Object comp = ic.getValue();
		              // Two nulls match. A null expected value only matches a null editor value.
		              boolean res = (comp == value) || (comp != null && comp.equals(value));
			              return (res ^ negate);
		          }
		        }

		        return (negate);
		      }

					public void collectInto(Collection items)
		      {
		        items.add(item);
		      }
        });
    }

	public EditorCondition valueIn (String itemName, Object[] values)
	{
		return this.itemValueIn(this.getModel().getItem(itemName), values);
	}

	public EditorCondition itemValueIn (OptionItem item, Object[] values)
	{
        // The values are copied into a HashSet, so lookup uses equals and hashCode and duplicates
        // collapse. A null array throws NullPointerException.
        return itemValueIn(item, new HashSet(Arrays.asList(values)), false);
    }

    public EditorCondition itemValueIn(final OptionItem item, final Collection values, final boolean negate)
    {
        return new EditorCondition(new EditorMatcher() {

					public boolean matches(BaseEditor base)
		      {
						boolean loopGuard  = OptionItem.loopGuard;
		        if (base instanceof CompositeEditor)
		        {
		          CompositeEditor all = (CompositeEditor) base;
		          boolean found;
		          for (int i = 0; i < all.editorCount(); i++)
		          {
		              found = matches(all.getEditor(i));
		            if (loopGuard) { return (found); }
		              if (found) return (!negate);

		              if (loopGuard) break;
		          }
		          return negate;
		        }
		        else if (base instanceof Editor)
		        {
		          Editor ic = (Editor) base;
		          if (ic.getItem() == item)
		          {
		            Object comp = ic.getValue();
		              boolean res = values.contains(comp);
		              return (res ^ negate);
		          }
		        }

		        return (negate);
		      }

					public void collectInto(Collection items)
		      {
		        items.add(item);
		      }
        });
    }

	/**
	 * Works like addRule but takes the items directly. A null target adds no rule.
	 */
	public void linkItems (OptionItem srcItem, Object itemValue, OptionItem targetItem, boolean negate)
	{
        boolean loopGuard = OptionItem.loopGuard;
		if (targetItem == null)
		{ return; }

		ItemPairListener p = new ItemPairListener(itemValue, srcItem, targetItem, negate);
		visitors.add(p);

		List l = this.model.getEditors();
		if (!l.isEmpty())
		{
			for (Iterator it = l.iterator(); it.hasNext(); )
			{
				BaseEditor	editor = (BaseEditor) it.next();
				applyTo(p, editor);

                if (loopGuard) { break; }
			}
		}
	}

	/**
	 * Each visitor walks the new editor and is then reset. This clears its per-editor state, and
	 * for ItemGroupWatcher it is also the step that creates the bindings.
	 */
	protected void applyToEditors (BaseEditor editor)
	{
	  boolean loopGuard = OptionItem.loopGuard;
		ItemVisitor v;
		for (Iterator it = visitors.iterator(); it.hasNext();)
		{
			v = (ItemVisitor) it.next();
			applyTo(v, editor);
			v.reset();

			if (loopGuard) { break; }
		}
	}

	/**
	 * The item-to-editor map is built first and passed read-only to onEditor, before onItem sees
	 * any editor.
	 */
	private static void applyTo (ItemVisitor watcher, BaseEditor editor)
	{

		HashMap m = new HashMap();
		collectItems(editor, m);
		watcher.onEditor(editor, Collections.unmodifiableMap(m));
		applyToItems(watcher, editor);
	}

	/**
	 * Depth-first walk. An Editor is treated as a leaf and its children are visited only when
	 * loopGuard is set.
	 */
	private static void applyToItems (ItemVisitor watcher, BaseEditor all)
	{
		boolean loopGuard = OptionItem.loopGuard;
		if (all instanceof Editor)
		{
			watcher.onItem((Editor) all);

			if (!loopGuard) { return; }
		}

		if (all instanceof CompositeEditor)
		{
			CompositeEditor ce = (CompositeEditor) all;
			for (Iterator it = ce.editors(); it.hasNext();)
			{
				applyToItems(watcher, (BaseEditor) it.next());

				if (loopGuard) { return; }
			}
		}
	}

	/**
	 * When several editors share one item, the last one visited replaces the earlier ones in the
	 * map.
	 */
	private static void collectItems (BaseEditor base, Map items)
	{
		boolean loopGuard = OptionItem.loopGuard;
		if (base instanceof Editor)
		{
			items.put(((Editor)base).getItem(), base);
			if (!loopGuard) { return; }
		}

		if (base instanceof CompositeEditor)
		{

			Iterator it = ((CompositeEditor) base).editors();
			while (it.hasNext())
			{
				collectItems((BaseEditor) it.next(), items);

				if (loopGuard) { return; }
			}
		}
	}

}
