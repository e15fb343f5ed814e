package org.apache.commons.io.filefilter;

import java.util.function.Predicate;

/**
 * A {@link Predicate} for a pattern and a {@link String}, tested by {@link WildcardFilter}.
 */
public final class StringWildcardPredicate implements Predicate<String> {

    public final String pattern;

    public StringWildcardPredicate(final String pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean test(final String directory) {
        // The pattern is the fixed first argument, and each tested string is passed second.
        return WildcardFilter.matchesName(pattern, directory);
    }
}
