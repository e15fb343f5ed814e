package org.apache.commons.io.filefilter;

import java.nio.file.Path;

import org.apache.commons.io.function.IOSupplier;

/**
 * An {@link IOSupplier} for a {@link HiddenFileFilter} and a {@link Path}.
 */
public final class HiddenFileFilterSupplier implements IOSupplier<Object> {

    public final HiddenFileFilter filter;
    public final Path path;

    public HiddenFileFilterSupplier(final HiddenFileFilter filter, final Path path) {
        this.filter = filter;
        this.path = path;
    }

    @Override
    public Object get() {
        // Nothing is checked at construction; the path is tested only when get() is called, with
        // no checked exception allowed.
        return filter.accept(path, null);
    }
}
