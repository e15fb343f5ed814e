package org.apache.commons.io.filefilter;

import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;

/**
 * A {@link Predicate} for a pattern and a {@link String}, tested by
 * {@link FilenameUtils#wildcardMatch(String, String)}.
 */
public final class StringWildcardPredicate implements Predicate<String> {

    public final String pattern;

    public StringWildcardPredicate(final String pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean test(final String directory) {
        // The pattern is the fixed first argument (the file name), and each tested string is
        // passed second (the wildcard).
        return FilenameUtils.wildcardMatch(pattern, directory);
    }
}
