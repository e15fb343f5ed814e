package org.apache.commons.io.filefilter;

import java.nio.file.Path;

import org.apache.commons.io.function.IOSupplier;

/**
 * An {@link IOSupplier} for a {@link SizeFileFilter} and a {@link Path}.
 */
public final class SizeFileFilterSupplier implements IOSupplier<Object> {

    public final SizeFileFilter filter;
    public final Path path;

    public SizeFileFilterSupplier(final SizeFileFilter filter, final Path path) {
        this.filter = filter;
        this.path = path;
    }

    @Override
    public Object get() {
        // The size is tested only when get() runs. Since get() declares no checked exception,
        // the filter's accept does not throw one.
        return filter.accept(path, null);
    }
}
