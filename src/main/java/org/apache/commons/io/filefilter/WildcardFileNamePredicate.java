package org.apache.commons.io.filefilter;

import java.util.function.Predicate;

/**
 * A {@link Predicate} for a {@link WildcardFileFilter}.
 */
public final class WildcardFileNamePredicate implements Predicate<String> {

    public final WildcardFileFilter filter;
    public final String wildcard;

    public WildcardFileNamePredicate(final WildcardFileFilter filter, final String wildcard) {
        this.filter = filter;
        this.wildcard = wildcard;
    }

    @Override
    public boolean test(final String name) {
        // The filter and wildcard stay fixed across calls, and each tested name is passed as the
        // last argument.
        return WildcardFileFilter.matchesName(filter, wildcard, name);
    }
}
