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
        // As in commons-io, the fixed string is the file name and each tested one the pattern.
        // The filter's own IOCase is private, so it is read from its field.
        return NameFileFilterPredicate.ioCase(PrefixFileFilter.class, filter, "isCase").checkStartsWith(prefix, name);
    }
}
