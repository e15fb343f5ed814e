package org.apache.commons.io.filefilter;

import java.util.function.Predicate;

/**
 * A {@link Predicate} for a {@link NameFileFilter}.
 */
public final class NameFileFilterPredicate implements Predicate<String> {

    public final NameFileFilter filter;
    public final String name;

    public NameFileFilterPredicate(final NameFileFilter filter, final String name) {
        this.filter = filter;
        this.name = name;
    }

    @Override
    public boolean test(final String s) {
        // The filter and name stay fixed, and each tested string is passed as the third argument.
        return NameFileFilter.matchesName(filter, name, s);
    }
}
