package org.apache.commons.io.filefilter;

import java.util.function.Predicate;

import org.apache.commons.io.IOCase;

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
        // The name stays fixed, and each tested string is compared with it.
        // The filter's own IOCase is private, so the default case-sensitive rule is used.
        return IOCase.SENSITIVE.checkEquals(name, s);
    }
}
