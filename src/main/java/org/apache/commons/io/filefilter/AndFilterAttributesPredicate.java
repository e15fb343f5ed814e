/*
 * Tests one IOFileFilter against a path and attributes fixed at construction, turning the filter's
 * FileVisitResult into a boolean.
 */
package org.apache.commons.io.filefilter;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.Predicate;

/**
 * A {@link Predicate} for an {@link AndFileFilter}.
 */
public final class AndFilterAttributesPredicate implements Predicate<IOFileFilter> {

    public final Path path;
    public final BasicFileAttributes attributes;

    public AndFilterAttributesPredicate(final Path path, final BasicFileAttributes attributes) {
        this.path = path;
        this.attributes = attributes;
    }

    @Override
    public boolean test(final IOFileFilter ioFileFilter) {
        // Only CONTINUE counts as true, so any other result, such as TERMINATE or SKIP_SUBTREE,
        // gives false.
        return ioFileFilter.accept(path, attributes) == FileVisitResult.CONTINUE;
    }
}
