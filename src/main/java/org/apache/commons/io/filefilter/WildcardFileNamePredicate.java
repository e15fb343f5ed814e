package org.apache.commons.io.filefilter;

import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;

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
        // As in commons-io, the fixed string is the file name and each tested one the pattern.
        // The filter's own IOCase is private, so it is read from its field.
        return FilenameUtils.wildcardMatch(wildcard, name, NameFileFilterPredicate.ioCase(WildcardFileFilter.class, filter, "ioCase"));
    }
}
