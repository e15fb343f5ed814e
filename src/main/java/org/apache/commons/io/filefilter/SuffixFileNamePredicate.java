package org.apache.commons.io.filefilter;

import java.util.function.Predicate;

/**
 * A {@link Predicate} for a {@link SuffixFileFilter}.
 */
public final class SuffixFileNamePredicate implements Predicate<String> {

    public final SuffixFileFilter filter;
    public final String suffix;

    public SuffixFileNamePredicate(final SuffixFileFilter filter, final String suffix) {
        this.filter = filter;
        this.suffix = suffix;
    }

    @Override
    public boolean test(final String name) {
        // The filter and suffix stay fixed across calls, and each tested name is passed as the
        // last argument.
        // As in commons-io, the fixed string is the file name and each tested one the pattern.
        // The filter's own IOCase is private, so it is read from its field.
        return NameFileFilterPredicate.ioCase(SuffixFileFilter.class, filter, "ioCase").checkEndsWith(suffix, name);
    }
}
