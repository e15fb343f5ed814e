package org.apache.commons.io.filefilter;

import java.io.File;
import java.util.function.Predicate;

/**
 * A {@link Predicate} for an {@link OrFileFilter}.
 */
public final class OrFileAcceptPredicate implements Predicate<IOFileFilter> {

    public final File file;

    public OrFileAcceptPredicate(final File file) {
        this.file = file;
    }

    @Override
    public boolean test(final IOFileFilter ioFileFilter) {
        // Every filter tested gets the same file.
        return ioFileFilter.accept(file);
    }
}
