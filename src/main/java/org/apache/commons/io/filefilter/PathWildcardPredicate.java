package org.apache.commons.io.filefilter;

import java.nio.file.Path;
import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.file.PathUtils;

/**
 * A {@link Predicate} for a {@link Path} wildcard.
 */
public final class PathWildcardPredicate implements Predicate<String> {

    public final Path path;

    public PathWildcardPredicate(final Path path) {
        this.path = path;
    }

    @Override
    public boolean test(final String wildcard) {
        // Here the path is fixed and the wildcard varies, as in StringWildcardPredicate but for a Path.
        return FilenameUtils.wildcardMatch(PathUtils.getFileNameString(path), wildcard);
    }
}
