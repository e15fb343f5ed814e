package org.apache.commons.io.filefilter;

import java.util.function.Consumer;

/**
 * A {@link Consumer} that calls {@link OrFileFilter#addFileFilter(IOFileFilter)}.
 */
public final class OrFileFilterAdder implements Consumer<IOFileFilter> {
    /** All file filters are OR'd */
    public final OrFileFilter filter;

    public OrFileFilterAdder(final OrFileFilter filter) {
        this.filter = filter;
    }

    @Override
    public void accept(final IOFileFilter ioFileFilter) {
        // Calls addFileFilter on the stored reference, which is the caller's own instance, not a
        // copy.
        filter.addFileFilter(ioFileFilter);

    }
}
