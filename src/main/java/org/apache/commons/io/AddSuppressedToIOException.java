/*
 * A raw Consumer whose only state is the target IOException, so repeated accept calls append in
 * call order.
 */
package org.apache.commons.io;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Collects each IOException it receives as suppressed on the held IOException.
 */
public final class AddSuppressedToIOException implements Consumer {

    /**
     * The target is the object that carries all gathered failures afterwards.
     */
    public final IOException exception;

    public AddSuppressedToIOException(final IOException exception) {
        this.exception = exception;
    }

    @Override
    public final void accept(final Object e) {
        // A non-IOException fails the cast. Null, or the held exception itself, makes
        // addSuppressed throw.
        exception.addSuppressed((IOException) e);
    }

    /**
     * andThen runs this accept first, then the given consumer with the same exception.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
