/*
 * A stateless IOConsumer: accept casts each element to Closeable, so a non-Closeable element fails
 * with ClassCastException before anything is closed.
 */
package org.apache.commons.io;

import java.io.Closeable;
import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.function.IOConsumer;

/**
 * Closes each element with IOUtils.close, so an IOException from close reaches the caller instead
 * of being swallowed.
 */
public final class CloseConsumer implements IOConsumer {

    @Override
    public final void accept(Object closeable) throws IOException {
        IOUtils.close((Closeable) closeable);
    }

    @Override
    public IOConsumer andThen(IOConsumer consumer) {
        // andThen runs the next consumer only if close did not throw.
        return IOConsumer.super.andThen(consumer);
    }

    @Override
    public Consumer asConsumer() {
        // asConsumer turns accept into a plain Consumer for APIs that cannot take a checked
        // IOException.
        return IOConsumer.super.asConsumer();
    }
}
