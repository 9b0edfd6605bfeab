/*
 * Builds property-based selection filters from two choices: a PropertySource picked in one option
 * item and a MatcherFilter set up in another. The base class joins the pair into a
 * PropertyComplexSelectionFilter and splits such a filter back into its source and filter. The
 * nested subclasses differ only in how the source is offered: as a fixed value, a dropdown or
 * radio buttons. The equality variant wraps a plain value editor in an equality filter card.
 */
package de.caldenia.selection.gui;

import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.option.CombinedOptionItem;
import de.caldenia.gui.tabs.option.ConstantValueOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.RadioOptionItem;
import de.caldenia.selection.PropertyComplexSelectionFilter;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.match.EqualityMatcher;
import de.caldenia.selection.match.Matcher;
import de.caldenia.selection.match.MatcherFilter;
import de.caldenia.selection.match.gui.MatcherFilterCard;

public abstract class MultiPropertyComplexSelector<GraphItem, T, M extends Matcher<T,T>> extends
		CombinedOptionItem<PropertySource<GraphItem, T>, MatcherFilter<T, T, M>, PropertyComplexSelectionFilter<GraphItem, T, MatcherFilter<T, T, M>>> {

	protected MultiPropertyComplexSelector(
			CaldeniaOptionItem<PropertySource<GraphItem, T>> opt,
			CaldeniaOptionItem<MatcherFilter<T, T, M>> fo) {
		super(opt, fo);
	}

	@Override
	protected PropertyComplexSelectionFilter<GraphItem, T, MatcherFilter<T, T, M>> createCombined(
			PropertySource<GraphItem, T> t, MatcherFilter<T, T, M> u) {
		// The constructor takes the filter first and the source second, the reverse of this
		// method's parameter order.
		return new PropertyComplexSelectionFilter<GraphItem, T, MatcherFilter<T, T, M>>(u, t);
	}

	@Override
	protected PropertySource<GraphItem, T> getFirst(
			PropertyComplexSelectionFilter<GraphItem, T, MatcherFilter<T, T, M>> combined) {
		return combined.getSource();
	}

	@Override
	protected MatcherFilter<T, T, M> getSecond(
			PropertyComplexSelectionFilter<GraphItem, T, MatcherFilter<T, T, M>> combined) {
		return combined.getFilter();
	}
	
	public static class SinglePropertyComplexSelector<GraphItem, T, M extends Matcher<T,T>> 
	extends MultiPropertyComplexSelector<GraphItem, T, M> {

		protected SinglePropertyComplexSelector(
				CaldeniaOptionItem<MatcherFilter<T, T, M>> fo,
				PropertySource<GraphItem, T> interf) {
			// Only one source is available, so it is wrapped in a constant option item rather than
			// a chooser; the overload below also passes a display name.
			super(new ConstantValueOptionItem<PropertySource<GraphItem,T>>(interf), fo);
		}
		
		protected SinglePropertyComplexSelector(
				CaldeniaOptionItem<MatcherFilter<T, T, M>> fo,
				PropertySource<GraphItem, T> interf, String name) {
			super(new ConstantValueOptionItem<PropertySource<GraphItem,T>>(interf, name), fo);
		}
	}
	
	public static class DropdownMultiPropertyComplexSelector<GraphItem, T, M extends Matcher<T,T>> 
	extends MultiPropertyComplexSelector<GraphItem, T, M> {
		
		/**
		 * The varargs sources are the choices, in the order they are offered; the suppression
		 * covers the generic array that a generic varargs parameter creates.
		 */
		protected DropdownMultiPropertyComplexSelector(
				CaldeniaOptionItem<MatcherFilter<T, T, M>> fo,
				@SuppressWarnings("unchecked") PropertySource<GraphItem, T>... interfaces) {
			super(new DropdownOptionItem<PropertySource<GraphItem,T>>(interfaces), fo);
		}
	}
	
	public static class RadioMultiPropertyComplexSelector<GraphItem, T, M extends Matcher<T,T>> 
	extends MultiPropertyComplexSelector<GraphItem, T, M> {

		protected RadioMultiPropertyComplexSelector(
				CaldeniaOptionItem<MatcherFilter<T, T, M>> fo,
				@SuppressWarnings("unchecked") PropertySource<GraphItem, T>... interfaces) {
			super(new RadioOptionItem<PropertySource<GraphItem,T>>(interfaces), fo);
		}
	}
	
	public static class SinglePropertyEqualitySelector<GraphItem, T> extends SinglePropertyComplexSelector<GraphItem, T, EqualityMatcher<T>>{

		protected SinglePropertyEqualitySelector(
				CaldeniaOptionItem<T> fo,
				PropertySource<GraphItem, T> interf) {
			// Takes an editor for a single value of type T and wraps it in an EqualityFilterCard,
			// so the matcher is fixed to equality and only the value to compare against is
			// entered.
			super(new MatcherFilterCard.EqualityFilterCard<T>(fo), interf);
		}
		
		protected SinglePropertyEqualitySelector(CaldeniaOptionItem<T> fo,
				PropertySource<GraphItem, T> interf, String name) {
			super(new MatcherFilterCard.EqualityFilterCard<T>(fo), interf, name);
		}
	}
}
