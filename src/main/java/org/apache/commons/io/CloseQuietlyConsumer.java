/*
 * A stateless Consumer with no checked exception, so it fits any API that takes a plain Consumer.
 */
package org.apache.commons.io;

import java.io.Closeable;
import java.util.function.Consumer;

/**
 * Closes each element quietly: a null element is skipped and an IOException from close is
 * swallowed.
 */
public final class CloseQuietlyConsumer implements Consumer {

    @Override
    public final void accept(Object closeable) {
        // A non-Closeable element still fails the cast.
        IOUtils.closeQuietly((Closeable) closeable);
    }

    public Consumer andThen(Consumer consumer) {
        // Since IOExceptions are swallowed, andThen reaches the next consumer even when a close
        // fails.
        return Consumer.super.andThen(consumer);
    }
}
