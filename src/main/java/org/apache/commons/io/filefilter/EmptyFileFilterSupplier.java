package org.apache.commons.io.filefilter;

import java.nio.file.Path;

import org.apache.commons.io.function.IOSupplier;

/**
 * An {@link IOSupplier} for a {@link EmptyFileFilter} and a {@link Path}.
 */
public final class EmptyFileFilterSupplier implements IOSupplier<Object> {

    public final EmptyFileFilter filter;
    public final Path path;

    public EmptyFileFilterSupplier(final EmptyFileFilter filter, final Path path) {
        this.filter = filter;
        this.path = path;
    }

    @Override
    public Object get() {
        // Emptiness is tested only when get() runs. Since get() declares no checked exception,
        // the filter's accept does not throw one.
        return filter.accept(path, null);
    }
}
