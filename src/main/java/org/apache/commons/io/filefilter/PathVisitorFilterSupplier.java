package org.apache.commons.io.filefilter;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.commons.io.function.IOSupplier;

/**
 * An {@link IOSupplier} for a {@link PathVisitorFileFilter}, a {@link Path} and its attributes.
 */
public final class PathVisitorFilterSupplier implements IOSupplier<Object> {

    public final PathVisitorFileFilter filter;
    public final Path path;
    public final BasicFileAttributes attributes;

    public PathVisitorFilterSupplier(final PathVisitorFileFilter filter, final Path path, final BasicFileAttributes attributes) {
        this.filter = filter;
        this.path = path;
        this.attributes = attributes;
    }

    @Override
    public Object get() {
        // All three values are captured at construction and passed unchanged when get() runs.
        // Since get() declares no checked exception, the filter's accept does not throw one.
        return filter.accept(path, attributes);
    }
}
