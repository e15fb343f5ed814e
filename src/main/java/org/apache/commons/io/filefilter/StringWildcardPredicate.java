package org.apache.commons.io.filefilter;

import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;

/**
 * A {@link Predicate} for a file name and a wildcard {@link String}, tested by
 * {@link FilenameUtils#wildcardMatch(String, String)}.
 */
public final class StringWildcardPredicate implements Predicate<String> {

    public final String name;

    public StringWildcardPredicate(final String name) {
        this.name = name;
    }

    @Override
    public boolean test(final String wildcard) {
        // The name is the fixed first argument (the file name), and each tested string is
        // passed second (the wildcard).
        return FilenameUtils.wildcardMatch(name, wildcard);
    }
}
