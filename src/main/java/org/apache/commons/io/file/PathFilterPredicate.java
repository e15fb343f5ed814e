/*
 * Lets a PathFilter serve as a standard Predicate, for example as a stream filter over paths. test
 * makes one filter call per path, and and, negate and or build on test through the Predicate
 * defaults.
 */
package org.apache.commons.io.file;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.util.function.Predicate;

/**
 * Path predicate holding a filter and a flag. Each tested path goes to the filter, with its basic
 * attributes when the flag is set, and passes when the filter answers CONTINUE.
 */
public final class PathFilterPredicate implements Predicate {

    public final PathFilter filter;
    /**
     * When false, the filter receives null attributes, which saves one file-system read per tested
     * path.
     */
    public final boolean readAttributes;

    public PathFilterPredicate(final PathFilter filter, final boolean readAttributes) {
        this.filter = filter;
        this.readAttributes = readAttributes;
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

    /**
     * Anything other than a Path fails the cast with ClassCastException.
     */
    @Override
    public final boolean test(final Object path) {
        // Any result other than CONTINUE, such as SKIP_SUBTREE or TERMINATE, counts as a failed
        // test.
        return this.filter.accept((Path) path, this.readAttributes ? PathUtils.readBasicFileAttributesUnchecked((Path) path) : null)
                == FileVisitResult.CONTINUE;
    }
}
