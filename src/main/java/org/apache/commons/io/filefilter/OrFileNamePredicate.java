/*
 * Tests one IOFileFilter against a file and name fixed at construction, so one instance can be
 * applied to each filter in turn.
 */
package org.apache.commons.io.filefilter;

import java.io.File;
import java.util.function.Predicate;

/**
 * A {@link Predicate} for an {@link OrFileFilter}.
 */
public final class OrFileNamePredicate implements Predicate<IOFileFilter> {

    public final File file;
    public final String name;

    public OrFileNamePredicate(final File file, final String name) {
        this.file = file;
        this.name = name;
    }

    @Override
    public boolean test(final IOFileFilter ioFileFilter) {
        // Uses the two-argument accept, with the same stored file and name for every filter
        // tested.
        return ioFileFilter.accept(file, name);
    }
}
