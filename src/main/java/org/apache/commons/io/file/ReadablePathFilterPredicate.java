/*
 * Wraps a PathFilter as a standard Predicate that always reads basic attributes. A failed
 * attribute read becomes a false answer instead of an exception, so the predicate can filter paths
 * in streams where checked exceptions are not allowed.
 */
package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.util.function.Predicate;

/**
 * Path predicate that passes each tested path, with its basic attributes, to its filter; a null
 * path or one whose attributes cannot be read fails. Arguments that are not paths fail the cast.
 */
public final class ReadablePathFilterPredicate implements Predicate {

    public final PathFilter filter;

    public ReadablePathFilterPredicate(final PathFilter filter) {
        this.filter = filter;
    }

    public Predicate and(Predicate other) {
        return Predicate.super.and(other);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate other) {
        return Predicate.super.or(other);
    }

    @Override
    public final boolean test(final Object path) {
        try {
            // The null check comes first, so a null path returns false without any file-system
            // access.
            return path != null && this.filter.accept((Path) path, PathUtils.readBasicFileAttributes((Path) path))
                    == FileVisitResult.CONTINUE;
        } catch (final IOException e) {
            return false;
        }
    }
}
