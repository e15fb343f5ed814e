/*
 * Hands back each given filter unchanged, rejecting null.
 */
package org.apache.commons.io.filefilter;

import java.util.Objects;
import java.util.function.Function;

/**
 * An identity function for use with IOFileFilter.
 */
public final class IOFileFilterIdentityFunction implements Function<IOFileFilter, IOFileFilter> {

    @Override
    public IOFileFilter apply(final IOFileFilter ioFileFilter) {
        // A null filter throws NullPointerException here rather than failing later where the
        // filter is used.
        return Objects.requireNonNull(ioFileFilter);
    }
}
