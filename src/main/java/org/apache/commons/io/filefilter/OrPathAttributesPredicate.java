/*
 * Tests one IOFileFilter against a path and attributes fixed at construction, reducing the
 * filter's FileVisitResult to a boolean.
 */
package org.apache.commons.io.filefilter;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.Predicate;

/**
 * A {@link Predicate} for an {@link OrFileFilter}.
 */
public final class OrPathAttributesPredicate implements Predicate<IOFileFilter> {

    public final Path path;
    public final BasicFileAttributes attributes;

    public OrPathAttributesPredicate(final Path path, final BasicFileAttributes attributes) {
        this.path = path;
        this.attributes = attributes;
    }

    @Override
    public boolean test(final IOFileFilter ioFileFilter) {
        // Only CONTINUE yields true, so TERMINATE, SKIP_SUBTREE or SKIP_SIBLINGS all count as a
        // rejection.
        return ioFileFilter.accept(path, attributes) == FileVisitResult.CONTINUE;
    }
}
