package org.apache.commons.io.filefilter;

import java.util.function.Predicate;

/**
 * A {@link Predicate} for a {@link PrefixFileFilter}.
 */
public final class PrefixFileNamePredicate implements Predicate<String> {

    public final PrefixFileFilter filter;
    public final String prefix;

    public PrefixFileNamePredicate(final PrefixFileFilter filter, final String prefix) {
        this.filter = filter;
        this.prefix = prefix;
    }

    @Override
    public boolean test(final String name) {
        // The filter and prefix stay fixed across calls, and each tested name is passed as the
        // last argument.
        return PrefixFileFilter.matchesName(filter, prefix, name);
    }
}
