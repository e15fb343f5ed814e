/*
 * Matches the fixed file's name against each wildcard passed to test.
 */
package org.apache.commons.io.filefilter;

import java.io.File;
import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;

/**
 * A {@link Predicate} for a {@link File} wildcard.
 */
public final class FileWildcardPredicate implements Predicate<String> {

    public final File file;

    public FileWildcardPredicate(final File file) {
        this.file = file;
    }

    @Override
    public boolean test(final String wildcard) {
        // Only getName() is compared, so parent directories play no part, and this FilenameUtils
        // overload matches case-sensitively.
        return FilenameUtils.wildcardMatch(file.getName(), wildcard);
    }
}
