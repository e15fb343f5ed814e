package org.apache.commons.io.filefilter;

import java.nio.file.Path;

import org.apache.commons.io.function.IOSupplier;

/**
 * An {@link IOSupplier} for a {@link AgeFileFilter} and a {@link Path}.
 */
public final class AgeFileFilterSupplier implements IOSupplier<Object> {

    public final AgeFileFilter filter;
    public final Path path;

    public AgeFileFilterSupplier(final AgeFileFilter filter, final Path path) {
        this.filter = filter;
        this.path = path;
    }

    @Override
    public Object get() {
        // The check is deferred until get() runs. Since get() declares no checked exception,
        // the filter's accept does not throw one.
        return filter.accept(path, null);
    }
}
