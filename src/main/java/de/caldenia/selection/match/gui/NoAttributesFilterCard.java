/*
 * Provides a placeholder filter card for samples without attributes. Its reference is a fixed null
 * shown as "no attributes", it has no attribute type, and every filter it creates rejects all
 * input.
 */
package de.caldenia.selection.match.gui;

import de.caldenia.gui.tabs.option.ConstantValueOptionItem;
import de.caldenia.selection.match.AttributeMatcherFilter;
import de.caldenia.selection.match.EqualityMatcher;
import de.caldenia.selection.match.gui.MatcherOptionItem.EqualityMatcherOptionItem;

/**
 * MatcherFilterCard usable for attributeless samples
 *
 */
public class NoAttributesFilterCard extends AttributeMatcherFilterCard<Void, Void, EqualityMatcher<Void>> {

    public NoAttributesFilterCard() {
        super(
                new EqualityMatcherOptionItem<Void>(),
                new ConstantValueOptionItem<Void>(null, "no attributes"),
                null
        );
    }

    @Override
    public String getName() {
        // Needed because the type passed to the parent is null, and the inherited getName would
        // fail on it.
        return "--no-attributes--";
    }

    @Override
    protected AttributeMatcherFilter<Void, Void, EqualityMatcher<Void>> createCombined(EqualityMatcher<Void> first, Void second) {
        return new AttributeMatcherFilter<Void, Void, EqualityMatcher<Void>>(first, second, null) {

            @Override
            public boolean acceptObject(Object object) {
                // Both acceptance paths return false, so no object passes whatever matcher or
                // reference is stored.
                return false;
            }

            @Override
            public boolean accept(Void v) {
                return false;
            }
        };
    }
}
