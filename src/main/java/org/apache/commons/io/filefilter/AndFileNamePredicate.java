/*
 * Tests one IOFileFilter against a file and name fixed at construction, so a single instance can
 * be reused for each filter in a sequence.
 */
package org.apache.commons.io.filefilter;

import java.io.File;
import java.util.function.Predicate;

/**
 * A {@link Predicate} for an {@link AndFileFilter}.
 */
public final class AndFileNamePredicate implements Predicate<IOFileFilter> {

    public final File file;
    public final String name;

    public AndFileNamePredicate(final File file, final String name) {
        this.file = file;
        this.name = name;
    }

    @Override
    public boolean test(final IOFileFilter ioFileFilter) {
        // Calls the two-argument accept, passing both stored values unchanged on every call.
        return ioFileFilter.accept(file, name);
    }
}
